/*
 * Base for players fed from a stream. play opens the stream through getStream. Each chunk that
 * arrives goes through inputdata, which reports its size to the listener and drops it unless the
 * player is PLAYING with a decoder port. A kept chunk may be copied to a file, then goes to
 * IPlaySDK.PLAYInputData. Pause and resume run the superclass step first and touch the stream only
 * when that returns 1.
 */
package com.mm.pc.player;

import android.os.Environment;

import com.company.PlaySDK.IPlaySDK;
import com.mm.pc.FileRecorder;

import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class StreamPlayer extends Player {
	private FileRecorder fileRecorder = null;
	private boolean isOpenRecord = false;
	public StreamPlayer() {
	}

	@Override
	public int play() {
		return getStream();
	}

	@Override
	public int stop() {
		// A paused decoder port drops what it holds and plays on, so the next play decodes.
		if (status == PlayerStatus.PAUSED) {
			IPlaySDK.PLAYResetBuffer(playPort, 1);
			IPlaySDK.PLAYPause(playPort, 0);
		}
		// STOPED before the stream closes, so no more data is taken.
		changeStatus(PlayerStatus.STOPED);
		return closeStream();
	}

	public abstract int getStream();
	public abstract int closeStream();

	@Override
	public int pause() {
		int ret = 1;
		ret = super.pause();
		if(ret != 1)
			return ret;
		return pauseStream();
	}

	@Override
	public int resume() {
		int ret = 1;
		ret = super.resume();
		if(ret!=1)
			return ret;
		return resumeStream();
	}

	/**
	 * Synchronized on this player, so chunks from different threads reach the decoder one at a
	 * time; the listener hears of every chunk, even those that are then dropped.
	 */
	protected synchronized int inputdata(byte[] data, int length) {
		if (playerListener != null) {
			playerListener.onReceiveData(this, length);
		}
		if (status != PlayerStatus.PLAYING) {
			return 0;
		}
		if (playPort == -1) {
			return 0;
		}
		if(isOpenRecord){
			recordDataToFile(data, length);
		}
		int ret = IPlaySDK.PLAYInputData(playPort, data, length);
		return ret;
	}
/**
 * 数据存到文件
 * @param data
 * @param len
 */
	private void recordDataToFile(byte[] data, int len) {
		if (fileRecorder == null) {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			String fullFilePath = path + "/" + System.currentTimeMillis()
					+ ".dav";

			fileRecorder = new FileRecorder();
			try {
				fileRecorder.startRecord(fullFilePath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		try {
			fileRecorder.record(data, 0, len);
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

}
