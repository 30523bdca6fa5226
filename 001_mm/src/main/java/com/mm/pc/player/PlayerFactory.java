/*
 * Builds the player that matches the camera's concrete class and gives it the slot index, camera
 * and listener before returning it. The first matching instanceof test wins. A null camera, or a
 * camera of no listed type, yields null. RTSP cameras share one player class, whose stream type
 * comes from the camera's playback flag.
 */
package com.mm.pc.player;

import com.mm.pc.camera.Camera;
import com.mm.pc.camera.DSSPlaybackCamera;
import com.mm.pc.camera.DSSRealTimeCamera;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.DirectRealTimeCamera;
import com.mm.pc.camera.FileCamera;
import com.mm.pc.camera.RTSPCamera;

public class PlayerFactory {
	
    public static IPlayer createPlayer(Camera camera, IPlayerListener playerListener) {
    	return createPlayer(camera, playerListener, -1);
    }

    public static IPlayer createPlayer(Camera camera, IPlayerListener playerListener, int index) {
        IPlayer player = null;

        if (camera instanceof DSSRealTimeCamera) {
            player = new DSSRealTimePlayer();
        } else if (camera instanceof DSSPlaybackCamera) {
            player = new DSSPlaybackPlayer();
        } else if (camera instanceof DirectRealTimeCamera) {
            player = new DirectRealTimePlayer();
        } else if (camera instanceof DirectPlaybackCamera) {
        	player = new DirectPlayBackPlayer();
        } else if (camera instanceof FileCamera) {
            player = new FilePlayer();
        } else if (camera instanceof RTSPCamera) {
            RTSPCamera rtspCamer = (RTSPCamera) camera;
            boolean isPlayBack = rtspCamer.isPlayBack();
            // isPlayBack true gives STREAM_TYPE_PLAYBACK (1), and false gives STREAM_TYPE_REAL
            // (0).
            player = new RtspPlayer(isPlayBack ? RtspPlayer.STREAM_TYPE_PLAYBACK : RtspPlayer.STREAM_TYPE_REAL );
        }

        // The setters run only on a created player, so callers must null-check the result.
        if (player != null) {
        	player.setIndex(index);
        	player.setCamera(camera);
            player.setPlayerListener(playerListener);
        }

        return player;
    }

}
