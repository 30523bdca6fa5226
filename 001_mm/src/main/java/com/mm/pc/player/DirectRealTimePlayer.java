/*
 * Shows a live stream over a direct NetSDK login. getStream takes a reference on the shared login
 * handle and opens real play on the camera's channel and stream type. It then installs this player
 * as the data callback, which passes stream data to the base player. closeStream stops real play
 * and releases the login reference. Together the two calls keep one reference per open stream.
 */
package com.mm.pc.player;

import com.company.NetSDK.CB_fRealDataCallBackEx;
import com.company.NetSDK.INetSDK;
import com.mm.pc.LOG;
import com.mm.pc.camera.DirectRealTimeCamera;
import com.mm.pc.loginManager.LoginHandle;
import com.mm.pc.loginManager.LoginHandleManager;

public class DirectRealTimePlayer extends StreamPlayer implements CB_fRealDataCallBackEx{
	
	private long lRealHandle = 0;
	
	@Override
	public int getPlayerType() {
		// The only player type here that reports 0; the other players return 1.
		return 0;
	}
	
	@Override
	public int getStream() {
		DirectRealTimeCamera camera = (DirectRealTimeCamera) super.getCamera();

		LoginHandle loginHandle = LoginHandleManager.instance().getLoginHandle(camera.getLoginDevice());
		if (loginHandle.getHandle() == 0) 
		{
			super.changeStatus(PlayerStatus.STOPED);
			return loginHandle.getLoginResult().emErrorCode;
		}
		
		loginHandle.addRef();
		lRealHandle = INetSDK.RealPlayEx(loginHandle.getHandle(), camera.getChannelNum(), camera.getStreamType());
		if (lRealHandle == 0) 
		{
			super.changeStatus(PlayerStatus.STOPED);
			int ret = INetSDK.GetLastError();
			LOG("RealPlayEx NG: " + ret);
			// When real play cannot start, the login reference is released and the NetSDK last
			// error is returned.
			loginHandle.release();
			return ret;
		}
		LOG("RealPlayEx OK");
		// The data callback is installed only after a valid real-play handle exists.
		INetSDK.SetRealDataCallBackEx(lRealHandle, this, 1);
		
		super.status = PlayerStatus.PLAYING;
		return 1;
	}
	
	@Override
	public int closeStream() 
	{
		// A zero handle means nothing is open, so repeated closes return 1 without releasing the
		// login again.
		if (lRealHandle == 0) 
		{
			return 1;
		}
		
		INetSDK.StopRealPlayEx(lRealHandle);
		lRealHandle = 0;
		DirectRealTimeCamera camera = (DirectRealTimeCamera) super.getCamera();
		LoginHandleManager.instance().release(camera.getLoginDevice().getId());
		LOG("StopRealPlayEx OK");
		return 1;
	}
	
	@Override
	public void onPlaysdkBufferInfo(int playport, int display_buffer_size) {
	}
	
	@Override
	public void invoke(long pRealHandle, int dwDataType, byte[] pBuffer,
			int dwBufSize, int param) {
		
		// Only type 0 (stream data) is passed on; other data types are dropped.
		switch (dwDataType) 
		{
		case 0: // stream data
			super.inputdata(pBuffer, dwBufSize);
			break;
		default:
			break;
		}
		return;
	}
	
	private void LOG(String msg) {
		String thisDes = this.toString();
		String newTag =  thisDes.substring( 0, thisDes.length()>30?30:thisDes.length() );
		LOG.d(newTag, msg);
	}
}
