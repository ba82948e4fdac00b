/*
 * Requests a payout preference through TmPostingManager on a worker thread and reports only
 * success or failure to its own listeners. It registers itself as the base task's listener, so the
 * base's onPostExecute calls onReceivedBackgroundResult on the main thread. That method checks the
 * result's type and success flag and notifies every added OnPayoutPreferenceResultListener.
 */
package com.dranotix.amgr.sdk.helpers;

import com.dranotix.amgr.sdk.business.TmPostingManager;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceInfo;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceResult;
import com.dranotix.amgr.sdk.objects.TmResultBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Worker thread for payout preference.
 * The request runs on the worker thread and the listener result is
 * posted on the main thread.
 */

public class PayoutPreferenceTask extends BackgroundTask<TmPayoutPreferenceInfo, TmPayoutPreferenceResult> implements BackgroundTask.OnReceivedBackgroundResultListener {
    private static final String TAG = MiscUtils.makeLogTag(PayoutPreferenceTask.class);

    private List<OnPayoutPreferenceResultListener> mResultListeners;

    public PayoutPreferenceTask() {
        super(TmPayoutPreferenceResult.class);
        mResultListeners = new ArrayList<OnPayoutPreferenceResultListener>();
        // This self-registration links the base task's delivery to the payout callbacks; without
        // it no payout listener is called.
        setOnReceivedBackgroundResultListener(this);
    }

    public void setOnPayoutPreferenceResultListener(OnPayoutPreferenceResultListener listener) {
        mResultListeners.add(listener);
    }

    public interface OnPayoutPreferenceResultListener {
        void onSuccessfulPayoutPreferenceResultReceived();

        void onFailedPayoutPreferenceResultReceived();
    }

    @Override
    protected TmPayoutPreferenceResult doBackgroundTask(TmPayoutPreferenceInfo info) {
        // Runs on the worker thread, and the base replaces a null return with a new
        // TmPayoutPreferenceResult.
        return TmPostingManager.requestPayoutPreference(info);
    }


    /**
     * @param result Result from network call.
     */
    @Override
    public void onReceivedBackgroundResult(TmResultBase result) {
        // A result of another type, or null when the base could not build a fallback, counts as a
        // failure.
        if (result instanceof TmPayoutPreferenceResult) {
            if (result.success) {
                for (OnPayoutPreferenceResultListener listener : mResultListeners) {
                    listener.onSuccessfulPayoutPreferenceResultReceived();
                }
            } else {
                for (OnPayoutPreferenceResultListener listener : mResultListeners) {
                    listener.onFailedPayoutPreferenceResultReceived();
                }
            }

        } else {
            for (OnPayoutPreferenceResultListener listener : mResultListeners) {
                listener.onFailedPayoutPreferenceResultReceived();
            }
        }
    }
}
