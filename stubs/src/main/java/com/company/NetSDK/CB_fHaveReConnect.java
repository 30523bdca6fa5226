// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public interface CB_fHaveReConnect {
	void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
