/*
 * Plain record of a device's name, credentials, serial, address, ports and P2P route type, read by
 * LoginManager during login.
 */
package com.mm.android.avnewnetsdk.ddns;

public class DDNSDevice {
    public String devname;
    public String loginUserName;
    public String loginUserPassword;
    public String devSequence;
    public String ip;
    public String url;
    public int port;
    public int rtspport;
    public int httpport;
    public long validdays;
    public boolean isAdd;
    public int p2pType = 1;
}
