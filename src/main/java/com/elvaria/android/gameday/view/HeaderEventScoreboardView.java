/*
 * Shows a game-center scoreboard header for one event, and switches its inner panels, period
 * label, clock and sponsor image by the event's status and sport. A caller drives it with
 * update(event), which fills the inflated scoreboard and looks up the sponsor views. updateAd(app)
 * then loads the scoreboard sponsor image and records the app and package manager that onClick
 * later needs. setLoading and setLoaded only swap the spinner against the scoreboard; update is
 * what makes the scoreboard visible again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvaria.android.event.view.AutoResizeTextView;
import com.elvaria.android.event.view.group.LinearLayoutEventViewGroup;
import com.elvaria.android.event.wrapper.BaseballEventWrapper;
import com.elvaria.android.event.wrapper.BasketballEventWrapper;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.model.SponsorItem;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.utils.IntentUtils;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.schedule.EventStatus;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class HeaderEventScoreboardView extends LinearLayoutEventViewGroup implements OnClickListener {

    private LinearLayoutEventViewGroup mEventInProgressFinalGameView;
    private LinearLayoutEventViewGroup mEventDefaultInProgressFinalStatus;
    private ProgressBar mProgressBar;
    private LinearLayoutEventViewGroup mEventInProgressBaseballStatus;
    private TextView mPeriodLabel;
    private TextView mClock;


    /**
     * Public sponsor views stay null until an update call reaches the scoreboard block, because
     * they are looked up there on every such call and not in init.
     */
    public LinearLayoutEventViewGroup mSponsorContainer;
    public ImageView mSponsorImage;
    public SponsorItem sponsor;

    private AutoResizeTextView mDateTimeLocation;

    private GamedayApplication mApplication;
    private PackageManager mPackageManager;

    /**
     * Latched to true after the first successful sponsor image load, so the "View" analytics event
     * goes out at most once per instance of this view.
     */
    private boolean mHasSeenAd;

    public HeaderEventScoreboardView(Context context) {
        this(context, null);
    }

    public HeaderEventScoreboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHasSeenAd = false; // don't send analytcs event for each view of $$
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_header_event_scoreboard, this);

        mEventInProgressFinalGameView = (LinearLayoutEventViewGroup) findViewById(R.id.head2head_event_scoreboard);
        mEventDefaultInProgressFinalStatus = (LinearLayoutEventViewGroup) mEventInProgressFinalGameView
                .findViewById(R.id.in_progress_final_game_status);
        mEventInProgressBaseballStatus = (LinearLayoutEventViewGroup) mEventInProgressFinalGameView
                .findViewById(R.id.baseball_in_progress_status);

        // Hidden until update has data to fill it with.
        mEventInProgressFinalGameView.setVisibility(GONE);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mDateTimeLocation = (AutoResizeTextView) findViewById(R.id.head2head_scoreboard_event_datetime_location);
        mPeriodLabel = (TextView) findViewById(R.id.period_label);
        mClock = (TextView) findViewById(R.id.clock);
    }

    /**
     * A null event or null inner event hides the whole header. Otherwise every status panel is
     * reset, the label and clock are filled, and the scoreboard is shown, so each call fully
     * re-derives the layout from the current event.
     */
    @Override
    public void update(EventWrapper event) {
        if(event != null && event.getEvent() != null) {
            // Writes UNKNOWN into the shared event object itself, so other readers see it too.
            // UNKNOWN takes the pregame branch and shows "UPCOMING".
            if(event.getEvent().getEventStatus() == null) {
                event.getEvent().setEventStatus(EventStatus.UNKNOWN);
            }

            EventStatus eventStatus = event.getEvent().getEventStatus();

            // Resetting all three first keeps a panel shown for a previous event from lingering,
            // because later steps only turn panels on.
            mProgressBar.setVisibility(GONE);
            mEventInProgressBaseballStatus.setVisibility(GONE);
            mEventDefaultInProgressFinalStatus.setVisibility(GONE);

            // datetime | location
            if(mDateTimeLocation != null) mDateTimeLocation.setText(buildDateTimeLocationString(event));

            // For example, a basketball DELAYED event goes to the else branch and shows the status
            // text, while a baseball DELAYED event comes here and gets the live layout.
            if(eventStatus.equals(EventStatus.IN_PROGRESS) ||
                    (!(event instanceof BasketballEventWrapper) && (eventStatus.equals(EventStatus.POSTPONED) ||
                            eventStatus.equals(EventStatus.DELAYED)))) {

                // Show period label
                mEventDefaultInProgressFinalStatus.setVisibility(GONE);
                // The live gradient is set here and cleared in the pregame branch, so the
                // container never keeps the background from an earlier status.
                mEventInProgressFinalGameView.findViewById(R.id.timeout_possession_container).setBackground(getResources().getDrawable(R.drawable.vertical_gradient));
                // late game period and period label
                if(mPeriodLabel != null) {
                    // Baseball shows the wrapper's status text, such as an inning description, in
                    // place of the generic period label.
                    if(event instanceof BaseballEventWrapper)
                        mPeriodLabel.setText(event.getEventStatus(getContext()));
                    else
                        mPeriodLabel.setText(event.getPeriodLabel());
                }
                // clock
                if(mClock != null) {
                    mClock.setVisibility(VISIBLE);
                    mClock.setText(event.getClock());
                }

                // Only non-basketball events reach here with these statuses, because the outer
                // condition admits them just for other sports.
                if(eventStatus.equals(EventStatus.POSTPONED) ||
                        eventStatus.equals(EventStatus.DELAYED)) {
                    mEventDefaultInProgressFinalStatus.setVisibility(VISIBLE);
                }
            }
            // Show schedule pre-game status
            else {
                mClock.setVisibility(GONE);
                mEventDefaultInProgressFinalStatus.setVisibility(GONE);
                mEventInProgressFinalGameView.findViewById(R.id.timeout_possession_container).setBackground(null);
                // Terminal and interrupted statuses show their own text; anything else, including
                // UNKNOWN, reads "UPCOMING".
                if(eventStatus.equals(EventStatus.FINAL) || eventStatus.equals(EventStatus.POSTPONED) ||
                        eventStatus.equals(EventStatus.DELAYED) || eventStatus.equals(EventStatus.CANCELLED)) {
                    mPeriodLabel.setText(eventStatus.toString());
                }
                else {
                    mPeriodLabel.setText("UPCOMING");
                }
            }

            if (!TextUtils.isEmpty(eventStatus.toString())) {

                mEventInProgressFinalGameView.update(event);
                mEventInProgressFinalGameView.setVisibility(VISIBLE);

                // The sponsor image is hidden again on each update and becomes visible only
                // through updateAd's successful image load. This view registers itself as the
                // image's click listener here.
                mSponsorContainer = (LinearLayoutEventViewGroup) mEventInProgressFinalGameView.findViewById(R.id.scoreboard_sponsor_container);
                mSponsorImage = (ImageView) mEventInProgressFinalGameView.findViewById(R.id.inprogress_sponsor_image);
                mSponsorImage.setOnClickListener(this);
                mSponsorImage.setVisibility(View.GONE);

                // Baseball uses its own status strip for in-progress, delayed and postponed games;
                // other sports get the default strip only while in progress.
                if (event instanceof BaseballEventWrapper &&
                        (eventStatus.equals(EventStatus.IN_PROGRESS) || eventStatus.equals(EventStatus.DELAYED) || eventStatus.equals(EventStatus.POSTPONED))) {
                    mEventInProgressBaseballStatus.setVisibility(VISIBLE);
                }
                else if (eventStatus.equals(EventStatus.IN_PROGRESS)){
                    mEventDefaultInProgressFinalStatus.setVisibility(VISIBLE);
                }
            }
            setVisibility(VISIBLE);
        } else {
            // update(null) is passed down so the inner scoreboard clears its own contents before
            // the header is hidden.
            mEventInProgressFinalGameView.setVisibility(GONE);
            mProgressBar.setVisibility(GONE);
            mEventInProgressFinalGameView.update(null);
            setVisibility(GONE);
        }
    }

    /**
     * Builds "<date> | <VENUE> | <TV>". The date format depends on state: TBA uses MM/dd/yyyy plus
     * " START TIME TBA", live or post-game uses the date only, and pregame adds the time. The
     * venue name wins over the venue location, and both it and the TV text are upper-cased. If the
     * date string comes back empty, the result starts with " | ", for example " | ARENA | NET" for
     * venue name "arena" and stations "net".
     */
    public String buildDateTimeLocationString(EventWrapper event) {
        StringBuilder dateTimeLocation = new StringBuilder();

        if (event.isEventTBA()) {
            String dateStr = event.getEventDate(getContext(), "MM/dd/yyyy");

            if (!TextUtils.isEmpty(dateStr)) {
                dateTimeLocation.append(dateStr);
                dateTimeLocation.append(" START TIME TBA");
            }
        }
        else if (event.getIsInProgressState() || event.getIsPostgameState()) {
            String dateStr = event.getEventDate(getContext(), "M/d/yyyy");

            if (!TextUtils.isEmpty(dateStr)) {
                dateTimeLocation.append(dateStr);
            }
        } else {
            String dateStr = event.getEventDate(getContext(), "M/d/yyyy h:mm a");

            if (!TextUtils.isEmpty(dateStr)) {
                dateTimeLocation.append(dateStr);
            }
        }

        if (!TextUtils.isEmpty(event.getVenueName())) {
            dateTimeLocation.append(" | " + event.getVenueName().toUpperCase());
        }
        else if (!TextUtils.isEmpty(event.getVenueLocation())) {
            dateTimeLocation.append(" | " + event.getVenueLocation().toUpperCase());
        }

        if (!TextUtils.isEmpty(event.getTvStations())) {
            dateTimeLocation.append(" | " + event.getTvStations().toUpperCase());
        }

        return dateTimeLocation.toString();
    }

    /**
     * Call after an update that reached the scoreboard block, since mSponsorImage is null before
     * that and the image load is then skipped. This method also stores the app and package manager
     * that onClick reads.
     */
    public void updateAd(final GamedayApplication app) {
        mApplication = app;
        mPackageManager = mApplication.getPackageManager();
        if(app.getSponsorsList() != null) {
            // Picks the sponsor whose type matches the scoreboard sponsor-type string resource.
            // The result is kept in the field so that taps open this sponsor's click URL.
            sponsor = app.getSponsorsList().getSponsorByType(getContext().getString(R.string.sponsor_type_scoreboard));

            if(sponsor != null && !TextUtils.isEmpty(sponsor.getImgUrl()) && mSponsorImage != null) {
                Feed f = new Feed();
                f.setUrl(sponsor.getImgUrl());
                // Runs the raw image URL through the config manager's feed-URL population, using a
                // throwaway Feed as the carrier.
                String imageUrl = app.getAppState().getAppConfigManager().getPopulatedFeedUrl(f);
                Picasso.with(getContext()).load(imageUrl).into(mSponsorImage,new Callback() {
                    @Override
                    public void onSuccess() {
                        if(!mHasSeenAd) {
                            // A null sponsor name becomes "" and the latch is still set below, so
                            // that sponsor never sends a view event from this instance.
                            if(sponsor.getSponsorName() == null) {
                                sponsor.setSponsorName("");
                            } else if(!TextUtils.isEmpty(sponsor.getSponsorName())) {
                                if(getResources().getBoolean(R.bool.send_analytics)) {
                                    String label = AnalyticsUtil.buildLabel(
                                            app.getAppState().getCurrentSport().getSportName(),
                                            "Game Center - Scoreboard",
                                            sponsor.getSponsorName());
                                    AnalyticsUtil.sendAnalyticsEvent("Sponsor", "View", label);
                                }
                            }
                            mHasSeenAd = true;
                        }
                        // Shown only once the image has actually loaded; onError keeps it hidden.
                        mSponsorImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        mSponsorImage.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * setLoading hides the scoreboard and shows the spinner. setLoaded only hides the spinner and
     * leaves the scoreboard hidden until the next update shows it.
     */
    public void setLoading() {
        mEventInProgressFinalGameView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void setLoaded() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Both sponsor image ids are handled, though this class registers itself only on the
     * in-progress image. The tap path reads mPackageManager and mApplication, which are set in
     * updateAd.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.pregame_sponsor_image:
            case R.id.inprogress_sponsor_image:
                if(sponsor != null && !TextUtils.isEmpty(sponsor.getClickUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sponsor.getClickUrl()));
                    // The browser intent starts only if some activity can handle it, and the "Tap"
                    // analytics event is sent only after that start.
                    if(IntentUtils.isIntentAvailable(mPackageManager, intent)) {
                        getContext().startActivity(intent);
                        if(sponsor.getSponsorName() == null) {
                            sponsor.setSponsorName("");
                        }
                        if(getResources().getBoolean(R.bool.send_analytics)) {
                            String label = AnalyticsUtil.buildLabel(
                                    mApplication.getAppState().getCurrentSport().getSportName(),
                                    "Game Center - Scoreboard", sponsor.getSponsorName());
                            AnalyticsUtil.sendAnalyticsEvent("Sponsor", "Tap", label);
                        }
                    }
                }
                break;
        }
    }
}
