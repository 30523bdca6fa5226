// Stand-in for the platform SDK com.dh.DpsdkCore (outside code): see IDpsdkCore.
package com.dh.DpsdkCore;

public class Get_RecordStream_Time_Info_t {
	public byte[] szCameraId;
	public int nMode;
	public int nRight;
	public int nSource;
	public long uBeginTime;
	public long uEndTime;
}
