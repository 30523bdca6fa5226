/*
 * Turns a device description into an address the caller can connect to: either the device's own
 * host and port, or a local loopback port opened through a P2P proxy client. startup creates two
 * proxy wrappers, one per proxy server, stores them in mProxyClientMap and initialises them on a
 * background thread. transform then looks devices up through DDNSHelper and, for P2P devices, asks
 * connectByDH for a local port on the matching proxy. connectByDH retries proxy initialisation
 * whenever a wrapper is not yet marked initialised, so transform may run before the background
 * thread finishes. startup must still have run first, because that is what fills the map.
 */
package com.mm.android.solution;

import android.os.SystemClock;

import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.solution.ddns.DDNSDevice;
import com.mm.android.solution.ddns.DDNSHelper;
import com.mm.android.solution.ddns.ProxyClient;
import com.mm.android.solution.param.IN_DeviceInfo;
import com.mm.android.solution.param.OUT_DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransformManager {
	private static final String P2P_SERVER_CHINA = "www.peerlinkcloud.example";
	private static final String P2P_SERVER_OVERSEAS = "www.peerglobalcloud.example";
	private static TransformManager mManager;
	private boolean mIsInit;

	// proxy client type -> proxy client
	private Map<Integer, ProxyClient> mProxyClientMap;

	/**
	 * Creates the shared instance on first use; every later call returns the same object.
	 */
	public static TransformManager instance() {
		if (mManager == null) {
			mManager = new TransformManager();
			return mManager;
		}
		return mManager;
	}

	public TransformManager() {
		mIsInit = false;

		// Keyed by the ProxyClient.CLIENT_TYPE_* codes and filled only by startup.
		mProxyClientMap = new ConcurrentHashMap<Integer, ProxyClient>();
	}

	public boolean getInit() {
		return mIsInit;
	}

	/**
	 * Returns true only on the first call. mIsInit is set before the background initialisation
	 * finishes, so true means the wrappers exist, not that either proxy reached its server.
	 */
	public boolean startup() {
		if (!mIsInit) {
			final ProxyClient proxyClientChina;
			final ProxyClient proxyClientOverseas;
			proxyClientChina = new ProxyClient(
					ProxyClient.CLIENT_TYPE_CHINA,
					new DHProxyClient());
			mProxyClientMap.put(ProxyClient.CLIENT_TYPE_CHINA,
					proxyClientChina);

			proxyClientOverseas = new ProxyClient(
					ProxyClient.CLIENT_TYPE_OVERSEAS,
					new DHProxyClient());
			mProxyClientMap.put(ProxyClient.CLIENT_TYPE_OVERSEAS,
					proxyClientOverseas);

			// Initialisation runs off the calling thread. A failure here only leaves the wrapper's
			// init flag false, and connectByDH tries again on first use.
			new Thread(new Runnable() {
				@Override
				public void run() {
					initDahuaProxy(proxyClientChina);
					initDahuaProxy(proxyClientOverseas);
				}
			}).start();

			mIsInit = true;
			return true;
		}
		return false;
	}

	/**
	 * Resolves the proxy server for the wrapper's type, with unknown types falling back to the
	 * China host. It takes the first IPv4 address among the results and initialises the proxy
	 * client with it on port 8800. Returns false when the name can't be resolved or has no IPv4
	 * address; otherwise it returns, and records on the wrapper, whatever init reported.
	 */
	private boolean initDahuaProxy(ProxyClient proxyClient) {
		boolean ret = false;
		String ip = "203.0.113.77";
		String domain = P2P_SERVER_CHINA;
		switch (proxyClient.getType()) {
		case ProxyClient.CLIENT_TYPE_CHINA:
			domain = P2P_SERVER_CHINA;
			break;
		case ProxyClient.CLIENT_TYPE_OVERSEAS:
			domain = P2P_SERVER_OVERSEAS;
			break;
		default:
			break;
		}
		try {
			InetAddress[] addresses = InetAddress.getAllByName(domain);
			boolean ipv4 = false;
			for (int i = 0; i < addresses.length; i++) {
				if (addresses[i] instanceof Inet4Address) {
					ip = addresses[i].getHostAddress();
					ipv4 = true;
					break;
				}
			}
			if (!ipv4) {
				return false;
			}

			boolean init = proxyClient.getProxyClient().init(ip, 8800,
					"YOUR_P2P_KEY");
			proxyClient.setInit(init);
			ret = init;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Fills refOutParam for the device in refInParam and returns whether a usable address was
	 * produced. It makes blocking web-service calls and, for P2P devices, may poll for minutes, so
	 * the caller's thread waits. nCap is reset to 0 and is set to 19 only when a P2P port was
	 * obtained.
	 */
	public boolean transform(IN_DeviceInfo refInParam,
			OUT_DeviceInfo refOutParam) {
		if (refInParam == null) {
			return false;
		}

		refOutParam.nDeviceType = refInParam.deviceType;
		refOutParam.nCap = 0;

		switch (refInParam.deviceType) {

		case DDNSHelper.DEVICE_QUICK:
		case DDNSHelper.DEVICE_DAHUA:

			// For DDNS devices strDevIP holds the domain name; the output keeps that name and
			// takes the port the service reports.
			DDNSDevice ddnsDevice = DDNSHelper
					.getInstance()
					.getDeviceByDomainName(
							refInParam.strDevIP);
			if (ddnsDevice == null) {
				return false;
			}

			refOutParam.strDevIP = refInParam.strDevIP;
			refOutParam.nDevPort = ddnsDevice.port;
			refOutParam.nDeviceType = refInParam.deviceType;

			break;
		case DDNSHelper.DEVICE_P2P_OVERSEAS:
		case DDNSHelper.DEVICE_P2P: {

			int bindPort = 0;
			int p2pServerType = 0;
			
			// For P2P devices strDevIP carries the device sequence. The lookup tries the server
			// matching deviceType first, then the other one.
			DDNSDevice dev = DDNSHelper
					.getInstance()
					.getDeviceBySequence(
							refInParam.deviceType,
							refInParam.strDevIP);
			if (dev == null) {
				return false;
			}
			// p2pType 1 (DHP2P found on the overseas server, or the default) uses the overseas
			// proxy and 2 uses the China proxy. Any other value, such as 0 for VVP2P, leaves
			// bindPort at 0 and the method returns false.
			if (dev.p2pType == 1) {
				ProxyClient proxyClient = mProxyClientMap
						.get(ProxyClient.CLIENT_TYPE_OVERSEAS);
				bindPort = connectByDH(proxyClient, dev.devSequence, dev.port);
				p2pServerType = DDNSHelper.DEVICE_P2P_OVERSEAS;
			} else if (dev.p2pType == 2) {
				ProxyClient proxyClient = mProxyClientMap
						.get(ProxyClient.CLIENT_TYPE_CHINA);
				bindPort = connectByDH(proxyClient, dev.devSequence, dev.port);
				p2pServerType = DDNSHelper.DEVICE_P2P;
			}

			// The caller then connects to loopback on the proxy's local port. nDeviceType reports
			// the server the device was found on, which differs from the requested type when the
			// lookup fell back.
			if (bindPort > 0) {
				refOutParam.strDevIP = "127.0.0.1";
				refOutParam.nDevPort = bindPort;
				refOutParam.nDeviceType = p2pServerType;
				refOutParam.nCap = 19;
				break;
			}
			return false;
		}
		// Type 3 passes the caller's address and port through unchanged.
		case 3:
			refOutParam.strDevIP = refInParam.strDevIP;
			refOutParam.nDevPort = refInParam.nDevPort;
			refOutParam.nDeviceType = refInParam.deviceType;
			break;
		// Unknown types still return true, with only nDeviceType and nCap set.
		default:
			break;
		}
		
		return true;
	}

	/**
	 * Returns a local port the proxy opened for deviceId, or -1. It makes up to 10 attempts; each
	 * adds a port and polls its status every 100 ms, up to 200 times. One attempt can therefore
	 * wait about 20 seconds, and the whole call about 200 seconds, before giving up.
	 */
	private int connectByDH(ProxyClient proxyClient, String deviceId, int port) {
		// Locale.US keeps the upper-casing independent of the device's locale, for example the
		// Turkish dotted i.
		deviceId = deviceId.toUpperCase(Locale.US);
		int localPort = -1;
		if (!proxyClient.isInit()) {
			boolean init = initDahuaProxy(proxyClient);
			if (!init) {
				return localPort;
			}
		}
		DHProxyClient dhProxyClient = proxyClient.getProxyClient();
		boolean isDeviceOnline = false;
		boolean isProxyClient = false;
		for (int nTry = 0; nTry < 10; nTry++) {
			int tmpPort = 0;

			tmpPort = dhProxyClient.addPort(deviceId, port, 0);
			for (int nTryLoop = 0; nTryLoop < 200; nTryLoop++) {
				int state = dhProxyClient.portStatus(tmpPort);
				// A negative status ends this attempt: the port is removed and a new one is added.
				if (state < 0) {
					break;
				}

				// On the first failed connection the proxy client's status and the device's online
				// state are each checked once. If either is not online the call gives up at once;
				// otherwise the attempt is retried without checking again.
				if (state == DDNSHelper.DH_CONNECTSTATE_FAILED) {
					if (!isProxyClient) {
						int proxyClientState = dhProxyClient.status();
						if (proxyClientState != DDNSHelper.DH_PROXYCLIENT_ONLINE) {
							return -1;
						}
						isProxyClient = true;
					}
					if (!isDeviceOnline) {
						int deviceState = dhProxyClient.query(deviceId);
						if (deviceState != DDNSHelper.DH_DEVICEONLINE) {
							return -1;
						}
						isDeviceOnline = true;
					}
					break;
				}
				if (state == DDNSHelper.DH_CONNECTSTATE_SUCCESS) {
					// The successful port is returned without delPort, so it stays open for the
					// caller.
					return tmpPort;
				}
				SystemClock.sleep(100);
			}
			// Each attempt that did not succeed removes its port before the next addPort.
			dhProxyClient.delPort(tmpPort);
		}
		return -1;
	}
}
