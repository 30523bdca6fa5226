/*
 * Plays an RTSP camera through an RtspClient. The stream methods forward to the client, which
 * calls back with media bytes, fed into StreamPlayer input, and with message codes, which can stop
 * the player and are always passed to the listener. The camera set on the player must be an
 * RTSPCamera, because getPlayerType and getStream cast to it.
 */
package com.mm.pc.player;

import com.mm.android.stream.client.RtspClient;
import com.mm.android.stream.client.RtspClientListener;
import com.mm.android.stream.client.RtspPlayParam;
import com.mm.pc.LOG;
import com.mm.pc.camera.RTSPCamera;

public class RtspPlayer extends StreamPlayer implements IPlayer, RtspClientListener {

	private static String TAG = RtspPlayer.class.getSimpleName();
	public static int STREAM_TYPE_REAL = 0;
	public static int STREAM_TYPE_PLAYBACK = 1;
	
	private RtspClient rtspClient = null;
	
	public RtspPlayer(int streamType) {
		// getStream closes and replaces this client, so before the first play it only keeps
		// rtspClient non-null.
		rtspClient = new RtspClient(this, streamType);
	}
	
    @Override
    public int getPlayerType() {
        RTSPCamera camera = (RTSPCamera) super.getCamera();
    	// Expects an RTSPCamera to have been set.
    	return camera.isPlayBack() ? STREAM_TYPE_PLAYBACK : STREAM_TYPE_REAL;
    }
    
	@Override
	public int getStream() {
		RTSPCamera camera = (RTSPCamera) super.getCamera();
		LOG.d(TAG, "start rtspClient.start->" + camera.toString());
		// PLAYING before the start, so the first data is not dropped.
		super.status = PlayerStatus.PLAYING;
		// A stopped client has no handle left: each play has a new one.
		rtspClient.close();
		rtspClient = new RtspClient(this, getPlayerType());
		int ret = rtspClient.start(camera.getRtspURL(), 0, camera.getPsk(), camera.isEncrypt());
		
		LOG.d(TAG, "end rtspClient.start->" + ret);
		// The client returns 0 on success, which is mapped to 1 to match the other stream methods.
		// Any other code is returned unchanged after the status becomes STOPED.
		if (ret == 0){
			ret = 1;
		} else {
			super.changeStatus(PlayerStatus.STOPED);
		}
		return ret;
	}

	@Override
	public int closeStream() {
		LOG.d(TAG, "start rtspClient.close->");
		boolean ret = rtspClient.close();
		LOG.d(TAG, "end rtspClient.close->" + ret);
		return ret ? 1 : 0;
	}

	@Override
	public int pauseStream() {
		boolean ret = rtspClient.pause();
		return ret ? 1 : 0;
	}

	@Override
	public int resumeStream() {
		// A resume is sent as a play with a default RtspPlayParam.
		RtspPlayParam playParam = new RtspPlayParam();
		boolean ret = rtspClient.play(playParam);
		return ret ? 1 : 0;
	}

	@Override
	public void onDataCallBack(byte[] data, int dataLen) {
		super.inputdata(data, dataLen);
	}

	@Override
	public void onMessageCallBack(int error) {
		// Every code except 2 stops the player, and all codes reach the listener as a CALL_PLAY
		// result.
		if(error != 2){
			super.changeStatus(PlayerStatus.STOPED);
		}
		
		if (playerListener != null) {
			playerListener.onPlayerResult(this, error, ResultSource.CALL_PLAY);
		}
	}
	
	@Override
	public void onPlaysdkBufferInfo(int playport, int currentByte) {
		// RTSPPlayer  无需独立处理
	}

}
