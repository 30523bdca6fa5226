/*
 * Camera described by an RTSP URL, with playback and encryption flags and a pre-shared key string.
 * Its identity value is the URL alone, so two cameras with the same URL but different flags or
 * keys share one identity.
 */
package com.mm.pc.camera;

public class RTSPCamera extends Camera{
    private boolean isPlayBack;
    private String  rtspURL;
    private boolean isEncrypt;
    private String psk;
    
    
    public boolean isPlayBack() {
        return isPlayBack;
    }

    public void setPlayBack(boolean isPlayBack) {
        this.isPlayBack = isPlayBack;
    }

    public String getRtspURL() {
        return rtspURL;
    }
    
    public void setRtspURL(String rtspURL) {
        this.rtspURL = rtspURL;
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }

    public void setEncrypt(boolean isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public String getPsk() {
        return psk;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    @Override
    public String getIdentifyValue() {
        return rtspURL;
    };
    
    /**
     * Prints all four fields, unlike getIdentifyValue, which uses only the URL.
     */
    @Override
    public String toString() {
        return "RTSPCamera [isPlayBack=" + isPlayBack + ", rtspURL=" + rtspURL
                + ", isEncrypt=" + isEncrypt + ", psk=" + psk + "]";
    }
}
