package com.mm.android.stream.client;

/**
 * Parameters of an RTSP play request; the defaults play on from where the stream is, at normal
 * speed.
 */
public class RtspPlayParam {
	public float speed = 1.0f;
	public long startTime = -1;
}
