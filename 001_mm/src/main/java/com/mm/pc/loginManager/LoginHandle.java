/*
 * Holds the state of one device login: native handle, login result, device ID, online, logging-in
 * and success flags, and two timestamps. A reference count tracks how many users hold the login.
 * addRef and release change it under a private lock and log each change. When the count reaches
 * zero, release stores the time in noRefTime, which lets callers measure how long the login has
 * been unused. The other fields are plain getters and setters with no locking.
 */
package com.mm.pc.loginManager;

import android.util.Log;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.pc.Define;

public class LoginHandle {
    private long handle;
    private LoginOutParam loginResult;
    private int deviceID;
    private int refCount; //引用计数
    private boolean isOnLine;
    private boolean isLoging;
    private boolean isSuccuess;
    private long loginFailedTime;// 记录登陆失败时间
    private long noRefTime; // 记录引用计数为0的起始时间
    /**
     * A zero-length array used only as the monitor for addRef and release.
     */
    private byte[] refLock = new byte[0];

    /**
     * noRefTime starts at construction, because a new handle has zero references. A
     * loginFailedTime of 0 means no failure has been recorded.
     */
    public LoginHandle() {
        loginFailedTime = 0;
        this.noRefTime = System.currentTimeMillis();
    }

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public LoginOutParam getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginOutParam loginResult) {
        this.loginResult = loginResult;
    }

    public int getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(int deviceID) {
        this.deviceID = deviceID;
    }

    public int getRefCount() {
        return refCount;
    }

    /**
     * Writes the count without taking refLock and without updating noRefTime, unlike addRef and
     * release.
     */
    public void setRefCount(int refCount) {
        this.refCount = refCount;
    }

    public void addRef() {
        synchronized (refLock) {
            refCount++;
            Log.d("LoginHandle","ref=" + refCount);
            // new Throwable().getStackTrace()[0] passes this method's own call site to the logger.
            LogHelper.d(Define.TAG_LOGIN_MANAGER_REF, "引用计数加1，ref=" + refCount , new Throwable().getStackTrace()[0]);
        }
    }

    /**
     * noRefTime is reset only when the count lands exactly on zero. The count is not clamped, so a
     * release without a matching addRef takes it below zero, and that case leaves the time
     * unchanged.
     */
    public void release() {
        synchronized (refLock) {
            refCount--;
            if (0 == refCount) {
                this.noRefTime = System.currentTimeMillis();
                
            }
            
            LogHelper.d(Define.TAG_LOGIN_MANAGER_REF, "引用计数减1，ref=" + refCount , new Throwable().getStackTrace()[0]);
        }
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean isOnLine) {
        this.isOnLine = isOnLine;
    }

    public boolean isLoging() {
        return isLoging;
    }

    public void setLoging(boolean isLoging) {
        this.isLoging = isLoging;
    }

    public boolean isSuccuess() {
        return isSuccuess;
    }

    public void setSuccuess(boolean isSuccuess) {
        this.isSuccuess = isSuccuess;
    }

    public long getLoginFailedTime() {
        return loginFailedTime;
    }

    public void setLoginFailedTime(long loginFailedTime) {
        this.loginFailedTime = loginFailedTime;
    }

    public long getNoRefTime() {
        return noRefTime;
    }
}
