/*
 * Describes a span of a device's record. The full constructor sets the login device, channel and
 * stream fields from DirectCamera together with the begin and end seconds. Begin and end have no
 * setters, so they stay fixed after construction, and the identify value is the toString text.
 */
package com.mm.pc.camera;

import com.mm.pc.loginManager.LoginDevice;

/**
 * Device record by time; begin and end in seconds.
 */
public class DirectPlaybackCamera extends DirectCamera {
    private long beginTime;
    private long endTime;

    public DirectPlaybackCamera() {
        super();
    }

    public DirectPlaybackCamera(LoginDevice loginDevice, int channelID, int channelNum, int streamType,
            long beginTime, long endTime) {
        super();
        this.loginDevice = loginDevice;
        this.channelID = channelID;
        this.channelNum = channelNum;
        this.streamType = streamType;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getIdentifyValue() {
        return toString();
    }

    @Override
    public String toString() {
        // The device part comes from LoginDevice.toString, which leaves the password out, so the
        // identity rests on id, ip, port, user name, channel, stream and span.
        return "DirPBCamera [loginDevice=" + loginDevice + ", channelID=" + channelID + ", channelNum="
                + channelNum + ", streamType=" + streamType + ", beginTime=" + beginTime + ", endTime="
                + endTime + "]";
    }
}
