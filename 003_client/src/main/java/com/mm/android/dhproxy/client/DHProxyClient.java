/*
 * Wraps a native proxy client library. init or initWithName gets an integer handle from the native
 * side and stores it, and each other public method passes that handle to its native counterpart.
 * Before a successful init, or after init returned 0 or -1, those methods skip the native call and
 * return -1.
 */
package com.mm.android.dhproxy.client;

import android.util.Log;

public class DHProxyClient {
	static {
		// Runs once when the class is first initialized, so the native methods are bound before
		// any instance is created.
		System.loadLibrary("DHProxyClient");
	}
	/**
	 * Starts at -1; both 0 and -1 mean "no handle", so any other value means an init call
	 * succeeded.
	 */
	private int mHandle;
	public DHProxyClient()
	{
		mHandle =-1 ;
	}
	public boolean init(String svraddr, int svrport, String svrkey)
	{		mHandle = Init(svraddr,  svrport,  svrkey);
	        // A failed init overwrites any earlier handle with 0 or -1, so later calls return -1
	        // until init succeeds again.
	        if(mHandle == 0||mHandle == -1)
	        	return false;
	       Log.d("init proxy",""+mHandle);        
            return true;
	}
	public boolean initWithName(String svraddr, int svrport, String svrkey, String username)
	{
		mHandle = InitWithName(svraddr, svrport, svrkey, username);
		if(mHandle == 0||mHandle == -1)
			return false;
		Log.d("proxy",""+mHandle);
		return true;
	}
	public int addPort(String uuid, int remote_port, int local_port)
	{
		if(mHandle != 0&&mHandle != -1)
		{
			Log.d("addPort proxy",""+mHandle);
			// The handle is the second native argument here, while the other wrappers pass it
			// last.
			return AddPort( uuid,  mHandle, remote_port,  local_port);
		}
		else
		{
			return -1;
		}
	}
	
	public int delPort( int port)
	{

		if(mHandle != 0&&mHandle != -1)
		{
			Log.d("delPort proxy",""+mHandle);
			return DelPort( port, mHandle);
		}
		else
		{
			return -1;
		}
	}
	public int portStatus(int port)
	{
		if(mHandle != 0&&mHandle != -1)
		{
			Log.d("portStatus proxy",""+mHandle);
			return PortStatus( port, mHandle);
		}
		else
		{
			return -1;
		}
	}
	public int status()
	{
		if(mHandle != 0&&mHandle != -1)
		{
			Log.d("status proxy",""+mHandle);
			return Status(mHandle);
		}
		else
		{
			return -1;
		}
	}
	
	public int query(String uuid)
	{
		if(mHandle != 0&&mHandle != -1)
		{
			Log.d("query proxy",""+mHandle);
			return Query(uuid,mHandle);
		}
		else
		{
			return -1;
		}
	}
	public int queryRate(int port,DHProxyRateParam param)
	{
		if(mHandle != 0&&mHandle != -1)
		{
			Log.d("proxy",""+mHandle);
			return QueryRate(port, param, mHandle);
		}
		else
		{
			return -1;
		}
	}
	
	public int p2pSetOption(int options, int value)
	{
		if(mHandle != 0&&mHandle != -1)
		{Log.d("p2pSetOption proxy",""+mHandle);
			return P2PSetOption( options, value, mHandle);
		}
		else
		{
			return -1;
		}
	}
	public int p2pGetOption(int options)
	{
		if(mHandle != 0&&mHandle != -1)
		{
			Log.d("proxy",""+mHandle);
			return P2PGetOption( options, mHandle);
		}
		else
		{
			return -1;
		}
	}
	public int exit()
	{
		if(mHandle != 0&&mHandle != -1)
		{
			Log.d("exit proxy",""+mHandle);
			// mHandle is kept after Exit, so later calls still pass the same handle to the native
			// side.
			return Exit(mHandle);
		}
		else
		{
			return -1;
		}
	}

	private native int Init(String svraddr, int svrport, String svrkey);
	
	private native int InitWithName(String svraddr, int svrport, String svrkey, String username);
    private native int AddPort(String uuid, int mHandle, int remote_port, int local_port);
    private native int DelPort( int port, int mHandle);
    private native int PortStatus( int port, int mHandle);
    private native int Status(int mHandle);
    private native int Query(String uuid, int mHandle);
    private native int P2PSetOption(int options, int value, int mHandle);
    private native int P2PGetOption(int options, int mHandle);
    private native int QueryRate(int port, DHProxyRateParam param, int mHandle);
    private native int Exit(int mHandle);
    


}
