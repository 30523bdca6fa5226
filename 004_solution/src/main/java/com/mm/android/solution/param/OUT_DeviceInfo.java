package com.mm.android.solution.param;

/**
 * Result fields for one device. They stay zero or null until filled.
 */
public class OUT_DeviceInfo {
	//设备能力
	public int nCap;
	//设备类型
	public int nDeviceType;
	//设备IP
	public String strDevIP;
	//设备端口
	public int nDevPort;
}
