package stubs.media;

import com.company.PlaySDK.IPlaySDK;

/**
 * Helper of the device and platform SDK stand-ins: one stream on its own thread, delivering a
 * frame (IPlaySDK's format) each step. A live stream runs until closed, stamped with the clock;
 * a range delivers one frame for each second from begin to end, then runs its end.
 */
public class Pump implements Runnable {
	public interface Sink {
		void data(byte[] data);

		void end();
	}

	private static final int LIVE_STEP_MS = 40;
	private static final int RANGE_STEP_MS = 5;
	private final Sink sink;
	private final boolean live;
	private final long begin;
	private final long end;
	private long position;
	private boolean paused;
	private boolean idle;
	private boolean closed;

	public Pump(Sink sink, boolean live, long begin, long end) {
		this.sink = sink;
		this.live = live;
		this.begin = begin;
		this.end = end;
		this.position = begin;
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void pause(boolean pause) {
		paused = pause;
		notifyAll();
	}

	/** Goes on from begin + offset seconds; false outside the range. */
	public synchronized boolean seek(long offset) {
		if (live || begin + offset > end) {
			return false;
		}
		position = begin + offset;
		return true;
	}

	/** Paused, with no frame on its way. */
	public synchronized boolean isIdle() {
		return idle;
	}

	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	@Override
	public void run() {
		try {
			while (true) {
				// a step first, so the caller can register for the stream it opened
				Thread.sleep(live ? LIVE_STEP_MS : RANGE_STEP_MS);
				long stamp;
				synchronized (this) {
					while (paused && !closed) {
						idle = true;
						wait();
					}
					idle = false;
					if (closed) {
						return;
					}
					if (!live && position > end) {
						break;
					}
					stamp = live ? System.currentTimeMillis() / 1000 : position++;
				}
				sink.data(IPlaySDK.frame(704, 576, (int) stamp, new byte[256]));
			}
		} catch (InterruptedException e) {
			return;
		}
		synchronized (this) {
			if (closed) {
				return;
			}
		}
		sink.end();
	}
}
