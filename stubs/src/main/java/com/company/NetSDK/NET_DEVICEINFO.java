// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public class NET_DEVICEINFO {
	public String sSerialNumber;
	public byte byChanNum;
}
