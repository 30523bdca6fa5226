/*
 * Abstract base for camera descriptions; each subclass supplies getIdentifyValue as its identity
 * string. The constructor sets the manufacturer code to the first constant, and a setter can
 * change it.
 */
package com.mm.pc.camera;

public abstract class Camera {
    public static final int MANUFACTORY_DAHUA = 1;
    public static final int MANUFACTORY_HIKVISION = 2;

    private int manufactory;
    
    public static final int STREAM_TYPE_MAIN = 1;
    public static final int STREAM_TYPE_SUB1 = 2;

    public Camera() {
        manufactory = MANUFACTORY_DAHUA;    
    }

    public int getManufactory() {
        return manufactory;
    }

    public void setManufactory(int manufactory) {
        this.manufactory = manufactory;
    }

    /**
     * RTSPCamera returns its URL here, and DirectRealTimeCamera returns its toString text.
     */
    public abstract String getIdentifyValue();
}
