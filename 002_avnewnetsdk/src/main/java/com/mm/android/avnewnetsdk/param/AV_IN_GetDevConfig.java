/*
 * Carries a numeric command code and channel number for reading a device setting.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_IN_GetDevConfig {

	public int nCommand;
	public int nChannelID;
	
	public AV_IN_GetDevConfig()
	{		
	}
}
