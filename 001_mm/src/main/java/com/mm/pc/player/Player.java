/*
 * Owns the play SDK port that a stream player decodes through, with playPort at -1 when none is
 * held. attachWindwow takes a free port, opens it as a stream with a 3 MiB buffer, registers this
 * object for decode and buffer reports and starts play on the window's surface. detachWindow stops
 * any record, unregisters both reports and stops, closes and releases the port. The other port
 * calls forward to the SDK and answer a neutral value while no port is held. Decode reports drive
 * the listener's first-frame, resolution and time events, and buffer reports set the empty flag
 * before reaching the subclass's onPlaysdkBufferInfo.
 */
package com.mm.pc.player;

import android.view.SurfaceView;

import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;
import com.mm.pc.Define;
import com.mm.pc.camera.Camera;
import com.mm.pc.camera.Time;
import com.mm.uc.IWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of all players. A stream player gets a decoder port of the play SDK while a window is
 * attached and renders to the window's surface; the port's decode and buffer reports come back
 * here.
 */
public abstract class Player implements IPlayer, IPlaySDKCallBack.fVisibleDecodeCBFun, IPlaySDKCallBack.fBufferCBFun {

    public enum PlayerStatus {
        PLAYING, PAUSED, STOPED
    }

    public enum ResultSource {
        CALL_PLAY, CALL_STOP, CALL_PAUSE, CALL_RESUME, CALL_SEEK
    }

    /**
     * Static, so a change through setNET_WAIT_TIME applies to every player at once.
     */
    private static int NET_WAIT_TIME = Define.NET_WAIT_TIME;
    /**
     * 3 * 1024 * 1024 = 3145728 bytes, the stream buffer each opened port gets.
     */
    private static final int STREAM_BUFFER_SIZE = 3 * 1024 * 1024;

    protected PlayerStatus status = PlayerStatus.STOPED;
    /**
     * -1 means no port is held; among the methods here only attachWindwow and detachWindow change
     * it.
     */
    protected int playPort = -1;
    protected IPlayerListener playerListener;
    protected IWindow window;
    /**
     * Set on every buffer report: true only when the SDK reported 0 bytes buffered.
     */
    protected boolean isPlaySDKBufferEmpty = false;
    /**
     * Set by the first decode report and cleared by resetStreamArrived.
     */
    protected boolean isStreamPlayed = false;
    private int index = -1;
    private Camera camera;
    private boolean isRecording = false;
    /**
     * Last frame size seen by the decode report; it starts at 0, so the first frame with a real
     * size reports a resolution change.
     */
    private int width;
    private int height;
    /**
     * A second addFlag under one name replaces the value; names and values may be null, as HashMap
     * allows.
     */
    private Map<Object, Object> flags = new HashMap<Object, Object>();

    public static int getNET_WAIT_TIME() {
        return NET_WAIT_TIME;
    }

    public static void setNET_WAIT_TIME(int netWaitTime) {
        NET_WAIT_TIME = netWaitTime;
    }

    /**
     * Called from the buffer report after isPlaySDKBufferEmpty is updated, so the subclass reads
     * the fresh flag.
     */
    public abstract void onPlaysdkBufferInfo(int playport, int currentByte);

    protected void changeStatus(PlayerStatus status) {
        this.status = status;
    }

    /** Forgets the stream's first frame, so the next one tells onStreamPlayed again. */
    protected void resetStreamArrived() {
        isStreamPlayed = false;
    }

    @Override
    public void attachWindwow(IWindow window) {
        this.window = window;
        // A held port is kept and only the window field changes; the port keeps the surface it was
        // given until reInitView sets another.
        if (playPort != -1) {
            return;
        }
        int port = IPlaySDK.PLAYGetFreePort();
        // With no free port the player has a window but no decoder, and the port calls answer
        // their neutral values.
        if (port == -1) {
            return;
        }
        // Callbacks are registered before PLAYPlay starts the port, and playPort is set only after
        // all steps.
        IPlaySDK.PLAYOpenStream(port, null, 0, STREAM_BUFFER_SIZE);
        IPlaySDK.PLAYSetVisibleDecodeCallBack(port, this, 0);
        IPlaySDK.PLAYSetBufferCallBack(port, this);
        // A null window plays with no surface; reInitView can give one later.
        IPlaySDK.PLAYPlay(port, window == null ? null : window.getDispalyView());
        playPort = port;
    }

    @Override
    public void detachWindow() {
        window = null;
        if (playPort == -1) {
            return;
        }
        // Recording must stop while playPort still holds the port, because stopRecordInside calls
        // the SDK on playPort.
        if (isRecording) {
            stopRecordInside(0);
        }
        // playPort is cleared before teardown, so calls arriving meanwhile see no port.
        int port = playPort;
        playPort = -1;
        // Both reports are unregistered before stop and close, so no report reaches this object
        // for a port being freed.
        IPlaySDK.PLAYSetVisibleDecodeCallBack(port, null, 0);
        IPlaySDK.PLAYSetBufferCallBack(port, null);
        IPlaySDK.PLAYStop(port);
        IPlaySDK.PLAYCloseStream(port);
        IPlaySDK.PLAYReleasePort(port);
    }

    @Override
    public void unInitView() {
        // A null surface takes the picture away while the port stays open.
        reInitView(null);
    }

    @Override
    public void reInitView(SurfaceView surfaceView) {
        if (playPort != -1) {
            IPlaySDK.PLAYSetDisplay(playPort, surfaceView);
        }
    }

    @Override
    public void onViewResolutionChanged(int width, int height) {
        if (playPort != -1) {
            IPlaySDK.PLAYViewResolutionChanged(playPort, width, height);
        }
    }

    @Override
    public void refresh() {
        if (playPort != -1) {
            IPlaySDK.PLAYRefreshPlay(playPort);
        }
    }

    /** Pauses the decoder; 1 when it paused. */
    @Override
    public int pause() {
        // Only a PLAYING player with a port can pause; if the SDK call fails the status stays as
        // it was.
        if (status != PlayerStatus.PLAYING || playPort == -1) {
            return 0;
        }
        if (IPlaySDK.PLAYPause(playPort, 1) == 0) {
            return 0;
        }
        status = PlayerStatus.PAUSED;
        return 1;
    }

    @Override
    public int resume() {
        // Mirrors pause: needs PAUSED and a port, and PLAYPause with 0 resumes.
        if (status != PlayerStatus.PAUSED || playPort == -1) {
            return 0;
        }
        if (IPlaySDK.PLAYPause(playPort, 0) == 0) {
            return 0;
        }
        status = PlayerStatus.PLAYING;
        return 1;
    }

    /** A player whose stream can't be paused on its own has nothing to do. */
    @Override
    public int pauseStream() {
        return 1;
    }

    @Override
    public int resumeStream() {
        return 1;
    }

    @Override
    public int seek(Time time) {
        return 0;
    }

    /** Decode report of the play SDK, one a frame. */
    @Override
    public void invoke(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, int nStamp, long pUserData) {
        // The listener is read once, so a removeListener during this report can't take it away
        // between the check and the call.
        IPlayerListener listener = playerListener;
        // The first frame after construction or resetStreamArrived fires onStreamPlayed once.
        if (!isStreamPlayed) {
            isStreamPlayed = true;
            if (listener != null) {
                listener.onStreamPlayed(this);
            }
        }
        // E.g. a first 1920x1080 frame differs from 0x0 and fires onResolutionChanged; later
        // frames of that size don't.
        if (nWidth != width || nHeight != height) {
            width = nWidth;
            height = nHeight;
            if (listener != null) {
                listener.onResolutionChanged(this, nWidth, nHeight);
            }
        }
        // A stamp of 0 gives no time event; any other stamp goes to Time as seconds.
        if (listener != null && nStamp != 0) {
            listener.onPlayerTime(this, new Time(nStamp));
        }
    }

    /** Buffer report of the play SDK. */
    @Override
    public void invoke(int nPort, int nBufferedBytes) {
        isPlaySDKBufferEmpty = nBufferedBytes == 0;
        onPlaysdkBufferInfo(nPort, nBufferedBytes);
    }

    @Override
    public Time getCurTime() {
        if (playPort == -1) {
            return null;
        }
        // 0 or below means the decoder has no time yet, answered as null.
        long seconds = IPlaySDK.PLAYGetPlayedTime(playPort);
        return seconds <= 0 ? null : new Time(seconds);
    }

    @Override
    public int playAudio() {
        // With no port these answer 0; otherwise the SDK's own result.
        return playPort == -1 ? 0 : IPlaySDK.PLAYPlaySound(playPort);
    }

    @Override
    public int stopAudio() {
        return playPort == -1 ? 0 : IPlaySDK.PLAYStopSound(playPort);
    }

    @Override
    public void setPlaySpeed(float speed) {
        if (playPort != -1) {
            IPlaySDK.PLAYSetPlaySpeed(playPort, speed);
        }
    }

    @Override
    public float getPlaySpeed() {
        // With no port the speed answers 1.0, as the scale below does, the normal values.
        return playPort == -1 ? 1.0f : IPlaySDK.PLAYGetPlaySpeed(playPort);
    }

    @Override
    public int snapShot(String filePath) {
        return playPort == -1 ? 0 : IPlaySDK.PLAYCatchPic(playPort, filePath);
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    @Override
    public int startRecord(String filePath) {
        // No port or a record already running refuses with 0; isRecording then follows the SDK's
        // result.
        if (playPort == -1 || isRecording) {
            return 0;
        }
        int ret = IPlaySDK.PLAYStartDataRecord(playPort, filePath, 0);
        isRecording = ret != 0;
        return ret;
    }

    @Override
    public void stopRecord() {
        if (isRecording) {
            stopRecordInside(0);
        }
    }

    /**
     * Both callers pass reason 0; the listener hears onRecordStop after the flag is cleared.
     */
    private void stopRecordInside(int reason) {
        IPlaySDK.PLAYStopDataRecord(playPort);
        isRecording = false;
        if (playerListener != null) {
            playerListener.onRecordStop(this, reason);
        }
    }

    @Override
    public void setColor(int brightness, int contrast, int saturation, int hue) {
        if (playPort != -1) {
            IPlaySDK.PLAYSetColor(playPort, brightness, contrast, saturation, hue);
        }
    }

    @Override
    public void scale(float scale) {
        if (playPort != -1) {
            IPlaySDK.PLAYScale(playPort, scale);
        }
    }

    @Override
    public float getScale() {
        return playPort == -1 ? 1.0f : IPlaySDK.PLAYGetScale(playPort);
    }

    @Override
    public void translate(float x, float y) {
        if (playPort != -1) {
            IPlaySDK.PLAYTranslate(playPort, x, y);
        }
    }

    @Override
    public float getTranslateX() {
        return playPort == -1 ? 0 : IPlaySDK.PLAYGetTranslateX(playPort);
    }

    @Override
    public float getTranslateY() {
        return playPort == -1 ? 0 : IPlaySDK.PLAYGetTranslateY(playPort);
    }

    @Override
    public boolean translateBegin() {
        // With no port the SDK isn't called and the answer is false.
        return playPort != -1 && IPlaySDK.PLAYTranslateBegin(playPort) != 0;
    }

    @Override
    public boolean translateEnd() {
        return playPort != -1 && IPlaySDK.PLAYTranslateEnd(playPort) != 0;
    }

    @Override
    public void setIdentity() {
        if (playPort != -1) {
            IPlaySDK.PLAYSetIdentity(playPort);
        }
    }

    @Override
    public void addFlag(Object name, Object value) {
        flags.put(name, value);
    }

    @Override
    public Object getFlag(Object name) {
        return flags.get(name);
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public Camera getCamera() {
        return camera;
    }

    @Override
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public IPlayerListener getPlayerListener() {
        return playerListener;
    }

    @Override
    public void setPlayerListener(IPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    @Override
    public void removeListener() {
        playerListener = null;
    }

    @Override
    public PlayerStatus getPlayerStatus() {
        return status;
    }

    @Override
    public boolean isStreamPlayed() {
        return isStreamPlayed;
    }
}
