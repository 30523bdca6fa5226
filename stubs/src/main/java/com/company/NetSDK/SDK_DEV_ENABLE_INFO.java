// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public class SDK_DEV_ENABLE_INFO {
	public int[] IsFucEnable = new int[512];
}
