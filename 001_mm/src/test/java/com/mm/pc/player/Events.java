/*
 * Turns player callbacks into text lines in one list, so a test can check for a line at once with
 * has or block in await until it shows up. add, has and await share the object's monitor, and add
 * wakes any waiter. Frame rate, frame loss, stream request and disconnect callbacks record
 * nothing.
 */
package com.mm.pc.player;

import java.util.ArrayList;
import java.util.List;

import com.mm.pc.camera.Time;

/** Test helper: every player event as a line, and a wait for one. */
class Events implements IPlayerListener {
	final List<String> lines = new ArrayList<String>();

	synchronized void add(String line) {
		lines.add(line);
		// Wakes a thread blocked in await so it rechecks now rather than at its next 50 ms
		// timeout.
		notifyAll();
	}

	synchronized boolean has(String line) {
		return lines.contains(line);
	}

	/**
	 * Gives up after about 5 seconds and then returns false; wait releases the monitor so player
	 * threads can add lines meanwhile.
	 */
	synchronized boolean await(String line) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!lines.contains(line) && System.currentTimeMillis() < end) {
			wait(50);
		}
		return lines.contains(line);
	}

	public void onPlayerResult(IPlayer player, int resultCode, Player.ResultSource resultSource) {
		add("result " + resultCode + " " + resultSource);
	}

	public void onPlayerTime(IPlayer player, Time time) {
		add("time " + time.toSeconds());
	}

	public void onFileTime(IPlayer player, Time beginTime, Time endTime) {
		add("file " + beginTime.toSeconds() + " " + endTime.toSeconds());
	}

	public void onResolutionChanged(IPlayer player, int width, int height) {
		add("resolution " + width + "x" + height);
	}

	public void onFrameRateChanged(IPlayer player, int rate) {
	}

	public void onFrameLost(IPlayer player) {
	}

	public void onStreamRequesting(IPlayer player) {
	}

	public void onStreamPlayed(IPlayer player) {
		add("played");
	}

	public void onReceiveData(IPlayer player, int amount) {
		// Only the first data report is kept, so the list does not grow with each chunk.
		if (!has("data")) {
			add("data");
		}
	}

	public void onBufferNearlyEmpty(IPlayer player) {
		add("nearly empty");
	}

	public void onBufferNearlyFull(IPlayer player) {
		add("nearly full");
	}

	public void onPlayFinished(IPlayer player) {
		add("finished");
	}

	public void onBadFile(IPlayer player) {
		add("bad file");
	}

	public void onNetworkDisConnected(IPlayer player) {
	}

	public void onRecordStop(IPlayer player, int stopReason) {
		add("record stop " + stopReason);
	}
}
