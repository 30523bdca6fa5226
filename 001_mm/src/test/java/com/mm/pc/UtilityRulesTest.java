/*
 * Pins by example how Err.getErr places a library's code in that library's error range and how
 * MMUtility.getSizeDes formats byte counts.
 */
package com.mm.pc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityRulesTest {
	@Test
	public void errorSpaces() {
		assertEquals(10000005, Err.getErr(Err.PLAYSDK, 5));
		assertEquals(20000100, Err.getErr(Err.NETSDK, 100));
		// DPSDK 0 and 1 map to the fixed OK and NG codes rather than into the 30000000 range, and
		// an unknown source such as 9 gives NG.
		assertEquals(Err.OK, Err.getErr(Err.DPSDK, 0));
		assertEquals(Err.NG, Err.getErr(Err.DPSDK, 1));
		assertEquals(30000007, Err.getErr(Err.DPSDK, 7));
		assertEquals(Err.NG, Err.getErr(9, 7));
	}

	@Test
	public void sizeDescriptions() {
		assertEquals("-5", MMUtility.getSizeDes(-5));
		assertEquals("1023", MMUtility.getSizeDes(1023));
		assertEquals("1.5Kb", MMUtility.getSizeDes(1536));
		assertEquals("1.5Mb", MMUtility.getSizeDes(3 * 512 * 1024));
	}
}
