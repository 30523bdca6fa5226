/*
 * Contract for a manager of several players, each tied to a window index, with a camera map keyed
 * by that index and split into pages. Cameras are set or added first, then playback is driven per
 * index or for the whole current page. Most playback calls come as a direct method and an Async
 * twin. Per-index calls also cover audio, speed, seek, snapshots, recording, electronic zoom,
 * color and key-value flags, and a Strategy can be installed to look up actions by condition.
 */
package com.mm.pc.playerManager;

import com.mm.pc.camera.Camera;
import com.mm.pc.camera.Time;
import com.mm.pc.player.IPlayer;
import com.mm.pc.player.Player;

import java.util.Map;

public interface IPlayerManager {
	public abstract void setNetworkParameter(int defSize);
	public abstract void setEventListener(IEventListener eventListener);
	public abstract void setCameras(Map<Integer, Camera> cameras);
	public abstract Camera getCamera(int param);
	public abstract Camera getBrotherCamera(int param);
	public abstract Map<Integer, Camera> getAllCameras();
	public abstract void addCamera(int i, Camera camera);
	public abstract void removeCamera(int i);
	public abstract void clearCamera(boolean garbageCollect);
	public abstract boolean addBrotherCamera(int i, int biasWithCurPage, Camera camera);
	public abstract boolean switchPlayer(int i, boolean next);
	public abstract int getPageCount();
	public abstract int getCurrentPage();
	public abstract void playCurPageAsync();
	public abstract void stopCruPageAsync();
	public abstract void pauseCruPageAsync();
	public abstract void resumeCruPageAsync();

	public abstract void init();
	public abstract void uninit();

	public abstract IPlayer getPlayer(int i);

	public abstract int play(int index);
	public abstract int stop(int index);
	public abstract int seek(int index, Time time);
	public abstract int seekAsync(int index, Time time);
	public abstract void pause(int index);
	public abstract void pauseAsync(int index);
	public abstract void resume(int index);
	public abstract void resumeAsync(int index);
	public abstract int playAsync(int index);
	public abstract int stopAsync(int index);
	public abstract void closeAllAudio();
	public abstract int playAudio(int index);
	public abstract int stopAudio(int index);
	public abstract void setPlaySpeed(int index, float playSpeed);
	public abstract float getPlaySpeed(int index);
	public abstract Player.PlayerStatus getPlayerStatus(int index);
	public abstract int snapShot(int index, String imagefileName);
	public abstract int startRecord(int index, String fileName);
	public abstract void stopRecord(int index);
	public abstract void enableEZoom(int index);
	public abstract void disableEZoom(int index);
	public abstract void translate(int index, float dx, float dy);
	public abstract float getTranslateX(int index);
	public abstract float getTranslateY(int index);
	public abstract void scale(int index, float factor);
	public abstract float getScale(int index);
	public abstract void setColor(int screenIndex, int brightness,
			int contrast, int saturation, int hue);
	public abstract void setIdentity(int i);
	public abstract Time getCurTime(int index);
	/**
	 * Flags are keyed by any Object per index; addFlag reports the outcome as a boolean and
	 * getFlag returns a plain Object the caller must cast.
	 */
	public abstract boolean addFlag(int i, Object key, Object value);
	public abstract Object getFlag(int i, Object key);
	public abstract boolean isStreamPlayed(int i);
	public abstract boolean isRecording(int i);
	/**
	 * The Strategy given here is a two-level table from condition and sub-condition to an int
	 * value, read with a caller-supplied default when a rule is missing.
	 */
	public abstract void setStrategy(Strategy strategy);
	public abstract void clearStrategy();

}
