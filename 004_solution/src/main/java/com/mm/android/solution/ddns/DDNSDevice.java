/*
 * Mutable record of one looked-up device; p2pType defaults to 1, which transform routes to the
 * overseas proxy.
 */
package com.mm.android.solution.ddns;

public class DDNSDevice {
	public String url;
	public String ip;
	public String devname;
	public int port;
	public int httpport;
	public int rtspport;
	public long validdays;
	public String devSequence;
	public int p2pType = 1;
	public String loginUserName;
	public String loginUserPassword;
	public boolean isAdd;
}
