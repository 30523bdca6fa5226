/*
 * Keeps a map from device id to LoginHandle inside one lazily made instance; getLoginHandle and
 * release both lock the manager, so logins and map changes don't interleave. getLoginHandle makes
 * a handle on the first ask for an id and logs in through INetSDK.LoginEx while the handle is 0.
 * It records the handle, success, online state and, on failure, the failure time and an Err code.
 * release drops one reference through LoginHandle.release and, once the count is 0 or below, logs
 * out and removes the entry.
 */
package com.mm.pc.loginManager;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.mm.pc.Define;
import com.mm.pc.Err;
import com.mm.pc.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * One LoginHandle per device id, logged in when first asked and shared by the players through
 * its reference count; the last release logs out.
 */
public class LoginHandleManager {
    private static LoginHandleManager instance;
    private Map<Integer, LoginHandle> loginHandles = new HashMap<Integer, LoginHandle>();

    public static synchronized LoginHandleManager instance() {
        if (instance == null) {
            instance = new LoginHandleManager();
        }
        return instance;
    }

    /** A failed login leaves handle 0 and the error in its login result; the next ask tries again. */
    public synchronized LoginHandle getLoginHandle(LoginDevice device) {
        LoginHandle loginHandle = loginHandles.get(device.getId());
        if (loginHandle == null) {
            loginHandle = new LoginHandle();
            loginHandle.setDeviceID(device.getId());
            loginHandles.put(device.getId(), loginHandle);
        }
        // A handle of 0 means never logged in or the last try failed, so each call retries until a
        // login succeeds.
        if (loginHandle.getHandle() == 0) {
            LoginOutParam result = new LoginOutParam();
            long handle = INetSDK.LoginEx(device.getIp(), device.getPort(), device.getUserName(),
                    device.getPassword(), 0, null, new NET_DEVICEINFO(), new Integer(0));
            loginHandle.setHandle(handle);
            loginHandle.setSuccuess(handle != 0);
            loginHandle.setOnLine(handle != 0);
            // Only a failure reads the SDK's last error; a success leaves the result's default
            // error code.
            if (handle == 0) {
                result.emErrorCode = Err.getErr(Err.NETSDK, INetSDK.GetLastError());
                loginHandle.setLoginFailedTime(System.currentTimeMillis());
            }
            loginHandle.setLoginResult(result);
            LOG.d(Define.TAG_LOGIN_MANAGER, device + " login: " + handle);
        }
        return loginHandle;
    }

    public synchronized void release(int deviceID) {
        LoginHandle loginHandle = loginHandles.get(deviceID);
        if (loginHandle == null) {
            return;
        }
        loginHandle.release();
        if (loginHandle.getRefCount() <= 0) {
            INetSDK.Logout(loginHandle.getHandle());
            // With the entry gone, the next getLoginHandle for this id builds and logs in a fresh
            // handle.
            loginHandles.remove(deviceID);
            LOG.d(Define.TAG_LOGIN_MANAGER, "logout device " + deviceID);
        }
    }
}
