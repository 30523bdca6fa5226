/*
 * Receives an error code, video standard, encode settings and untyped encode capabilities for a
 * channel.
 */
package com.mm.android.avnewnetsdk.param;

import com.company.NetSDK.CFG_ENCODE_INFO;

public class AV_OUT_GetChannelConfig {

	public int nErrorCode;
	public int nVideoStandard;
	public CFG_ENCODE_INFO nEncode;
	public Object nEncodeCaps;
}
