/*
 * Shows a scoreboard for one event on the live-audio screen and picks between a pregame card and a
 * live/final card by event status. update fills whichever card applies and hides the other, and
 * setLoading/setLoaded swap the spinner in. A tap on a sponsor image opens the sponsor's click URL
 * and, when analytics are enabled, sends a "Tap" event labelled with the current sport.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elvaria.android.event.view.group.LinearLayoutEventViewGroup;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.model.SponsorItem;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.utils.IntentUtils;
import com.elvaria.android.model.schedule.EventStatus;

public class LiveAudioScoreboardView extends LinearLayoutEventViewGroup implements OnClickListener {

    private LinearLayoutEventViewGroup mEventPregameGameView;
    private LinearLayoutEventViewGroup mEventInProgressFinalGameView;
    private LinearLayoutEventViewGroup mEventDefaultInProgressFinalStatus;
    private ProgressBar mProgressBar;

    public LinearLayoutEventViewGroup mSponsorContainer;
    public SponsorItem sponsor;
    private boolean mHasSeenAd;
    private PackageManager mPackageManager;

    public LiveAudioScoreboardView(Context context) {
        this(context, null);
    }

    public LiveAudioScoreboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHasSeenAd = false; // don't send analytcs event for each view of $$
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // The package manager is taken from the context here, so taps do not depend on any later
        // setup call.
        mPackageManager = getContext().getPackageManager();

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_live_audio_event_scoreboard, this);

        mEventPregameGameView = (LinearLayoutEventViewGroup) findViewById(R.id.pregame_header);
        mEventInProgressFinalGameView = (LinearLayoutEventViewGroup) findViewById(R.id.head2head_event_scoreboard);
        mEventDefaultInProgressFinalStatus = (LinearLayoutEventViewGroup) mEventInProgressFinalGameView
                .findViewById(R.id.in_progress_final_game_status);

        // Both cards start hidden, and update makes exactly one visible per non-null event.
        mEventPregameGameView.setVisibility(GONE);
        mEventInProgressFinalGameView.setVisibility(GONE);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * A null event or null inner event hides both cards and clears them with update(null).
     * Otherwise one card is filled and shown by status.
     */
    @Override
    public void update(EventWrapper event) {
        if(event != null && event.getEvent() != null) {
            mProgressBar.setVisibility(GONE);
            mEventDefaultInProgressFinalStatus.setVisibility(GONE);

            // A missing status is stored back as UNKNOWN on the shared event, which sends it to
            // the pregame card.
            if(event.getEvent().getEventStatus() == null) {
                event.getEvent().setEventStatus(EventStatus.UNKNOWN);
            }

            EventStatus eventStatus = event.getEvent().getEventStatus();

            // Five statuses count as "live": IN_PROGRESS, FINAL, DELAYED, CANCELLED and POSTPONED.
            // Every other status, UNKNOWN included, gets the pregame card.
            if(eventStatus.equals(EventStatus.IN_PROGRESS) || eventStatus.equals(EventStatus.FINAL)
                    || eventStatus.equals(EventStatus.DELAYED) || eventStatus.equals(EventStatus.CANCELLED)
                    || eventStatus.equals(EventStatus.POSTPONED)) {
                // live view
                mEventInProgressFinalGameView.update(event);
                mEventInProgressFinalGameView.setVisibility(VISIBLE);

                // mSponsorContainer is re-pointed on each update to the container inside whichever
                // card is showing.
                mSponsorContainer = (LinearLayoutEventViewGroup) mEventInProgressFinalGameView.findViewById(R.id.scoreboard_sponsor_container);

                mEventPregameGameView.setVisibility(GONE);
                mEventDefaultInProgressFinalStatus.setVisibility(VISIBLE);
            }
            else {
                // pregame card
                mEventPregameGameView.update(event);
                mEventPregameGameView.setVisibility(VISIBLE);

                mSponsorContainer = (LinearLayoutEventViewGroup) mEventPregameGameView.findViewById(R.id.scoreboard_sponsor_container);
                mEventInProgressFinalGameView.setVisibility(GONE);
            }
            setVisibility(VISIBLE);
        } else {
            mEventInProgressFinalGameView.setVisibility(GONE);
            mEventPregameGameView.setVisibility(GONE);
            mProgressBar.setVisibility(GONE);
            mEventInProgressFinalGameView.update(null);
            mEventPregameGameView.update(null);
            setVisibility(GONE);
        }
    }

    /**
     * setLoading hides both cards. setLoaded only removes the spinner, so a card reappears only on
     * the next update.
     */
    public void setLoading() {
        mEventPregameGameView.setVisibility(GONE);
        mEventInProgressFinalGameView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void setLoaded() {
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.pregame_sponsor_image:
            case R.id.inprogress_sponsor_image:
                // This class never assigns sponsor; a tap acts only once the public field has been
                // set and carries a click URL.
                if(sponsor != null && !TextUtils.isEmpty(sponsor.getClickUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sponsor.getClickUrl()));
                    if(IntentUtils.isIntentAvailable(mPackageManager, intent)) {
                        getContext().startActivity(intent);
                        if(sponsor.getSponsorName() == null) {
                            sponsor.setSponsorName("");
                        }
                        if(getResources().getBoolean(R.bool.send_analytics)) {
                            // The context may not be a MainActivity. The failed cast is swallowed,
                            // so sportStr stays null and that null is what goes into the label.
                            MainActivity activity = null;
                            try {
                                activity = (MainActivity) getContext();
                            } catch(ClassCastException cce) {}
                            String sportStr = null;
                            if(activity != null) {
                                sportStr = activity.getAppState().getCurrentSport().getSportName();
                            }
                            String label = AnalyticsUtil.buildLabel(sportStr, "Live Audio - Scoreboard",
                                    sponsor.getSponsorName());
                            AnalyticsUtil.sendAnalyticsEvent("Sponsor", "Tap", label);
                        }
                    }
                }
                break;
        }
    }
}
