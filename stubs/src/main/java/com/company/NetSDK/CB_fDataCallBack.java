// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public interface CB_fDataCallBack {
	int invoke(long lPlayHandle, int dwDataType, byte[] pBuffer, int dwBufSize);
}
