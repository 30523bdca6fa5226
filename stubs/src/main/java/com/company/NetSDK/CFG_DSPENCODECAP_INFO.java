// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public class CFG_DSPENCODECAP_INFO {
	public int dwEncodeModeMask;
	public int dwImageSizeMask;
	public int[] dwImageSizeMask_Assi = new int[32];
}
