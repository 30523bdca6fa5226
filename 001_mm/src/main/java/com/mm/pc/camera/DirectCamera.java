/*
 * Abstract camera reached through a logged-in device, carrying a LoginDevice, channelID,
 * channelNum and stream type. The fields are protected so that subclass constructors, such as
 * DirectRealTimeCamera's, can set them directly. getIdentifyValue stays abstract.
 */
package com.mm.pc.camera;

import com.mm.pc.loginManager.LoginDevice;

public abstract class DirectCamera extends Camera {
    protected LoginDevice loginDevice;
    protected int channelID;
    protected int channelNum;
    protected int streamType;

    public DirectCamera() {
        super();
    }

    public LoginDevice getLoginDevice() {
        return loginDevice;
    }

    public void setLoginDevice(LoginDevice loginDevice) {
        this.loginDevice = loginDevice;
    }
    
    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
