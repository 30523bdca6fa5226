/*
 * Checks DDNSHelper account and device calls against a DDNS server started once for the class. The
 * tests share the helper singleton and the accounts the server keeps.
 */
package com.mm.android.avnewnetsdk.ddns;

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
		assertEquals("Zimbabwe", helper.getCountrys()[helper.getCountrys().length - 1]);
		DDNSUser user = new DDNSUser();
		user.userName = "frank@example.com";
		user.password = "frank123";
		assertEquals(0, helper.userRegister(user, "en", 0, DDNSHelper.DEVICE_P2P));
		// Registering the same account again returns 3. Updating with a wrong old password gives
		// 1, and with the right one gives 0.
		assertEquals(3, helper.userRegister(user, "en", 0, DDNSHelper.DEVICE_P2P));
		assertEquals(1, helper.updatePassword("wrong", "frank@example.com", "new", DDNSHelper.DEVICE_P2P));
		assertEquals(0, helper.updatePassword("frank123", "frank@example.com", "new", DDNSHelper.DEVICE_P2P));
		assertEquals(0, helper.forgetPassword("frank@example.com", "en", DDNSHelper.DEVICE_P2P));
		// Forgetting the password works on the P2P service the account was registered with, and
		// returns 2 on the QUICK service.
		assertEquals(2, helper.forgetPassword("frank@example.com", "en", DDNSHelper.DEVICE_QUICK));
	}

	@Test
	public void devices() {
		List<DDNSDevice> devices = new ArrayList<DDNSDevice>();
		// The QUICK list for the first account holds two devices whose url and devname end in
		// QUICKSTR. A wrong password on the P2P list returns 1.
		assertEquals(0, helper.getDDNSDeviceList("alice@example.com", "alice123", devices, DDNSHelper.DEVICE_QUICK));
		assertEquals(2, devices.size());
		assertEquals("gate" + DDNSHelper.QUICKSTR, devices.get(0).url);
		assertEquals("localhost" + DDNSHelper.QUICKSTR, devices.get(1).devname);
		devices.clear();
		assertEquals(0, helper.getDDNSDeviceList("bob@example.com", "bob123", devices, DDNSHelper.DEVICE_P2P));
		assertEquals("admin", devices.get(0).loginUserName);
		assertEquals(1, helper.getDDNSDeviceList("bob@example.com", "bad", devices, DDNSHelper.DEVICE_P2P));

		// Domain lookup ignores case and returns the stored lower-case url; an unknown domain
		// gives null. Lookup by serial gives each device's p2pType, or null when the serial is
		// unknown.
		assertEquals("gate" + DDNSHelper.DAHUASTR, helper.getDeviceByDomainName("GATE" + DDNSHelper.DAHUASTR).url);
		assertEquals(37777, helper.getDeviceByDomainName("gate" + DDNSHelper.QUICKSTR).port);
		assertNull(helper.getDeviceByDomainName("nobody" + DDNSHelper.QUICKSTR));
		assertEquals(2, helper.getDeviceBySequence(DDNSHelper.DEVICE_P2P, "SNCN0002").p2pType);
		assertEquals(1, helper.getDeviceBySequence(DDNSHelper.DEVICE_P2P, "SNOS0002").p2pType);
		assertNull(helper.getDeviceBySequence(DDNSHelper.DEVICE_P2P_OVERSEAS, "SNNONE"));
	}
}
