package com.mm.android.avnewnetsdk;

/**
 * Device connection events passed on by AVNewNetSDK's callbacks.
 */
public interface NetEventListener {
	void onDisConnect(long lLoginID, String pchDVRIP, int nDVRPort);

	void onReConnect(long lLoginID, String pchDVRIP, int nDVRPort);

	void onSubDisConnect(int emInterfaceType, boolean bOnline,
			long lOperateHandle, long lLoginID);
}
