package com.mm.pc.loginManager;

/**
 * Result of a device login; emErrorCode is Err's code of a failure.
 */
public class LoginOutParam {
    public int emErrorCode;
}
