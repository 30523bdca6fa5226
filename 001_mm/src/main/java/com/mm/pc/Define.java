/*
 * Shared constants: integer booleans matching native C++ results, a network wait time, and log
 * tags. CPP_FALSE also serves as Err.NG.
 */
package com.mm.pc;

public class Define {
    public static final int CPP_TRUE  = 1;
    public static final int CPP_FALSE = 0;

    public static final int NET_WAIT_TIME = 10000;

    /**
     * LOG.d prints these tags after TAG_PC, so "playback" appears as "PC->playback".
     */
    public static final String TAG_LOGIN_MANAGER                   = "login_manager";
    public static final String TAG_PLAYBACK							= "playback";
    public static final String TAG_LOGIN_MANAGER_REF               = "login_manager_ref";
    public static final String TAG_LOGIN_MANAGER_LOGOUT_LISTENER   = "login_manager_logout_listener";
    public static final String TAG_LOGIN_MANAGER_DISCONNECT_LISTENER = "login_manager_disconnect_listener";
    public static final String TAG_PC                              = "PC";
}
