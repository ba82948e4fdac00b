/*
 * A call-to-action text button for an event. It exposes the event's status as custom drawable
 * states and chooses its left icon from the primary live media asset. update runs four steps in
 * order: it captures the event id, derives the status and refreshes the drawable state, sets or
 * hides the text, and then picks the icon. A click sends a CallToActionClickEvent carrying the
 * most recently captured id to the registered listener, if one is set.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.media.util.filter.VelmenixVideoActivityFilter;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.core.R;

public class CallToActionEventView extends TextView implements EventView, View.OnClickListener {
    private static final String TAG = CallToActionEventView.class.getSimpleName();

    /**
     * These custom state attributes are merged into the drawable state, so style selectors can
     * vary the look for pregame, in-progress and final events.
     */
    protected static int[] STATE_IN_PROGRESS = {R.attr.state_inprogress};
    protected static int[] STATE_PREGAME     = {R.attr.state_pregame};
    protected static int[] STATE_FINAL       = {R.attr.state_final};


    private OnCallToActionClickListener mListener;
    public String                       eventId;
    protected EventStatus mEventStatus;
    private int mDrawableLeftDefaultResId = -1;
    private int mDrawableLeftWatchResId;
    private int mDrawableLeftListenResId;

    public interface OnCallToActionClickListener {

        public void onCallToActionClick(CallToActionClickEvent event, View v);
    }

    public CallToActionEventView(Context context) {
        this(context, null);
    }

    public CallToActionEventView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.evCallToActionEventViewStyle);
    }

    public CallToActionEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In layout edit mode, click handling and attribute reading are skipped.
        if (!isInEditMode()) {
            setOnClickListener(this);
            final TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.CallToActionEventViewStyle, defStyle, 0);

            try {
                // An attribute that is absent reads as 0, and updateCTAIcon treats 0 as "leave the
                // current icon unchanged."
                mDrawableLeftDefaultResId = array.getResourceId(R.styleable.CallToActionEventViewStyle_drawableLeftDefault, 0);
                mDrawableLeftWatchResId = array.getResourceId(R.styleable.CallToActionEventViewStyle_drawableLeftWatch, 0);
                mDrawableLeftListenResId = array.getResourceId(R.styleable.CallToActionEventViewStyle_drawableLeftListen, 0);
            } finally {
                array.recycle();
            }

            if (mDrawableLeftDefaultResId == -1) {
                throw new IllegalStateException("You must at least include a default resource id for the CallToActionEventView. Please update your styles to include a value for CallToActionEventViewStyle > drawableLeftDefault, this value can be zero but it must be set");
            }
        }

    }

    @Override
    public void update(final EventWrapper eventWrapper) {
        // updateState must run before the icon and text steps because it refreshes the drawable
        // state that selectors depend on.
        updateIds(eventWrapper);
        updateState(eventWrapper);
        updateCTAText(eventWrapper);
        updateCTAIcon(eventWrapper);
    }

    protected void updateIds(EventWrapper eventWrapper) {
        // If the wrapper or its event is null, eventId keeps the value from an earlier update.
        if (eventWrapper != null && eventWrapper.getEvent() != null) {
            eventId = eventWrapper.getEvent().getId();
        }
    }

    protected void updateCTAIcon(EventWrapper eventWrapper) {
        if (eventWrapper != null && eventWrapper.getEvent() != null) {
            Media velmenixVideoAsset = AssetUtils.getPrimaryLiveMediaAssetByFilter(eventWrapper.getEvent().getAssets(),
                    new VelmenixVideoActivityFilter());
            boolean isMediaAssetAvailable = AssetUtils.isBroadcastingMediaAsset(velmenixVideoAsset);
            int drawableResId = -1;
            // The listen icon is used for a broadcasting audio asset and the watch icon for a
            // broadcasting video asset, with the type compared case-insensitively; any other case
            // falls back to the default icon.
            if (isMediaAssetAvailable && "audio".equalsIgnoreCase(velmenixVideoAsset.getType())) {
                drawableResId = mDrawableLeftListenResId;
            } else if (isMediaAssetAvailable && "video".equalsIgnoreCase(velmenixVideoAsset.getType())) {
                drawableResId = mDrawableLeftWatchResId;
            } else {
                drawableResId = mDrawableLeftDefaultResId;
            }
            // A resource id of 0 leaves any previously set compound drawable in place.
            if (drawableResId != 0) {
                setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawableResId), null, null, null);
            }
        }
    }

    protected void updateState(EventWrapper eventWrapper) {
        if (eventWrapper != null && eventWrapper.getEvent() != null) {
            mEventStatus = eventWrapper.getEvent().getEventStatus();
        } else {
            mEventStatus = null;
        }

        // The wrapper's in-progress flag overrides whatever status the event itself reports.
        if(eventWrapper != null && eventWrapper.getIsInProgressState()) {
            mEventStatus = EventStatus.IN_PROGRESS;
        }

        // refreshDrawableState causes onCreateDrawableState to be called, which applies the new
        // mEventStatus.
        refreshDrawableState();
    }

    protected void updateCTAText(EventWrapper eventWrapper) {
        if (eventWrapper == null) {
            this.setVisibility(View.GONE);
        } else {
            String leftCtaText = eventWrapper.getCallToAction(getContext(), false);
            // Only a null text hides the view; an empty string still shows it, with no text.
            if (leftCtaText == null) {
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(View.VISIBLE);
                this.setText(leftCtaText);
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;

        if (mEventStatus == null) {
            drawableState = super.onCreateDrawableState(extraSpace);
        } else {
            // One extra slot is reserved for the single custom state that is merged below.
            drawableState = super.onCreateDrawableState(extraSpace + 1);

            // FINAL and CANCELLED map to the final state. PRE_GAME, SCHEDULED, DELAYED and
            // POSTPONED map to pregame. IN_PROGRESS maps to in-progress.
            if (mEventStatus.equals(EventStatus.FINAL) || mEventStatus.equals(EventStatus.CANCELLED)) {
                mergeDrawableStates(drawableState, STATE_FINAL);
            } else if (mEventStatus.equals(EventStatus.PRE_GAME) || mEventStatus.equals(EventStatus.SCHEDULED) ||
                    mEventStatus.equals(EventStatus.DELAYED) || mEventStatus.equals(EventStatus.POSTPONED)) {
                mergeDrawableStates(drawableState, STATE_PREGAME);
            } else if (mEventStatus.equals(EventStatus.IN_PROGRESS)) {
                mergeDrawableStates(drawableState, STATE_IN_PROGRESS);
            } else {
                // Return default
                drawableState = super.onCreateDrawableState(extraSpace);
            }
        }

        return drawableState;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // eventId is null here if no update has captured an event yet.
            mListener.onCallToActionClick(new CallToActionClickEvent(eventId), v);
        }
    }

    public void setOnCallToActionClickListener(final OnCallToActionClickListener listener) {
        mListener = listener;
    }

    public static class CallToActionClickEvent {

        public String eventId;

        public CallToActionClickEvent(final String eventId) {
            this.eventId = eventId;
        }

    }
}
