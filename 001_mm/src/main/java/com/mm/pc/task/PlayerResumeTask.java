/*
 * Resumes the bound player, only its stream when the Boolean param is true, and reports the result
 * as CALL_RESUME if asked; a null param throws on unboxing.
 */
package com.mm.pc.task;

import com.mm.pc.player.IPlayerListener;
import com.mm.pc.player.Player;

public class PlayerResumeTask extends Task {

	@Override
	public void execute() {
		Boolean isOnlyResumeStream = (Boolean)params;
		int ret = 1;
		if(isOnlyResumeStream){
			ret = player.resumeStream();
		}
		else ret =  player.resume();
		if(needCallListener){
			IPlayerListener listener = player.getPlayerListener();
			if(listener != null)
				listener.onPlayerResult(player, ret, Player.ResultSource.CALL_RESUME);
		}
	}

}
