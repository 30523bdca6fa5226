/*
 * Failure kinds that AV_Login writes into AV_OUT_Login.emErrorCode.
 */
package com.mm.android.avnewnetsdk.param;

public enum AV_Login_ErrorCode {
	AV_Login_Error,
	AV_Login_Error_Connect,
	AV_Login_Error_Wrong_NoSupport
}
