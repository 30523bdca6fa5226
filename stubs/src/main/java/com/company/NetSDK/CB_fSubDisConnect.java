// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public interface CB_fSubDisConnect {
	void invoke(int emInterfaceType, boolean bOnline, long lOperateHandle, long lLoginID);
}
