package com.mm.pc.player;

import com.mm.pc.camera.Time;

/**
 * FilePlayer sends onFileTime once the SDK reports a start or end time that is not zero, and
 * onBadFile when both are zero, after which onPlayFinished is suppressed.
 */
public interface IPlayerListener {

    /**
     * 结果返回，当播放器因一些原因预期外的失败时回调
     *
     * @param player
     * @param resultCode
     * @param resultSource
     */
    public void onPlayerResult(IPlayer player, int resultCode, Player.ResultSource resultSource);

    /**
     * 当前播放时间，只有监视和回放才有。
     *
     * @param player
     * @param time
     */
    public void onPlayerTime(IPlayer player, Time time);

    /**
     * 回放文件的起始时间点和结束时间点。
     *
     * @param player
     * @param beginTime
     * @param endTime
     */
    public void onFileTime(IPlayer player, Time beginTime, Time endTime);

    public void onResolutionChanged(IPlayer player, int width, int height);

    public void onFrameRateChanged(IPlayer player, int rate);

    public void onFrameLost(IPlayer player);

    // 读取流之前调用
    public void onStreamRequesting(IPlayer player);

    // 开始读取流之后调用
    public void onStreamPlayed(IPlayer player);

    /**
     * 接收到数据后调用
     *
     * @param player
     * @param amount 接收过来的数据量
     */
    public void onReceiveData(IPlayer player, int amount);

    public void onBufferNearlyEmpty(IPlayer player);

    public void onBufferNearlyFull(IPlayer player);

    /**
     * FilePlayer calls this from its file-end callback, and not after onBadFile for the same file.
     */
    public void onPlayFinished(IPlayer player);

    // 当打开的文件出问题时
    public void onBadFile(IPlayer player);

    // 网络连接断开
    public void onNetworkDisConnected(IPlayer player);

    // 录像停止时回调，
    // stopReason : 停止的原因
    public void onRecordStop(IPlayer player, int stopReason);

}
