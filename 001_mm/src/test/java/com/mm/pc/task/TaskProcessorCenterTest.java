/*
 * Checks task scheduling: a TaskProcessorCenter must run one queue's tasks in the order they were
 * added while another queue runs beside it, and must keep a queue going after one of its tasks
 * throws. A third test drives a TaskQueue and a play task directly, on players built on a file
 * that does not exist.
 */
package com.mm.pc.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mm.pc.camera.FileCamera;
import com.mm.pc.player.IPlayer;
import com.mm.pc.player.IPlayerListener;
import com.mm.pc.player.Player;
import com.mm.pc.player.PlayerFactory;

@RunWith(RobolectricTestRunner.class)
public class TaskProcessorCenterTest {
	/**
	 * Worker threads add to it under its own lock, and the tests read it only after a latch that
	 * is released after the last add.
	 */
	private final List<String> done = new ArrayList<String>();

	/**
	 * Either latch may be null. With wait set, execute first waits for another task; with release
	 * set, it signals after recording its name.
	 */
	private class Step implements ITask {
		final String queue;
		final String name;
		final CountDownLatch wait;
		final CountDownLatch release;

		Step(String queue, String name, CountDownLatch wait, CountDownLatch release) {
			this.queue = queue;
			this.name = name;
			this.wait = wait;
			this.release = release;
		}

		public void bind(IPlayer player, String queueIdentify, Object param) {
		}

		public void bind(IPlayer player, String queueIdentify, Object param, boolean wheterCallListener) {
		}

		public String getTaskQueueIdentify() {
			return queue;
		}

		@Override
		public void execute() {
			try {
				if (wait != null) {
					// The wait is bounded and its result is ignored, so a release that never comes
					// delays the task by 5 seconds instead of blocking it.
					wait.await(5, TimeUnit.SECONDS);
				}
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (done) {
				done.add(name);
			}
			if (release != null) {
				release.countDown();
			}
		}
	}

	@Test
	public void queuesInOrderAndInParallel() throws Exception {
		TaskProcessorCenter center = new TaskProcessorCenter();
		// b1 releases bDone, which a1 waits on. If queue B ran only after queue A, a1 would wait
		// out its 5 seconds and the 5-second wait for allDone would fail.
		CountDownLatch bDone = new CountDownLatch(1);
		CountDownLatch allDone = new CountDownLatch(1);
		// a1 waits for queue B, so B must run beside A
		center.addTask(new Step("A", "a1", bDone, null), TaskQueueAdjuest.instance());
		center.addTask(new Step("A", "a2", null, null), TaskQueueAdjuest.instance());
		center.addTask(new Step("A", "a3", null, allDone), TaskQueueAdjuest.instance());
		center.addTask(new Step("B", "b1", null, bDone), TaskQueueAdjuest.instance());
		assertTrue(allDone.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("b1", "a1", "a2", "a3"), done);
		center.shutdown();
	}

	@Test
	public void aTaskThatThrowsLeavesItsQueueRunning() throws Exception {
		TaskProcessorCenter center = new TaskProcessorCenter();
		CountDownLatch after = new CountDownLatch(1);
		center.addTask(new Step("A", "throws", null, null) {
			@Override
			public void execute() {
				throw new IllegalStateException("no player");
			}
		}, TaskQueueAdjuest.instance());
		center.addTask(new Step("A", "after", null, after), TaskQueueAdjuest.instance());
		assertTrue(after.await(5, TimeUnit.SECONDS));
		center.shutdown();
	}

	@Test
	public void repeatsRefusedAndFailedPlayReported() throws Exception {
		final List<String> results = new ArrayList<String>();
		// The file path does not exist. Only the first player has a listener, which records each
		// result as its code and source.
		IPlayer player = PlayerFactory.createPlayer(new FileCamera("/nowhere.dav"), new Adapter() {
			@Override
			public void onPlayerResult(IPlayer p, int resultCode, Player.ResultSource resultSource) {
				results.add(resultCode + " " + resultSource);
			}
		}, 0);
		IPlayer other = PlayerFactory.createPlayer(new FileCamera("/nowhere.dav"), null, 1);
		TaskQueue queue = new TaskQueue("q");
		// A pause right after a pause for the same player is refused. Once tasks for the other
		// player follow, the same pause is accepted again, leaving four tasks queued.
		assertTrue(queue.add(task(new PlayerPauseTask(), player)));
		assertFalse(queue.add(task(new PlayerPauseTask(), player)));
		assertTrue(queue.add(task(new PlayerPauseTask(), other)));
		assertTrue(queue.add(task(new PlayerResumeTask(), other)));
		assertTrue(queue.add(task(new PlayerPauseTask(), player)));
		assertEquals(4, queue.size());

		// Runs on the test thread outside any queue; the next line expects exactly one result,
		// code 0 from CALL_PLAY, already delivered when execute returns.
		task(new PlayerPlayTask(), player).execute();
		assertEquals(Arrays.asList("0 CALL_PLAY"), results);
	}

	/**
	 * Binds the task to queue q with Boolean.FALSE as its parameter and returns the same task.
	 */
	private static ITask task(ITask task, IPlayer player) {
		task.bind(player, "q", Boolean.FALSE);
		return task;
	}

	/**
	 * The no-op bodies leave onPlayerResult as the one method a subclass must write.
	 */
	private abstract static class Adapter implements IPlayerListener {
		public void onPlayerTime(IPlayer player, com.mm.pc.camera.Time time) {
		}

		public void onFileTime(IPlayer player, com.mm.pc.camera.Time beginTime, com.mm.pc.camera.Time endTime) {
		}

		public void onResolutionChanged(IPlayer player, int width, int height) {
		}

		public void onFrameRateChanged(IPlayer player, int rate) {
		}

		public void onFrameLost(IPlayer player) {
		}

		public void onStreamRequesting(IPlayer player) {
		}

		public void onStreamPlayed(IPlayer player) {
		}

		public void onReceiveData(IPlayer player, int amount) {
		}

		public void onBufferNearlyEmpty(IPlayer player) {
		}

		public void onBufferNearlyFull(IPlayer player) {
		}

		public void onPlayFinished(IPlayer player) {
		}

		public void onBadFile(IPlayer player) {
		}

		public void onNetworkDisConnected(IPlayer player) {
		}

		public void onRecordStop(IPlayer player, int stopReason) {
		}
	}
}
