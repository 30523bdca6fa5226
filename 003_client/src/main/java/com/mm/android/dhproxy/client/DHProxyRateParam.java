package com.mm.android.dhproxy.client;

/**
 * Rates of one mapped port, filled in by the native QueryRate.
 */
public class DHProxyRateParam {
	// bytes per second received through the port
	public int nRecvRate;
	// bytes per second sent through the port
	public int nSendRate;
}
