/*
 * Requests a posting policy through TmPostingManager on a worker thread and reports only success
 * or failure to its own listeners. It uses the same self-registration with the base task as the
 * payout task. A helper also renders the ticket ids of each policy group in a result as text.
 */
package com.dranotix.amgr.sdk.helpers;

import com.dranotix.amgr.sdk.business.TmPostingManager;
import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyInfo;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResult;
import com.dranotix.amgr.sdk.objects.TmResultBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Worker thread for posting policy.
 * The request runs on the worker thread and the listener result is
 * posted on the main thread.
 */

public class PostingPolicyTask extends BackgroundTask<TmPostingPolicyInfo, TmPostingPolicyResult> implements BackgroundTask.OnReceivedBackgroundResultListener {
    private static final String TAG = MiscUtils.makeLogTag(PostingPolicyTask.class);

    private List<OnPostingPolicyResultListener> mResultListeners;

    public PostingPolicyTask() {
        super(TmPostingPolicyResult.class);
        mResultListeners = new ArrayList<OnPostingPolicyResultListener>();
        // Without this self-registration, the base task's result would never reach the posting
        // policy listeners.
        setOnReceivedBackgroundResultListener(this);
    }

    public void setOnPostingPolicyResultListener(OnPostingPolicyResultListener listener) {
        mResultListeners.add(listener);
    }

    public interface OnPostingPolicyResultListener {
        void onSuccessfulPostingPolicyResultReceived();

        void onFailedPostingPolicyResultReceived();
    }

    @Override
    protected TmPostingPolicyResult doBackgroundTask(TmPostingPolicyInfo param) {
        // Called on the worker thread, and the base turns a null return into a new
        // TmPostingPolicyResult.
        return TmPostingManager.requestPostingPolicy(param);
    }

    @Override
    public void onReceivedBackgroundResult(TmResultBase result) {
        // Any result that is not a TmPostingPolicyResult, including null, is reported as a
        // failure.
        if (result instanceof TmPostingPolicyResult) {
            if (result.success) {
                for (OnPostingPolicyResultListener listener : mResultListeners) {
                    listener.onSuccessfulPostingPolicyResultReceived();
                }
            } else {
                for (OnPostingPolicyResultListener listener : mResultListeners) {
                    listener.onFailedPostingPolicyResultReceived();
                }
            }

        } else {
            for (OnPostingPolicyResultListener listener : mResultListeners) {
                listener.onFailedPostingPolicyResultReceived();
            }
        }
    }

    private String printTicketIds(TmPostingPolicyResult result) {
        // These casts require posting_group_policies and each ticket_ids to be ArrayList
        // instances; any other List type throws ClassCastException.
        ArrayList<TmPostingGroupPolicy> policies = (ArrayList<TmPostingGroupPolicy>) result.posting_group_policies;
        StringBuilder builder = new StringBuilder();
        int policyCount = 0;
        for (TmPostingGroupPolicy policy : policies) {
            // For two policies where the first has ids a and b, the text is a newline, "policy 0
            // -- ", a newline, then "ticket_id 0: a, ticket_id 1: b". The next header starts on a
            // new line, and ticket numbering restarts at 0 for each policy.
            builder.append("\npolicy ").append(policyCount).append(" -- \n");
            int ticketCount = 0;
            ArrayList<String> ticketIds = (ArrayList<String>) policy.ticket_ids;
            for (String s : ticketIds) {
                builder.append("ticket_id ").append(ticketCount).append(": ").append(s);
                // The separator goes between ids only, never after the last id of a policy.
                if (ticketCount < ticketIds.size() - 1)
                    builder.append(", ");
                ticketCount++;
            }
            policyCount++;
        }
        return builder.toString();
    }
}
