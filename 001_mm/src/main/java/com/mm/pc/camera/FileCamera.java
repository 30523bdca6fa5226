/*
 * A camera that plays a local file; the path itself is the identify value, so one path is one
 * identity.
 */
package com.mm.pc.camera;

/**
 * A local record file.
 */
public class FileCamera extends Camera {
    private String filePath;

    public FileCamera(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getIdentifyValue() {
        return filePath;
    }
}
