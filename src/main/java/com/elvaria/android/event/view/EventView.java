package com.elvaria.android.event.view;

import com.elvaria.android.event.wrapper.EventWrapper;

/**
 * A view that shows part of an event. Groups of event views pass the same wrapper on to each of
 * their event view children.
 */
public interface EventView {

    void update(EventWrapper eventWrapper);
}
