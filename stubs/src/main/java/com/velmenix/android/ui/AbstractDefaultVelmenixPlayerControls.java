// Stand-in for the velmenix video player SDK, which no registry serves: base of the player controls, showing and hiding their base layout.
package com.velmenix.android.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.velmenix.android.VelmenixPlayer;
import com.velmenix.android.VelmenixPlayerLayout;

public abstract class AbstractDefaultVelmenixPlayerControls {
    protected FrameLayout _baseLayout;
    protected VelmenixPlayer _player;
    protected VelmenixPlayerLayout _layout;
    protected boolean _isPlayerReady;
    private boolean mShowing;

    public AbstractDefaultVelmenixPlayerControls() {
    }

    public void setParentLayout(VelmenixPlayerLayout layout) {
        _layout = layout;
    }

    public void setVelmenixPlayer(VelmenixPlayer player) {
        _player = player;
    }

    public void show() {
        mShowing = true;
        if (_baseLayout != null) {
            _baseLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        mShowing = false;
        if (_baseLayout != null) {
            _baseLayout.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public abstract void setVisible(boolean visible);

    protected abstract void setupControls();

    protected abstract void updateButtonStates();

    public abstract int bottomBarOffset();

    public abstract void setFullscreenButtonShowing(boolean showing);
}
