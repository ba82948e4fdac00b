/*
 * Shows or hides an icon for one event's media, and sets a drawable state from that media's state.
 * The media type and filter type come from XML attributes as enum ordinals. The filter is built
 * once in the constructor and shared by the asset lookup and the visibility check. On each update
 * the view hides itself, picks the primary asset of the configured type from the event's asset
 * map, stores its MediaState and refreshes the drawable state. It shows itself only when there is
 * no filter, or when the filter accepts the media and it is broadcasting or upcoming.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.media.util.filter.AudioServiceFilter;
import com.elvaria.android.media.util.filter.MediaFilter;
import com.elvaria.android.media.util.filter.MediaFilterType;
import com.elvaria.android.media.util.filter.VelmenixVideoActivityFilter;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.media.MediaState;
import com.elvaria.android.model.media.MediaType;
import com.elvaria.core.R;

import java.util.Map;

/**
 * Media button view. Shows the state of the event's media asset of the configured media type.
 */
public class MediaIconEventView extends ImageView implements EventView {

    /**
     * Last state seen in update and read by onCreateDrawableState; kept from the previous event
     * when the new one yields no media.
     */
    protected MediaState mMediaState;
    protected MediaType mMediaType;

    protected MediaFilterType mMediaFilterType;
    protected MediaFilter mMediaFilter;

    protected static final int[] STATE_UNKNOWN = new int[]{R.attr.state_unknown};
    protected static final int[] STATE_UPCOMING = new int[]{R.attr.state_upcoming};
    protected static final int[] STATE_BROADCASTING = new int[]{R.attr.state_broadcasting};
    protected static final int[] STATE_FINISHED = new int[]{R.attr.state_finished};

    public MediaIconEventView(Context context) {
        this(context, null);
    }

    public MediaIconEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evMediaIconEventViewStyle);
    }

    public MediaIconEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MediaIconEventViewStyle, defStyle, 0);

        // -1 marks an attribute left unset.
        int evMediaTypeInt = a.getInt(R.styleable.MediaIconEventViewStyle_mediaType, -1);
        int evMediaFilterTypeInt = a.getInt(R.styleable.MediaIconEventViewStyle_mediaFilterType, -1);


        // Both lookups share one try, so an out-of-range media type index also skips the filter
        // type, which then falls back to the default below.
        try {
            if (evMediaTypeInt != -1){
                mMediaType = MediaType.values()[evMediaTypeInt];
            }

            if(evMediaFilterTypeInt != -1) {
                mMediaFilterType = MediaFilterType.values()[evMediaFilterTypeInt];
            }
        }
        catch(Exception e){
            // invalid enum values are ignored
        }

        // Without an explicit filter type, the video activity filter is used.
        if (mMediaFilterType == null) {
            mMediaFilterType = MediaFilterType.VELMENIX_VIDEO_ACTIVITY;
        }

        // Built after the filter type is settled; the same instance is used for every update.
        mMediaFilter = createMediaFilter();

        a.recycle();
    }

    @Override
    public void update(EventWrapper event) {

        // The button stays hidden unless getMediaToUse returns a media object
        // that passes the visibility check below.

        this.setVisibility(View.GONE);

        if(event != null) {
            Media mediaToUse = getMediaToUse(event);

            if (mediaToUse != null) {
                // Stored before refreshDrawableState, which reads it through
                // onCreateDrawableState.
                mMediaState = mediaToUse.getMediaState();

                this.refreshDrawableState();
                this.invalidate();

                // -- visible without a media filter; otherwise the filter must accept the media
                // -- and the media must be broadcasting or upcoming
                boolean visible = (mMediaFilter == null || mMediaFilter.accept(mediaToUse)
                        && (MediaState.BROADCASTING.equals(mMediaState) || MediaState.UPCOMING.equals(mMediaState)));

                // -- make changes to visibility of control
                if (visible) {
                    this.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * gets the media to use for this button, chosen from the event's assets by mMediaType and the media filter.
     * @return The media object to use for this button, or null if mMediaType is not set or none match the criteria;
     */
    protected Media getMediaToUse(EventWrapper event) {

        // Returns null when no media type is configured, when the event or its model is missing,
        // or when the asset map is null. Otherwise each media type uses its own AssetUtils lookup
        // with the shared filter.
        Media mediaToUse = null;

        if((mMediaType != null) && (event != null) && (event.getEvent() != null)){

            Map<String, Object> assets = event.getEvent().getAssets();

            if(assets != null) {

                switch (mMediaType) {

                    case VIDEO: {
                        mediaToUse = AssetUtils.getPrimaryVideoMediaAssetByFilter(assets, mMediaFilter);
                        break;
                    }
                    case AUDIO: {
                        mediaToUse = AssetUtils.getPrimaryAudioMediaAssetByFilter(assets, mMediaFilter);
                        break;
                    }
                    case LIVE_VIDEO: {
                        mediaToUse = AssetUtils.getPrimaryLiveMediaAssetByFilter(assets, mMediaFilter);
                        // The live lookup can return either live kind, so its result is kept only
                        // when its type matches. For example, a LIVE_VIDEO view drops an asset
                        // whose type is LIVE_AUDIO.
                        if(mediaToUse == null || !mMediaType.equals(mediaToUse.getMediaType())) {
                            mediaToUse = null;
                        }
                        break;
                    }
                    case LIVE_AUDIO: {
                        mediaToUse = AssetUtils.getPrimaryLiveMediaAssetByFilter(assets, mMediaFilter);
                        if(mediaToUse == null || !mMediaType.equals(mediaToUse.getMediaType())) {
                            mediaToUse = null;
                        }
                        break;
                    }
                    case OD_VIDEO: {
                        // The same type check applies to on-demand assets, since one lookup serves
                        // both on-demand kinds.
                        mediaToUse = AssetUtils.getPrimaryODMediaAssetByFilter(assets, mMediaFilter);
                        if(mediaToUse == null || !mMediaType.equals(mediaToUse.getMediaType())) {
                            mediaToUse = null;
                        }
                        break;
                    }
                    case OD_AUDIO: {
                        mediaToUse = AssetUtils.getPrimaryODMediaAssetByFilter(assets, mMediaFilter);
                        if(mediaToUse == null || !mMediaType.equals(mediaToUse.getMediaType())) {
                            mediaToUse = null;
                        }
                        break;
                    }
                    // Any other media type has no lookup and yields no media.
                    default: {
                        mediaToUse = null;
                        break;
                    }
                }
            }
        }
        else {
            mediaToUse = null;
        }

        return mediaToUse;
    }

    /**
     * Returns null for a null type or for a type other than the two handled here. A null filter
     * makes the icon visible for any media found.
     */
    public MediaFilter createMediaFilter() {
        MediaFilter mediaFilter = null;

        if (mMediaFilterType == null){
            mediaFilter = null;
        }
        else if (MediaFilterType.VELMENIX_VIDEO_ACTIVITY.equals(mMediaFilterType)) {
            mediaFilter = new VelmenixVideoActivityFilter();
        }
        else if (MediaFilterType.AUDIO_SERVICE.equals(mMediaFilterType)) {
            mediaFilter = new AudioServiceFilter();
        }

        return mediaFilter;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot is reserved for the merged state; a null or unlisted state adds nothing and
        // leaves that slot unused.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (MediaState.UPCOMING.equals(mMediaState)) {
            mergeDrawableStates(drawableState, STATE_UPCOMING);
        } else if (MediaState.BROADCASTING.equals(mMediaState)) {
            mergeDrawableStates(drawableState, STATE_BROADCASTING);
        } else if (MediaState.FINISHED.equals(mMediaState)) {
            mergeDrawableStates(drawableState, STATE_FINISHED);
        } else if (MediaState.UNKNOWN.equals(mMediaState)) {
            mergeDrawableStates(drawableState, STATE_UNKNOWN);
        }
        return drawableState;
    }

}
