package com.mm.android.avnewnetsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.company.NetSDK.CFG_DSPENCODECAP_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_DSP_ENCODECAP;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_DEV_ENABLE_INFO;
import com.mm.android.avnewnetsdk.ddns.ProxyClient;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapabilities;
import com.mm.android.avnewnetsdk.entity.encodeconfig.VideoStandar;
import com.mm.android.avnewnetsdk.param.AV_IN_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_Login;
import com.mm.android.avnewnetsdk.param.AV_IN_SetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_Login;
import com.mm.android.avnewnetsdk.param.AV_OUT_SetNewDevConfig;

import stubs.ddns.DDNSServer;

@RunWith(RobolectricTestRunner.class)
public class AVNewNetSDKTest {
	/**
	 * Result of the login made before AV_Init, checked in initAndEvents.
	 */
	private static AV_OUT_Login beforeInit = new AV_OUT_Login();
	private static long beforeInitHandle;
	/**
	 * Logins to port 37777 need a listener; the socket is closed in tearDown after all tests.
	 */
	private static ServerSocket device;
	/**
	 * Static because startUp registers its listener once for the whole class.
	 */
	private static final List<String> events = new ArrayList<String>();

	@BeforeClass
	public static void startUp() throws Exception {
		// Runs before AV_Init, so the handle and error show a login made without init.
		beforeInitHandle = AVNewNetSDK.AV_Login(login(3, "127.0.0.1", 1), beforeInit);
		// The port comes from the https.proxyPort system property.
		DDNSServer.start(Integer.getInteger("https.proxyPort"));
		device = new ServerSocket(37777, 50, InetAddress.getByName("127.0.0.1"));
		// Init must succeed with a null listener, and again when called a second time with one.
		assertTrue(AVNewNetSDK.AV_Init(null));
		assertTrue(AVNewNetSDK.AV_Init(new NetEventListener() {
			public void onDisConnect(long lLoginID, String pchDVRIP, int nDVRPort) {
				events.add("disconnect " + lLoginID);
			}

			public void onReConnect(long lLoginID, String pchDVRIP, int nDVRPort) {
				events.add("reconnect " + lLoginID);
			}

			public void onSubDisConnect(int emInterfaceType, boolean bOnline, long lOperateHandle, long lLoginID) {
				events.add("sub " + bOnline);
			}
		}));
		LogicControler controler = new LogicControler();
		controler.identifier = "PC";
		AVNewNetSDK.AV_SetLogicControler(controler);
		awaitProxyClients();
	}

	/* init starts the proxy clients on a thread of its own: waits until both are in and started */
	private static void awaitProxyClients() throws Exception {
		// The map is private, so it is read by reflection from the LoginManager singleton.
		Field field = LoginManager.class.getDeclaredField("mProxyClientMap");
		field.setAccessible(true);
		Map<?, ?> clients = (Map<?, ?>) field.get(LoginManager.instance());
		long end = System.currentTimeMillis() + 5000;
		// Keys 1 and 2 are boxed to Integer for the lookup. A single 5-second deadline covers
		// both, polled every 20 ms.
		for (int type = 1; type <= 2; type++) {
			while (!(clients.get(type) instanceof ProxyClient && ((ProxyClient) clients.get(type)).isInit())) {
				assertTrue("proxy clients not started", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		device.close();
	}

	/**
	 * Builds a request for the given type, address and port, using the account from INetSDK.USER
	 * and INetSDK.PASSWORD.
	 */
	private static AV_IN_Login login(int type, String address, int port) {
		AV_IN_Login in = new AV_IN_Login();
		in.deviceType = type;
		in.strDevIP = address;
		in.nDevPort = port;
		in.strUsername = INetSDK.USER;
		in.strPassword = INetSDK.PASSWORD;
		return in;
	}

	@Test
	public void initAndEvents() {
		assertEquals(0, beforeInitHandle);
		assertEquals(AV_Login_ErrorCode.AV_Login_Error, beforeInit.emErrorCode);
		long handle = AVNewNetSDK.AV_Login(login(3, "127.0.0.1", 37777), new AV_OUT_Login());
		// DropConnection must deliver disconnect, sub offline, reconnect and sub online, in that
		// order, before it returns, since events is checked at once. A second logout then fails.
		INetSDK.DropConnection(handle);
		assertEquals(Arrays.asList("disconnect " + handle, "sub false", "reconnect " + handle, "sub true"), events);
		assertTrue(AVNewNetSDK.AV_Logout(handle));
		assertFalse(AVNewNetSDK.AV_Logout(handle));
	}

	@Test
	public void loginBranches() throws Exception {
		AV_OUT_Login out = new AV_OUT_Login();
		AV_IN_Login in = login(3, "127.0.0.1", 37777);
		in.strPassword = "wrong";
		assertEquals(0, AVNewNetSDK.AV_Login(in, out));
		assertEquals(INetSDK.NET_LOGIN_ERROR_PASSWORD, INetSDK.GetLastError());
		// Port 0 binds a free port. Closing it at once leaves nothing listening there, so login
		// gives NET_NETWORK_ERROR.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		assertEquals(0, AVNewNetSDK.AV_Login(login(3, "127.0.0.1", closed.getLocalPort()), out));
		assertEquals(INetSDK.NET_NETWORK_ERROR, INetSDK.GetLastError());

		// DDNS domains: the port comes from the service
		in = login(1, "localhost", 0);
		// AV_Login writes the port from the DDNS service, 37777, back into the request and reports
		// device type 1. Type 2 with an unknown domain fails with AV_Login_Error_Connect.
		long handle = AVNewNetSDK.AV_Login(in, out);
		assertTrue(handle != 0);
		assertEquals(37777, in.nDevPort);
		assertEquals(1, out.nDeviceType);
		AVNewNetSDK.AV_Logout(handle);
		assertEquals(0, AVNewNetSDK.AV_Login(login(2, "nobody", 0), out));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, out.emErrorCode);

		// serials: through the P2P tunnel
		in = login(4, "sncn0002", 0);
		// The serial login rewrites the request's address to 127.0.0.1. The device type follows
		// the login type: 4 here and 0 below.
		handle = AVNewNetSDK.AV_Login(in, out);
		assertTrue(handle != 0);
		assertEquals("127.0.0.1", in.strDevIP);
		assertEquals(4, out.nDeviceType);
		AVNewNetSDK.AV_Logout(handle);
		in = login(0, "SNOS0002", 0);
		handle = AVNewNetSDK.AV_Login(in, out);
		assertTrue(handle != 0);
		assertEquals(0, out.nDeviceType);
		AVNewNetSDK.AV_Logout(handle);
		// out still holds AV_Login_Error_Connect from the failed domain login, so clearing it
		// proves that the unknown serial sets it again.
		out.emErrorCode = null;
		assertEquals(0, AVNewNetSDK.AV_Login(login(4, "SNNONE", 0), out));
		assertEquals(AV_Login_ErrorCode.AV_Login_Error_Connect, out.emErrorCode);
	}

	@Test
	public void devConfigs() {
		long handle = AVNewNetSDK.AV_Login(login(3, "127.0.0.1", 37777), new AV_OUT_Login());
		AV_IN_GetDevConfig in = new AV_IN_GetDevConfig();
		in.nCommand = 1;
		AV_OUT_GetDevConfig out = new AV_OUT_GetDevConfig();
		// The caller supplies the structure; command 1 fills the system attributes.
		out.outData = new SDKDEV_SYSTEM_ATTR_CFG();
		assertTrue(AVNewNetSDK.AV_GetDevConfig(handle, in, out));
		assertEquals("IPC-HFW", ((SDKDEV_SYSTEM_ATTR_CFG) out.outData).szDevType);

		AV_IN_GetNewDevConfig getIn = new AV_IN_GetNewDevConfig();
		getIn.nStrCommand = "Encode";
		AV_OUT_GetNewDevConfig getOut = new AV_OUT_GetNewDevConfig();
		getOut.outData = new CFG_ENCODE_INFO();
		assertTrue(AVNewNetSDK.AV_GetNewDevConfig(handle, getIn, getOut));
		CFG_ENCODE_INFO encode = (CFG_ENCODE_INFO) getOut.outData;
		assertEquals(704, encode.stuMainStream[0].stuVideoFormat.nWidth);

		AV_IN_SetNewDevConfig setIn = new AV_IN_SetNewDevConfig();
		setIn.nCommand = "Encode";
		setIn.nCommandObject = encode;
		encode.stuMainStream[0].stuVideoFormat.nWidth = 1280;
		AV_OUT_SetNewDevConfig setOut = new AV_OUT_SetNewDevConfig();
		// Width 1280 is read back into a fresh structure, so the check sees the device's value
		// rather than the local one. 704 is then written back for later reads.
		assertTrue(AVNewNetSDK.AV_SetNewDevConfig(handle, setIn, setOut));
		getOut.outData = new CFG_ENCODE_INFO();
		assertTrue(AVNewNetSDK.AV_GetNewDevConfig(handle, getIn, getOut));
		assertEquals(1280, ((CFG_ENCODE_INFO) getOut.outData).stuMainStream[0].stuVideoFormat.nWidth);
		encode.stuMainStream[0].stuVideoFormat.nWidth = 704;
		assertTrue(AVNewNetSDK.AV_SetNewDevConfig(handle, setIn, setOut));

		// a text that does not fit the structure, and a structure that can't be packed
		getOut.outData = new SDK_DEV_ENABLE_INFO();
		// An Encode reply read into an unrelated structure fails with -1, as does a set with no
		// object.
		assertFalse(AVNewNetSDK.AV_GetNewDevConfig(handle, getIn, getOut));
		assertEquals(-1, getOut.nErrorCode);
		setIn.nCommandObject = null;
		assertFalse(AVNewNetSDK.AV_SetNewDevConfig(handle, setIn, setOut));
		assertEquals(-1, setOut.nErrorCode);

		AVNewNetSDK.AV_Logout(handle);
		assertFalse(AVNewNetSDK.AV_GetDevConfig(handle, in, out));
	}

	@Test
	public void channelConfigAndEncodeCapabilities() {
		long handle = AVNewNetSDK.AV_Login(login(3, "127.0.0.1", 37777), new AV_OUT_Login());
		AV_IN_GetChannelConfig in = new AV_IN_GetChannelConfig();
		AV_OUT_GetChannelConfig out = new AV_OUT_GetChannelConfig();
		// The output holds the encode settings, the capabilities and the video standard. A new
		// VideoStandar goes to AV_GetEncodeCapabilities because that call may rewrite it, as the
		// NTSC case shows.
		assertTrue(AVNewNetSDK.AV_GetChannelConfig(handle, in, out));
		assertTrue(out.nEncodeCaps instanceof CFG_DSPENCODECAP_INFO);
		assertEquals(VideoStandar.PAL, out.nVideoStandard);
		EncodeCapabilities caps = AVNewNetSDK.AV_GetEncodeCapabilities(out.nEncode, out.nEncodeCaps,
				new VideoStandar(out.nVideoStandard));
		assertEquals(Arrays.asList("MJPG", "H.264"), caps.mainFormat[0].VideoCompressionTypes);
		assertEquals(Arrays.asList("D1", "CIF", "720P"), caps.mainFormat[0].VideoResolutionTypes);
		assertEquals(Arrays.asList("CIF", "QCIF"), caps.extraFormat[0].VideoResolutionTypes);
		assertEquals(25, caps.extraFormat[0].FPSMax);
		assertArrayEquals(new int[] { 768, 4096 }, new int[] { caps.mainFormat[0].BitRateMin, caps.mainFormat[0].BitRateMax });
		assertArrayEquals(new int[] { 192, 1024 }, new int[] { caps.extraFormat[0].BitRateMin, caps.extraFormat[0].BitRateMax });

		// a device without function 30 answers through QueryDevState
		SDK_DEV_ENABLE_INFO enable = new SDK_DEV_ENABLE_INFO();
		AV_IN_SetNewDevConfig setIn = new AV_IN_SetNewDevConfig();
		setIn.nCommand = "SystemInfo26";
		setIn.nCommandObject = enable;
		// With function 30 cleared through SystemInfo26, the read on the next line gets
		// SDKDEV_DSP_ENCODECAP. The flag is then set and written back, and the assertion checks
		// the earlier read.
		assertTrue(AVNewNetSDK.AV_SetNewDevConfig(handle, setIn, new AV_OUT_SetNewDevConfig()));
		assertTrue(AVNewNetSDK.AV_GetChannelConfig(handle, in, out));
		enable.IsFucEnable[30] = 1;
		AVNewNetSDK.AV_SetNewDevConfig(handle, setIn, new AV_OUT_SetNewDevConfig());
		assertTrue(out.nEncodeCaps instanceof SDKDEV_DSP_ENCODECAP);

		// NTSC: 704x480 at 30 fps
		out.nEncode.stuMainStream[0].stuVideoFormat.nHeight = 480;
		out.nEncode.stuMainStream[0].stuVideoFormat.nFrameRate = 30;
		VideoStandar standard = new VideoStandar(VideoStandar.PAL);
		caps = AVNewNetSDK.AV_GetEncodeCapabilities(out.nEncode, out.nEncodeCaps, standard);
		assertEquals(VideoStandar.NTSC, standard.videoStandar);
		assertEquals(30, caps.mainFormat[0].FPSMax);
		assertEquals(Arrays.asList("H.264"), caps.mainFormat[0].VideoCompressionTypes);
		assertEquals(Arrays.asList("D1", "CIF"), caps.mainFormat[0].VideoResolutionTypes);
		assertEquals(Arrays.asList("CIF"), caps.extraFormat[0].VideoResolutionTypes);
		AVNewNetSDK.AV_Logout(handle);
		assertFalse(AVNewNetSDK.AV_GetChannelConfig(handle, in, out));
	}
}
