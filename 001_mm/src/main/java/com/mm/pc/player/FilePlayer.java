/*
 * Plays a recorded file from a FileCamera into the attached window's SurfaceView through IPlaySDK,
 * holding one SDK port in playPort. play takes a free port, registers this object for the
 * file-time, visible-decode and file-end callbacks, then opens and starts the file; stop removes
 * those callbacks, stops, closes and releases the port. The file-time callback stores the begin
 * and end times that seek needs, or marks the file bad, and the end callback reports completion
 * only for files not marked bad.
 */
package com.mm.pc.player;

import android.util.Log;
import android.view.SurfaceView;

import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;
import com.mm.pc.camera.FileCamera;
import com.mm.pc.camera.Time;
import com.mm.uc.IWindow;

public class FilePlayer extends Player implements IPlaySDKCallBack.fFileTimeDoneCBFun, IPlaySDKCallBack.fpFileEndCBFun {

    /**
     * Set true at each play and cleared by the bad-file callback, so a later file-end callback is
     * not reported as a finished playback.
     */
    private boolean isFileOK;
    /**
     * Null until the file-time callback reports a range; seek returns 0 while either bound is
     * missing.
     */
    private Time beginTime;
    private Time endTime;

    @Override
    public void attachWindwow(IWindow window) {

        super.window = window;

    }

    @Override
    public void detachWindow() {

        super.window = null;

    }

    @Override
    public int play() {

        // A call while already playing returns 0, not 1, and leaves the current port untouched.
        if (status == PlayerStatus.PLAYING) {
            return 0;
        }

        FileCamera camera = (FileCamera) getCamera();

        int port = 0;
        int res = 0;

        port = IPlaySDK.PLAYGetFreePort();
        if (port == -1) {
            return 0;
        }

        // 说明文件无问题
        isFileOK = true;

        // 先注册各回调，后打开文件。
        IPlaySDK.PLAYSetFileTimeDoneCallBack(port, this, 0);
        IPlaySDK.PLAYSetVisibleDecodeCallBack(port, this, 0);
        IPlaySDK.PLAYSetFileEndCallBack(port, this, 0);

        res = IPlaySDK.PLAYOpenFile(port, camera.getFilePath());

        if (res == 0) {

            IPlaySDK.PLAYReleasePort(port);
            return 0;

        }

        SurfaceView sv = window.getDispalyView();

        res = IPlaySDK.PLAYPlay(port, sv);

        // If playing fails after the file opened, the callbacks are removed and the file closed
        // before the port is released, so no callback arrives on a freed port.
        if (res == 0) {

            IPlaySDK.PLAYSetFileTimeDoneCallBack(port, null, 0);
            IPlaySDK.PLAYSetVisibleDecodeCallBack(port, null, 0);
            IPlaySDK.PLAYSetFileEndCallBack(port, null, 0);
            IPlaySDK.PLAYCloseFile(port);
            IPlaySDK.PLAYReleasePort(port);

            return 0;

        }

        status = PlayerStatus.PLAYING;

        playPort = port;
        return 1;

    }

    @Override
    public int stop() {

        // 已经停止
        if (status == PlayerStatus.STOPED) {
            return 0;
        }

        // 先反注册两个回调
        IPlaySDK.PLAYSetFileTimeDoneCallBack(playPort, null, 0);
        IPlaySDK.PLAYSetVisibleDecodeCallBack(playPort, null, 0);
        IPlaySDK.PLAYSetFileEndCallBack(playPort, null, 0);

        // 之后再调用停止
        int resStop = IPlaySDK.PLAYStop(playPort);

        // 再关闭文件
        int resClose = IPlaySDK.PLAYCloseFile(playPort);

        // 两个都成功才算成功
        if (resStop != 0 && resClose != 0) {
            // The port is released and playPort reset only when both stop and close succeed;
            // otherwise status stays as it was and the port is still held.
            status = PlayerStatus.STOPED;
            IPlaySDK.PLAYReleasePort(playPort);
            playPort = -1;
            return 1;
        }

        return 0;

    }

    @Override
    public int seek(Time time) {

        if (beginTime == null || endTime == null) {
            return 0;
        }

        long beginSecs = beginTime.toSeconds();
        long endSecs = endTime.toSeconds();
        long seekSecs = time.toSeconds();

        // The SDK takes a position as a fraction of the file; for a 100 s to 400 s file, seeking
        // to 250 s gives 150 / 300 = 0.5.
        long totalSecs = (endSecs - beginSecs);
        long newPosSecs = seekSecs - beginSecs;

        float percent = newPosSecs / (float) totalSecs;
        Log.d("player", "PLAYSetPlayPos start");

        // Callbacks are removed for the duration of the position change and registered again
        // afterwards.
        IPlaySDK.PLAYSetFileTimeDoneCallBack(playPort, null, 0);
        IPlaySDK.PLAYSetVisibleDecodeCallBack(playPort, null, 0);
        IPlaySDK.PLAYSetFileEndCallBack(playPort, null, 0);

        // Seek
        int res = IPlaySDK.PLAYSetPlayPos(playPort, percent);

        IPlaySDK.PLAYSetFileTimeDoneCallBack(playPort, this, 0);
        IPlaySDK.PLAYSetVisibleDecodeCallBack(playPort, this, 0);
        IPlaySDK.PLAYSetFileEndCallBack(playPort, this, 0);

        Log.d("player", "PLAYSetPlayPos end");

        return res;

    }

    @Override
    public int getPlayerType() {

        return 2;

    }

    @Override
    public void onPlaysdkBufferInfo(int playport, int currentByte) {

    }

    @Override
    public void invoke(int nPort, int nStarTime, int nEndTime, long pUserData) {

        // A range of 0 to 0 is treated as a bad file; isFileOK is cleared only when a listener is
        // set.
        if (nStarTime == 0 && nEndTime == 0) {

            if (super.playerListener != null) {

                Log.d("Player", "onBadFile");

                isFileOK = false;
                super.playerListener.onBadFile(this);

            }

            return;
        }

        beginTime = new Time(nStarTime);
        endTime = new Time(nEndTime);
        Log.d(this.toString(), beginTime.toString() + "->" + endTime.toString());

        if (super.playerListener != null) {

            Log.d("Player",
                    "onFileTime: " + beginTime.toString() + "->"
                            + endTime.toString());

            super.playerListener.onFileTime(this, beginTime, endTime);

        }

    }

    @Override
    public void invoke(int nPort, long pUserData) {

        // 无文件问题，则说明是真正播放完成
        if (super.playerListener != null && isFileOK) {

            Log.d("Player", "onPlayFinished");

            super.playerListener.onPlayFinished(this);

        }

    }

}
