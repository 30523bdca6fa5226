/*
 * Plays a device recording over a direct NetSDK login for the camera's begin-to-end range.
 * getStream takes a reference on the shared login handle and starts time-based playback. This
 * player acts as both the data callback, which feeds the base player, and the position callback,
 * which signals the end. closeStream stops playback and releases the login reference. Seek, pause
 * and resume act on the same playback handle, and 1 signals success throughout.
 */
package com.mm.pc.player;

import android.util.Log;

import com.company.NetSDK.CB_fDataCallBack;
import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.PlaySDK.IPlaySDK;
import com.mm.pc.LOG;
import com.mm.pc.camera.DirectCamera;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.Time;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class DirectPlayBackPlayer extends StreamPlaybackPlayer implements CB_fDataCallBack, CB_fDownLoadPosCallBack {
	
	/**
	 * Handle from PlayBackByTimeEx; 0 means no playback is open, which makes closeStream a no-op.
	 */
	private long playbackHandle = 0;
	
	@Override
	public int getPlayerType() {
		return 1;
	}
	
	@Override
	public int getStream() {
		DirectPlaybackCamera camera = (DirectPlaybackCamera) super.getCamera();
		LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(camera.getLoginDevice());
		// A zero login handle means the login failed. Its error code is returned, and no reference
		// is taken.
		if (loginHandle.getHandle() == 0) 
		{
			super.changeStatus(PlayerStatus.STOPED);
			return loginHandle.getLoginResult().emErrorCode;
		}
		loginHandle.addRef();
		INetSDK.SetDeviceMode(loginHandle.getHandle(), 6, camera.getStreamType());
		LOG("PlayBackByTimeEx stream type:" + camera.getStreamType());
		
		super.notifyStreamDataReStart();
		
		playbackHandle = INetSDK.PlayBackByTimeEx(loginHandle.getHandle(), camera.getChannelNum(), 
				camera.getBeginTime(),camera.getEndTime(),this, this);
		
		if (playbackHandle == 0) 
		{
			super.changeStatus(PlayerStatus.STOPED);
			LOG("PlayBackByTimeEx NG:"+new Time(camera.getBeginTime()).toShortString()+"-"+new Time(camera.getEndTime()).toShortString());
			// The reference added above is given back when playback cannot start.
			loginHandle.release();
			return INetSDK.GetLastError();
		}
		super.status = PlayerStatus.PLAYING;
		LOG("PlayBackByTimeEx OK:"+new Time(camera.getBeginTime()).toShortString()+"-"+new Time(camera.getEndTime()).toShortString());
		return 1;
	}
	
	@Override
	public int closeStream() {
		if (playbackHandle == 0) 
		{
			return 1;
		}
		
		INetSDK.StopPlayBack(playbackHandle);
		playbackHandle = 0;
		DirectCamera camera = (DirectCamera)super.getCamera();
		LoginHandleManager.instance().release(camera.getLoginDevice().getId());
		return 1;
	}
	
	@Override
	public int seek(Time time)
	{
		LOG("Seek to: " + time.toString());
		DirectPlaybackCamera camera = (DirectPlaybackCamera) super.getCamera();
		Time beginTime = new Time(camera.getBeginTime());
		Time endTime = new Time(camera.getEndTime());
		// Both ends of the range are inclusive; times outside it return 0 without touching
		// playback.
		if (time.toSeconds() < beginTime.toSeconds() || time.toSeconds() > endTime.toSeconds())
		{
			LOG("!!!!!!!Invalid seek time!!!!!!!!");
			return 0;
		}
		
		// Playback is unpaused before seeking.
		INetSDK.PausePlayBack(playbackHandle , false);
		
		// The offset is in seconds from the recording's start, and 0 is raised to 1. Example:
		// seeking to the begin time gives offset 0, so 1 is sent.
		int offset = (int)(time.toSeconds() - beginTime.toSeconds());
		
		if (offset == 0) 
		{
			offset = 1;
		}
		LOG("SeekPlayBack start");
		Log.d("Seek_pause", "DP:Seek:INetSDK.SeekPlayBack");
		boolean ret = false;
		
		ret = INetSDK.SeekPlayBack(playbackHandle, offset, 0);
		LOG("SeekPlayBack end: " + (ret ? "OK" : "NG"));
		
		// The buffers are reset whether or not SeekPlayBack succeeded; only the return value
		// reports the result.
		IPlaySDK.PLAYSetVisibleDecodeCallBack(playPort, null , 0L);
		IPlaySDK.PLAYResetBuffer(super.playPort,  1 );
		IPlaySDK.PLAYResetBuffer(super.playPort,  3 );
		IPlaySDK.PLAYResetBuffer(super.playPort,  4 );
		IPlaySDK.PLAYResetBuffer(super.playPort,  2 );
		IPlaySDK.PLAYSetVisibleDecodeCallBack(playPort, this , 0L);
		
		return ret ? 1 : 0;
	}
	
	@Override
	public int pauseStream() {
		LOG("pauseStream start");
		boolean ret = INetSDK.PausePlayBack(playbackHandle , true);
		LOG("pauseStream end: " + ret);
		return ret ? 1 : 0;
	}
	
	@Override
	public int resumeStream() {
		LOG("resumeStream start");
		boolean ret = INetSDK.PausePlayBack(playbackHandle , false);
		LOG("resumeStream end: " + ret);
		return ret ? 1 : 0;
	}
	
	@Override
	public int invoke(long lPlayHandle, int dwDataType, byte[] pBuffer, int dwBufSize) {
		// Only type 0 (stream data) is forwarded; other types are ignored, and 1 is returned in
		// every case.
		switch (dwDataType) {
		case 0: // stream data
			super.inputdata(pBuffer, dwBufSize);
			return 1;
		default:
			break;
		}
		return 1;
	}
	
	@Override
	public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize) 
	{
		// A download size of -1 marks the end of playback and is reported to the base player.
		if (-1 == dwDownLoadSize) 
		{
			Log.d("test", "onPlayFinished");
			super.notifyStreamDataEnd();
		}
	}
	
	private void LOG(String msg) {
		String thisDes = this.toString();
		// The log tag is toString cut to at most 30 characters.
		String newTag =  thisDes.substring( 0, thisDes.length()>30?30:thisDes.length() );
		LOG.d(newTag, msg);
	}
}
