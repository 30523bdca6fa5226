/*
 * Pairs a DHProxyClient with a server type code, normally CLIENT_TYPE_CHINA or
 * CLIENT_TYPE_OVERSEAS, and an init flag.
 */
package com.mm.android.solution.ddns;

import com.mm.android.dhproxy.client.DHProxyClient;

public class ProxyClient {
	/**
	 * Starts false and changes only when a caller calls setInit.
	 */
	private boolean bInit = false;
	private DHProxyClient mProxyClient;
	private int mType;
	
	/**
	 * 中国服务器
	 */
	public static final int CLIENT_TYPE_CHINA = 1;
	/**
	 * 海外服务器
	 */
	public static final int CLIENT_TYPE_OVERSEAS = 2;
	
	public ProxyClient(int type, DHProxyClient proxyClient) {
		mType = type;
		mProxyClient = proxyClient;
	}

	public boolean isInit() {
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
