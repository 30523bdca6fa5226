/*
 * Static entry point over the INetSDK library that keeps no state of its own and hands each call
 * to the LoginManager or ConfigManager singleton. AV_Init registers three adapters with INetSDK,
 * for disconnect, auto-reconnect and sub-connection events, and each one forwards its event to the
 * same NetEventListener; it then calls LoginManager.startup(). Login, logout and the logic
 * controller go to LoginManager. AV_Login checks LoginManager's init flag before it logs in. The
 * configuration getters, the setter and the encode-capability calculation go to ConfigManager and
 * take the login handle that AV_Login returns.
 */
package com.mm.android.avnewnetsdk;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fHaveReConnect;
import com.company.NetSDK.CB_fSubDisConnect;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapabilities;
import com.mm.android.avnewnetsdk.entity.encodeconfig.VideoStandar;
import com.mm.android.avnewnetsdk.param.AV_IN_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_Login;
import com.mm.android.avnewnetsdk.param.AV_IN_SetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_Login;
import com.mm.android.avnewnetsdk.param.AV_OUT_SetNewDevConfig;

public class AVNewNetSDK {

	/**
	 * 断线回调函数
	 */
	public static class DeviceDisConnect implements CB_fDisConnect {
		/**
		 * The listener may be null, in which case invoke drops the event; the constructor is
		 * package-private, so only AV_Init in this package builds these adapters.
		 */
		NetEventListener netEventListener; 

		DeviceDisConnect(NetEventListener netEventListener) {
			this.netEventListener = netEventListener;
		}

		/**
		 * INetSDK calls this when the link for lLoginID drops; the login ID, IP and port are
		 * passed to the listener unchanged.
		 */
		public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
			if (netEventListener != null) {
				netEventListener.onDisConnect(lLoginID, pchDVRIP, nDVRPort);
			}
		}
	}

	/**
	 * 重连回调函数
	 */
	public static class DeviceReConnect implements CB_fHaveReConnect {
		NetEventListener netEventListener;
		DeviceReConnect(NetEventListener netEventListener) {
			this.netEventListener = netEventListener;
		}

		/**
		 * Called by INetSDK after an automatic reconnect of lLoginID; arguments reach onReConnect
		 * as received.
		 */
		public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
			if (netEventListener != null) {
				netEventListener.onReConnect(lLoginID, pchDVRIP, nDVRPort);
			}
		}
	}

	/**
	 * 预览子连接，断开通知
	 * 
	 */
	public static class DeviceSubDisConnect implements CB_fSubDisConnect {
		NetEventListener netEventListener;
		DeviceSubDisConnect(NetEventListener netEventListener) {
			this.netEventListener = netEventListener;
		}

		/**
		 * Forwards the interface type, online flag, operate handle and login ID of a
		 * sub-connection change to onSubDisConnect unchanged.
		 */
		@Override
		public void invoke(int emInterfaceType, boolean bOnline,
				long lOperateHandle, long lLoginID) {
			if (netEventListener != null) {
				netEventListener.onSubDisConnect(emInterfaceType, bOnline,
						lOperateHandle, lLoginID);
			}
		}
	}

	/**
	 * SDK初始化
	 * 
	 * @param netEventListener
	 * @return
	 */
	public final static boolean AV_Init(NetEventListener netEventListener) {
		// Init is called first and takes the disconnect adapter; the reconnect and sub-connection
		// adapters are registered after it, all wrapping the same listener.
		DeviceDisConnect disconnect = new DeviceDisConnect(netEventListener);
		INetSDK.Init(disconnect);

		DeviceReConnect reconnect = new DeviceReConnect(netEventListener);
		INetSDK.SetAutoReconnect(reconnect);

		DeviceSubDisConnect subDisConnect = new DeviceSubDisConnect(netEventListener);
		INetSDK.SetSubconnCallBack(subDisConnect);

		// The results of the INetSDK calls and of startup are not checked, so this method returns
		// true in every case.
		LoginManager.instance().startup();
		return true;
	}

	/**
	 * 设备登陆
	 * 
	 * @param refInParam
	 * @param refOutParam
	 * @return
	 */
	public final static long AV_Login(AV_IN_Login refInParam,
			AV_OUT_Login refOutParam) {
		// When getInit() is false, the method returns 0 with AV_Login_Error and never calls login;
		// otherwise the handle and the error code both come from LoginManager.login.
		if (!LoginManager.instance().getInit()) {
			refOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
			return 0;
		}

		return LoginManager.instance().login(refInParam, refOutParam);
	}

	/**
	 * 设备注销
	 * 
	 * @param loginHandle
	 * @return
	 */
	public final static boolean AV_Logout(long loginHandle) {
		return LoginManager.instance().logout(loginHandle);
	}

	/** 设置后台逻辑控制 */
	public final static void AV_SetLogicControler(
			LogicControler logicControler) {
		LoginManager.instance().setLogicControler(logicControler);
	}

	/** 获取设备单个配置 */
	public final static boolean AV_GetDevConfig(long loginHandle,
			AV_IN_GetDevConfig inParam, AV_OUT_GetDevConfig outParam) {
		// On failure ConfigManager returns false and writes the SDK error into
		// outParam.nErrorCode; on success nErrorCode is left as it was.
		return ConfigManager.instance().getDevConfig(loginHandle, inParam,
				outParam);
	}

	/** 获取设备单个配置 */
	public final static boolean AV_GetNewDevConfig(long loginHandle,
			AV_IN_GetNewDevConfig inParam, AV_OUT_GetNewDevConfig outParam) {
		return ConfigManager.instance().getNewDevConfig(loginHandle, inParam,
				outParam);
	}

	/** 配置设备参数 */
	public final static boolean AV_SetNewDevConfig(long loginHandle,
			AV_IN_SetNewDevConfig inParam, AV_OUT_SetNewDevConfig outParam) {
		return ConfigManager.instance().setNewDevConfig(loginHandle, inParam,
				outParam);
	}

	/** 获取通道配置 */
	public final static boolean AV_GetChannelConfig(long loginHandle,
			AV_IN_GetChannelConfig inParam, AV_OUT_GetChannelConfig outParam) {
		return ConfigManager.instance().getChannelConfig(loginHandle, inParam,
				outParam);
	}

	/** 编码能力和配置相互计算 */
	public final static EncodeCapabilities AV_GetEncodeCapabilities(
			CFG_ENCODE_INFO cfgEncode, Object dspCap,
			VideoStandar videoStandar) {
		// dspCap is expected to be the nEncodeCaps object that AV_GetChannelConfig produced, since
		// calcEncodeCap casts it to one of two SDK capability types.
		return ConfigManager.instance().calcEncodeCap(cfgEncode, dspCap,
				videoStandar);
	}
}
