/*
 * Records the outcome of the first report in a pair as a three-state value and settles the pair on
 * the second report. Subclasses supply takeAction to act on the outcome.
 */
package com.dranotix.amgr.sdk.helpers;

/**
 * Tracks the outcome of two joint requests. Each request reports its result through
 * {@link #respondToJointRequestState(boolean, Object...)}; once both have reported,
 * {@link #takeAction(boolean, Object...)} is called with true only if both succeeded,
 * and the state is reset.
 */
public abstract class JointRequestHelper {
    private static final boolean BOTH_REQUESTS_SUCCESSFUL = true;

    /**
     * UNKNOWN means no report yet in the current pair, while SUCCESS_PENDING and FAILED record the
     * first report's outcome.
     */
    private enum JointRequestState {
        FAILED,
        SUCCESS_PENDING,
        UNKNOWN
    }

    private JointRequestState mJointRequestState = JointRequestState.UNKNOWN;

    public void respondToJointRequestState(boolean currentRequestSuccessful) {
        // Passing null here makes the varargs array itself null, so takeAction receives data ==
        // null rather than an empty array.
        respondToJointRequestState(currentRequestSuccessful, null);
    }

    public void respondToJointRequestState(boolean currentRequestSuccessful, Object... data) {
        // Locking on the instance serializes reports that may arrive from different threads, and
        // takeAction also runs under this lock.
        synchronized (JointRequestHelper.this) {
            if (currentRequestSuccessful) {
                if (getJointRequestState() == JointRequestState.UNKNOWN) {
                    setJointRequestState(JointRequestState.SUCCESS_PENDING);
                } else if (getJointRequestState() == JointRequestState.SUCCESS_PENDING) {
                    setJointRequestState(JointRequestState.UNKNOWN);
                    takeAction(BOTH_REQUESTS_SUCCESSFUL, data);
                } else {
                    // This branch is reached when the first report failed and this one succeeded,
                    // so the pair fails. Only the second report's data reaches takeAction.
                    setJointRequestState(JointRequestState.UNKNOWN);
                    takeAction(!BOTH_REQUESTS_SUCCESSFUL, data);
                }
            } else {
                if (getJointRequestState() == JointRequestState.UNKNOWN) {
                    setJointRequestState(JointRequestState.FAILED);
                } else {
                    setJointRequestState(JointRequestState.UNKNOWN);
                    takeAction(!BOTH_REQUESTS_SUCCESSFUL, data);
                }
            }
        }
    }

    private JointRequestState getJointRequestState() {
        return mJointRequestState;
    }

    private void setJointRequestState(JointRequestState jointRequestState) {
        mJointRequestState = jointRequestState;
    }

    public abstract void takeAction(boolean successful, Object... data);
}
