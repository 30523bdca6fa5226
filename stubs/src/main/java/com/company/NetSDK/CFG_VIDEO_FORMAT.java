// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public class CFG_VIDEO_FORMAT {
	public int emCompression;
	public int nWidth;
	public int nHeight;
	public float nFrameRate;
	public int nIFrameInterval;
	public int emProfile;
}
