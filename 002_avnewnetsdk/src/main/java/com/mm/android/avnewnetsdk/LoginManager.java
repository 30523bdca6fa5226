/*
 * Logs into devices through INetSDK, first opening a P2P proxy tunnel to a loopback port for
 * P2P-type devices. startup creates one proxy client per type in mProxyClientMap and initializes
 * them on a background thread. The P2P path of login reads that map, so startup must run first.
 * login resolves the device's DDNS record, picks a proxy client from the record's p2pType, waits
 * in connectByDH for a local port and rewrites the target address to it. A tunnel whose login
 * succeeds is remembered by login handle in mTunnelMap, so logout can release its port.
 */
package com.mm.android.avnewnetsdk;

import android.os.SystemClock;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.mm.android.avnewnetsdk.ddns.DDNSDevice;
import com.mm.android.avnewnetsdk.ddns.DDNSHelper;
import com.mm.android.avnewnetsdk.ddns.ProxyClient;
import com.mm.android.avnewnetsdk.param.AV_IN_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_Login;
import com.mm.android.avnewnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_Login;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.vveye.T2u;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {
    private static final String VV_SERVER = "vv.host.example";
    /**
     * Chosen by initDahuaProxy from the client's type and resolved through DNS on each init.
     */
    private static final String P2P_SERVER_CHINA = "cn.relay.example";
    private static final String P2P_SERVER_OVERSEAS = "intl.relay.example";
    /**
     * Created lazily on the first instance() call and shared by every caller after that.
     */
    private static LoginManager mManager = null;
    private boolean mIsInit = false;
    /**
     * filtrateDevice reads its identifier, so this must be set before any login succeeds.
     */
    private LogicControler mLogicControler = null;
    /**
     * Keyed by the ProxyClient type constants; empty until startup runs.
     */
    private Map<Integer, ProxyClient> mProxyClientMap = new ConcurrentHashMap();
    // login handle -> the proxy client and local port of its P2P tunnel, deleted at logout
    private Map<Long, Map.Entry<ProxyClient, Integer>> mTunnelMap = new ConcurrentHashMap();

    public static LoginManager instance() {
        if (mManager == null) {
            mManager = new LoginManager();
            return mManager;
        } else {
            return mManager;
        }
    }

    public boolean getInit() {
        return mIsInit;
    }

    public void setLogicControler(LogicControler logicControler) {
        mLogicControler = logicControler;
    }

    /**
     * Returns true only on the first call. The proxy map is filled at once: key 1 holds the China
     * client, key 2 the overseas client; they are started on a background thread.
     */
    public boolean startup(){
        if (!mIsInit) {
            final ProxyClient clientChina = new ProxyClient(ProxyClient.CLIENT_TYPE_CHINA, new DHProxyClient());
            mProxyClientMap.put(ProxyClient.CLIENT_TYPE_CHINA, clientChina);
            final ProxyClient clientOverseas = new ProxyClient(ProxyClient.CLIENT_TYPE_OVERSEAS, new DHProxyClient());
            mProxyClientMap.put(ProxyClient.CLIENT_TYPE_OVERSEAS, clientOverseas);
            // connectByDH repeats initDahuaProxy for a client whose isInit is still false, so a
            // login need not wait for this thread to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initDahuaProxy(clientChina);
                    initDahuaProxy(clientOverseas);
                }
            }).start();
            mIsInit = true;
            return true;
        } else {
            return false;
        }
    }

    /* Connects the proxy client to the P2P server matching its type. */
    public boolean initDahuaProxy(ProxyClient proxyClient) {
        // Stays false when the domain does not resolve; the client's init flag is then left
        // unchanged.
        boolean ret = false;
        String ip = "203.0.113.10";
        String domain = P2P_SERVER_CHINA;
        // Any type other than the two handled keeps the China host.
        switch (proxyClient.getType()) {
            case ProxyClient.CLIENT_TYPE_CHINA:
                domain = P2P_SERVER_CHINA;
                break;
            case ProxyClient.CLIENT_TYPE_OVERSEAS:
                domain = P2P_SERVER_OVERSEAS;
                break;
        }

        InetAddress address = null;
        try {
            address = InetAddress.getByName(domain);
            ip = address.getHostAddress();
            // The init result is stored on the client, and connectByDH checks that flag before it
            // tunnels.
            boolean result = proxyClient.getProxyClient().init(ip, 8800, "PROXY_AUTH_KEY");
            proxyClient.setInit(result);
            ret = result;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns the INetSDK login handle, or 0 with emErrorCode set. refInParam is modified: for
     * tunnelled and domain-name devices, strDevIP or nDevPort are overwritten. refOutParam must be
     * non-null even when refInParam is null. Device types other than the four handled log in
     * directly with the given address and port.
     */
    public long login(AV_IN_Login refInParam, AV_OUT_Login refOutParam) {
        if (refInParam == null) {
            refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
            return 0;
        }

        refOutParam.nDeviceType = refInParam.deviceType;
        ProxyClient tunnel = null;
        switch (refInParam.deviceType) {
            case DDNSHelper.DEVICE_P2P_OVERSEAS:
            case DDNSHelper.DEVICE_P2P:
                // For P2P types, strDevIP carries the device serial rather than an address.
                DDNSDevice ddnsDevice = DDNSHelper.getInstance().getDeviceBySequence(refInParam.deviceType, refInParam.strDevIP);
                if (ddnsDevice == null) {
                    refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
                    return 0;
                }

                // Tunnel through the P2P proxy; the login then goes to the locally bound port.
                int bindPort = 0;
                int p2pServerType = 0;
                // p2pType 0 means no tunnel, 1 uses the overseas client and 2 the China client.
                // Any other value leaves bindPort at 0 and ends in a connect error.
                if (ddnsDevice.p2pType == 0) {
                    refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
                    return 0;
                } else if (ddnsDevice.p2pType == 1) {
                    ProxyClient proxyClient = mProxyClientMap.get(ProxyClient.CLIENT_TYPE_OVERSEAS);
                    tunnel = proxyClient;
                    bindPort = connectByDH(proxyClient, ddnsDevice.devSequence, ddnsDevice.port);
                    p2pServerType = DDNSHelper.DEVICE_P2P_OVERSEAS;
                } else if (ddnsDevice.p2pType == 2) {
                    ProxyClient proxyClient = mProxyClientMap.get(ProxyClient.CLIENT_TYPE_CHINA);
                    tunnel = proxyClient;
                    bindPort = connectByDH(proxyClient, ddnsDevice.devSequence, ddnsDevice.port);
                    p2pServerType = DDNSHelper.DEVICE_P2P;
                }

                // connectByDH signals failure with -1, or with addPort's own result when that is
                // zero or below.
                if (bindPort > 0) {
                    refInParam.strDevIP = "127.0.0.1";
                    refInParam.nDevPort = bindPort;
                    refOutParam.nDeviceType = p2pServerType;
                } else {
                    refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
                    return 0;
                }
                break;
            case DDNSHelper.DEVICE_QUICK:
            case DDNSHelper.DEVICE_DAHUA:
                // Here strDevIP is a domain name. Only the port is taken from the record, and the
                // IP is passed on unchanged.
                DDNSDevice d = DDNSHelper.getInstance().getDeviceByDomainName(refInParam.strDevIP);
                if (d == null) {
                    refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
                    return 0;
                }
                refInParam.nDevPort = d.port;
                refOutParam.nDeviceType = refInParam.deviceType;
                break;
        }

        NET_DEVICEINFO deviceInfo = new NET_DEVICEINFO();
        Integer error = new Integer(0);
        // Returns 0 on failure. The 20 is passed through to LoginEx unexplained.
        long loginHandle = INetSDK.LoginEx(refInParam.strDevIP, refInParam.nDevPort,
                refInParam.strUsername, refInParam.strPassword, 20,
                null, deviceInfo, error);

        // After a failed login the tunnel port is freed at once. Otherwise, for example, handle 5
        // maps to (client, 40001) until logout(5) runs.
        if (tunnel != null && loginHandle == 0) {
            tunnel.getProxyClient().delPort(refInParam.nDevPort);
        } else if (tunnel != null) {
            mTunnelMap.put(loginHandle, new AbstractMap.SimpleEntry<ProxyClient, Integer>(tunnel, refInParam.nDevPort));
        }
        if (loginHandle != 0) {
            // A rejected device is logged out, which also releases its tunnel through mTunnelMap.
            boolean bFiltrate = filtrateDevice(loginHandle, deviceInfo);
            if (bFiltrate) {
                refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport;
                logout(loginHandle);
                return 0;
            }
        }

        return loginHandle;
    }

    public boolean logout(long loginHandle) {
        // remove rather than get, so a second logout for the same handle does not call delPort
        // again.
        Map.Entry<ProxyClient, Integer> tunnel = mTunnelMap.remove(loginHandle);
        if (tunnel != null) {
            tunnel.getKey().getProxyClient().delPort(tunnel.getValue());
        }
        return INetSDK.Logout(loginHandle);
    }

    /**
     * Returns the bound local port, or a value of zero or below on failure. It waits for status 3
     * with up to 11 sleeps of 200 ms, about 2.2 s. It then queries the device with up to 7 sleeps
     * of 500 ms, about 3.5 s, and polls the port with up to 21 sleeps of 1 s, about 21 s.
     */
    private int connectByDH(ProxyClient proxyClient, String deviceId, int port) {
        // Locale.US keeps the upper-casing independent of the phone's locale, such as the Turkish
        // dotted i.
        deviceId = deviceId.toUpperCase(Locale.US);
        int localPort = -1;

        if (!proxyClient.isInit()) {
            boolean init = initDahuaProxy(proxyClient);
            if (!init) {
                return localPort;
            }
        }

        DHProxyClient dhProxyClient = proxyClient.getProxyClient();
        int test = 1;
        while (dhProxyClient.status() != 3) {
            SystemClock.sleep(200);
            if (test > 10) {
                return localPort;
            }
            test++;
        }

        test = 1;
        while (dhProxyClient.query(deviceId) != 1) {
            SystemClock.sleep(500);
            if (test > 6) {
                return localPort;
            }
            test++;
        }

        localPort = dhProxyClient.addPort(deviceId, port, 0);
        if (localPort <= 0) {
            return localPort;
        }

        test = 1;
        int state = dhProxyClient.portStatus(localPort);
        while (state != 1) {
            // Port state 2 triggers a new addPort, and polling continues on the port it returns.
            if (state == 2) {
                localPort = dhProxyClient.addPort(deviceId, port, 0);
            }
            SystemClock.sleep(1000);
            state = dhProxyClient.portStatus(localPort);
            if (test > 20) {
                // On timeout the port is released, so the caller never gets a port that is not
                // ready.
                dhProxyClient.delPort(localPort);
                localPort = -1;
                return localPort;
            }
            test++;
        }
        return localPort;
    }

    /**
     * Same steps as connectByDH, but through static T2u calls. It checks status up to 5 times 1 s
     * apart and queries the device once. Ports are cast to char, so only their low 16 bits reach
     * T2u.
     */
    private int connectByVV(String deviceId, int port) {
        deviceId = deviceId.toUpperCase(Locale.US);
        int localPort = -1;

        int retryCount = 5;
        int retrySpan = 1000;
        int ret = -1;
        for (int i = 0; i < retryCount; i++) {
            ret = T2u.Status();
            Log.d("VV", "ret = " + ret);
            if (ret == 1) {
                break;
            }
            try {
                Thread.sleep(retrySpan);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (ret != 1) {
            return localPort;
        }

        ret = T2u.Query(deviceId);
        if (ret != 1) {
            return localPort;
        }

        localPort = T2u.AddPort(deviceId, (char)port, (char)0);
        if (localPort <= 0) {
            return localPort;
        }

        int test = 1;
        // Up to 21 status checks with 20 one-second sleeps before the port is deleted.
        while (T2u.PortStatus((char) localPort) != 1) {
            if (test > 20) {
                T2u.DelPort((char) localPort);
                localPort = -1;
                return localPort;
            }
            test++;
            SystemClock.sleep(1000);
        }
        return localPort;
    }

    /**
     * A true result makes login report NoSupport and log the handle out. Identifier "KL" skips the
     * check entirely.
     */
    private boolean filtrateDevice(long loginHandle, NET_DEVICEINFO deviceInfo) {
        String identifier = mLogicControler.identifier;
        if ("KL".equals(identifier)) {
            return false;
        }

        AV_IN_GetDevConfig inParams = new AV_IN_GetDevConfig();
        // Command 1 on channel 0 reads the system attribute config into an SDKDEV_SYSTEM_ATTR_CFG.
        inParams.nCommand = 1;
        inParams.nChannelID = 0;

        AV_OUT_GetDevConfig outParams = new AV_OUT_GetDevConfig();
        outParams.outData = new SDKDEV_SYSTEM_ATTR_CFG();

        boolean nRet = AVNewNetSDK.AV_GetDevConfig(loginHandle, inParams, outParams);

        if (!nRet) {
            return true;
        } else {
            String devType = ((SDKDEV_SYSTEM_ATTR_CFG)outParams.outData).szDevType.toString();
            if (devType != null && !(devType.contains("DVR") || devType.contains("NVR"))) {
                return false;
            } else {
                return false;
            }
        }
    }
}
