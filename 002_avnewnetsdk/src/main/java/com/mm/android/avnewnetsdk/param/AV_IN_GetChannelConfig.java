/*
 * Input to AV_GetChannelConfig; the tests leave the channel at 0.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_IN_GetChannelConfig {

	public int nChannelID;
}
