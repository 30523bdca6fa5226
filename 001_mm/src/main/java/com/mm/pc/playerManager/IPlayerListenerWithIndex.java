package com.mm.pc.playerManager;

import com.mm.pc.camera.Time;
import com.mm.pc.player.Player;

/**
 * 播放回调接口类（带有播放窗口位置的序号）。
 *
 * 用于定义播放窗口播放过程中的各种事件回调接口，
 * 定义了单通道播放回调接口，增加了播放窗口的位置序号。
 * 
 * @see IPlayerListener
 */
public interface IPlayerListenerWithIndex {

	/**
	 * 播放状态和结果回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 * @param playerStatus
	 *            窗口播放状态
	 * @param source
	 *            播放器状态和结果的引起的原因
	 */
	public void onPlayerResult(int index, int playerStatus, Player.ResultSource source);

	/**
	 * 播放的实时帧率变化回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 * @param frameRate
	 *            实时帧率值
	 */
	public void onFrameRateChanged(int index, int frameRate);

	/**
	 * 分辨率变化回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 * @param width
	 *            视频宽
	 * @param height
	 *            视频高
	 */
	public void onResolutionChanged(int index, int width, int height);

	/**
	 * 视频帧丢失回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 */
	public void onFrameLost(int index);

	/**
	 * 视频流已开始回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 */
	public void onStreamPlayed(int index);

	/**
	 * 请求视频流数据回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 */
	public void onStreamStartRequest(int index);

	/**
	 * 收到视频流数据回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 * @param byteCount
	 *            视频流的字节长度
	 */
	public void onReceiveData(int index, int byteCount);

	/**
	 * 视频播放结束回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 */
	public void onPlayFinished(int index);

	/**
	 * 无视频文件
	 * 
	 * @param index
	 *            播放窗口的序号
	 */
	public void onBadFile(int index);

	/**
	 * 对于回放文件，文件的开始/结束时间回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 * @param startTime
	 *            文件开始时间
	 * @param endTime
	 *            文件结束时间
	 */
	public void onFileTime(int index, Time startTime, Time endTime);

	/**
	 * 播放进度回调接口，限于文件播放等时间回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 * @param curTime
	 *            播放进度
	 */
	public void onPlayerTime(int index, Time curTime);

	/**
	 * Network disconnected callback; index is the position number of the playing window, as in the
	 * other callbacks.
	 */
	public void onNetworkDisConnected(int index);

	/**
	 * 录像停止消息回调接口。
	 * 
	 * @param index
	 *            播放窗口的序号
	 * @param errCode
	 *            错误码
	 */
	public void onRecordStop(int index, int errCode);

}
