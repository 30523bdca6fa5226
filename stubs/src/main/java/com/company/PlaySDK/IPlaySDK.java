// Stand-in for the decoder / renderer com.company.PlaySDK (outside code). Nothing is drawn.
// Its media format: a stream of frames, each an ASCII line "FRAME <width> <height> <seconds>
// <length>\n" and <length> bytes of payload. A stream port splits its input into frames, skipping
// bytes that begin none up to the next header, and decodes each at once (reported to the decode
// callback) unless paused, when the frames wait in its buffer; the buffer callback hears the bytes
// waiting. A file port plays a file of frames on its own thread, paced by the frame times and the
// play speed, then calls the file-end callback. A record takes a stream port's input, or the
// frames that a file port plays.
// Calls answer 1 on success and 0 on failure.
package com.company.PlaySDK;

import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class IPlaySDK {
	private static final int PORT_COUNT = 32;
	private static final Port[] ports = new Port[PORT_COUNT];
	private static final byte[] HEAD = "FRAME ".getBytes(StandardCharsets.US_ASCII);

	private static class Frame {
		int width, height, stamp, at;
		byte[] bytes;
	}

	private static class Port {
		ByteArrayOutputStream pending = new ByteArrayOutputStream();
		List<Frame> waiting = new ArrayList<Frame>();
		List<Frame> file;
		int filePos;
		Thread fileThread;
		boolean playing, paused, sound;
		float speed = 1.0f;
		float scale = 1.0f, tx, ty;
		boolean moved;
		int viewWidth = 1, viewHeight = 1;
		int[] color = new int[4];
		SurfaceView display;
		Frame last;
		FileOutputStream record;
		IPlaySDKCallBack.fVisibleDecodeCBFun decode;
		IPlaySDKCallBack.fBufferCBFun buffer;
		IPlaySDKCallBack.fFileTimeDoneCBFun fileTime;
		IPlaySDKCallBack.fpFileEndCBFun fileEnd;
	}

	private static synchronized Port port(int nPort) {
		return nPort >= 0 && nPort < PORT_COUNT ? ports[nPort] : null;
	}

	public static synchronized int PLAYGetFreePort() {
		for (int i = 0; i < PORT_COUNT; i++) {
			if (ports[i] == null) {
				ports[i] = new Port();
				return i;
			}
		}
		return -1;
	}

	public static int PLAYReleasePort(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		PLAYStop(nPort);
		synchronized (IPlaySDK.class) {
			ports[nPort] = null;
		}
		return 1;
	}

	/**
	 * The head buffer and pool size are ignored and no buffer is set up, unlike the real library,
	 * which opens a stream buffer of nBufPoolSize bytes; any port in use answers 1.
	 */
	public static int PLAYOpenStream(int nPort, byte[] pFileHeadBuf, int nSize, int nBufPoolSize) {
		return port(nPort) == null ? 0 : 1;
	}

	public static int PLAYCloseStream(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		synchronized (p) {
			p.pending.reset();
			p.waiting.clear();
		}
		return 1;
	}

	public static int PLAYOpenFile(int nPort, String sFileName) {
		Port p = port(nPort);
		if (p == null || sFileName == null) {
			return 0;
		}
		try {
			byte[] data = Files.readAllBytes(new File(sFileName).toPath());
			List<Frame> frames = new ArrayList<Frame>();
			int pos = 0;
			Frame f;
			while ((f = nextFrame(data, pos, data.length)) != null) {
				frames.add(f);
				pos = f.at + f.bytes.length;
			}
			synchronized (p) {
				p.file = frames;
				p.filePos = 0;
			}
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	public static int PLAYCloseFile(int nPort) {
		Port p = port(nPort);
		if (p == null || p.file == null) {
			return 0;
		}
		PLAYStop(nPort);
		synchronized (p) {
			p.file = null;
		}
		return 1;
	}

	public static int PLAYPlay(int nPort, SurfaceView hWnd) {
		final Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		final List<Frame> file;
		synchronized (p) {
			p.display = hWnd;
			p.playing = true;
			p.paused = false;
			file = p.file;
		}
		if (file == null) {
			return 1;
		}
		IPlaySDKCallBack.fFileTimeDoneCBFun timeDone = p.fileTime;
		if (timeDone != null) {
			timeDone.invoke(nPort, file.isEmpty() ? 0 : file.get(0).stamp,
					file.isEmpty() ? 0 : file.get(file.size() - 1).stamp, 0);
		}
		final int portNo = nPort;
		p.fileThread = new Thread(new Runnable() {
			@Override
			public void run() {
				playFile(portNo, p, file);
			}
		});
		p.fileThread.setDaemon(true);
		p.fileThread.start();
		return 1;
	}

	private static void playFile(int nPort, Port p, List<Frame> file) {
		try {
			while (true) {
				Frame f;
				long wait = 0;
				synchronized (p) {
					while (p.paused && p.playing) {
						p.wait();
					}
					if (!p.playing || p.file != file) {
						return;
					}
					if (p.filePos >= file.size()) {
						break;
					}
					f = file.get(p.filePos++);
					if (p.filePos < file.size()) {
						wait = (long) ((file.get(p.filePos).stamp - f.stamp) * 1000 / p.speed);
					}
					record(p, f.bytes, f.bytes.length);
				}
				decoded(nPort, p, f);
				Thread.sleep(Math.max(0, Math.min(wait, 1000)));
			}
		} catch (InterruptedException e) {
			return;
		}
		IPlaySDKCallBack.fpFileEndCBFun end = p.fileEnd;
		if (end != null) {
			end.invoke(nPort, 0);
		}
	}

	public static int PLAYStop(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		Thread t;
		synchronized (p) {
			p.playing = false;
			p.notifyAll();
			t = p.fileThread;
			p.fileThread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
		}
		return 1;
	}

	public static int PLAYPause(int nPort, int nPause) {
		Port p = port(nPort);
		if (p == null || !p.playing) {
			return 0;
		}
		List<Frame> flush;
		synchronized (p) {
			p.paused = nPause != 0;
			p.notifyAll();
			if (p.paused || p.file != null) {
				return 1;
			}
			flush = new ArrayList<Frame>(p.waiting);
			p.waiting.clear();
		}
		for (Frame f : flush) {
			decoded(nPort, p, f);
		}
		reportBuffer(nPort, p);
		return 1;
	}

	public static int PLAYSetPlayPos(int nPort, float fRelativePos) {
		Port p = port(nPort);
		if (p == null || p.file == null || p.file.isEmpty() || Float.isNaN(fRelativePos)) {
			return 0;
		}
		synchronized (p) {
			int begin = p.file.get(0).stamp;
			int target = begin + Math.round((p.file.get(p.file.size() - 1).stamp - begin) * fRelativePos);
			int i = 0;
			while (i < p.file.size() - 1 && p.file.get(i).stamp < target) {
				i++;
			}
			p.filePos = i;
		}
		return 1;
	}

	public static int PLAYInputData(int nPort, byte[] pBuf, int nSize) {
		Port p = port(nPort);
		if (p == null || pBuf == null || nSize < 0) {
			return 0;
		}
		List<Frame> ready = new ArrayList<Frame>();
		synchronized (p) {
			if (!record(p, pBuf, nSize)) {
				return 0;
			}
			// Pending bytes grow without limit here, whereas the real library refuses input once
			// its buffer is full.
			p.pending.write(pBuf, 0, nSize);
			byte[] data = p.pending.toByteArray();
			int pos = 0;
			Frame f;
			while ((f = nextFrame(data, pos, data.length)) != null) {
				pos = f.at + f.bytes.length;
				if (p.paused || !p.playing) {
					p.waiting.add(f);
				} else {
					ready.add(f);
				}
			}
			p.pending.reset();
			p.pending.write(data, pos, data.length - pos);
		}
		for (Frame f : ready) {
			decoded(nPort, p, f);
		}
		reportBuffer(nPort, p);
		return 1;
	}

	public static int PLAYResetBuffer(int nPort, int nBufType) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		synchronized (p) {
			p.pending.reset();
			p.waiting.clear();
		}
		return 1;
	}

	public static int PLAYSetVisibleDecodeCallBack(int nPort, IPlaySDKCallBack.fVisibleDecodeCBFun cb, long pUserData) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		p.decode = cb;
		return 1;
	}

	public static int PLAYSetBufferCallBack(int nPort, IPlaySDKCallBack.fBufferCBFun cb) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		p.buffer = cb;
		return 1;
	}

	public static int PLAYSetFileTimeDoneCallBack(int nPort, IPlaySDKCallBack.fFileTimeDoneCBFun cb, long pUserData) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		p.fileTime = cb;
		return 1;
	}

	public static int PLAYSetFileEndCallBack(int nPort, IPlaySDKCallBack.fpFileEndCBFun cb, long pUserData) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		p.fileEnd = cb;
		return 1;
	}

	public static int PLAYSetDisplay(int nPort, SurfaceView hWnd) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		p.display = hWnd;
		return 1;
	}

	public static int PLAYViewResolutionChanged(int nPort, int nWidth, int nHeight) {
		Port p = port(nPort);
		if (p == null || nWidth <= 0 || nHeight <= 0) {
			return 0;
		}
		synchronized (p) {
			p.viewWidth = nWidth;
			p.viewHeight = nHeight;
		}
		return 1;
	}

	/**
	 * Nothing is redrawn and only the port is checked, whereas the real library repaints the last
	 * picture.
	 */
	public static int PLAYRefreshPlay(int nPort) {
		return port(nPort) == null ? 0 : 1;
	}

	/** Time of the last frame shown, in seconds; 0 before any. */
	public static long PLAYGetPlayedTime(int nPort) {
		Port p = port(nPort);
		Frame last = p == null ? null : p.last;
		return last == null ? 0 : last.stamp;
	}

	/**
	 * Only a flag is set and no audio is played, unlike the real library, which starts sound
	 * output.
	 */
	public static int PLAYPlaySound(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		p.sound = true;
		return 1;
	}

	public static int PLAYStopSound(int nPort) {
		Port p = port(nPort);
		if (p == null || !p.sound) {
			return 0;
		}
		p.sound = false;
		return 1;
	}

	public static int PLAYSetPlaySpeed(int nPort, float fSpeed) {
		Port p = port(nPort);
		if (p == null || fSpeed <= 0) {
			return 0;
		}
		p.speed = fSpeed;
		return 1;
	}

	public static float PLAYGetPlaySpeed(int nPort) {
		Port p = port(nPort);
		return p == null ? 0 : p.speed;
	}

	/** Writes the last frame shown, header and payload, to the file. */
	public static int PLAYCatchPic(int nPort, String sFileName) {
		Port p = port(nPort);
		Frame last = p == null ? null : p.last;
		if (last == null) {
			return 0;
		}
		// The real library saves an image file here, not the raw frame bytes.
		try (FileOutputStream out = new FileOutputStream(sFileName)) {
			out.write(last.bytes);
			return 1;
		} catch (IOException e) {
			return 0;
		}
	}

	public static int PLAYStartDataRecord(int nPort, String sFileName, int idataType) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		synchronized (p) {
			try {
				p.record = new FileOutputStream(sFileName);
				return 1;
			} catch (IOException e) {
				return 0;
			}
		}
	}

	public static int PLAYStopDataRecord(int nPort) {
		Port p = port(nPort);
		if (p == null || p.record == null) {
			return 0;
		}
		synchronized (p) {
			try {
				p.record.close();
			} catch (IOException e) {
				return 0;
			} finally {
				p.record = null;
			}
		}
		return 1;
	}

	public static int PLAYSetColor(int nPort, int nBrightness, int nContrast, int nSaturation, int nHue) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		p.color = new int[] { nBrightness, nContrast, nSaturation, nHue };
		return 1;
	}

	public static int PLAYScale(int nPort, float fScale) {
		Port p = port(nPort);
		if (p == null || fScale <= 0) {
			return 0;
		}
		synchronized (p) {
			p.scale = fScale;
			clampTranslate(p);
		}
		return 1;
	}

	public static float PLAYGetScale(int nPort) {
		Port p = port(nPort);
		return p == null ? 0 : p.scale;
	}

	/** 1 when the picture is zoomed in and so can be moved. */
	public static int PLAYTranslateBegin(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		synchronized (p) {
			p.moved = false;
			return p.scale > 1.0f ? 1 : 0;
		}
	}

	/** Moves the zoomed picture, kept inside the view. */
	public static int PLAYTranslate(int nPort, float fx, float fy) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		synchronized (p) {
			float x = p.tx, y = p.ty;
			p.tx += fx;
			p.ty += fy;
			clampTranslate(p);
			p.moved |= x != p.tx || y != p.ty;
		}
		return 1;
	}

	/** 1 when the picture took a move since PLAYTranslateBegin. */
	public static int PLAYTranslateEnd(int nPort) {
		Port p = port(nPort);
		return p != null && p.moved ? 1 : 0;
	}

	public static float PLAYGetTranslateX(int nPort) {
		Port p = port(nPort);
		return p == null ? 0 : p.tx;
	}

	public static float PLAYGetTranslateY(int nPort) {
		Port p = port(nPort);
		return p == null ? 0 : p.ty;
	}

	public static int PLAYSetIdentity(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return 0;
		}
		synchronized (p) {
			p.scale = 1.0f;
			p.tx = 0;
			p.ty = 0;
		}
		return 1;
	}

	private static void clampTranslate(Port p) {
		float maxX = Math.max(0, (p.scale - 1) * p.viewWidth / 2);
		float maxY = Math.max(0, (p.scale - 1) * p.viewHeight / 2);
		p.tx = Math.max(-maxX, Math.min(maxX, p.tx));
		p.ty = Math.max(-maxY, Math.min(maxY, p.ty));
	}

	/* writes to the port's record, if any; false when that fails */
	private static boolean record(Port p, byte[] data, int length) {
		try {
			if (p.record != null) {
				p.record.write(data, 0, length);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void decoded(int nPort, Port p, Frame f) {
		p.last = f;
		IPlaySDKCallBack.fVisibleDecodeCBFun cb = p.decode;
		if (cb != null) {
			// The callback gets the raw bytes of the frame, header included, not the decoded
			// picture data that the real library passes.
			cb.invoke(nPort, f.bytes, f.bytes.length, f.width, f.height, f.stamp, 0);
		}
	}

	private static void reportBuffer(int nPort, Port p) {
		int bytes;
		synchronized (p) {
			bytes = p.pending.size();
			for (Frame f : p.waiting) {
				bytes += f.bytes.length;
			}
		}
		IPlaySDKCallBack.fBufferCBFun cb = p.buffer;
		if (cb != null) {
			cb.invoke(nPort, bytes);
		}
	}

	/* the first whole frame from pos on, skipping bytes that begin no header; null when the
	   next one is not all there */
	private static Frame nextFrame(byte[] data, int pos, int end) {
		for (; pos < end; pos++) {
			int eol = pos;
			while (eol < end && data[eol] != '\n' && (eol - pos >= HEAD.length || data[eol] == HEAD[eol - pos])) {
				eol++;
			}
			if (eol >= end) {
				return null;
			}
			String[] head = new String(data, pos, eol - pos, StandardCharsets.US_ASCII).split(" ");
			if (data[eol] != '\n' || head.length != 5 || !head[4].matches("[0-9]{1,9}")) {
				continue;
			}
			int length = Integer.parseInt(head[4]);
			if (eol + 1 + length > end) {
				return null;
			}
			Frame f = new Frame();
			try {
				f.width = Integer.parseInt(head[1]);
				f.height = Integer.parseInt(head[2]);
				f.stamp = Integer.parseInt(head[3]);
			} catch (NumberFormatException e) {
				continue;
			}
			f.at = pos;
			f.bytes = new byte[eol + 1 + length - pos];
			System.arraycopy(data, pos, f.bytes, 0, f.bytes.length);
			return f;
		}
		return null;
	}

	/** A frame in this stand-in's format. */
	public static byte[] frame(int width, int height, int seconds, byte[] payload) {
		byte[] head = ("FRAME " + width + " " + height + " " + seconds + " " + payload.length + "\n")
				.getBytes(StandardCharsets.US_ASCII);
		byte[] f = new byte[head.length + payload.length];
		System.arraycopy(head, 0, f, 0, head.length);
		System.arraycopy(payload, 0, f, head.length, payload.length);
		return f;
	}
}
