package com.mm.pc.task;

/**
 * Asked before a task joins a queue; false keeps it out.
 */
public interface ITaskQueueAdjusterListener {
	public boolean adjuestQueue(TaskQueue taskQueue, ITask task);
}
