/*
 * Keeps the name and both resolutions from construction on, since no shown method changes them.
 */
package com.mm.android.avnewnetsdk.entity.encodeconfig;

/**
 * A named image size with its PAL and NTSC resolutions.
 */
public class DHResolution {

    private String name;
    private Resolution resolutionPAL;
    private Resolution resolutionNTSC;

    /**
     * The arguments are stored as given, nulls included.
     */
    public DHResolution(String name, Resolution resolutionPAL, Resolution resolutionNTSC) {
        this.name = name;
        this.resolutionPAL = resolutionPAL;
        this.resolutionNTSC = resolutionNTSC;
    }

    public String getName() {
        return name;
    }

    public Resolution getResolutionPAL() {
        return resolutionPAL;
    }

    public Resolution getResolutionNTSC() {
        return resolutionNTSC;
    }
}
