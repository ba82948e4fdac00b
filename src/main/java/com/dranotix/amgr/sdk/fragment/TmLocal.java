/*
 * Holds process-wide static values that fragments use to pass data without holding references to
 * each other: bundle arguments, a navigation listener, an action-bar event listener, flags for
 * dirty data, wizard rerun, selling and full screen, and two lists of selected events. Each value
 * lives until it is overwritten, and every accessor shown is a plain unsynchronized read or write.
 * The selectable list fragment clears the selected-event lists when its action mode ends, and
 * getSelectedEvents reads them back merged.
 */
package com.dranotix.amgr.sdk.fragment;

import android.os.Bundle;

import com.dranotix.amgr.sdk.objects.AmgrSdkActionBarEvent;
import com.dranotix.amgr.sdk.objects.TmEvent;

import java.util.ArrayList;

/**
 * Static state shared between the fragments.
 */
class TmLocal
{
    /**
     * communication link from the boss fragment to another screen fragment
     */
    private static TmFragmentLocalEventListener msBossListener;

    /**
     * Held by reference, so a later setBundleArgs replaces it for every reader; getBundleArgs
     * returns null until something is stored.
     */
    private static Bundle mBundleArgs;

    private static boolean mWizardRerun = false;

    private static boolean mGoingToSell = false;

    public static Object mTempTag;

    public static void setBundleArgs(Bundle b)
    {
        mBundleArgs = b;
    }

    public static Bundle getBundleArgs()
    {
        return mBundleArgs;
    }

    // BOSS LISTENER
    public static void setFragmentLocalEventListener(TmFragmentLocalEventListener listener)
    {
        msBossListener = listener;
    }

    public static TmFragmentLocalEventListener getBossListener()
    {
        return msBossListener;
    }

    /**
     * Starts false and stays true after it is set, until a caller resets it with
     * setIsDataDirty(false).
     */
    static private boolean mIsDataDirty = false;
    public static boolean isDataDirty()
    {
        return mIsDataDirty;
    }
    public static void setIsDataDirty(boolean isDirty)
    {
        mIsDataDirty = isDirty;
    }

    // WIZARD RERUN
    public static void setWizardRerun(boolean bRerunWizard)
    {
        mWizardRerun = bRerunWizard;
    }

    public static boolean getWizardRerun()
    {
        return mWizardRerun;
    }

    public static void setIsGoingToSell(boolean bIsGoingToSell)
    {
        mGoingToSell = bIsGoingToSell;
    }

    public static boolean isGoingToSell()
    {
        return mGoingToSell;
    }

    // ACTION BAR EVENT
    public interface ITmActionBarEventListener
    {
        void onActionBarEvent(AmgrSdkActionBarEvent eventAction);
    }
    /**
     * Package-visible, so it can also be assigned directly, bypassing the setter; null until a
     * listener is set.
     */
    static ITmActionBarEventListener mActionBarListener;
    public static void setActionBarEventListener(ITmActionBarEventListener listener)
    {
        mActionBarListener = listener;
    }

    public static ITmActionBarEventListener getActionBarListener()
    {
        return mActionBarListener;
    }

    // FULL SCREEN VS NORMAL MAIN SCREENS
    private static boolean mFullScreen = false;
    public static boolean isCurrentScreenFullScreen()
    {
        return mFullScreen;
    }
    public static void setCurrentScreenIsFullScreen(boolean bFullScreen)
    {
        mFullScreen = bFullScreen;
    }

    //region *** SELECTED EVENTS MEMBERS AND METHODS **************************

    private static ArrayList<TmEvent> msSelectedScheduledEvents = new ArrayList<TmEvent>();
    private static ArrayList<TmEvent> msSelectedUnscheduledEvents = new ArrayList<TmEvent>();

    /**
     * @param events
     */
    static void setSelectedScheduledEvents(ArrayList<TmEvent> events)
    {
        // Stores the caller's list itself rather than a copy, so a later clearSelectedEvents
        // empties that same list in the caller's hands too.
        msSelectedScheduledEvents = events;
    }

    /**
     * @param events
     */
    static void setSelectedUnscheduledEvents(ArrayList<TmEvent> events)
    {
        msSelectedUnscheduledEvents = events;
    }

    /**
     * Empties both lists in place; the lists must be non-null, since clear() is called on each of
     * them.
     */
    static void clearSelectedEvents()
    {
        msSelectedScheduledEvents.clear();
        msSelectedUnscheduledEvents.clear();
    }

    /**
     * Builds a new list with the scheduled events first, then the unscheduled ones. For example,
     * two scheduled and one unscheduled event give three entries in that order. Events present in
     * both lists appear twice, and changing the result leaves the stored lists untouched.
     */
    static ArrayList<TmEvent> getSelectedEvents()
    {
        ArrayList<TmEvent> returnValue = new ArrayList<TmEvent>();
        returnValue.addAll(msSelectedScheduledEvents);
        returnValue.addAll(msSelectedUnscheduledEvents);
        return returnValue;
    }

    //endregion ***********************************************************
}
