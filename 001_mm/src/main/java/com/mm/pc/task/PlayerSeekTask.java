/*
 * Seeks the bound player to the Time bound as its param and reports the result as CALL_SEEK only
 * when the task was bound to call the listener, a 0 result included.
 */
package com.mm.pc.task;

import com.mm.pc.camera.Time;
import com.mm.pc.player.IPlayerListener;
import com.mm.pc.player.Player;

public class PlayerSeekTask extends Task {

	@Override
	public void execute() {
		// params must be the Time to seek to.
		int ret = player.seek((Time)params);
		if(needCallListener){
			IPlayerListener listener = player.getPlayerListener();
			if(listener != null)
				listener.onPlayerResult(player, ret, Player.ResultSource.CALL_SEEK);
		}
	}

}
