/*
 * Runs play on the bound player and gives the result, as CALL_PLAY, to whatever listener the
 * player has at that moment.
 */
package com.mm.pc.task;

import com.mm.pc.player.IPlayerListener;
import com.mm.pc.player.Player;

public class PlayerPlayTask extends Task {

	@Override
	public void execute() {
		int ret = player.play();
		// A failed play is reported whatever the flag.
		if(needCallListener || ret != 1){
			IPlayerListener listener = player.getPlayerListener();
			if(listener != null)
				listener.onPlayerResult(player, ret, Player.ResultSource.CALL_PLAY);
		}
	}

}
