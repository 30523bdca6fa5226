/*
 * Login data for one device (id, address, port and credentials), set once by the constructor and
 * never changed. LoginHandleManager keys its shared handles by the id alone.
 */
package com.mm.pc.loginManager;

/**
 * A device to log in to, known by its id.
 */
public class LoginDevice {
    private int id;
    private String ip;
    private int port;
    private String userName;
    private String password;

    public LoginDevice(int id, String ip, int port, String userName, String password) {
        this.id = id;
        this.ip = ip;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        // The password is left out, so the text can go into logs and camera identities.
        return "LoginDevice [id=" + id + ", ip=" + ip + ", port=" + port + ", userName=" + userName + "]";
    }
}
