package com.elvaria.android.event.util;

import android.view.View;
import android.view.ViewGroup;

import com.elvaria.android.event.view.EventView;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the event views inside a view group.
 */
public class ViewFinder {

    private static final ViewFinder INSTANCE = new ViewFinder();

    private ViewFinder() {
    }

    public static ViewFinder getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the nearest event views below the group: an event view is collected and its own
     * children are left to it; any other view group is searched further.
     */
    public List<EventView> findTopLevelEventViews(ViewGroup viewGroup) {
        List<EventView> eventViews = new ArrayList<EventView>();
        collectEventViews(viewGroup, eventViews);
        return eventViews;
    }

    private void collectEventViews(ViewGroup viewGroup, List<EventView> eventViews) {
        if (viewGroup == null) {
            return;
        }
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof EventView) {
                eventViews.add((EventView) child);
            } else if (child instanceof ViewGroup) {
                collectEventViews((ViewGroup) child, eventViews);
            }
        }
    }
}
