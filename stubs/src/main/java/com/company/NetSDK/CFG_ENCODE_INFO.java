// Stand-in for the device SDK com.company.NetSDK (outside code): see INetSDK.
package com.company.NetSDK;

public class CFG_ENCODE_INFO {
	public CFG_VIDEOENC_OPT[] stuMainStream = { new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT() };
	public CFG_VIDEOENC_OPT[] stuExtraStream = { new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT(), new CFG_VIDEOENC_OPT() };
}
