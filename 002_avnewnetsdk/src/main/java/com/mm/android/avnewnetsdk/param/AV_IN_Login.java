/*
 * Holds the device address, port, login credentials and connection options passed in when logging
 * in to a device; the constructor presets the device type and turns cloud login off.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_IN_Login {

	/** 设备类别 */
	public int deviceType;

	/** 设备IP地址 */
	public String strDevIP;

	/** 设备的端口号 */
	public int nDevPort;

	/** 登陆用户名 */
	public String strUsername;

	/** 密码 */
	public String strPassword;

	/** 是否自动重连 true 是， false 否 */
	public boolean bReconnect;

	/** 用户定义的参数 */
	public Object refUserParam;

	/** 登陆方式 */
	public int nSpecCap;

	/** 是否采用云登陆 */
	public boolean bCloudLogin;

	public AV_IN_Login() {
		// Device type starts at 3 unless the caller sets another value.
		deviceType = 3;
		bCloudLogin = false;
	}

	@Override
	public String toString() {
		// Lists all nine fields in declaration order, password included.
		return "AV_IN_Login [deviceType=" + deviceType + ", strDevIP="
				+ strDevIP + ", nDevPort=" + nDevPort + ", strUsername="
				+ strUsername + ", strPassword=" + strPassword
				+ ", bReconnect=" + bReconnect + ", refUserParam="
				+ refUserParam + ", nSpecCap=" + nSpecCap + ", bCloudLogin="
				+ bCloudLogin + "]";
	}
	
	

}
