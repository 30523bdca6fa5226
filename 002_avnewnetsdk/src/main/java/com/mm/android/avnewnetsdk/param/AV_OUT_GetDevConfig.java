/*
 * The caller sets outData to the structure that AV_GetDevConfig fills.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_OUT_GetDevConfig {

	public int nErrorCode;
	public Object outData;
}
