/*
 * Pairs a DHProxyClient with a client type, CLIENT_TYPE_CHINA or CLIENT_TYPE_OVERSEAS, plus an
 * initialized flag that starts false and changes only when a caller uses setInit.
 */
package com.mm.android.avnewnetsdk.ddns;

import com.mm.android.dhproxy.client.DHProxyClient;

public class ProxyClient {
	public static final int CLIENT_TYPE_CHINA=1;
	public static final int CLIENT_TYPE_OVERSEAS=2;
	private int mType;
	private boolean bInit;
	private DHProxyClient mProxyClient;
	public ProxyClient(int type,DHProxyClient proxyClient){
		bInit=false;
		mType=type;
		mProxyClient=proxyClient;
	}
	public boolean isInit(){
		return bInit;
	}
	public void setInit(boolean bInit) {
		this.bInit = bInit;
	}
	public int getType() {
		return mType;
	}
	public DHProxyClient getProxyClient() {
		return mProxyClient;
	}
}
