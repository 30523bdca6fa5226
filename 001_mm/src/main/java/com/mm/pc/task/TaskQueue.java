/*
 * Linked list of tasks for one identifier, with a flag telling whether a processor thread drains
 * it. add first passes the queue and the new task to a TaskQueueAdjuest instance and appends only
 * when that returns true, otherwise returning false.
 */
package com.mm.pc.task;

import java.util.LinkedList;

public class TaskQueue extends LinkedList<ITask> {
	private static final long serialVersionUID = 1L;
	/**
	 * 此任务队列是否存在线程
	 */
	private boolean isTharedAttached = false;
	
	/**识别字符串*/
	private String identify;
	/**
	 * 此队列新加task的环境监听
	 */
	private ITaskQueueAdjusterListener taskQueueAdjuestListener;
	
	public TaskQueue(String identify){
		this.identify = identify;
		taskQueueAdjuestListener = new TaskQueueAdjuest();
	}

	
	public boolean isTharedAttached() {
		return isTharedAttached;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public void setTharedAttached(boolean isTharedAttached) {
		this.isTharedAttached = isTharedAttached;
	}

	@Override
	public boolean add(ITask task) {
		boolean ret = taskQueueAdjuestListener.adjuestQueue(this, task);
		if(ret)
			return super.add(task);
		else return false;
	}
	

}
