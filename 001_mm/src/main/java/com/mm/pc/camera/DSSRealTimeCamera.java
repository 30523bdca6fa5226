/*
 * Adds a media type to a platform live camera; its identify value is its toString text, so camera
 * id, stream type and media type together make its identity.
 */
package com.mm.pc.camera;

public class DSSRealTimeCamera extends DSSCamera {
    private int mediaType;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String getIdentifyValue() {
        return toString();
    }

    @Override
    public String toString() {
        return "DSSRTCamera [cameraID=" + getCameraID() + ", streamType=" + getStreamType()
                + ", mediaType=" + mediaType + "]";
    }
}
