/*
 * outData is supplied by the caller; a structure that doesn't fit gives nErrorCode -1.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_OUT_GetNewDevConfig {

	public int nErrorCode;
	public Object outData;
}
