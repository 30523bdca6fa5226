// Stand-in for the platform SDK com.dh.DpsdkCore (outside code): see IDpsdkCore.
package com.dh.DpsdkCore;

public interface fMediaDataCallback {
	void invoke(int nPDLLHandle, int nSeq, int eStreamType, byte[] szNodeID, int nDataType, byte[] szBuffer, int dwBuffSize);
}
