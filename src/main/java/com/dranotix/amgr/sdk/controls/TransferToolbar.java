/*
 * Inflates an action toolbar into the activity's content view as soon as it is constructed and
 * tints its transfer and resell buttons with the brand primary color. show slides the toolbar down
 * from above its resting place, and hide slides it up and then hides it. The buttons are wired to
 * a TransferToolbarClickListener only once setTransferToolbarClickListener is called. The enable
 * and disable methods toggle a button and switch its text between the primary color and a grey
 * resource. destroy detaches the toolbar and clears its references, after which the null checks
 * make hide and the enable and disable methods do nothing.
 */
package com.dranotix.amgr.sdk.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;

/**
 * Wrapper for Transfer Toolbar in Event Selection UI
 **/
public class TransferToolbar {

    private TmBaseContext tmBaseContext;
    private LinearLayout actionModeToolbar;

    private TransferToolbarClickListener transferToolbarClickListener;

    /**
     * The context must already have an activity with a content view, since the toolbar is added to
     * it right away.
     */
    public TransferToolbar(TmBaseContext tmBaseContext) {
        this.tmBaseContext = tmBaseContext;
        addActionModeToolbarToView();
    }

    /**
     * Each call attaches fresh click handlers. Each handler reads the listener field when clicked,
     * so the newest listener receives the clicks.
     */
    public void setTransferToolbarClickListener(TransferToolbarClickListener transferToolbarClickListener) {
        this.transferToolbarClickListener = transferToolbarClickListener;
        addClickListeners(transferToolbarClickListener);
    }

    public void show() {
        animateToolbarDown();
    }

    public void hide() {
        if (actionModeToolbar != null) {
            animateToolbarUp();
        }
    }

    /**
     * Removes the toolbar from whatever parent holds it, then drops every reference so the
     * activity and listener can be released.
     */
    public void destroy() {
        ((ViewGroup) actionModeToolbar.getParent()).removeView(actionModeToolbar);
        tmBaseContext = null;
        actionModeToolbar = null;
        transferToolbarClickListener = null;
    }

    public void enableTransfer() {
        if (actionModeToolbar != null) {
            Button btn = (Button) actionModeToolbar.findViewById(R.id.btn_transfer);
            btn.setEnabled(true);
            btn.setTextColor(tmBaseContext.getPrimaryColor());
        }
    }

    public void disableTransfer() {
        if (actionModeToolbar != null) {
            Button btn = (Button) actionModeToolbar.findViewById(R.id.btn_transfer);
            btn.setEnabled(false);
            // Disabled buttons use a grey color resource in place of the brand color.
            btn.setTextColor(tmBaseContext.getActivity().getResources().getColor(R.color.charcoal_grey_50));
        }
    }

    public void enableResale() {
        if (actionModeToolbar != null) {
            Button btn = (Button) actionModeToolbar.findViewById(R.id.btn_resell);
            btn.setEnabled(true);
            btn.setTextColor(tmBaseContext.getPrimaryColor());
        }
    }

    public void disableResale() {
        if (actionModeToolbar != null) {
            Button btn = (Button) actionModeToolbar.findViewById(R.id.btn_resell);
            btn.setEnabled(false);
            btn.setTextColor(tmBaseContext.getActivity().getResources().getColor(R.color.charcoal_grey_50));
        }
    }

    private void addActionModeToolbarToView() {
        ViewGroup root = (ViewGroup) tmBaseContext.getActivity().findViewById(android.R.id.content);
        // Passing a root attaches the inflated layout to the content view and returns that root,
        // so the lookup below searches the whole content view.
        View layoutView = ViewGroup.inflate(tmBaseContext.getActivity(), R.layout.toolbar_event_selected, root);
        actionModeToolbar = (LinearLayout) layoutView.findViewById(R.id.toolbar_action_mode);
        themeToolbar(actionModeToolbar, tmBaseContext);
    }

    private void themeToolbar(View actionModeToolbar, TmBaseContext baseContext) {
        Button transferButton = (Button) actionModeToolbar.findViewById(R.id.btn_transfer);
        transferButton.setTextColor(baseContext.getPrimaryColor());

        Button sellButton = (Button) actionModeToolbar.findViewById(R.id.btn_resell);
        sellButton.setTextColor(baseContext.getPrimaryColor());
    }

    private void animateToolbarDown() {
        // Starts one action-bar height above its resting place and animates back to 0; with a 56
        // dp bar at density 3.0 the start offset is -168 px.
        actionModeToolbar.setTranslationY(-getActionBarHeight());
        actionModeToolbar.setVisibility(View.VISIBLE);
        // The listener is cleared before translationY, which cancels a running hide and would
        // otherwise run its end listener at once.
        actionModeToolbar.animate().setListener(null).translationY(0).setInterpolator(new FastOutSlowInInterpolator());
    }

    private void animateToolbarUp() {
        // Moves up by the toolbar's own measured height, not the action-bar height used by show,
        // and hides it only when the animation ends.
        actionModeToolbar.animate().translationY(-actionModeToolbar.getMeasuredHeight()).
                setInterpolator(new FastOutSlowInInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // destroy may clear the field while the animation is still running, so the end
                // step skips the view in that case.
                if (actionModeToolbar != null) {
                    actionModeToolbar.setVisibility(View.GONE);
                    // Clears the end listener so later animations on the same view do not hide it
                    // again.
                    actionModeToolbar.animate().setListener(null);
                }
            }
        });
    }

    /**
     * Resolves actionBarSize from the application's theme and converts it to pixels; if the
     * attribute cannot be resolved it returns 0 and show starts at the resting position.
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (AmgrGlobal.getInstance().getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, AmgrGlobal.getInstance().getApplicationContext().getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    private void addClickListeners(TransferToolbarClickListener transferToolbarClickListener) {
        actionModeToolbar.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransferToolbar.this.transferToolbarClickListener.onCancelClick();
            }
        });

        actionModeToolbar.findViewById(R.id.btn_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransferToolbar.this.transferToolbarClickListener.onTransferClick();
            }
        });

        actionModeToolbar.findViewById(R.id.btn_resell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransferToolbar.this.transferToolbarClickListener.onResellClick();
            }
        });
    }

    /**
     * Receives clicks from the cancel, transfer and resell buttons.
     */
    public interface TransferToolbarClickListener {
        void onCancelClick();
        void onTransferClick();
        void onResellClick();
    }
}
