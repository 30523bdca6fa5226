// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public interface CB_fRealDataCallBackEx {
	void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int param);
}
