/*
 * Pauses the bound player, only its stream when the Boolean param is true, and reports the result
 * as CALL_PAUSE if asked; a null param throws on unboxing.
 */
package com.mm.pc.task;

import com.mm.pc.player.IPlayerListener;
import com.mm.pc.player.Player;

public class PlayerPauseTask extends Task {

	@Override
	public void execute() {
		Boolean isOnlyPauseStream = (Boolean)params;
		int ret = 1;
		if(isOnlyPauseStream)
			ret = player.pauseStream();
		else ret = player.pause();
		if(needCallListener){
			IPlayerListener listener = player.getPlayerListener();
			if(listener != null)
				listener.onPlayerResult(player, ret, Player.ResultSource.CALL_PAUSE);
		}
		
	}

}
