/*
 * Adds end-of-stream detection and buffer flow control to a StreamPlayer. The feeder marks the end
 * of incoming data with notifyStreamDataEnd and clears that mark with notifyStreamDataReStart.
 * Play-SDK buffer reports then decide when playback is finished and when to ask the listener to
 * pause or resume sending. Repeated requests are spaced at least 2 seconds apart. onFinished
 * notifies the listener at most once until a restart resets isPlayFinished.
 */
package com.mm.pc.player;

import android.util.Log;

import com.mm.pc.LOG;
import com.mm.pc.MMUtility;

 public abstract class StreamPlaybackPlayer extends StreamPlayer {

	private long preResumeSentTime;

    private long prePauseSentTime = 0;

    protected boolean isExternalStreamEnd = false;

    private int preByte;

    private boolean isStreamAlreadyPaused = false;

    private boolean isStreamAlreadyResume;

    private boolean isPlayFinished = false;

    //通知流数据已经到头了,但不代表远程已经播完了
	public void notifyStreamDataEnd() {
		LOG("notifyStreamDataEnd");
        isExternalStreamEnd = true;

        //只有当无法读取剩余流量信息时（比如以数据流开头播放的视频）才立刻判定播完
        if (super.getCurTime() == null || super.isPlaySDKBufferEmpty) {
            LOG("!!!!!!!!!!onFinished for " + (super.getCurTime() == null? "null" : "empty"));
            onFinished();
        }
    }

    public void notifyStreamDataReStart() {
    	LOG("notifyStreamDataReStart");
        isPlayFinished = false;
        isExternalStreamEnd = false;
        isPlaySDKBufferEmpty = false;
    }

    @Override
    protected synchronized int inputdata(byte[] data, int length) {
    	// Fresh data clears the paused flag, so a later full buffer can request a pause again.
    	isStreamAlreadyPaused = false;
        isStreamAlreadyResume = true;
        return super.inputdata(data, length);
    }

    @Override
    public void onPlaysdkBufferInfo(int playport, int currentByte) {
    	if (this.playPort == -1) {
    		return;
    	}
    	
		// 只在variance超出的时候才打印
		if (Math.abs(preByte - currentByte) > 100 * 1024 || currentByte == 0) {
			LOG("Buffer Size=" + MMUtility.getSizeDes(currentByte) + "end?:"
					+ isExternalStreamEnd);
			preByte = currentByte;
		}

		if (currentByte == 0 && isExternalStreamEnd) {
			LOG("onFinished");
			onFinished();
			return;
		}

		// Pause is requested at 8 MB or more and resume at 4 MB or less. For example, a 9 MB
		// report asks for a pause and 6 MB reports do nothing. A 3 MB report asks for a resume
		// only if no data arrived since the pause and 2 s have passed since the last resume.
		if (currentByte >= 8 * 1024 * 1024 && !isStreamAlreadyPaused
				&& System.currentTimeMillis() - prePauseSentTime > 2000) {
			LOG("Buffer to large, call pause");
			isStreamAlreadyPaused = true;
			isStreamAlreadyResume = false;
			prePauseSentTime = System.currentTimeMillis();
			onBufferNearlyFull();
			return;
		}
		if (currentByte <= 4 * 1024 * 1024 && !isStreamAlreadyResume
				&& System.currentTimeMillis() - preResumeSentTime > 2000) {
			LOG("Buffer to small, call resume");
			isStreamAlreadyResume = false;
			preResumeSentTime = System.currentTimeMillis();
			onBufferNearlyEmpty();
		}

    }

	private void onBufferNearlyEmpty() {
		if (super.playerListener != null) {
			super.playerListener.onBufferNearlyEmpty(this);
		}
	}

	private void onBufferNearlyFull() {
		if (super.playerListener != null) {
			super.playerListener.onBufferNearlyFull(this);
		}
	}

	private void onFinished() {
		if (isPlayFinished) {
			return;
		}

		isPlayFinished = true;
		super.status = PlayerStatus.STOPED;
		if (super.playerListener != null) {
			Log.d("Player", "onPlayFinished");
			super.playerListener.onPlayFinished(this);
		}
	}
	
	private void LOG(String msg) {
		String thisDes = toString();
		// The log tag is toString cut to at most 30 characters.
		String newTag = thisDes.substring(0, thisDes.length() > 30? 30 : thisDes.length());
		LOG.d(newTag, msg);
	}

}
