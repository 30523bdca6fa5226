/*
 * Wraps one native RTSP streaming session in a Java object: the constructor asks native code for a
 * handle, and every later call passes that handle back. Callers run start, then play, pause or
 * putAudioData, and finally close. Close frees the handle and sets it to zero, so afterwards start
 * returns -1 and the other methods return false without calling native code. The user agent and
 * any encryption settings are applied inside start, before the stream is opened.
 */
package com.mm.android.stream.client;

public class RtspClient {
	
	public static final String TAG = "RtspClient";
	
	public static final int STREAM_TYPE_REALPLAY = 0;
	public static final int STREAM_TYPE_PLAYBACK = 1;
	public static final int STREAM_TYPE_TALK = 2;
	
	/**
	 * Native session handle. Zero means there is no session, either because creation returned zero
	 * or because close has already run.
	 */
	private long mHandler = 0;
	
	//会话过程加密级别
	private static final int ENCRYPT_LEVEL_NO = 0; 
	private static final int ENCRYPT_LEVEL_I_FRAME_256 = 1;
	private static final int ENCRYPT_LEVEL_I_FRAME_WHOLE = 2;
	
	//加密算法
	private static final int ALGO_AES = 0;
	private static final int ALGO_DES = 1;
	private static final int ALGO_3DES = 2;
	
	//密钥交换算法
	private static final int KEX_EXC_PSK = 0;
	private static final int KEX_EXC_PK = 1;
	private static final int KEX_EXC_DH = 2;
	private static final int KEX_EXC_DHHMAC = 3;
	private static final int KEX_EXC_RSA_R = 4;
	
	private static final String AGENT = "HSWX"; 
	
	static {
		System.loadLibrary("StreamMedia");
	}
	
	public RtspClient(RtspClientListener l,int type) {
		mHandler = nativeCreateHandler(l,type);
	}
	
	public static native int nativeStartUP();
	public static native int nativeCleanUP();	
	private native long nativeCreateHandler(RtspClientListener l, int type);
	private native int nativeSetUserAgent(long RtspHandle, String agent);
	private native int nativeStreamStart(long RtspHandle, String url, int socketID);
	private native int nativeStreamPlay(long RtspHandle, RtspPlayParam play);
	private native int nativeStreamPause(long RtspHandle);
	private native int nativeStreamPutAudio(long RtspHandle, byte[] data);
	private native int nativeStreamClose(long RtspHandle);
	private native int nativeDestoryHandler(long RtspHandle);
	private native int nativeSetEncrypt(long RtspHandle, String pwd, 
								        int encryptLevel, int algorithm, int keyExchange, int integrity);

	/**
	 * Order matters here. The user agent and, when isEncrypt is true, the PSK key exchange with
	 * AES on whole I-frames are set before nativeStreamStart, so they apply to the stream it
	 * opens. Their return codes are ignored; only the start result is returned.
	 */
	public int start(String url, int SocketID, String psk, boolean isEncrypt){
		
		if (mHandler == 0)return -1;
		
		int ret = 0;
		
		nativeSetUserAgent(mHandler, AGENT);

		if(isEncrypt)
		nativeSetEncrypt(mHandler, psk, ENCRYPT_LEVEL_I_FRAME_WHOLE, ALGO_AES, KEX_EXC_PSK, 0);
		ret = nativeStreamStart(mHandler, url, SocketID);
		
		return ret;
	}
	
	/**
	 * Returns true whenever a handle exists. The native result is discarded, so true does not
	 * prove that playback began; pause and putAudioData work the same way.
	 */
	public boolean play(RtspPlayParam param){
		
		if (mHandler == 0)return false;
		
		nativeStreamPlay(mHandler, param);
		
		return true;
	}
	
    public boolean pause(){
		
		if (mHandler == 0)return false;
		
		nativeStreamPause(mHandler);
		
		return true;
	}
    
    public boolean putAudioData(byte[] data){
		
		if (mHandler == 0)return false;
		
		nativeStreamPutAudio(mHandler, data);
		
		return true;
	}
    
    /**
     * The stream is closed before the handle is destroyed. The field is then zeroed, so a second
     * close returns false instead of reusing a freed handle.
     */
    public boolean close(){
		
		if (mHandler == 0)return false;
		
		nativeStreamClose(mHandler);
		nativeDestoryHandler(mHandler);
		mHandler = 0;
		
		return true;
	}

}
