/*
 * Walks a collection of list positions and calls overridable hooks for each one, split by whether
 * the position is currently on screen. Every hook is a no-op here, so subclasses override the ones
 * they need.
 */
package com.dranotix.amgr.sdk.helpers;

import android.widget.ListView;

import java.util.Collection;

public class ListViewTraverser {
    private static final String TAG = MiscUtils.makeLogTag(ListViewTraverser.class);

    public void updateFields(ListView lv, Collection<Integer> positions, Object extra) {
        // Hooks never see a null extra, because a fresh placeholder Object is substituted.
        if (extra == null)
            extra = new Object();
        int firstVisible = lv.getFirstVisiblePosition();
        int lastVisible = lv.getLastVisiblePosition();

        doBefore(firstVisible, lastVisible, lv, extra);

        for (Integer p : positions) {
            doAlways(p, firstVisible, lastVisible, lv, extra);
            // Both bounds are inclusive: with first 3 and last 7, positions 3 through 7 count as
            // visible. Each Integer is unboxed, so a null entry would throw.
            if (p >= firstVisible && lastVisible >= p) {
                doIfVisible(p, firstVisible, lastVisible, lv, extra);
            } else {
                doIfNotVisible(p, firstVisible, lastVisible, lv, extra);
            }
        }

        doAfter(firstVisible, lastVisible, lv, extra);
    }

    public void doBefore(int firstVisible, int lastVisible, ListView lv, Object extra) {
    }

    public void doAlways(int position, int firstVisible, int lastVisible, ListView lv, Object extra) {

    }

    public void doIfVisible(int position, int firstVisible, int lastVisible, ListView lv, Object extra) {
    }

    public void doIfNotVisible(int position, int firstVisible, int lastVisible, ListView lv, Object extra) {

    }

    public void doAfter(int firstVisible, int lastVisible, ListView lv, Object extra) {
    }
}
