/*
 * Abstract camera bean holding an int handle, a camera ID string, a stream type and a
 * permission-check flag. It adds no logic beyond getters and setters, and it leaves
 * getIdentifyValue to subclasses.
 */
package com.mm.pc.camera;

public abstract class DSSCamera extends Camera {
    private int dpsdkHandle;
    private String cameraID;
    private int streamType;
    private boolean isCheckPermission; //是否校验权限

    public int getDpsdkHandle() {
        return dpsdkHandle;
    }

    public void setDpsdkHandle(int dpsdkHandle) {
        this.dpsdkHandle = dpsdkHandle;
    }

    public String getCameraID() {
        return cameraID;
    }

    public void setCameraID(String cameraID) {
        this.cameraID = cameraID;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public boolean isCheckPermission() {
        return isCheckPermission;
    }

    public void setCheckPermission(boolean isCheckPremission) {
        this.isCheckPermission = isCheckPremission;
    }
}
