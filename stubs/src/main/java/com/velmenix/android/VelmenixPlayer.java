// Stand-in for the velmenix video player SDK, which no registry serves: a renderer, so it decodes no video; it keeps the player state and tells its observers of every change.
package com.velmenix.android;

import com.velmenix.android.item.Video;
import com.velmenix.android.ui.AbstractVelmenixPlayerLayoutController;

import java.util.Observable;

public class VelmenixPlayer extends Observable {
    public static final String STATE_CHANGED_NOTIFICATION = "stateChanged";

    public static boolean enableCustomHLSPlayer = false;

    public enum State {
        INIT, LOADING, READY, PLAYING, PAUSED, SUSPENDED, ERROR
    }

    private final String mPcode;
    private final PlayerDomain mDomain;
    private State mState = State.INIT;
    private State mStateBeforeSuspend;
    private Video mCurrentItem;
    private String mAdSetCode;
    private int mPlayheadTime;
    private boolean mFullscreen;
    private AbstractVelmenixPlayerLayoutController mLayoutController;

    public VelmenixPlayer(String pcode, PlayerDomain domain) {
        mPcode = pcode;
        mDomain = domain;
    }

    public State getState() {
        return mState;
    }

    public boolean setEmbedCode(String embedCode) {
        return setEmbedCodeWithAdSetCode(embedCode, null);
    }

    public boolean setEmbedCodeWithAdSetCode(String embedCode, String adSetCode) {
        if (embedCode == null || embedCode.length() == 0) {
            return false;
        }
        mCurrentItem = new Video(embedCode);
        mAdSetCode = adSetCode;
        mPlayheadTime = 0;
        setState(State.LOADING);
        setState(State.READY);
        return true;
    }

    public Video getCurrentItem() {
        return mCurrentItem;
    }

    public void play() {
        if (mCurrentItem == null || mState == State.ERROR) {
            return;
        }
        setState(State.PLAYING);
    }

    public void pause() {
        if (mState == State.PLAYING) {
            setState(State.PAUSED);
        }
    }

    public void suspend() {
        if (mState != State.SUSPENDED) {
            mStateBeforeSuspend = mState;
            setState(State.SUSPENDED);
        }
    }

    public void resume() {
        if (mState == State.SUSPENDED) {
            setState(mStateBeforeSuspend);
        }
    }

    public boolean isPlaying() {
        return mState == State.PLAYING;
    }

    public boolean isShowingAd() {
        return false;
    }

    public boolean isAdPlaying() {
        return false;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

    public int getDuration() {
        return 0;
    }

    public int getPlayheadTime() {
        return mPlayheadTime;
    }

    public void setPlayheadTime(int playheadTime) {
        mPlayheadTime = Math.max(0, playheadTime);
    }

    public int getPlayheadPercentage() {
        int duration = getDuration();
        return duration > 0 ? (int) ((long) mPlayheadTime * 100 / duration) : 0;
    }

    public int getBufferPercentage() {
        return 0;
    }

    public void seekToPercent(int percent) {
        int duration = getDuration();
        if (duration > 0) {
            setPlayheadTime((int) ((long) duration * Math.min(100, Math.max(0, percent)) / 100));
        }
    }

    public void removeVideoView() {
        mLayoutController = null;
    }

    public void setLayoutController(AbstractVelmenixPlayerLayoutController layoutController) {
        mLayoutController = layoutController;
    }

    private void setState(State state) {
        if (mState != state) {
            mState = state;
            setChanged();
            notifyObservers(STATE_CHANGED_NOTIFICATION);
        }
    }
}
