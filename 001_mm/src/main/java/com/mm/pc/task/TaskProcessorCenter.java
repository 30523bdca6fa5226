/*
 * Runs tasks in first-in-first-out queues keyed by identifier, all on one cached thread pool.
 * addTask finds or creates the queue, appends the task and starts a processor unless one is
 * attached. The processor drains the queue one task at a time and, on finding it empty, drops it
 * from the map and ends. Tasks sharing an identifier therefore run in order while different queues
 * run in parallel. Map and queue access all happen under allTaskQueuesLock.
 */
package com.mm.pc.task;

import com.mm.pc.LOG;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * CachedThreadPool：大小无界的线程池，适用于执行很多的短期异步任务的小程序，或者是负载较轻的服务器
 * 所有taskQuene共享一个线程池，线程创建后就可复用，在一定时间内不被使用就回收
 *
 */
public class TaskProcessorCenter {
	private ExecutorService threadPool;
	private byte[] allTaskQueuesLock;
	private Map<String, TaskQueue> allTaskQueues;
	public TaskProcessorCenter() {
		threadPool = Executors.newCachedThreadPool();
		allTaskQueues = new HashMap<String, TaskQueue>();
		allTaskQueuesLock = new byte[0];
	}

	/**
	 * @param task
	 *            要加入的任务，按其队列标识加入任务队列，队列不存在时就创建
	 * @param taskQueueAdjusterListener
	 */
	public void addTask(ITask task,
			ITaskQueueAdjusterListener taskQueueAdjusterListener) {
		String taskQueueIdentify = task.getTaskQueueIdentify();
		synchronized (allTaskQueuesLock) {
			TaskQueue taskQueue = createNewTaskQueueIfNotExist(taskQueueIdentify);
			taskQueue.add(task);
			attachThreadIfNot(taskQueue);
		}
	}

	public void removeTaskQueue(TaskQueue tq) {
		String identify = tq.getIdentify();
		synchronized (allTaskQueuesLock) {
			if (allTaskQueues.containsKey(identify)) {
				LOG.d(this.toString(), "remove TaskQueue" + tq.getIdentify());
				allTaskQueues.remove(identify);
			}

		}
	}

	public void shutdown() {
		// Queues already running still drain; a later addTask that needs a new processor gets a
		// RejectedExecutionException from the pool.
		threadPool.shutdown();
	}

	private TaskQueue createNewTaskQueueIfNotExist(String identify) {
		TaskQueue taskQueue = null;
		if (allTaskQueues.containsKey(identify)) {
			LOG.d(this.toString(), "get old TaskQueue:" + identify);
			taskQueue =  allTaskQueues.get(identify);
		} else {
			LOG.d(this.toString(), "new TaskQueue: " + identify);
			taskQueue = new TaskQueue(identify);
		}
		LOG.d(this.toString(), "add task to TaskQueue" + identify);
		allTaskQueues.put(identify, taskQueue);
		return taskQueue;
	
	}

	private void attachThreadIfNot(TaskQueue taskQueue) {
		if (taskQueue.isTharedAttached() == false) {
			LOG.d(this.toString(), "attachThread to taskQueue: " + taskQueue.getIdentify());
			// Set under the lock before submitting, so concurrent adds to one queue start a single
			// processor.
			taskQueue.setTharedAttached(true);
			threadPool.execute(new TaskQueueProcessor(taskQueue));
		}
	}

	public class TaskQueueProcessor implements Runnable {
		private TaskQueue taskQueue;

		public TaskQueueProcessor(TaskQueue taskQueue) {
			this.taskQueue = taskQueue;
		}

		@Override
		public void run() {
			TaskQueue tq = taskQueue;
			while (true) {
				synchronized (allTaskQueuesLock) {
					// The empty check and removal share the lock with addTask, so a task added
					// later goes into a new queue with its own processor instead of one nobody
					// drains.
					if (tq.size() == 0) {
						removeTaskQueue(tq);
						break;
					}
				}
				// 队列未空时来取，因为在此期间完全可能有任务插入！
				ITask task = null;
				synchronized (allTaskQueuesLock) {
					task = tq.get(0);
					tq.remove(0);
				}
				// Runs outside the lock so adds and other queues are not blocked by a slow task. A
				// task that throws does not end the queue's thread.
				try {
					task.execute();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
