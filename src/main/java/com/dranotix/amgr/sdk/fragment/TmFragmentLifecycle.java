/*
 * Pause and resume hooks for fragments; resume is told whether rotation is under way.
 */
package com.dranotix.amgr.sdk.fragment;

interface TmFragmentLifecycle
{
    void onPauseFragment();
    void onResumeFragment(boolean bFragmentRotating);
}
