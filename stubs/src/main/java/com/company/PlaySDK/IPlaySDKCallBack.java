// Stand-in for the decoder / renderer com.company.PlaySDK (outside code): see IPlaySDK.
package com.company.PlaySDK;

public class IPlaySDKCallBack {
	/** One decoded frame: its size and time in seconds. */
	public interface fVisibleDecodeCBFun {
		void invoke(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, int nStamp, long pUserData);
	}

	/** Bytes waiting in a stream port's buffer, after each input and each decode. */
	public interface fBufferCBFun {
		void invoke(int nPort, int nBufferedBytes);
	}

	/** Begin and end time of an opened file, in seconds; 0 and 0 when it holds no frame. */
	public interface fFileTimeDoneCBFun {
		void invoke(int nPort, int nStarTime, int nEndTime, long pUserData);
	}

	public interface fpFileEndCBFun {
		void invoke(int nPort, long pUserData);
	}
}
