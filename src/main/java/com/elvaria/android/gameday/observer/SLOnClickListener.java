package com.elvaria.android.gameday.observer;

/**
 * OnClickListeners should implement this so the way they execute the action can be modified.
 */
public class SLOnClickListener {
    /**
     * The implementer decides how the click action passed in gets run.
     */
    public interface OnClickListener {
        /**
         * Invokes a callback from a View.OnClickListener
         * @param callback the action to run
         */
        void onClickListenerSL(Runnable callback);
    }
}
