// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

/** dwDownLoadSize -1: the playback has ended. */
public interface CB_fDownLoadPosCallBack {
	void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize);
}
