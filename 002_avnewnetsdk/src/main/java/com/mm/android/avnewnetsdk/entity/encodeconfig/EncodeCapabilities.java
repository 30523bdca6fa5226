package com.mm.android.avnewnetsdk.entity.encodeconfig;

/**
 * Encode options of the main and the extra stream.
 */
public class EncodeCapabilities {

    public EncodeCapOption[] mainFormat = new EncodeCapOption[1];
    public EncodeCapOption[] extraFormat = new EncodeCapOption[1];
}
