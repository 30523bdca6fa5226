// Stand-in for the platform SDK com.dh.DpsdkCore (outside code). No platform is reached: every
// camera id that is not empty has a live stream and records at every second. Streams go by
// sequence number and deliver frames (IPlaySDK's format) to the callback; a record stream ends
// with a zero-length block. Calls answer 0 on success and 1 on failure.
package com.dh.DpsdkCore;

import java.util.HashMap;
import java.util.Map;

import stubs.media.Pump;

public class IDpsdkCore {
	private static final Map<Integer, Pump> streams = new HashMap<Integer, Pump>();
	private static final Map<Integer, String> cameras = new HashMap<Integer, String>();
	private static int nextSeq = 1;

	public static int DPSDK_GetRealStream(int nPDLLHandle, Return_Value_Info_t pRetValue,
			Get_RealStream_Info_t pGetInfo, fMediaDataCallback pFun, int nTimeout) {
		if (pGetInfo.szCameraId == null || pGetInfo.szCameraId.length == 0 || pFun == null) {
			return 1;
		}
		return open(nPDLLHandle, pRetValue, pGetInfo.szCameraId, pFun, true, 0, 0);
	}

	public static int DPSDK_GetRecordStreamByStreamType(int nPDLLHandle, Return_Value_Info_t pRetValue,
			Get_RecordStream_Time_Info_t pGetInfo, int nStreamType, fMediaDataCallback pFun, int nTimeout) {
		if (pGetInfo.szCameraId == null || pGetInfo.szCameraId.length == 0 || pFun == null
				|| pGetInfo.uBeginTime > pGetInfo.uEndTime) {
			return 1;
		}
		return open(nPDLLHandle, pRetValue, pGetInfo.szCameraId, pFun, false, pGetInfo.uBeginTime, pGetInfo.uEndTime);
	}

	public static int DPSDK_GetRecordStreamByFile(int nPDLLHandle, Return_Value_Info_t pRetValue,
			Get_RecordStream_File_Info_t pGetInfo, fMediaDataCallback pFun, int nTimeout) {
		if (pGetInfo.szCameraId == null || pGetInfo.szCameraId.length == 0 || pFun == null
				|| pGetInfo.uBeginTime > pGetInfo.uEndTime) {
			return 1;
		}
		return open(nPDLLHandle, pRetValue, pGetInfo.szCameraId, pFun, false, pGetInfo.uBeginTime, pGetInfo.uEndTime);
	}

	public static int DPSDK_PauseRecordStreamBySeq(int nPDLLHandle, int nSeq, int nTimeout) {
		Pump pump = stream(nSeq);
		if (pump == null) {
			return 1;
		}
		pump.pause(true);
		return 0;
	}

	public static int DPSDK_ResumeRecordStreamBySeq(int nPDLLHandle, int nSeq, int nTimeout) {
		Pump pump = stream(nSeq);
		if (pump == null) {
			return 1;
		}
		pump.pause(false);
		return 0;
	}

	public static int DPSDK_CloseRealStreamBySeq(int nPDLLHandle, int nSeq, int nTimeout) {
		return close(nSeq);
	}

	public static int DPSDK_CloseRecordStreamBySeq(int nPDLLHandle, int nSeq, int nTimeout) {
		return close(nSeq);
	}

	/** Not of the SDK, for tests: a stream of the camera is paused, with no frame on its way. */
	public static synchronized boolean isPaused(String cameraId) {
		for (Map.Entry<Integer, Pump> stream : streams.entrySet()) {
			if (cameraId.equals(cameras.get(stream.getKey())) && stream.getValue().isIdle()) {
				return true;
			}
		}
		return false;
	}

	private static synchronized Pump stream(int nSeq) {
		return streams.get(nSeq);
	}

	private static int close(int nSeq) {
		Pump pump;
		synchronized (IDpsdkCore.class) {
			pump = streams.remove(nSeq);
			cameras.remove(nSeq);
		}
		if (pump == null) {
			return 1;
		}
		pump.close();
		return 0;
	}

	private static synchronized int open(final int handle, Return_Value_Info_t ret, final byte[] cameraId,
			final fMediaDataCallback cb, boolean live, long begin, long end) {
		final int seq = nextSeq++;
		ret.nReturnValue = seq;
		cameras.put(seq, new String(cameraId));
		streams.put(seq, new Pump(new Pump.Sink() {
			@Override
			public void data(byte[] data) {
				cb.invoke(handle, seq, 0, cameraId, 0, data, data.length);
			}

			@Override
			public void end() {
				cb.invoke(handle, seq, 0, cameraId, 0, new byte[0], 0);
			}
		}, live, begin, end));
		return 0;
	}
}
