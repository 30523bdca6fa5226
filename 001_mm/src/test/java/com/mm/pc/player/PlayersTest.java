/*
 * Drives each player kind that PlayerFactory builds (RTSP, direct device live and playback,
 * platform live and playback, local file) through play, pause, seek, record, e-zoom and stop,
 * asserting return codes, status and the lines an Events listener collects. frames builds
 * synthetic 352x288 frames whose stamps come back as seconds, and serveOnce answers one loopback
 * connection with them, optionally XORed. A class-wide loopback socket gives the other cases an
 * address that accepts connections.
 */
package com.mm.pc.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.company.NetSDK.INetSDK;
import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;
import com.mm.pc.Err;
import com.mm.pc.camera.Camera;
import com.mm.pc.camera.DSSPlaybackCamera;
import com.mm.pc.camera.DSSRealTimeCamera;
import com.mm.pc.camera.DirectPlaybackCamera;
import com.mm.pc.camera.DirectRealTimeCamera;
import com.mm.pc.camera.FileCamera;
import com.mm.pc.camera.RTSPCamera;
import com.mm.pc.camera.RecordFile;
import com.mm.pc.camera.Time;
import com.mm.pc.loginManager.LoginDevice;
import com.mm.pc.loginManager.LoginHandleManager;
import com.mm.uc.CellWindow;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Bound once per class to an ephemeral loopback port with backlog 50; nothing here accepts on
	 * it, so clients connect but get no data.
	 */
	private static ServerSocket device;
	/**
	 * JUnit builds a new test instance per method, so each test starts with an empty list.
	 */
	private final Events events = new Events();

	@BeforeClass
	public static void startDevice() throws Exception {
		device = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		device.close();
	}

	/**
	 * Uses index 7, the shared events and a fresh window built on Robolectric's context; callers
	 * start playback themselves.
	 */
	private IPlayer start(Camera camera) {
		IPlayer player = PlayerFactory.createPlayer(camera, events, 7);
		player.attachWindwow(new CellWindow(RuntimeEnvironment.getApplication()));
		return player;
	}

	/**
	 * Builds count frames with 100-byte zero payloads stamped from, from + 1 and so on;
	 * frames(100, 3) carries 100, 101 and 102, hence the wait for time 102.
	 */
	private static byte[] frames(int from, int count) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < count; i++) {
			out.write(IPlaySDK.frame(352, 288, from + i, new byte[100]));
		}
		return out.toByteArray();
	}

	/* one connection: reads the request line, writes data (XORed with the key when given), closes */
	private static int serveOnce(final byte[] data, final String key) throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(new Runnable() {
			public void run() {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					// Skips everything up to the first newline, the request line, before replying.
					while (in.read() != '\n') {
					}
					// XORs a clone, so the caller's array is unchanged for the next run; byte i
					// uses key character i mod key length.
					byte[] out = data.clone();
					for (int i = 0; key != null && i < out.length; i++) {
						out[i] ^= key.charAt(i % key.length());
					}
					OutputStream os = s.getOutputStream();
					os.write(out);
					os.flush();
					Thread.sleep(300);
					server.close();
				} catch (Exception e) {
					// the test fails on its own waits
				}
			}
		}).start();
		return server.getLocalPort();
	}

	@Test
	public void rtspPlaysUntilStreamEnds() throws Exception {
		// The same scenario runs plain and with the key secret, with the camera's encrypt flag and
		// psk set to match the server's XOR.
		for (String key : new String[] { null, "secret" }) {
			Events events = new Events();
			RTSPCamera camera = new RTSPCamera();
			camera.setRtspURL("rtsp://127.0.0.1:" + serveOnce(frames(100, 3), key) + "/live");
			camera.setEncrypt(key != null);
			camera.setPsk(key);
			// Index 1 and a listener local to this run keep the second run's lines apart from the
			// first.
			IPlayer player = PlayerFactory.createPlayer(camera, events, 1);
			player.attachWindwow(new CellWindow(RuntimeEnvironment.getApplication()));
			assertEquals(1, player.play());
			assertTrue(events.await("played"));
			assertTrue(events.await("resolution 352x288"));
			// Checked without waiting: by the time the resolution line is seen, data must already
			// have been reported.
			assertTrue(events.has("data"));
			assertTrue(events.await("time 102"));
			// the server closing the stream is a message other than 2
			assertTrue(events.await("result 1 CALL_PLAY"));
			// The stream's end stops the player by itself; the first stop still returns 1, and a
			// repeat returns 0.
			assertEquals(Player.PlayerStatus.STOPED, player.getPlayerStatus());
			assertEquals(1, player.stop());
			assertEquals(0, player.stop());
		}
		RTSPCamera nowhere = new RTSPCamera();
		// Binding and closing a socket yields a port nothing listens on, so the connection fails
		// and play returns -1.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		nowhere.setRtspURL("rtsp://127.0.0.1:" + closed.getLocalPort() + "/live");
		assertEquals(-1, start(nowhere).play());
	}

	@Test
	public void rtspPlaysAgainAfterAPausedStop() throws Exception {
		// a listening socket that sends nothing: the data is handed in as the native library does
		RTSPCamera camera = new RTSPCamera();
		camera.setRtspURL("rtsp://127.0.0.1:" + device.getLocalPort() + "/live");
		// The cast relies on PlayerFactory returning an RtspPlayer for an RTSPCamera, whose
		// onDataCallBack is then called by hand.
		RtspPlayer player = (RtspPlayer) start(camera);
		assertEquals(1, player.play());
		assertEquals(1, player.pause());
		// A stop taken while paused must still let a new play succeed.
		assertEquals(1, player.stop());
		assertEquals(1, player.play());
		byte[] first = frames(100, 2);
		// Three quarters of two frames: the frame stamped 100 is whole and the one stamped 101 is
		// cut, so only time 100 can appear.
		player.onDataCallBack(first, first.length * 3 / 4);
		assertTrue(events.has("time 100"));
		// a chunk taken while paused is dropped; decoding goes on from the next frame header
		assertEquals(1, player.pause());
		byte[] dropped = frames(102, 1);
		player.onDataCallBack(dropped, dropped.length);
		assertEquals(1, player.resume());
		byte[] next = frames(103, 2);
		player.onDataCallBack(next, next.length);
		// Reaching 104 shows that neither the cut frame nor the dropped chunk blocked decoding of
		// later frames.
		assertTrue(events.has("time 104"));
		assertEquals(1, player.stop());
	}

	@Test
	public void deviceLiveAndPlaybackShareLogin() throws Exception {
		// Id 1 with the library's user and password constants at the class-wide socket; both
		// players below use this same LoginDevice.
		LoginDevice login = new LoginDevice(1, "127.0.0.1", device.getLocalPort(), INetSDK.USER, INetSDK.PASSWORD);
		IPlayer live = start(new DirectRealTimeCamera(login, 0, 0, Camera.STREAM_TYPE_MAIN));
		assertEquals(1, live.play());
		assertTrue(events.await("played"));
		IPlayer playback = start(new DirectPlaybackCamera(login, 0, 0, Camera.STREAM_TYPE_MAIN, 1000, 1040));
		assertEquals(1, playback.play());
		// Live and playback share one login handle, counted once per player holding it.
		assertEquals(2, LoginHandleManager.instance().getLoginHandle(login).getRefCount());
		// 2000 lies past the 1000 to 1040 range and is rejected with 0; 1030 lies inside, returns
		// 1 and plays on to 1040 and finished.
		assertEquals(0, playback.seek(new Time(2000)));
		assertEquals(1, playback.seek(new Time(1030)));
		assertTrue(events.await("time 1040"));
		assertTrue(events.await("finished"));
		assertEquals(1, live.stop());
		assertEquals(1, playback.stop());

		LoginDevice wrong = new LoginDevice(2, "127.0.0.1", device.getLocalPort(), INetSDK.USER, "bad");
		IPlayer failed = start(new DirectRealTimeCamera(wrong, 0, 0, Camera.STREAM_TYPE_MAIN));
		// The wrong-password code comes back from play mapped into the NETSDK range by Err.getErr,
		// and the player is left stopped.
		assertEquals(Err.getErr(Err.NETSDK, INetSDK.NET_LOGIN_ERROR_PASSWORD), failed.play());
		assertEquals(Player.PlayerStatus.STOPED, failed.getPlayerStatus());
	}

	@Test
	public void platformLiveAndPlayback() throws Exception {
		DSSRealTimeCamera liveCamera = new DSSRealTimeCamera();
		liveCamera.setCameraID("1000001$1$0$0");
		IPlayer live = start(liveCamera);
		assertEquals(1, live.play());
		assertTrue(events.await("played"));
		assertEquals(1, live.stop());

		// time mode: plays from the first recorded second of the range to its end
		DSSPlaybackCamera camera = new DSSPlaybackCamera();
		camera.setCameraID("1000001$1$0$0");
		camera.setRecordResource(2);
		camera.setRecordFiles(Arrays.asList(new RecordFile(1, new Time(100), new Time(200))));
		// A range of 50 to 110 against the file 100 to 200: the first second played is 100, so
		// time 99 must never appear.
		camera.setBeginTime(new Time(50));
		camera.setEndTime(new Time(110));
		IPlayer playback = start(camera);
		assertEquals(1, playback.play());
		assertTrue(events.await("time 100"));
		assertTrue(events.await("finished"));
		assertFalse(events.has("time 99"));
		assertEquals(1, playback.stop());
		// played again, it finishes again
		Events again = new Events();
		// Swaps the listener on the same player so the replay's finished is told apart from the
		// first run's.
		playback.setPlayerListener(again);
		assertEquals(1, playback.play());
		assertTrue(again.await("finished"));
		assertEquals(Player.PlayerStatus.STOPED, playback.getPlayerStatus());
		assertEquals(1, playback.stop());
		// a refused request leaves no stream to close
		camera.setEndTime(new Time(60));
		assertEquals(0, playback.play());
		assertEquals(1, playback.stop());

		// file mode: the end of one record file starts the next
		Events fileEvents = new Events();
		DSSPlaybackCamera files = new DSSPlaybackCamera();
		files.setCameraID("1000001$1$0$0");
		files.setRecordResource(3);
		files.setRecordFiles(Arrays.asList(new RecordFile(1, new Time(100), new Time(103)),
				new RecordFile(2, new Time(300), new Time(303))));
		files.setBeginTime(new Time(101));
		IPlayer chained = PlayerFactory.createPlayer(files, fileEvents, 2);
		chained.attachWindwow(new CellWindow(RuntimeEnvironment.getApplication()));
		assertEquals(1, chained.play());
		assertTrue(fileEvents.await("time 303"));
		assertTrue(fileEvents.await("finished"));
		assertTrue(fileEvents.has("time 103"));
		assertFalse(fileEvents.has("time 100"));
		// a seek into the gap between files snaps to the next file; past the last, nothing
		assertEquals(1, chained.seek(new Time(200)));
		assertEquals(0, chained.seek(new Time(400)));
		chained.stop();
	}

	@Test
	public void localFile() throws Exception {
		File file = folder.newFile("record.dav");
		// Five frames stamped 100 to 104; play reports that span as file 100 104 before it
		// returns, hence has and not await.
		Files.write(file.toPath(), frames(100, 5));
		IPlayer player = start(new FileCamera(file.getPath()));
		assertEquals(1, player.play());
		assertTrue(events.has("file 100 104"));
		File record = folder.newFile("copy.dav");
		assertEquals(1, player.startRecord(record.getPath()));
		// Seeking to 103 leaves frames 103 and 104 to play before finished, and those are what the
		// copy must end with.
		assertEquals(1, player.seek(new Time(103)));
		assertTrue(events.await("finished"));
		player.stopRecord();
		assertTrue(new String(Files.readAllBytes(record.toPath()), "US-ASCII").endsWith(new String(frames(103, 2), "US-ASCII")));
		assertEquals(1, player.stop());
		assertEquals(Player.PlayerStatus.STOPED, player.getPlayerStatus());
		// A second stop returns 0, yet the stopped player can still play again.
		assertEquals(0, player.stop());
		assertEquals(1, player.play());
		assertEquals(1, player.stop());

		Events empty = new Events();
		// For an empty file play still returns 1 but reports bad file at once.
		IPlayer bad = PlayerFactory.createPlayer(new FileCamera(folder.newFile("empty.dav").getPath()), empty, 3);
		bad.attachWindwow(new CellWindow(RuntimeEnvironment.getApplication()));
		assertEquals(1, bad.play());
		assertTrue(empty.has("bad file"));
		// the end of a bad file is no finish
		((IPlaySDKCallBack.fpFileEndCBFun) bad).invoke(0, 0L);
		assertFalse(empty.has("finished"));
		// A path that does not exist makes play return 0, unlike the empty file.
		assertEquals(0, start(new FileCamera(folder.getRoot() + "/missing.dav")).play());
	}

	@Test
	public void perPlayerControls() throws Exception {
		DSSPlaybackCamera camera = new DSSPlaybackCamera();
		camera.setCameraID("1000001$1$0$0");
		camera.setRecordResource(2);
		camera.setRecordFiles(Arrays.asList(new RecordFile(1, new Time(1000), new Time(5000))));
		camera.setBeginTime(new Time(1000));
		camera.setEndTime(new Time(5000));
		IPlayer player = start(camera);
		assertNull(player.getCurTime());
		assertEquals(1, player.play());
		assertTrue(events.await("played"));
		// Once played, the current time is at least the range's begin of 1000.
		assertTrue(player.getCurTime().toSeconds() >= 1000);

		assertEquals(1, player.pause());
		assertEquals(Player.PlayerStatus.PAUSED, player.getPlayerStatus());
		assertEquals(0, player.pause());
		assertEquals(1, player.resume());
		assertEquals(1, player.pauseStream());
		assertEquals(1, player.resumeStream());

		// stopAudio returns 0 while no audio plays and 1 after playAudio.
		assertEquals(0, player.stopAudio());
		assertEquals(1, player.playAudio());
		assertEquals(1, player.stopAudio());
		player.setPlaySpeed(2.0f);
		assertEquals(2.0f, player.getPlaySpeed(), 0);
		player.setColor(60, 50, 50, 50);

		File snap = folder.newFile("snap.bin");
		assertEquals(1, player.snapShot(snap.getPath()));
		// Only the snapshot's text prefix is checked; this stream's frames are 704x576.
		assertTrue(new String(Files.readAllBytes(snap.toPath()), "US-ASCII").startsWith("FRAME 704 576 "));
		File record = folder.newFile("record.dav");
		assertEquals(1, player.startRecord(record.getPath()));
		assertTrue(player.isRecording());
		// Waits for the frame two seconds after now, then expects the record to hold a frame
		// stamped with that second.
		long later = player.getCurTime().toSeconds() + 2;
		assertTrue(events.await("time " + later));
		player.stopRecord();
		assertFalse(player.isRecording());
		// A stop asked for through stopRecord is reported with reason 0.
		assertTrue(events.has("record stop 0"));
		assertTrue(new String(Files.readAllBytes(record.toPath()), "US-ASCII").contains("FRAME 704 576 " + later + " "));

		// e-zoom: a picture not zoomed in takes no move
		player.onViewResolutionChanged(800, 600);
		assertFalse(player.translateBegin());
		player.scale(2.0f);
		assertTrue(player.translateBegin());
		// At scale 2 the picture is 1600 wide, 800 more than the view, so X is cut from 1000 to
		// 400, half that overhang; -50 lies inside the vertical overhang and is kept.
		player.translate(1000, -50);
		assertTrue(player.translateEnd());
		assertEquals(400f, player.getTranslateX(), 0);
		assertEquals(-50f, player.getTranslateY(), 0);
		player.setIdentity();
		assertEquals(1.0f, player.getScale(), 0);
		assertEquals(0f, player.getTranslateX(), 0);

		player.addFlag("k", "v");
		assertEquals("v", player.getFlag("k"));
		// detaching the window stops a record on its port, so the file is closed
		File kept = folder.newFile("kept.dav");
		assertEquals(1, player.startRecord(kept.getPath()));
		assertEquals(1, player.stop());
		player.detachWindow();
		assertFalse(player.isRecording());
		assertFalse(isOpen(kept));
		assertEquals(0, player.snapShot(snap.getPath()));
	}

	/* whether this process holds the file open */
	private static boolean isOpen(File file) throws Exception {
		// Uses Linux /proc/self/fd, where each entry is a link to what its descriptor has open,
		// and compares it with the file's real path.
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (Files.readSymbolicLink(fd).equals(file.toPath().toRealPath())) {
						return true;
					}
				} catch (IOException e) {
					// the descriptor closed while read
				}
			}
		}
		return false;
	}

	@Test
	public void playbackBufferThresholds() {
		DSSPlaybackCamera camera = new DSSPlaybackCamera();
		camera.setCameraID("c");
		// Built but never played: the buffer callback is fed by hand with the player's own port.
		StreamPlaybackPlayer player = (StreamPlaybackPlayer) start(camera);
		player.onPlaysdkBufferInfo(player.playPort, 8 * 1024 * 1024);
		assertTrue(events.has("nearly full"));
		// 4 MiB + 1 is not yet nearly empty while exactly 4 MiB is, so that mark includes its
		// bound.
		player.onPlaysdkBufferInfo(player.playPort, 4 * 1024 * 1024 + 1);
		assertFalse(events.has("nearly empty"));
		player.onPlaysdkBufferInfo(player.playPort, 4 * 1024 * 1024);
		assertTrue(events.has("nearly empty"));
		// an empty buffer after the stream end finishes once
		player.notifyStreamDataEnd();
		player.onPlaysdkBufferInfo(player.playPort, 0);
		assertEquals(1, events.lines.stream().filter(l -> l.equals("finished")).count());
	}
}
