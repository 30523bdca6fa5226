/*
 * Carries a device's type, IP and port as input; the type defaults to 3, and toString labels the
 * values AV_IN_Login.
 */
package com.mm.android.solution.param;

public class IN_DeviceInfo {
	//设备类型，普通IP设备取 deviceType=3
	public int deviceType =  3;
	//设备IP
	public String strDevIP;
	//设备端口
	public int nDevPort;
	
	@Override
	public String toString() {
		return "AV_IN_Login [deviceType=" + deviceType + ", strDevIP="
				+ strDevIP + ", nDevPort=" + nDevPort + "]";
	}
}
