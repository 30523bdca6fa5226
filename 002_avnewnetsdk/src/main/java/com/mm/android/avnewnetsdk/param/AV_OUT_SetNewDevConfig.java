/*
 * Result of AV_SetNewDevConfig; nErrorCode is -1 when no object is given.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_OUT_SetNewDevConfig {

	public int nErrorCode;
}
