package com.mm.pc.task;

import com.mm.pc.player.IPlayer;

/**
 * A player call run on the task queue named by its identify.
 */
public interface ITask {
	public void bind(IPlayer player, String queueIdentify, Object param);

	public void bind(IPlayer player, String queueIdentify, Object param, boolean wheterCallListener);

	public String getTaskQueueIdentify();

	public void execute();
}
