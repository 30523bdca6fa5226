/*
 * Exercises PlayerManager over a WindowComponent with four cells a page: placing cameras, direct
 * and task-run play controls, page, maximise, restore and split changes steered by a Strategy,
 * brother players, per-player controls with e-zoom, and buffer-driven stream pausing. A dynamic
 * proxy catches every IEventListener call and appends the method name and its arguments, with Time
 * in seconds, to a locked list. await polls that list or a player's status until a deadline.
 */
package com.mm.pc.playerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.company.PlaySDK.IPlaySDK;
import com.dh.DpsdkCore.IDpsdkCore;
import com.mm.pc.camera.Camera;
import com.mm.pc.camera.DSSPlaybackCamera;
import com.mm.pc.camera.DSSRealTimeCamera;
import com.mm.pc.camera.FileCamera;
import com.mm.pc.camera.RTSPCamera;
import com.mm.pc.camera.RecordFile;
import com.mm.pc.camera.Time;
import com.mm.pc.player.IPlayer;
import com.mm.pc.player.Player.PlayerStatus;
import com.mm.pc.player.StreamPlaybackPlayer;
import com.mm.uc.CellWindow;
import com.mm.uc.WindowComponent;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final List<String> heard = new ArrayList<String>();
	private WindowComponent component;
	private PlayerManager manager;

	@Before
	public void setUp() {
		// Four cells a page, as page 0 plays indexes 0 to 3 and page 1 reaches index 7.
		component = new WindowComponent(RuntimeEnvironment.getApplication(), 4);
		manager = new PlayerManager(component);
		manager.setEventListener((IEventListener) Proxy.newProxyInstance(IEventListener.class.getClassLoader(),
				new Class<?>[] { IEventListener.class }, (proxy, method, args) -> {
					StringBuilder line = new StringBuilder(method.getName());
					// Each argument follows a space, so a failed play at index 1 reads
					// onPlayerResult 1 0 CALL_PLAY.
					for (Object arg : args) {
						line.append(' ').append(arg instanceof Time ? ((Time) arg).toSeconds() : arg);
					}
					// Callbacks may come from other threads, so the list is guarded by its own
					// lock.
					synchronized (heard) {
						heard.add(line.toString());
					}
					// Calls that return boolean are answered false, all others null.
					return method.getReturnType() == boolean.class ? false : null;
				}));
	}

	private boolean heard(String line) {
		synchronized (heard) {
			return heard.contains(line);
		}
	}

	/**
	 * Polls every 20 ms and fails with timed out once 5 seconds pass with the condition still
	 * false.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private void awaitStatus(int index, PlayerStatus status) throws Exception {
		await(() -> manager.getPlayerStatus(index) == status);
	}

	private static DSSRealTimeCamera live(String id) {
		DSSRealTimeCamera camera = new DSSRealTimeCamera();
		camera.setCameraID(id);
		return camera;
	}

	private static DSSPlaybackCamera playback(long begin, long end) {
		DSSPlaybackCamera camera = new DSSPlaybackCamera();
		camera.setCameraID("pb");
		camera.setRecordResource(2);
		List<RecordFile> files = new ArrayList<RecordFile>();
		files.add(new RecordFile(1, new Time(begin), new Time(end)));
		camera.setRecordFiles(files);
		camera.setBeginTime(new Time(begin));
		camera.setEndTime(new Time(end));
		return camera;
	}

	/**
	 * Indexes 0 to count - 1, with ids cam0, cam1 and so on.
	 */
	private void cameras(int count) {
		Map<Integer, Camera> cameras = new HashMap<Integer, Camera>();
		for (int i = 0; i < count; i++) {
			cameras.put(i, live("cam" + i));
		}
		manager.setCameras(cameras);
	}

	@Test
	public void camerasAndSynchronousPlay() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = server.accept()) {
				InputStream in = s.getInputStream();
				while (in.read() != '\n') {
				}
				// Sends at most 100 frames 20 ms apart, stamped from 500, about two seconds of
				// stream.
				for (int i = 0; i < 100 && !s.isClosed(); i++) {
					s.getOutputStream().write(IPlaySDK.frame(352, 288, 500 + i, new byte[64]));
					Thread.sleep(20);
				}
			} catch (Exception e) {
				// closed by the test
			}
		}).start();
		RTSPCamera rtsp = new RTSPCamera();
		rtsp.setRtspURL("rtsp://127.0.0.1:" + server.getLocalPort() + "/live");
		File file = folder.newFile("a.dav");
		// A single frame stamped 70, so the file's begin and end are both 70.
		Files.write(file.toPath(), IPlaySDK.frame(352, 288, 70, new byte[8]));
		Map<Integer, Camera> cameras = new HashMap<Integer, Camera>();
		cameras.put(0, rtsp);
		cameras.put(1, new FileCamera(file.getPath()));
		manager.setCameras(cameras);
		// setCameras creates a window for each index.
		assertNotNull(component.getWindow(1));

		assertEquals(1, manager.play(0));
		await(() -> heard("onStreamPlayed 0"));
		assertTrue(((CellWindow) component.getWindow(0)).isPlaying());
		assertEquals(1, manager.play(1));
		// Checked without waiting: the file's span is reported while play runs.
		assertTrue(heard("onFileTime 1 70 70"));
		assertEquals(1, manager.stop(0));
		assertFalse(((CellWindow) component.getWindow(0)).isPlaying());
		assertEquals(1, manager.stop(1));
		server.close();

		// Index 5 has no camera yet: play and stop return -1, while playAsync and seek return 0.
		assertEquals(-1, manager.play(5));
		assertEquals(-1, manager.stop(5));
		assertEquals(0, manager.playAsync(5));
		assertEquals(0, manager.seek(5, new Time(1)));
		manager.addCamera(5, live("cam5"));
		assertNotNull(component.getWindow(5));
		// With cameras at 0, 1 and 5 there is still one page.
		assertEquals(1, manager.getPageCount());
		// a null camera drops the player at its index
		manager.addCamera(5, null);
		assertEquals(0, manager.playAsync(5));
		// Removing the camera also removes its window.
		manager.removeCamera(5);
		assertNull(component.getWindow(5));
	}

	@Test
	public void asyncCallsRunAsTasks() throws Exception {
		manager.addCamera(0, playback(1000, 3000));
		// An empty camera id, so its play fails.
		manager.addCamera(1, live(""));
		assertEquals(1, manager.playAsync(0));
		// Already heard when playAsync returns, as nothing waits before this check.
		assertTrue(heard("onStreamStartRequest 0"));
		await(() -> heard("onStreamPlayed 0"));
		manager.pauseAsync(0);
		awaitStatus(0, PlayerStatus.PAUSED);
		manager.resumeAsync(0);
		awaitStatus(0, PlayerStatus.PLAYING);
		// seekAsync returns 1 at once; the jump to 2500 shows later through onPlayerTime.
		assertEquals(1, manager.seekAsync(0, new Time(2500)));
		await(() -> heard("onPlayerTime 0 2500"));
		assertEquals(1, manager.stopAsync(0));
		awaitStatus(0, PlayerStatus.STOPED);
		// a failed play is reported with its index
		manager.playAsync(1);
		await(() -> heard("onPlayerResult 1 0 CALL_PLAY"));
	}

	@Test
	public void pagesFollowTheStrategy() throws Exception {
		// Eight cameras fill two pages of four; only page 0 plays.
		cameras(8);
		manager.playCurPageAsync();
		for (int i = 0; i < 4; i++) {
			awaitStatus(i, PlayerStatus.PLAYING);
		}
		assertEquals(PlayerStatus.STOPED, manager.getPlayerStatus(4));
		manager.pauseCruPageAsync();
		// Index 3 is the last cell of page 0.
		awaitStatus(3, PlayerStatus.PAUSED);
		manager.resumeCruPageAsync();
		awaitStatus(3, PlayerStatus.PLAYING);

		// by default the page left stops and the page entered plays, also after a window was
		// maximised and restored in place
		component.maximizeWindow(0);
		component.resumeWindow();
		component.setCurrentPage(1);
		awaitStatus(0, PlayerStatus.STOPED);
		awaitStatus(7, PlayerStatus.PLAYING);
		// With eight cameras there is no page 2, and the listener hears onNoMorePage false.
		component.setCurrentPage(2);
		assertTrue(heard("onNoMorePage false"));

		Strategy strategy = new Strategy();
		// Leaving a page now pauses its players instead of stopping them.
		strategy.add(Strategy.C_PAGE_CHAGE_LEAF_PAGE, Strategy.SUB_C_DEFAULT, Strategy.V_ACTION_PAUSE);
		manager.setStrategy(strategy);
		component.setCurrentPage(0);
		awaitStatus(7, PlayerStatus.PAUSED);
		awaitStatus(0, PlayerStatus.PLAYING);
		// Only the current page stops; index 7 on the page left stays paused.
		manager.stopCruPageAsync();
		awaitStatus(0, PlayerStatus.STOPED);
		assertEquals(PlayerStatus.PAUSED, manager.getPlayerStatus(7));
		manager.clearStrategy();
	}

	@Test
	public void maximiseRestoreAndSplit() throws Exception {
		cameras(4);
		manager.playCurPageAsync();
		for (int i = 0; i < 4; i++) {
			awaitStatus(i, PlayerStatus.PLAYING);
		}
		// Index 2 records, so the recording sub-conditions below apply to it.
		assertEquals(1, manager.startRecord(2, folder.newFile("r.dav").getPath()));
		Strategy strategy = new Strategy();
		// On maximise a recording player pauses and stops recording; on restore a recording player
		// stops.
		strategy.add(Strategy.C_MAXIMINE_WINDOW, Strategy.SUB_C_PLAYER_IS_RECORDING,
				Strategy.V_ACTION_PAUSE_AND_STOP_RECORDING);
		strategy.add(Strategy.C_RESUME_WINDOW, Strategy.SUB_C_PLAYER_IS_RECORDING, Strategy.V_ACTION_STOP);
		manager.setStrategy(strategy);

		// the others stop, the recording one stops recording and pauses; the page change is skipped
		component.maximizeWindow(1);
		awaitStatus(0, PlayerStatus.STOPED);
		awaitStatus(2, PlayerStatus.PAUSED);
		assertFalse(manager.isRecording(2));
		assertTrue(heard("onRecordStop 2 0"));
		assertEquals(PlayerStatus.PLAYING, manager.getPlayerStatus(1));
		assertTrue(heard("onPageChange 1 0"));

		// on restore the others play again, one recording by the restore rule stops
		assertEquals(1, manager.startRecord(2, folder.newFile("r2.dav").getPath()));
		// Recording is restarted first so the restore rule has a recording player to stop.
		component.resumeWindow();
		awaitStatus(2, PlayerStatus.STOPED);
		awaitStatus(0, PlayerStatus.PLAYING);
		awaitStatus(3, PlayerStatus.PLAYING);
		assertEquals(PlayerStatus.PLAYING, manager.getPlayerStatus(1));
		assertTrue(heard("onResumeWindowSize 1 0 4"));

		// to one cell a page: the players no longer shown stop, the one still shown keeps playing
		component.setSplitNumber(1);
		awaitStatus(3, PlayerStatus.STOPED);
		awaitStatus(1, PlayerStatus.STOPED);
		assertEquals(PlayerStatus.PLAYING, manager.getPlayerStatus(0));
	}

	@Test
	public void brothersRemoveAndClear() throws Exception {
		cameras(2);
		Camera other = live("other");
		// There is no camera at index 9, so no brother can be attached there.
		assertFalse(manager.addBrotherCamera(9, 100, other));
		// The brother gets player index 100, apart from index 0's own player.
		assertTrue(manager.addBrotherCamera(0, 100, other));
		assertEquals(other, manager.getBrotherCamera(0));
		IPlayer front = manager.getPlayer(0);
		// false brings the brother to the front, so the index reports its camera and a player with
		// index 100; true brings the original player back.
		assertTrue(manager.switchPlayer(0, false));
		assertEquals(other, manager.getCamera(0));
		assertEquals(100, manager.getPlayer(0).getIndex());
		assertTrue(manager.switchPlayer(0, true));
		assertEquals(front, manager.getPlayer(0));
		// Index 1 has no brother, so there is nothing to switch.
		assertFalse(manager.switchPlayer(1, false));

		// a player switched to the background without a stop stops with its camera
		assertEquals(1, manager.play(0));
		assertTrue(manager.switchPlayer(0, false));
		// Removing the camera also stops the original player, now in the background.
		manager.removeCamera(0);
		await(() -> front.getPlayerStatus() == PlayerStatus.STOPED);
		assertNull(manager.getCamera(0));
		assertNull(component.getWindow(0));
		assertNull(manager.getPlayer(0));
		// Clearing drops all cameras and their window indexes.
		manager.clearCamera(true);
		assertTrue(manager.getAllCameras().isEmpty());
		assertEquals(-1, component.getWinIndex(0));
	}

	@Test
	public void playerControls() throws Exception {
		cameras(1);
		assertEquals(1, manager.play(0));
		await(() -> manager.isStreamPlayed(0));
		assertEquals(1, manager.playAudio(0));
		manager.closeAllAudio();
		// closeAllAudio has already stopped it, so stopAudio finds nothing to stop.
		assertEquals(0, manager.stopAudio(0));
		manager.setPlaySpeed(0, 0.5f);
		assertEquals(0.5f, manager.getPlaySpeed(0), 0);
		// An index without a player reports speed -1.
		assertEquals(-1f, manager.getPlaySpeed(9), 0);
		assertEquals(1, manager.snapShot(0, folder.newFile("s.bin").getPath()));
		assertEquals(1, manager.startRecord(0, folder.newFile("r.dav").getPath()));
		assertTrue(manager.isRecording(0));
		manager.stopRecord(0);
		assertTrue(heard("onRecordStop 0 0"));
		manager.setColor(0, 1, 2, 3, 4);
		assertTrue(manager.addFlag(0, "k", "v"));
		assertEquals("v", manager.getFlag(0, "k"));
		assertNotNull(manager.getCurTime(0));

		// e-zoom: a scale below 1 snaps back when the gesture ends
		manager.enableEZoom(0);
		assertTrue(((CellWindow) component.getWindow(0)).isEZoomEnabled());
		// A 400 by 300 surface, so at scale 2 a move of 50 stays within bounds and is kept.
		manager.onSurfaceChanged((CellWindow) component.getWindow(0), 0, 400, 300);
		manager.onEZooming(0, 2.0f);
		assertTrue(heard("onEZooming 0 2.0"));
		assertTrue(manager.onTranslateBegin(0));
		manager.onTranslate(0, 50, 0);
		assertEquals(50f, manager.getTranslateX(0), 0);
		assertTrue(manager.onTranslateEnd(0));
		// A scale of 0.5 holds only until onEZoomEnd, which resets it to 1.0 and reports that.
		manager.scale(0, 0.5f);
		manager.onEZoomEnd(0);
		assertEquals(1.0f, manager.getScale(0), 0);
		assertTrue(heard("onEZooming 0 1.0") && heard("onEZoomEnd 0"));
		// one cell a page: a picture that takes no move lets the page move on
		component.setSplitNumber(1);
		// At one cell a page, translateBegin and translateEnd return false for the unzoomed
		// picture.
		assertFalse(manager.onTranslateBegin(0));
		assertFalse(manager.onTranslateEnd(0));
		manager.disableEZoom(0);
		assertFalse(((CellWindow) component.getWindow(0)).isEZoomEnabled());
	}

	@Test
	public void bufferPausesAndResumesTheStream() throws Exception {
		// through a switched-in brother, whose index has no camera
		manager.addCamera(0, live("front"));
		// A playback range of 1000 to 100000, so the stream cannot end during the test.
		DSSPlaybackCamera camera = playback(1000, 100000);
		camera.setCameraID("brother");
		// The brother's player carries index 100, for which no camera was added.
		assertTrue(manager.addBrotherCamera(0, 100, camera));
		assertTrue(manager.switchPlayer(0, false));
		assertEquals(1, manager.play(0));
		await(() -> manager.getCurTime(0) != null);
		// After the switch, index 0 yields the brother's player.
		StreamPlaybackPlayer player = (StreamPlaybackPlayer) manager.getPlayer(0);
		long requested = System.currentTimeMillis();
		// under the player's lock, as data that comes in meanwhile sets the same flags
		synchronized (player) {
			// 8 MiB marks the buffer nearly full, which gets the platform stream for camera
			// brother paused.
			player.onPlaysdkBufferInfo(0, 8 * 1024 * 1024);
		}
		await(() -> IDpsdkCore.isPaused("brother"));
		// Notes where playback stood at the pause.
		long paused = manager.getCurTime(0).toSeconds();
		// data that came in after the request counts as resumed: a later report, past the
		// thresholds' two seconds, asks for the pause again, then the resume goes out
		await(() -> System.currentTimeMillis() - requested > 2000);
		// A full report, then a 1024-byte one that counts as nearly empty.
		player.onPlaysdkBufferInfo(0, 8 * 1024 * 1024);
		player.onPlaysdkBufferInfo(0, 1024);
		// Time moving past the paused second shows the stream runs again.
		await(() -> manager.getCurTime(0).toSeconds() > paused);
		manager.stop(0);
	}

	@Test
	public void initAndUninitByStrategy() {
		Strategy strategy = new Strategy();
		// Init is steered by a strategy entry with the HSSDK init sub-condition set true.
		strategy.add(Strategy.C_INIT_MODEL, Strategy.SUB_C_INIT_MODEL_HSSDK, Strategy.V_BOOL_TRUE);
		manager.setStrategy(strategy);
		manager.init();
		cameras(1);
		// After uninit the task center rejects new work, so playAsync must throw.
		manager.uninit();
		try {
			manager.playAsync(0);
			// Reached only if playAsync did not throw.
			throw new AssertionError("tasks after uninit");
		} catch (RejectedExecutionException e) {
			// the task center is shut down
		}
	}
}
