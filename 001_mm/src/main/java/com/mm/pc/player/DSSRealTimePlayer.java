/*
 * Opens and closes a live DPSDK stream. getStream sends the camera's id, stream type and media
 * type with a fixed transport type. It then registers this player with DSSPlayerInvoker under the
 * returned sequence, so live data reaches the base player's inputdata. closeStream removes that
 * registration first and then closes the stream by sequence.
 */
package com.mm.pc.player;

import com.dh.DpsdkCore.Get_RealStream_Info_t;
import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.Return_Value_Info_t;
import com.mm.pc.Err;
import com.mm.pc.LOG;
import com.mm.pc.camera.DSSRealTimeCamera;

public class DSSRealTimePlayer extends StreamPlayer {
	
	private int sequence = -1;
	
	@Override
	public int getPlayerType() {
		return 1;
	}
	
	@Override
	public int getStream() {
		int ret = 1;
		DSSRealTimeCamera camera = (DSSRealTimeCamera) super.getCamera();
		Return_Value_Info_t retValInfo = new Return_Value_Info_t();
		Get_RealStream_Info_t realStreamInfo = new Get_RealStream_Info_t();
		realStreamInfo.szCameraId = camera.getCameraID().getBytes();
		// nRight is 0 when permission checking is on, and 1 otherwise.
		realStreamInfo.nRight = camera.isCheckPermission() ? 0 : 1;
		realStreamInfo.nStreamType = camera.getStreamType();
		realStreamInfo.nMediaType = camera.getMediaType();
		realStreamInfo.nTransType = 1;
		
		// A live request waits the plain network timeout, whereas playback requests wait twice as
		// long.
		ret = IDpsdkCore.DPSDK_GetRealStream(camera.getDpsdkHandle(), retValInfo, realStreamInfo, 
				DSSPlayerInvoker.instance(), StreamPlayer.getNET_WAIT_TIME());
		
		// On failure the status moves to STOPED and the mapped SDK error is returned, with no
		// listener registered.
		if (ret != 0) 
		{
			super.changeStatus(PlayerStatus.STOPED);
			LOG.d(this.toString(),"IDpsdkCore.DPSDK_GetRealStream-->" + ret);
			return Err.getErr(Err.DPSDK, ret);
		}
		DSSPlayerInvoker.instance().addListener(retValInfo.nReturnValue, this);
		sequence = retValInfo.nReturnValue;
		super.status = PlayerStatus.PLAYING;
		LOG.d(this.toString(),"IDpsdkCore.DPSDK_GetRealStream OK ["+camera.toString()+"]");
		return 1;
	}
	
	@Override
	public int closeStream() 
	{
		int ret = 1;
		DSSPlayerInvoker.instance().removeListener(sequence);
		DSSRealTimeCamera camera = (DSSRealTimeCamera) super.getCamera();
		ret = IDpsdkCore.DPSDK_CloseRealStreamBySeq(camera.getDpsdkHandle(), sequence, StreamPlayer.getNET_WAIT_TIME());
		if (ret != 0) 
		{
			LOG.d(this.toString(),"IDpsdkCore.DPSDK_CloseRealStreamBySeq-->" + ret);
			return Err.getErr(Err.DPSDK, ret);
		}
		
		LOG.d(this.toString(),"IDpsdkCore.DPSDK_CloseRealStreamBySeq OK [" + camera.toString()+"]");
		return 1;
	}
	
	@Override
	public void onPlaysdkBufferInfo(int playport, int display_buffer_size) {
	}
}
