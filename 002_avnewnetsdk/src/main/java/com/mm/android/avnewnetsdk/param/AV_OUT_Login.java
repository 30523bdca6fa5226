/*
 * Login result: the failure kind, and the device type on success.
 */
package com.mm.android.avnewnetsdk.param;

public class AV_OUT_Login {

	public AV_Login_ErrorCode emErrorCode;
	public int nDeviceType;
}
