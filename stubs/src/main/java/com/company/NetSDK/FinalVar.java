// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public class FinalVar {
	public static final String CFG_CMD_ENCODE = "Encode";
	public static final String CFG_CMD_HDVR_DSP = "HDVRDSP";
}
