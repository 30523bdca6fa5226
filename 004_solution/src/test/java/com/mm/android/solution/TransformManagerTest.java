/*
 * Tests TransformManager.transform through its inputs and outputs under Robolectric. Once for the
 * whole class, startUp starts the DDNSServer from stubs.ddns, runs DHP2PSolution.init and blocks
 * until the proxy clients that init launches are ready, so every test shares that one initialized
 * singleton and server. The first init result is kept in firstInit because initStartsOnce cannot
 * run a fresh init. The transform helper turns a false result into null, so a failed lookup can be
 * asserted as null.
 */
package com.mm.android.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.mm.android.solution.ddns.ProxyClient;
import com.mm.android.solution.param.IN_DeviceInfo;
import com.mm.android.solution.param.OUT_DeviceInfo;

import stubs.ddns.DDNSServer;

@RunWith(RobolectricTestRunner.class)
public class TransformManagerTest {
	private static boolean firstInit;

	@BeforeClass
	public static void startUp() throws Exception {
		DDNSServer.start(Integer.getInteger("https.proxyPort"));
		firstInit = DHP2PSolution.init();
		awaitProxyClients();
	}

	/* init starts the proxy clients on a thread of its own: waits until both are in and started */
	private static void awaitProxyClients() throws Exception {
		Field field = TransformManager.class.getDeclaredField("mProxyClientMap");
		field.setAccessible(true);
		Map<?, ?> clients = (Map<?, ?>) field.get(TransformManager.instance());
		// One 5-second deadline covers both keys, so key 2 gets only the time that key 1 left
		// over.
		long end = System.currentTimeMillis() + 5000;
		for (int type = 1; type <= 2; type++) {
			// The instanceof test also covers a key that is not yet in the map, whose get returns
			// null.
			while (!(clients.get(type) instanceof ProxyClient && ((ProxyClient) clients.get(type)).isInit())) {
				assertTrue("proxy clients not started", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		}
	}

	private static OUT_DeviceInfo transform(int type, String address, int port) {
		IN_DeviceInfo in = new IN_DeviceInfo();
		in.deviceType = type;
		in.strDevIP = address;
		in.nDevPort = port;
		OUT_DeviceInfo out = new OUT_DeviceInfo();
		return TransformManager.instance().transform(in, out) ? out : null;
	}

	@Test
	public void initStartsOnce() {
		assertTrue(firstInit);
		assertFalse(DHP2PSolution.init());
	}

	@Test
	public void directAndDomainAddresses() {
		OUT_DeviceInfo out = transform(3, "192.0.2.1", 37777);
		assertEquals("192.0.2.1", out.strDevIP);
		assertEquals(37777, out.nDevPort);
		assertEquals(3, out.nDeviceType);

		// A domain address given with port 0 is expected to take its port from the DDNS lookup,
		// while the name keeps the case it was given in.
		out = transform(2, "Gate.dnsone.example", 0);
		assertEquals(37777, out.nDevPort);
		assertEquals("Gate.dnsone.example", out.strDevIP);
		assertEquals(0, out.nCap);
		assertEquals(37779, transform(1, "shop.dnstwo.example", 0).nDevPort);
		assertEquals(null, transform(2, "nobody.dnsone.example", 0));
		assertFalse(TransformManager.instance().transform(null, new OUT_DeviceInfo()));
	}

	@Test
	public void serialsTunnelThroughProxy() throws Exception {
		// A serial is expected to come back as a loopback endpoint; opening a socket to it shows
		// that something listens there.
		OUT_DeviceInfo out = transform(4, "sncn0001", 0);
		assertEquals("127.0.0.1", out.strDevIP);
		assertEquals(19, out.nCap);
		assertEquals(4, out.nDeviceType);
		new Socket(out.strDevIP, out.nDevPort).close();

		out = transform(0, "SNOS0001", 0);
		assertEquals(0, out.nDeviceType);
		assertTrue(out.nDevPort > 0);
		assertEquals(null, transform(4, "SNUNKNOWN", 0));
	}
}
