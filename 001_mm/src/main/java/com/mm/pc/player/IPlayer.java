package com.mm.pc.player;

import android.view.SurfaceView;

import com.mm.pc.camera.Camera;
import com.mm.pc.camera.Time;
import com.mm.uc.IWindow;

/**
 * A player of one camera, drawn into one window. Calls answer 1 on success unless said otherwise.
 */
public interface IPlayer {
    public int getPlayerType();

    public int play();

    public int stop();

    public int pause();

    public int resume();

    public int pauseStream();

    public int resumeStream();

    /** 0 where the player offers no seek. */
    public int seek(Time time);

    public void attachWindwow(IWindow window);

    public void detachWindow();

    /** Takes the surface away, keeping the decoder port. */
    public void unInitView();

    /** Gives a surface back; null takes it away. */
    public void reInitView(SurfaceView surfaceView);

    public void onViewResolutionChanged(int width, int height);

    public void refresh();

    public int getIndex();

    public void setIndex(int index);

    public Camera getCamera();

    public void setCamera(Camera camera);

    public IPlayerListener getPlayerListener();

    public void setPlayerListener(IPlayerListener playerListener);

    public void removeListener();

    public Player.PlayerStatus getPlayerStatus();

    public boolean isStreamPlayed();

    /** null while the decoder can't say. */
    public Time getCurTime();

    public int playAudio();

    public int stopAudio();

    public void setPlaySpeed(float speed);

    public float getPlaySpeed();

    public int snapShot(String filePath);

    public boolean isRecording();

    public int startRecord(String filePath);

    public void stopRecord();

    public void setColor(int brightness, int contrast, int saturation, int hue);

    public void scale(float scale);

    public float getScale();

    public void translate(float x, float y);

    public float getTranslateX();

    public float getTranslateY();

    /** Whether the zoomed picture can take a move. */
    public boolean translateBegin();

    /** Whether the zoomed picture took the move. */
    public boolean translateEnd();

    public void setIdentity();

    public void addFlag(Object name, Object value);

    public Object getFlag(Object name);
}
