package com.dranotix.amgr.sdk.fragment;

// listener for local navigation events raised by fragments
interface TmFragmentLocalEventListener
{
    /**
     * get back to the start page
     */
    void onGoHome(String page);

    void onLogout();

    /**
     * This is a separate event from onLogout, and implementers handle each one.
     */
    void onSessionExpired();
}
