/*
 * Carries a text command, channel number and value object for writing a device setting.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_IN_SetNewDevConfig {

	public String nCommand;
	public int nChannelID;
	public Object nCommandObject;
}
