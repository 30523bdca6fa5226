/*
 * Wraps INetSDK configuration calls behind one lazily created instance and turns each call's
 * boolean result into a true/false return plus an nErrorCode on the out-parameter object.
 * String-command configs pass through a 30 * 1024 char buffer: getNewDevConfig fetches the config
 * and then ParseData decodes it into outData, while setNewDevConfig runs PacketData and then
 * SetNewDevConfig. getChannelConfig combines these calls to gather the video standard, the parsed
 * encode config and a DSP encode-capability object whose concrete type depends on the device.
 * calcEncodeCap turns those three values into main and extra stream options.
 */
package com.mm.android.avnewnetsdk;

import com.company.NetSDK.CFG_DSPENCODECAP_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.FinalVar;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_DSP_ENCODECAP;
import com.company.NetSDK.SDKDEV_SYSTEM_ATTR_CFG;
import com.company.NetSDK.SDK_DEV_ENABLE_INFO;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapOption;
import com.mm.android.avnewnetsdk.entity.encodeconfig.EncodeCapabilities;
import com.mm.android.avnewnetsdk.entity.encodeconfig.LocalConfigCapUtil;
import com.mm.android.avnewnetsdk.entity.encodeconfig.VideoStandar;
import com.mm.android.avnewnetsdk.param.AV_IN_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_IN_SetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetChannelConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_GetNewDevConfig;
import com.mm.android.avnewnetsdk.param.AV_OUT_SetNewDevConfig;

public class ConfigManager {
	/**
	 * Created by the first instance() call and reused afterwards; creation takes no lock.
	 */
	private static ConfigManager mConfigManager;
	/**
	 * Passed as the wait argument to every INetSDK call in this class.
	 */
	private static final int mWaitTime = 5000;
	/**
	 * 30 * 1024 = 30720 chars; this size is used both to allocate each buffer and as the length
	 * argument given to the SDK.
	 */
	private static final int mBufferLen = 30 * 1024;

	// 获取实例
	public static ConfigManager instance() {
		if (mConfigManager == null) {
			mConfigManager = new ConfigManager();
		}
		return mConfigManager;
	}

	/** 获取设备单个配置 */
	public boolean getDevConfig(long loginHandle, AV_IN_GetDevConfig inParams,
			AV_OUT_GetDevConfig outParams) {
		// 根据nCommand指定的命令获取对应的配置
		boolean ret = false;

		// The error holder is copied into nErrorCode only when the call fails.
		Integer error = new Integer(0);
		// outParams.outData must already be an object of the type matching nCommand, as
		// getChannelConfig does with SDKDEV_SYSTEM_ATTR_CFG.
		ret = INetSDK.GetDevConfig(loginHandle, inParams.nCommand,
				inParams.nChannelID, outParams.outData, error, mWaitTime);

		// 如果失败
		if (!ret) {
			// 标记错误信息;
			outParams.nErrorCode = error;
			return false;
		}

		return true;
	}

	/** 获取设备单个配置2 */
	public boolean getNewDevConfig(long loginHandle,
			AV_IN_GetNewDevConfig inParams, AV_OUT_GetNewDevConfig outParams) {
		boolean ret = false;

		Integer error = new Integer(0);
		// 接收SDKbuf
		char[] szBuffer = new char[mBufferLen];

		// Fetches the config as raw text into szBuffer, which ParseData then decodes.
		ret = INetSDK.GetNewDevConfig(loginHandle, inParams.nStrCommand,
				inParams.nChannelID, szBuffer, mBufferLen, error, mWaitTime);

		// 如果失败
		if (!ret) {
			// 标记错误信息;
			outParams.nErrorCode = error;
			return false;
		}

		// 解析数据
		ret = INetSDK.ParseData(inParams.nStrCommand, szBuffer,
				outParams.outData, null);

		// ParseData returns no error code of its own, so a parse failure is reported as -1.
		if (!ret) {
			// 标记错误信息;
			outParams.nErrorCode = -1;
			return false;
		}
		return true;
	}

	/** 配置设备参数 */
	public boolean setNewDevConfig(long loginHandle,
			AV_IN_SetNewDevConfig inParams, AV_OUT_SetNewDevConfig outParams) {
		boolean ret = false;

		Integer error = new Integer(0);
		Integer restart = new Integer(0);

		char[] szBuffer = new char[mBufferLen];
		// Serializes nCommandObject into the buffer; if packing fails nothing is sent to the
		// device and the code is -1.
		ret = INetSDK.PacketData(inParams.nCommand, inParams.nCommandObject,
				szBuffer, mBufferLen);
		if (!ret) {
			// 标记错误信息;
			outParams.nErrorCode = -1;
			return false;
		}

		// 配置参数
		ret = INetSDK.SetNewDevConfig(loginHandle, inParams.nCommand,
				inParams.nChannelID, szBuffer, (long) mBufferLen, error, restart,
				mWaitTime);

		if (!ret) {
			// 标记错误信息;
			outParams.nErrorCode = error;
			return false;
		}

		return true;
	}

	/** 获取通道配置 */
	public boolean getChannelConfig(long loginHandle,
			AV_IN_GetChannelConfig inParams, AV_OUT_GetChannelConfig outParams) {
		// 先取产品类型和视频制式
		AV_IN_GetDevConfig deviceCFGInParams = new AV_IN_GetDevConfig();
		deviceCFGInParams.nCommand = 1; // 系统属性配置
		deviceCFGInParams.nChannelID = 0; // 该配置取值与通道无关

		AV_OUT_GetDevConfig deviceCFGOutParams = new AV_OUT_GetDevConfig();
		deviceCFGOutParams.outData = new SDKDEV_SYSTEM_ATTR_CFG();
		// This call goes through the facade back into getDevConfig on this instance; if it fails,
		// its error code is passed through and nothing else is queried.
		boolean nRet = AVNewNetSDK.AV_GetDevConfig(loginHandle,
				deviceCFGInParams, deviceCFGOutParams);
		if (!nRet) {
			outParams.nErrorCode = deviceCFGOutParams.nErrorCode;
			return false;
		}
		int videoStandard = ((SDKDEV_SYSTEM_ATTR_CFG) deviceCFGOutParams.outData).byVideoStandard;

		// 判断是否是前三代设备
		SDK_DEV_ENABLE_INFO stQuery = new SDK_DEV_ENABLE_INFO();
		// A failed query is not fatal: the flag stays false and the capability is read through
		// QueryDevState below.
		nRet = INetSDK.QuerySystemInfo(loginHandle,
				26, stQuery, mWaitTime); // 查询设备功能使能信息
		boolean threeProDev = false;
		if (nRet) {
			// Any nonzero value at index 30 selects the CFG_DSPENCODECAP_INFO path.
			int fuc = stQuery.IsFucEnable[30];
			threeProDev = (fuc == 0) ? false : true;
		} else {
			threeProDev = false;
		}

		Integer error = new Integer(0);
		char[] szBuffer = new char[mBufferLen];
		// 取编码配置
		nRet = INetSDK.GetNewDevConfig(loginHandle, FinalVar.CFG_CMD_ENCODE,
				inParams.nChannelID, szBuffer, mBufferLen, error, mWaitTime);
		if (!nRet) {
			outParams.nErrorCode = error;
			return false;
		}
		CFG_ENCODE_INFO encodeInfo = new CFG_ENCODE_INFO();
		// A parse failure of the encode config is reported as -1, the same code ParseData failures
		// get in getNewDevConfig.
		nRet = INetSDK.ParseData(FinalVar.CFG_CMD_ENCODE, szBuffer,encodeInfo, null);
		if (!nRet) {
			outParams.nErrorCode = -1;
			return false;
		}

		// 根据不同设备，获取编码能力
		Object stDspInfo = new SDKDEV_DSP_ENCODECAP();
		if (threeProDev) {
			AV_IN_GetNewDevConfig dspInParams = new AV_IN_GetNewDevConfig();
			dspInParams.nStrCommand = FinalVar.CFG_CMD_HDVR_DSP;
			dspInParams.nChannelID = inParams.nChannelID;

			AV_OUT_GetNewDevConfig dspOutParams = new AV_OUT_GetNewDevConfig();
			dspOutParams.outData = new CFG_DSPENCODECAP_INFO();
			nRet = AVNewNetSDK.AV_GetNewDevConfig(loginHandle, dspInParams,
					dspOutParams);
			// On success nEncodeCaps holds a CFG_DSPENCODECAP_INFO; on failure this error code is
			// discarded and control falls through to QueryDevState.
			if (nRet) {
				stDspInfo = dspOutParams.outData;
				outParams.nVideoStandard = videoStandard;
				outParams.nEncode = encodeInfo;
				outParams.nEncodeCaps = stDspInfo;
				return true;
			}
		}
		// 查询DSP编码能力
		nRet = INetSDK.QueryDevState(loginHandle, 17,
				stDspInfo, mWaitTime);
		if (!nRet) {
			outParams.nErrorCode = -1;
			return false;
		}

		// The three output fields are set only on success; every failure path sets only
		// nErrorCode.
		outParams.nVideoStandard = videoStandard;
		outParams.nEncode = encodeInfo;
		outParams.nEncodeCaps = stDspInfo;

		return true;
	}

	/** 编码能力和配置相互计算 */
	public EncodeCapabilities calcEncodeCap(CFG_ENCODE_INFO cfgEncode,
			Object dspCap, VideoStandar videoStandar) {
		EncodeCapabilities capabilities = new EncodeCapabilities();

		// 根据不同设备，计算编码能力
		if (dspCap instanceof SDKDEV_DSP_ENCODECAP) {
			// 主码流
			capabilities.mainFormat[0] = new EncodeCapOption();
			capabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil
					.getBaseEncode(((SDKDEV_DSP_ENCODECAP) dspCap).dwEncodeModeMask);

			capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil
					.getResolutionType(((SDKDEV_DSP_ENCODECAP) dspCap).dwImageSizeMask);

			// The index comes from the main stream's width and height and selects the
			// dwImageSizeMask_Assi entry, so the extra stream's allowed resolutions depend on the
			// main stream's current resolution.
			int resolutionIndex = LocalConfigCapUtil
					.resolutionInttoSize(
							cfgEncode.stuMainStream[0].stuVideoFormat.nWidth,
							cfgEncode.stuMainStream[0].stuVideoFormat.nHeight,
							videoStandar);
			// An index outside dwImageSizeMask_Assi throws ArrayIndexOutOfBoundsException.
			int imageSizeMaskAssi = ((SDKDEV_DSP_ENCODECAP) dspCap).dwImageSizeMask_Assi[resolutionIndex];
			// 子码流
			capabilities.extraFormat[0] = new EncodeCapOption();
			// The extra stream gets the same compression types as the main stream, built from the
			// same dwEncodeModeMask.
			capabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil
					.getBaseEncode(((SDKDEV_DSP_ENCODECAP) dspCap).dwEncodeModeMask);

			capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil
					.getResolutionType(imageSizeMaskAssi);

		} else {
			// 主码流
			capabilities.mainFormat[0] = new EncodeCapOption();
			// Same steps as the branch above, reading the masks from CFG_DSPENCODECAP_INFO.
			capabilities.mainFormat[0].VideoCompressionTypes = LocalConfigCapUtil
					.getBaseEncode(((CFG_DSPENCODECAP_INFO) dspCap).dwEncodeModeMask);
			capabilities.mainFormat[0].VideoResolutionTypes = LocalConfigCapUtil
					.getResolutionType(((CFG_DSPENCODECAP_INFO) dspCap).dwImageSizeMask);

			int resolutionIndex = LocalConfigCapUtil
					.resolutionInttoSize(
							cfgEncode.stuMainStream[0].stuVideoFormat.nWidth,
							cfgEncode.stuMainStream[0].stuVideoFormat.nHeight,
							videoStandar);
			// 子码流
			int imageSizeMaskAssi = ((CFG_DSPENCODECAP_INFO) dspCap).dwImageSizeMask_Assi[resolutionIndex];

			capabilities.extraFormat[0] = new EncodeCapOption();
			capabilities.extraFormat[0].VideoCompressionTypes = LocalConfigCapUtil
					.getBaseEncode(((CFG_DSPENCODECAP_INFO) dspCap).dwEncodeModeMask);

			capabilities.extraFormat[0].VideoResolutionTypes = LocalConfigCapUtil
					.getResolutionType(imageSizeMaskAssi);

		}

		// 帧率
		int fpsMax = 25; // PAL
		if (videoStandar.videoStandar == VideoStandar.NTSC) {
			fpsMax = 30;
		}
		// Both streams share one frame-rate ceiling: 30 for NTSC, and 25 otherwise.
		capabilities.mainFormat[0].FPSMax = fpsMax;
		capabilities.extraFormat[0].FPSMax = fpsMax;

		// 码流
		int[] mainBitRate = LocalConfigCapUtil
				.getImageBitRate(cfgEncode.stuMainStream[0].stuVideoFormat);
		int[] extraBitRate = LocalConfigCapUtil
				.getImageBitRate(cfgEncode.stuExtraStream[0].stuVideoFormat);
		capabilities.mainFormat[0].BitRateMin = mainBitRate[0];
		capabilities.mainFormat[0].BitRateMax = mainBitRate[1];

		capabilities.extraFormat[0].BitRateMin = extraBitRate[0];
		capabilities.extraFormat[0].BitRateMax = extraBitRate[1];

		// Only slot 0 of mainFormat and extraFormat is filled, from stream 0 of the encode config.
		return capabilities;

	}
}
