/*
 * Holds one set of encode capabilities as public fields: compression and resolution names, a
 * bitrate range, a frame-rate ceiling and H.264 profiles. The lists start empty, not null.
 */
package com.mm.android.avnewnetsdk.entity.encodeconfig;

import java.util.ArrayList;
import java.util.List;

public class EncodeCapOption {

    public List<String> VideoCompressionTypes = new ArrayList<>();
    public List<String> VideoResolutionTypes = new ArrayList<>();
    public int BitRateMin;
    public int BitRateMax;
    public int FPSMax;
    public List<String> H264Profile = new ArrayList<>();

}
