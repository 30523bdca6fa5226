/*
 * Checks DHProxyClient's return codes before init, after a failed init, and through a full
 * session: status, query, port mapping, rates, options and exit.
 */
package com.mm.android.dhproxy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DHProxyClientTest {
	@Test
	public void everyCallFailsBeforeInit() {
		DHProxyClient client = new DHProxyClient();
		assertEquals(-1, client.status());
		assertEquals(-1, client.query("ABC"));
		assertEquals(-1, client.addPort("ABC", 37777, 0));
		assertEquals(-1, client.portStatus(1));
		assertEquals(-1, client.delPort(1));
		assertEquals(-1, client.queryRate(1, new DHProxyRateParam()));
		assertEquals(-1, client.p2pSetOption(1, 1));
		assertEquals(-1, client.p2pGetOption(1));
		assertEquals(-1, client.exit());
		// A host under the reserved .invalid domain does not resolve, so init fails and the client
		// stays uninitialised.
		assertFalse(client.init("no-such-host.invalid", 8800, "key"));
		assertEquals(-1, client.status());
	}

	@Test
	public void mapsPortThroughTunnel() throws Exception {
		DHProxyClient client = new DHProxyClient();
		// status gives 3 after init with a name, and query gives 1 for ABC and 0 for an empty
		// serial. addPort returns a local port whose status is 1 once a socket has connected.
		assertTrue(client.initWithName("127.0.0.1", 8800, "key", "user"));
		assertEquals(3, client.status());
		assertEquals(1, client.query("ABC"));
		assertEquals(0, client.query(""));
		int port = client.addPort("ABC", 37777, 0);
		assertTrue(port > 0);
		new Socket("127.0.0.1", port).close();
		assertEquals(1, client.portStatus(port));
		DHProxyRateParam rate = new DHProxyRateParam();
		// The -5 shows that queryRate overwrites the field.
		rate.nRecvRate = -5;
		assertEquals(0, client.queryRate(port, rate));
		assertEquals(0, rate.nRecvRate);
		assertEquals(0, client.p2pSetOption(2, 7));
		assertEquals(7, client.p2pGetOption(2));
		assertEquals(0, client.delPort(port));
		// After delPort the port is unknown to status and rate queries, and after exit delPort
		// fails too.
		assertTrue(client.portStatus(port) < 0);
		assertEquals(-1, client.queryRate(port, rate));
		assertEquals(0, client.exit());
		assertEquals(-1, client.delPort(port));
	}
}
