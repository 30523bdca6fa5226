// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public class SDKDEV_SYSTEM_ATTR_CFG {
	public String szDevType;
	public byte byVideoStandard;
}
