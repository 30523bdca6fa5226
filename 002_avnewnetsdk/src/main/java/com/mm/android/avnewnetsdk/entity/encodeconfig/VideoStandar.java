/*
 * Mutable box for a PAL (0) or NTSC (1) code that resolutionInttoSize overwrites for its caller.
 */
package com.mm.android.avnewnetsdk.entity.encodeconfig;

public class VideoStandar {

    public static final int PAL = 0;
    public static final int NTSC = 1;
    public int videoStandar;

    public VideoStandar(int videoStandar) {
        this.videoStandar = videoStandar;
    }
}
