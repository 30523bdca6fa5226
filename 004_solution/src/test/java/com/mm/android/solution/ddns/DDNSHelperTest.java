/*
 * Tests DDNSHelper's account, device-list and lookup calls under Robolectric against the
 * DDNSServer from stubs.ddns, which is started once for the class on the https.proxyPort port. The
 * tests expect these int results: 0 on success, 1 for a wrong password, 2 for an unknown user, 3
 * for a name already registered and -1 on failure. Server state persists across calls, so the
 * steps in accounts depend on their order.
 */
package com.mm.android.solution.ddns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ddns.DDNSServer;

@RunWith(RobolectricTestRunner.class)
public class DDNSHelperTest {
	private final DDNSHelper helper = DDNSHelper.getInstance();

	@BeforeClass
	public static void startServer() throws Exception {
		DDNSServer.start(Integer.getInteger("https.proxyPort"));
	}

	@Test
	public void accounts() {
		assertEquals("China", helper.getCountrys()[0]);
		DDNSUser user = new DDNSUser();
		user.userName = "erin@example.com";
		user.password = "erin123";
		// Registering erin a second time under DEVICE_QUICK gives 3, yet the same name still
		// registers under DEVICE_DAHUA.
		assertEquals(0, helper.userRegister(user, "en", 0, DDNSHelper.DEVICE_QUICK));
		assertEquals(3, helper.userRegister(user, "en", 0, DDNSHelper.DEVICE_QUICK));
		assertEquals(0, helper.userRegister(user, "en", 0, DDNSHelper.DEVICE_DAHUA));
		// The old password erin123 can be changed only after the register above; afterwards her
		// password is new.
		assertEquals(1, helper.updatePassword("wrong", "erin@example.com", "new", DDNSHelper.DEVICE_QUICK));
		assertEquals(0, helper.updatePassword("erin123", "erin@example.com", "new", DDNSHelper.DEVICE_QUICK));
		assertEquals(0, helper.forgetPassword("erin@example.com", "en", DDNSHelper.DEVICE_QUICK));
		assertEquals(2, helper.forgetPassword("nobody@example.com", "en", DDNSHelper.DEVICE_QUICK));
		// a SOAP fault
		assertEquals(-1, helper.userRegister(new DDNSUser(), "en", 0, DDNSHelper.DEVICE_QUICK));
	}

	@Test
	public void deviceList() {
		List<DDNSDevice> devices = new ArrayList<DDNSDevice>();
		assertEquals(0, helper.getDDNSDeviceList("alice@example.com", "alice123", devices, DDNSHelper.DEVICE_DAHUA));
		assertEquals(2, devices.size());
		assertEquals("Gate", devices.get(0).devname);
		assertEquals("gate.dnsone.example", devices.get(0).url);
		assertEquals(37777, devices.get(0).port);
		assertEquals("yard.dnsone.example", devices.get(1).devname);
		assertNull(devices.get(1).loginUserName);

		// Cleared so that get(0) below can only be one of bob's devices.
		devices.clear();
		assertEquals(0, helper.getDDNSDeviceList("bob@example.com", "bob123", devices, DDNSHelper.DEVICE_P2P));
		assertEquals("admin", devices.get(0).loginUserName);
		assertEquals("SNCN0001", devices.get(0).devSequence);
		assertEquals(1, helper.getDDNSDeviceList("alice@example.com", "bad", devices, DDNSHelper.DEVICE_DAHUA));
		assertEquals(2, helper.getDDNSDeviceList("nobody@example.com", "x", devices, DDNSHelper.DEVICE_DAHUA));
		// A null list gives -1 even when the credentials are correct.
		assertEquals(-1, helper.getDDNSDeviceList("alice@example.com", "alice123", null, DDNSHelper.DEVICE_DAHUA));
	}

	@Test
	public void deviceLookups() {
		// Domain lookup is expected to ignore the case of the given name, to accept a bare host
		// such as shop, and to return null for a host under the wrong domain.
		DDNSDevice device = helper.getDeviceByDomainName("GATE.dnsone.example");
		assertEquals("gate.dnsone.example", device.url);
		assertEquals("192.0.2.10", device.ip);
		assertEquals(365, device.validdays);
		assertEquals("shop.dnstwo.example", helper.getDeviceByDomainName("shop.dnstwo.example").url);
		assertEquals("shop.dnstwo.example", helper.getDeviceByDomainName("shop").url);
		assertNull(helper.getDeviceByDomainName("gate.dnstwo.example"));

		device = helper.getDeviceBySequence(DDNSHelper.DEVICE_P2P, "SNCN0001");
		assertEquals(2, device.p2pType);
		assertEquals("home", device.url);
		device = helper.getDeviceBySequence(DDNSHelper.DEVICE_P2P, "SNOS0001");
		assertEquals(1, device.p2pType);
		// SNOS0001 resolves with p2pType 1 under both DEVICE_P2P and DEVICE_P2P_OVERSEAS.
		assertEquals(1, helper.getDeviceBySequence(DDNSHelper.DEVICE_P2P_OVERSEAS, "SNOS0001").p2pType);
		assertNull(helper.getDeviceBySequence(DDNSHelper.DEVICE_P2P_OVERSEAS, "SNNONE"));
	}
}
