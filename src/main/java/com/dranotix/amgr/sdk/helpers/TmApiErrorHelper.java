/*
 * Shows and hides per-error-code message views on a screen, and restyles a button when an error is
 * raised. Each TmErrorCode key can map to a TextView in one map and a message string in the other.
 * assertError looks both up by the same code, so a code needs an entry in both maps to show its
 * own message. The put, get and remove methods edit those maps in place.
 */
package com.dranotix.amgr.sdk.helpers;

import android.view.View;
import android.widget.TextView;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.objects.TmErrorCode;

import java.util.HashMap;
import java.util.Map;

public class TmApiErrorHelper {
    private TmBaseContext mActivity;
    private Map<TmErrorCode, TextView> mNotifiers;
    private Map<TmErrorCode, String> mNotices;
    private TmButton mButton;

    /**
     * Builds new maps holding one entry each under type; later put calls can add more codes.
     */
    public TmApiErrorHelper(TmBaseContext activity,
                            TextView notifier,
                            String notice,
                            TmButton button,
                            TmErrorCode type) {
        mActivity = activity;
        mNotifiers = new HashMap<>();
        mNotifiers.put(type, notifier);
        mNotices = new HashMap<>();
        mNotices.put(type, notice);
        mButton = button;
    }

    /**
     * Keeps the given maps themselves, not copies, so edits made through put or remove also change
     * the caller's maps. A null map makes the accessor methods return null.
     */
    public TmApiErrorHelper(TmBaseContext activity,
                            Map<TmErrorCode, TextView> notifiers,
                            Map<TmErrorCode, String> notices,
                            TmButton button) {
        mActivity = activity;
        mNotifiers = notifiers;
        mNotices = notices;
        mButton = button;
    }

    /**
     * Returns the view previously stored under type, as Map.put does, or null if there was none.
     */
    public TextView putNotifier(TmErrorCode type, TextView notifier) {
        return mNotifiers != null ? mNotifiers.put(type, notifier) : null;
    }

    public TextView getNotifier(TmErrorCode type) {
        return mNotifiers != null ? mNotifiers.get(type) : null;
    }

    public TextView removeNotifier(TmErrorCode type) {
        return mNotifiers != null ? mNotifiers.remove(type) : null;
    }

    public String putNotice(TmErrorCode type, String notice) {
        return mNotices != null ? mNotices.put(type, notice) : null;
    }

    public String getNotice(TmErrorCode type) {
        return mNotices != null ? mNotices.get(type) : null;
    }

    public String removeNotice(TmErrorCode type) {
        return mNotices != null ? mNotices.remove(type) : null;
    }

    /**
     * When error is true, the button is first restyled through applyTmTransparentStyle if it is
     * still opaque, and then the code's view gets its message and is shown. When error is false,
     * only that code's view is hidden, or every registered view when type is All.
     */
    public void assertError(boolean error, TmErrorCode type) {
        TextView notifier = mNotifiers.get(type);
        if (error) {
            if (mActivity != null &&
                    mButton != null && mButton.isOpaque() ) {
                mActivity.applyTmTransparentStyle(mButton);
            }
            if (notifier != null) {
                notifier.setText(mNotices.get(type));
                notifier.setVisibility(View.VISIBLE);
            }
        } else {
            if (type == TmErrorCode.All) {
                for (TmErrorCode ec : mNotifiers.keySet()) {
                    mNotifiers.get(ec).setVisibility(View.GONE);
                }
            } else {
                if (notifier != null) {
                    notifier.setVisibility(View.GONE);
                }
            }
        }
    }
}
