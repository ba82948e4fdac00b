// Stand-in for the velmenix video player SDK, which no registry serves: joins a player to its layout and the controls shown over it.
package com.velmenix.android.ui;

import android.widget.FrameLayout;

import com.velmenix.android.VelmenixPlayer;
import com.velmenix.android.VelmenixPlayerLayout;

public abstract class AbstractVelmenixPlayerLayoutController {
    public enum DefaultControlStyle {
        NONE, AUTO
    }

    private final VelmenixPlayerLayout mLayout;
    private final VelmenixPlayer mPlayer;
    private AbstractDefaultVelmenixPlayerControls mInlineControls;

    public AbstractVelmenixPlayerLayoutController(VelmenixPlayerLayout layout, VelmenixPlayer player, DefaultControlStyle style) {
        mLayout = layout;
        mPlayer = player;
        if (player != null) {
            player.setLayoutController(this);
        }
        if (layout != null) {
            layout.setLayoutController(this);
        }
        if (style == DefaultControlStyle.AUTO) {
            setInlineControls(new BasicControls(layout, player));
        }
    }

    public AbstractDefaultVelmenixPlayerControls getControls() {
        return mInlineControls;
    }

    public VelmenixPlayerLayout getLayout() {
        return mLayout;
    }

    public void setInlineControls(AbstractDefaultVelmenixPlayerControls controls) {
        if (mInlineControls != null && mInlineControls != controls) {
            mInlineControls.hide();
        }
        mInlineControls = controls;
    }

    private static class BasicControls extends AbstractDefaultVelmenixPlayerControls {
        BasicControls(VelmenixPlayerLayout layout, VelmenixPlayer player) {
            setParentLayout(layout);
            setVelmenixPlayer(player);
            setupControls();
        }

        @Override
        public void setVisible(boolean visible) {
            if (visible) {
                show();
            } else {
                hide();
            }
        }

        @Override
        protected void setupControls() {
            if (_layout != null) {
                _baseLayout = new FrameLayout(_layout.getContext());
                _layout.addView(_baseLayout);
            }
            hide();
        }

        @Override
        protected void updateButtonStates() {
        }

        @Override
        public int bottomBarOffset() {
            return 0;
        }

        @Override
        public void setFullscreenButtonShowing(boolean showing) {
        }
    }
}
