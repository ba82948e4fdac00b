package com.elvaria.android.event.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.elvaria.android.model.gallery.ImageType;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.Show;

public class MediaEventWrapper extends DefaultEventWrapper {
    public MediaEventWrapper(Event event) {
        super(event);
    }

    @Override
    public String getEventSummary(Context context) {
        // For media, we need to return the event name
        if (mEvent == null) {
            return null;
        }
        return mEvent.getName();
    }

    @Override
    public String getEventThumbnailUrl(Context context) {
        // Thumbnail should be looking into the Show Object
        String thumbUrl = null;

        if (mEvent == null) {
            return null;
        }

        Show show = mEvent.getShow();
        if (show != null && show.getImage() != null) {
            // Sizes are passed smallest first. An empty result counts as no thumbnail, so null is
            // returned.
            thumbUrl = show.getImage().findThumbnail(ImageType.SMALL, ImageType.MEDIUM, ImageType.LARGE);

            if (!TextUtils.isEmpty(thumbUrl)) {
                return thumbUrl;
            }
        }

        return null;
    }

    @Override
    public boolean getHasLiveStats() {
        // Overriding the value since in media there will never be any live stats
        return false;
    }
}
