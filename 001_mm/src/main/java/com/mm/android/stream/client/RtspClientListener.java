package com.mm.android.stream.client;

/**
 * Callbacks of the native RTSP session: stream data, and messages such as the end of the stream.
 */
public interface RtspClientListener {
	public void onDataCallBack(byte[] data, int dataLen);

	public void onMessageCallBack(int error);
}
