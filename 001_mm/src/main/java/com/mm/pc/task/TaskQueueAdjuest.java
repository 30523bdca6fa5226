package com.mm.pc.task;

/**
 * Refuses a task when the task waiting last in its queue is of the same kind for the same player.
 */
public class TaskQueueAdjuest implements ITaskQueueAdjusterListener {
	private static TaskQueueAdjuest instance;

	public static synchronized TaskQueueAdjuest instance() {
		if (instance == null) {
			instance = new TaskQueueAdjuest();
		}
		return instance;
	}

	public TaskQueueAdjuest() {
	}

	@Override
	public boolean adjuestQueue(TaskQueue taskQueue, ITask task) {
		if (taskQueue.isEmpty()) {
			return true;
		}
		ITask last = taskQueue.getLast();
		return !(last.getClass() == task.getClass() && last instanceof Task
				&& ((Task) last).player == ((Task) task).player);
	}
}
