// Stand-in for the platform SDK com.dh.DpsdkCore (outside code): see IDpsdkCore.
package com.dh.DpsdkCore;

public class Get_RealStream_Info_t {
	public byte[] szCameraId;
	public int nRight;
	public int nStreamType;
	public int nMediaType;
	public int nTransType;
}
