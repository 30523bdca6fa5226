/*
 * Concrete direct camera whose identity is its toString text. Two instances therefore share an
 * identity only when device, channelID, channelNum and streamType all print the same.
 */
package com.mm.pc.camera;

import com.mm.pc.loginManager.LoginDevice;

public class DirectRealTimeCamera extends DirectCamera{
    public DirectRealTimeCamera() {
        super();
    }

    /**
     * The no-argument constructor leaves the device null and the ints at zero.
     */
    public DirectRealTimeCamera(LoginDevice loginDevice, int channelID,int channelNum, int streamType) {
        super();
        this.loginDevice = loginDevice;
        this.channelID = channelID;
        this.channelNum = channelNum;
        this.streamType = streamType;
    }

    @Override
    public String getIdentifyValue() {
        return toString();
    }

    /**
     * Changing this format also changes getIdentifyValue, since that method returns this text.
     */
    @Override
    public String toString() {
        return "DirRTCamera [loginDevice=" + loginDevice + ", channelID="
                + channelID + ", channelNum=" + channelNum + ", streamType="
                + streamType + "]";
    }
}
