/*
 * Plays recorded video from a DPSDK platform. It asks for a stream either by file list or by time
 * range, and which one depends on the camera's record resource. Each request returns a sequence
 * number. The player registers itself under that number with the shared DSSPlayerInvoker, so
 * incoming data reaches inputdata. Seeking closes the current sequence and opens a new one. In
 * file mode, a zero-length packet moves playback on to the next file in the camera's record list.
 * The private curFileIndex and sequence fields carry state between requests and callbacks.
 */
package com.mm.pc.player;

import android.util.Log;

import com.company.PlaySDK.IPlaySDK;
import com.dh.DpsdkCore.Get_RecordStream_File_Info_t;
import com.dh.DpsdkCore.Get_RecordStream_Time_Info_t;
import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.Return_Value_Info_t;
import com.mm.pc.Err;
import com.mm.pc.LOG;
import com.mm.pc.camera.DSSPlaybackCamera;
import com.mm.pc.camera.RecordFile;
import com.mm.pc.camera.Time;

import java.util.List;

public class DSSPlaybackPlayer extends StreamPlaybackPlayer {
	
	/**
	 * Index (as returned by RecordFile.getIndex) of the file being streamed in file mode; set only
	 * after a file request succeeds.
	 */
	private int curFileIndex = 0;
	/**
	 * Sequence of the open SDK stream; -1 means none is open, and closeStreamInside skips the
	 * close call in that case.
	 */
	private int sequence = -1;
	
	@Override
	public int getPlayerType() {
		return 1;
	}
	
	@Override
	public int getStream() {
		// Requests the camera's whole begin-to-end range. On success the status is set to PLAYING
		// directly; any result other than 1 moves it to STOPED through changeStatus.
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
		int ret = 1;
		super.notifyStreamDataReStart();
		ret = getStreamByTime(camera.getBeginTime(),  camera.getEndTime(), true);
		if (ret != 1) {
			super.changeStatus(PlayerStatus.STOPED);
		}
		else 
		{
			super.status = PlayerStatus.PLAYING;
		}
		return ret;
	}
	
	@Override
	public int closeStream() {
		super.status = PlayerStatus.STOPED;
		int ret = closeStreamInside();
		return ret;
	}
	
	@Override
	public int seek(Time time) {
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
		return seekInside(time, camera.getEndTime(), false);
	}
	
	/**
	 * Reopens the stream at a new time. When isSkipRestBuffer is true, buffered frames are kept,
	 * which is how inputdata chains files. A failure while closing the old stream returns before
	 * anything is reset or requested.
	 */
	public int seekInside(Time time, Time endTime, boolean isSkipRestBuffer) 
	{
		int ret = 1;
		ret = closeStreamInside();
		if (ret != 1) 
		{
			return ret;
		}
		
		if( false == isSkipRestBuffer )
		{
			// The decode callback is detached while the four play buffers are reset, then attached
			// again to this player.
			IPlaySDK.PLAYSetVisibleDecodeCallBack(playPort, null , 0L);
			IPlaySDK.PLAYResetBuffer(super.playPort,  1 );
			IPlaySDK.PLAYResetBuffer(super.playPort,  3 );
			IPlaySDK.PLAYResetBuffer(super.playPort,  4 );
			IPlaySDK.PLAYResetBuffer(super.playPort,  2 );
			IPlaySDK.PLAYSetVisibleDecodeCallBack(playPort, this , 0L);
		}
		
		// Clear the player's stream state before requesting the new stream.
		super.resetStreamArrived();
		
		ret = getStreamByTime(time, endTime, false);
		
		String seekState = "NG";
        if( 1 == ret )
        {
            seekState = "OK";
        }
		Log.d("Seek", "Seek: " + time.toString() + seekState);
		return ret;
	}
	
	@Override
	public int pauseStream() {
		LOG("pauseStream start");
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
		// Pause and resume wait twice the network timeout. The SDK result is only logged, and both
		// methods report 1.
		int ret = IDpsdkCore.DPSDK_PauseRecordStreamBySeq(camera.getDpsdkHandle(), sequence, StreamPlaybackPlayer.getNET_WAIT_TIME()*2);
		LOG("pauseStream end:" + ret);
		return 1;
	}
	
	@Override
	public int resumeStream() {
		LOG("resumeStream start");
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
		int ret = IDpsdkCore.DPSDK_ResumeRecordStreamBySeq(camera.getDpsdkHandle(), sequence, StreamPlaybackPlayer.getNET_WAIT_TIME()*2);
		LOG("resumeStream end: " + ret);
		return 1;
	}
	
	@Override
	public int inputdata(byte[] szData, int nDataLen) 
	{
	    // Non-empty packets go straight to the base player. A zero-length packet is treated as the
	    // end of the current stream.
	    if (nDataLen != 0) 
		{
	        return super.inputdata(szData, nDataLen);
	    }
	    Log.d("Seek", "Data len = 0");
	    
	    DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
	    
		// Resource 2 (time request) simply ends. Resource 3 (file request) finds the current file
		// in the list and either ends or opens the next one.
		if (camera.getRecordResource() == 2) 
		{
			super.notifyStreamDataEnd();
		} 
		else if (camera.getRecordResource() == 3) 
		{
			List<RecordFile> rfs = camera.getRecordFiles();
			int fileCount = rfs.size();
			for (int i = 0; i < fileCount; ++i) 
			{
				RecordFile rf = rfs.get(i);
				// The match is on the file's index, but the next file is taken by list position.
				// Example: indexes 5, 6, 7 with curFileIndex 6 found at position 1, so position 2
				// (index 7) is opened from its begin time.
				if (rf.getIndex() == curFileIndex) 
				{
					if (i == (fileCount - 1))
					{
						if (super.playerListener != null) 
						{
							// The end is reported here only when a listener is set.
							super.notifyStreamDataEnd();
							LOG("Playback: no more playback data");
						}
					} 
					else 
					{
						LOG("Playback: play next file");
						int nIndex = i+1;
						Time newBeginTime = rfs.get(nIndex).getBeginTime();
						// Jumps to the next file's start without resetting buffers, so the switch
						// is not visible in the decoded output. A failed request ends the data.
						if (seekInside(newBeginTime, null, true) != 1) {
							super.notifyStreamDataEnd();
						}
					}
					
					return 0;
				}
			}
		}
		
		return 0;
	}
	
	@Override
	public String toString() {
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
		return "DSSPBPlayer [camid=]" + camera.getCameraID();
	}
    
	/**
	 * Resource 3 goes to the file-based request and ignores endTime. Resource 2 goes to the
	 * time-based request. Any other value returns 0 without a request.
	 */
	private int getStreamByTime(Time beginTime, Time endTime, boolean isFirstTimeRequest) 
	{
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
		
		if (camera.getRecordResource() == 3) 
		{
			return getStreamByTimeInFileMode(beginTime, null, isFirstTimeRequest);
		} 
		else if (camera.getRecordResource() == 2) 
		{
			return getStreamByTimeInTimeMode(beginTime, endTime, isFirstTimeRequest);
		}
		
		return 0;
	}
	
	private int getStreamByTimeInTimeMode(Time beginTime, Time endTime, boolean isFirstTimeRequest) 
	{
		int ret = 1;
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
		int nPDLLHandle = camera.getDpsdkHandle();
		
		Return_Value_Info_t retValInfo = new Return_Value_Info_t();
		Time beginTimeHasFile = new Time(0L);
		// Only the start time is adjusted to lie within a recorded file; the caller's endTime is
		// used as is. No matching file returns 0.
		ret = getRightStartAndEndTime(beginTime, beginTimeHasFile, null); 
		if (ret == -1) {
			return 0;
		}
		
		Get_RecordStream_Time_Info_t recordInfo=new Get_RecordStream_Time_Info_t();
		recordInfo.nMode = camera.getRequestMode();
		// nRight is 0 when permission checking is on, and 1 otherwise.
		recordInfo.nRight = camera.isCheckPermission() ? 0 : 1;
		recordInfo.szCameraId = camera.getCameraID().getBytes();
		recordInfo.uBeginTime = beginTimeHasFile.toSeconds();
		recordInfo.uEndTime = endTime.toSeconds();
		recordInfo.nSource = camera.getRecordResource();
		
		Log.d("Seek", "DPSDK_GetRecordStreamByStreamType begin");
		ret = IDpsdkCore.DPSDK_GetRecordStreamByStreamType(nPDLLHandle, retValInfo, 
				recordInfo, camera.getStreamType(), DSSPlayerInvoker.instance(), StreamPlaybackPlayer.getNET_WAIT_TIME()*2);
		Log.d("Seek", "end DPSDK_GetRecordStreamByStreamType end: " + ret);
		if (ret != 0) {
			return Err.getErr(Err.DPSDK, ret);
		}
		
		// Data for this sequence is routed back to this player by the shared invoker.
		DSSPlayerInvoker.instance().addListener(retValInfo.nReturnValue, this);
		sequence = retValInfo.nReturnValue;
		return Err.getErr(Err.DPSDK, ret);
	}
    
	private int getStreamByTimeInFileMode(Time beginTimeIn, Time endTimeIn, boolean isFirstTimeRequest) 
	{
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
		
		Time newBeginTime = new Time(0L);
		Time newEndTime = new Time(0L);
		
        // Both the start and end come from the matching file: the end is that file's end, so each
        // request covers at most one file.
        int fileIndex = getRightStartAndEndTime(beginTimeIn, newBeginTime, newEndTime);
        if (fileIndex == -1)
        {
			LOG("!!!!Error:No file found!!!!");
			return 0;
        }
        
        Get_RecordStream_File_Info_t recordStreamInfo = new Get_RecordStream_File_Info_t();
        recordStreamInfo.nMode = camera.getRequestMode();
        recordStreamInfo.nRight = camera.isCheckPermission() ? 0 : 1;
        recordStreamInfo.szCameraId = camera.getCameraID().getBytes();
        recordStreamInfo.uBeginTime = newBeginTime.toSeconds();
        recordStreamInfo.uEndTime = newEndTime.toSeconds();        
        recordStreamInfo.nFileIndex = fileIndex;
        
        Return_Value_Info_t retValInfo = new Return_Value_Info_t();
        int ret = 1;
      	Log.d("Seek", "start DPSDK_GetRecordStreamByFile " + fileIndex);
      	
      	ret = IDpsdkCore.DPSDK_GetRecordStreamByFile( camera.getDpsdkHandle(), retValInfo, recordStreamInfo,
        		DSSPlayerInvoker.instance(), StreamPlaybackPlayer.getNET_WAIT_TIME()*2 );
        
        Log.d("Seek", "end DPSDK_GetRecordStreamByFile: "+ ret );
      	if (ret != 0) 
      	{
      		return Err.getErr(Err.DPSDK, ret);
      	}
      	Log.d("Seek", "set file index");
      	// curFileIndex is updated only after the SDK accepts the request, so a failed switch keeps
      	// the old index.
      	curFileIndex = fileIndex;
        
      	DSSPlayerInvoker.instance().addListener(retValInfo.nReturnValue, this);
      	sequence = retValInfo.nReturnValue;
      	return 1;
	}

	private int closeStreamInside() 
	{
		// The listener is removed first so no late data reaches this player. Removing an unknown
		// sequence such as -1 does nothing.
		DSSPlayerInvoker.instance().removeListener(sequence);
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();	
		if (sequence != -1) {
			int ret = IDpsdkCore.DPSDK_CloseRecordStreamBySeq(camera.getDpsdkHandle(), sequence, StreamPlaybackPlayer.getNET_WAIT_TIME()*2);
			// The sequence is cleared even when the close call fails, and the SDK error is then
			// returned.
			sequence = -1;
			if (ret != 0) {
				return Err.getErr(Err.DPSDK, ret);
			}
		}
		return 1;
	}
	
	/**
	 * Walks the files in list order and returns the index of the first one the seek time falls in
	 * or before, or -1. Example: files [100,200) and [300,400); seeking 250 gives start 300 and
	 * end 400 with the second file's index, while seeking 450 gives -1.
	 */
	private int getRightStartAndEndTime(Time seekTime, Time sTime, Time eTime) 
	{
		DSSPlaybackCamera camera = (DSSPlaybackCamera) super.getCamera();
		List<RecordFile> rfs = camera.getRecordFiles();
		long timeToSeek = seekTime.toSeconds();
		long beginTime = 0, endTime = 0;
		int fileIndex = -1;
		for (RecordFile rf : rfs) {
			beginTime = rf.getBeginTime().toSeconds();
			endTime = rf.getEndTime().toSeconds();
			fileIndex = rf.getIndex();
			
			if (timeToSeek < beginTime) 
			{
    			if( null != sTime )
    			{
    				sTime.update(beginTime);
    			}
    			
    			if( null != eTime )
    			{
    				eTime.update(endTime);
    			}
    			
    			Log.d("Seek", "real: " + sTime.toString());
				return fileIndex;
			}
				
			// The end bound is exclusive: a time equal to a file's end falls through to the next
			// file.
			if (timeToSeek >= beginTime && timeToSeek < endTime) 
			{
    			if( null != sTime )
    			{
    				sTime.update(timeToSeek);
    			}
    			
    			if( null != eTime )
    			{
    				eTime.update(endTime);
    			}
    			
    			Log.d("Seek", "real: " + sTime.toString());
				return fileIndex;
			}
		}
		
		return -1;
	}
	
	private void LOG(String msg) 
	{
		// The log tag is the first 10 characters of toString.
		LOG.d(this.toString().substring(0, 10), msg); 
	}
}
