/*
 * Carries a text command name and channel number for reading a device setting.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_IN_GetNewDevConfig {
	
	public String nStrCommand;
	public int nChannelID;
}
