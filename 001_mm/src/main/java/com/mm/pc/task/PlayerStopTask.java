/*
 * Stops the bound player and reports the result as CALL_STOP, failure included, only when the task
 * was bound to call the listener.
 */
package com.mm.pc.task;

import com.mm.pc.player.IPlayerListener;
import com.mm.pc.player.Player;

public class PlayerStopTask extends Task {

	@Override
	public void execute() {
		int ret = player.stop();
		if(needCallListener){
			IPlayerListener listener = player.getPlayerListener();
			if(listener != null)
				listener.onPlayerResult(player, ret, Player.ResultSource.CALL_STOP);
		}
	}

}
