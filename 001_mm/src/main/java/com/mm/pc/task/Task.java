/*
 * Base for queued player tasks: bind stores the player, queue identifier and parameter that
 * execute reads, and only the four-argument bind sets needCallListener, which otherwise stays
 * false.
 */
package com.mm.pc.task;

import com.mm.pc.player.IPlayer;

public abstract class Task implements ITask {
	protected IPlayer player;
	protected Object params;
	private String queueIdentify;
	protected boolean needCallListener;
	@Override
	public void bind(IPlayer player, String queueIdentify, Object param) {
		this.player = player;
		this.queueIdentify = queueIdentify;
		params = param;
	}

	@Override
	public String getTaskQueueIdentify() {
		return this.queueIdentify;
	}

	@Override
	public void bind(IPlayer player, String queueIdentify, Object param,
			boolean wheterCallListener) {
		this.bind(player, queueIdentify, param);
		needCallListener = wheterCallListener; 
	}

}
