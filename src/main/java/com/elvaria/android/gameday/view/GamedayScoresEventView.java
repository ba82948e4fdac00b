/*
 * A schedule card view that shows one Event as a scoreboard, media or multi-competitor card and
 * reacts to taps on the card, the tickets button and the notifications link. The constructor picks
 * one of two layouts from the event type and looks up the child views. It wires the card tap to
 * either a dialog or a schedule-detail navigation through GamedayApplication, MainActivity and
 * NavigationBus. update(wrapper) then chooses which status panel, scores, background and tickets
 * button to show. update ends by hiding the label strip, so showLaunchNotifications,
 * showSectionLabel and showPastGamesLabel must be called after it. The click handlers and the
 * ticket lookups cast the context to MainActivity, so the view must be built with that activity.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SectionSelectedEvent;
import com.elvaria.android.application.state.event.WebSectionClickEvent;
import com.elvaria.android.event.view.ScheduleSummaryTextEventView;
import com.elvaria.android.event.view.ScoreboardEventView;
import com.elvaria.android.event.view.VenueEventView;
import com.elvaria.android.event.view.group.LinearLayoutEventViewGroup;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.event.wrapper.MediaEventWrapper;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.media.util.AssetUtils;
import com.elvaria.android.media.util.filter.MediaFilter;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.media.MediaState;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventStatus;

import java.util.Map;

public class GamedayScoresEventView extends LinearLayoutEventViewGroup implements View.OnClickListener{

    private static final String TAG = GamedayScoresEventView.class.getSimpleName();

    /**
     * Set only in the constructor and never reset by update. It switches the card tap to a dialog
     * and keeps the tickets button hidden.
     */
    private boolean mIsPolyCompetitorEvent = false;
    private LinearLayoutEventViewGroup mScoreboardCard;
    private LinearLayoutEventViewGroup mCardContent;
    private ScoreboardEventView mAwayScore;
    private ScoreboardEventView mHomeScore;
    private View mLabelContent;
    private View mLaunchNotifications;
    private TextView mSectionLabel;
    private View mPastGamesLabel;
    private LinearLayoutEventViewGroup mFinalInfo;
    private LinearLayoutEventViewGroup mScheduledInfo;
    private LinearLayoutEventViewGroup mInProgressInfo;
    private LinearLayoutEventViewGroup mCancelledInfo;
    private LinearLayoutEventViewGroup mCardContentAwayRow;
    private LinearLayoutEventViewGroup mCardContentHomeRow;
    private VenueEventView mCardContentVenueRow;
    private TextView mCardContentMediaEvent;
    private TextView mEventDate;
    private TextView mEventStatus;
    private ScheduleSummaryTextEventView mSummaryText;
    private LinearLayout mTicketsButton;

    /**
     * Starts as the constructor's event and is replaced on each update. The card click handler
     * reads this field, so it always acts on the most recently bound event.
     */
    private Event mEvent;
    /**
     * Cast to MainActivity in the click handlers and the ticket lookups, so it must be that
     * activity and not an application context.
     */
    private Context mContext;

    public GamedayScoresEventView(
            final Context context,
            AttributeSet attrs,
            Event event,
            final int position){

        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

          // A null event or a null type falls back to the standard layout. The type match ignores
          // case, so "polycompetitorevent" also selects the multi-competitor layout, which is the
          // only one with an event-name view.
          if ((event != null) && (event.getEventType() != null) && (event.getEventType().equalsIgnoreCase("PolyCompetitorEvent"))) {
              mIsPolyCompetitorEvent = true;

              inflater.inflate(R.layout.view_schedule_card_polycompetitor, this);

              TextView eventName = (TextView) findViewById(R.id.card_content_event_name);
              eventName.setText(event.getName());
          } else {

            inflater.inflate(R.layout.view_schedule_card, this);
          }

        // Lookups must come after inflate, because inflate attaches the layout's children to this
        // view.
        mScoreboardCard = (LinearLayoutEventViewGroup) findViewById(R.id.content_container);

        mContext = context;
        mEvent = event;

        mCardContent = (LinearLayoutEventViewGroup) findViewById(R.id.card_content);
        mCardContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any subtype equal to "MediaEvent", ignoring case, marks a media event. The loop
                // does not stop at the first match, but the result is the same. The media check
                // runs before the multi-competitor check, so a media event of that type gets the
                // media message.
                boolean isMediaEvent = false;
                for(String s : mEvent.getSubTypes()){
                   if (s.equalsIgnoreCase("MediaEvent")){
                       isMediaEvent = true;
                   }
                }
                if (isMediaEvent){
                    showDialog(context, "You can find and play live and on demand media in the Media section.");
                }else if (mIsPolyCompetitorEvent){
                    //popup dialog, no schedule detail for polycompetitor
                    showDialog(context, "No schedule details for this event");
                }else {

                    //Form the schedule detail required for showing the card
                    if (getContext().getResources().getBoolean(R.bool.is_championship )) {

                        ((GamedayApplication)((MainActivity)mContext).getApplication()).setSelectedScheduleEventId(
                                ((GamedayApplication)getContext().getApplicationContext()).getSelectedEventId()  );

                        ((GamedayApplication)getContext().getApplicationContext()).setSelectedEventId(mEvent.getId());

                    }else{

                        // save the selected schedule id in the applcation.
                        ((GamedayApplication)((MainActivity)mContext).getApplication()).setSelectedScheduleEventId(mEvent.getId());

                        // save the selected event  in the activity
                        ((MainActivity)mContext).mEvent = mEvent;

                    }

                    ((MainActivity)mContext).setSelectedScheduleCardPosition(position);

                    // send nav bus message to open the section.
                    Section section = new Section();
                    section.setId(mContext.getString(R.string.section_id_gameday_schedule_detail));

                    NavigationBus.getInstance().post(new SectionSelectedEvent(section));
                }
            }
        });

        mAwayScore = (ScoreboardEventView)findViewById(R.id.away_score);
        mHomeScore = (ScoreboardEventView)findViewById(R.id.home_score);

        mLabelContent = findViewById(R.id.label_content);

        mLaunchNotifications = findViewById(R.id.launch_notificaton_activity);
        // Handled by this view's onClick switch on the view id.
        mLaunchNotifications.setOnClickListener(this);

        mSectionLabel = (TextView)findViewById(R.id.section_label);

        mPastGamesLabel = findViewById(R.id.past_games_label);

        ((ImageView)findViewById(R.id.past_games_up_arrow)).setColorFilter(getResources().getColor(R.color.scores_section_labels));
        ((ImageView)findViewById(R.id.notifications_bell_icon)).setColorFilter(getResources().getColor(R.color.event_status_set_notifications_icon_color));

        mFinalInfo = (LinearLayoutEventViewGroup)findViewById(R.id.final_card_info);
        mScheduledInfo = (LinearLayoutEventViewGroup)findViewById(R.id.scheduled_card_info);
        mInProgressInfo = (LinearLayoutEventViewGroup)findViewById(R.id.in_progress_card_info);
        mCancelledInfo = (LinearLayoutEventViewGroup)findViewById(R.id.cancelled_card_info);

        // These lookups are scoped to mCardContent, so the rows must live inside the card_content
        // container of both layouts.
        mCardContentAwayRow = (LinearLayoutEventViewGroup)mCardContent.findViewById(R.id.card_content_away_team_row);
        mCardContentHomeRow = (LinearLayoutEventViewGroup)mCardContent.findViewById(R.id.card_content_home_team_row);
        mCardContentVenueRow = (VenueEventView)mCardContent.findViewById(R.id.card_content_venue_row);
        mCardContentMediaEvent = (TextView)mCardContent.findViewById(R.id.card_content_media_event);
        mEventDate = (TextView)mCardContent.findViewById(R.id.event_summary_text);
        mEventStatus = (TextView)mCardContent.findViewById(R.id.event_status);

        // Looked up inside the in-progress panel, so it shows only while that panel is visible.
        mSummaryText = (ScheduleSummaryTextEventView)mInProgressInfo.findViewById(R.id.in_progress_event_summary_text);
        mTicketsButton = (LinearLayout)findViewById(R.id.tickets_button);
        mTicketsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Section ticketsSalesSection = getTicketsSection(mContext);
                String url = getTicketsUrl(mContext, ticketsSalesSection);

                 // Opens only when the URL is non-empty and the tickets section has a non-empty
                 // id. When no "tickets" dependency exists, getTicketsSection returns a new
                 // Section, and this check then depends on that object's id.
                 if ( (url != null) && (!TextUtils.isEmpty(url))  &&   (ticketsSalesSection != null ) && (ticketsSalesSection.getId() != null) && (!TextUtils.isEmpty(ticketsSalesSection.getId()))) {

                  Intent i = new Intent(Intent.ACTION_VIEW);
                  i.setData(Uri.parse(url));
                  mContext.startActivity(i);

                  // Posted after the browser intent is started, with the same URL and section id
                  // that were opened.
                  NavigationBus.getInstance().post(new WebSectionClickEvent(url, ticketsSalesSection.getId()));

                 }

            }
        });

        // Multi-competitor cards never show tickets, and update checks the same flag before making
        // the button visible.
        if (mIsPolyCompetitorEvent){
            mTicketsButton.setVisibility(View.GONE);
        }
    }


    /**
     * Delegates with null attributes, for code that creates the card directly rather than from
     * XML.
     */
    public GamedayScoresEventView(Context context, Event event, int position) {
        this(context, null, event, position);
    }


    /**
     * The dialog cannot be cancelled by back or an outside tap. The empty OK handler relies on
     * AlertDialog dismissing itself when a button is pressed.
     */
    void showDialog(final Context context, final String message){
        final  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * The sport's URL map, keyed by the section's urlField, is tried first, then the section's
     * defaultUrl. Example: a urlField with no entry makes map.get return null,
     * TextUtils.isEmpty(null) is true, so defaultUrl is used. If defaultUrl is also null, the
     * result is null after a map lookup but "" when no lookup happened, which is why callers test
     * for both.
     */
    String getTicketsUrl(Context context, Section ticketsSection){

        Sport sport =  ((GamedayApplication)((MainActivity)context).getApplication()).getAppState().getCurrentSport();
        String ret = "";

        //Build the url to use with the sport urlfield
        if ( (sport != null) && (sport.getUrls() != null) && (ticketsSection != null) && (ticketsSection.getUrlField() != null)){
            ret = sport.getUrls().get(ticketsSection.getUrlField());
        }

        //if that url is empty, try to use the defaultUrl for the section
        if (TextUtils.isEmpty(ret) && (ticketsSection!=null) && (ticketsSection.getDefaultUrl() != null)){
            ret = ticketsSection.getDefaultUrl();
        }

        return ret;
    }


    /**
     * Never returns null from its own paths: without section dependencies or a key equal to
     * "tickets" (ignoring case), it returns a freshly built Section. The loop does not stop, so
     * when several keys match ignoring case, the one iterated last wins.
     */
    Section getTicketsSection(Context context){

       Map<String, Section> ticketsSections = null;

        //Retrieve the section dependencies from the appConfig
        if ( (((GamedayApplication)((MainActivity)context).getApplication()).getAppState() != null ) && (((GamedayApplication)((MainActivity)context).getApplication()).getAppState().getAppConfig() !=null) && (((GamedayApplication)((MainActivity)context).getApplication()).getAppState().getAppConfig().getSectionDependencies() !=null)  ){
            ticketsSections = ((GamedayApplication)((MainActivity)context).getApplication()).getAppState().getAppConfig().getSectionDependencies();
        }

        Section ret = new Section();

        //Pick the section dependency keyed "tickets"
        if (ticketsSections != null) {
            for (java.lang.String name : ticketsSections.keySet()) {
                if (name.equalsIgnoreCase("tickets")) {
                    ret = ticketsSections.get(name);
                }
            }
        }
        return ret;
    }


    @Override
    public void update(final EventWrapper wrapper) {

        super.update(wrapper);

        //Hide all status info, the matching one is shown below
        mFinalInfo.setVisibility(View.GONE);
        mScheduledInfo.setVisibility(View.GONE);
        mInProgressInfo.setVisibility(View.GONE);
        mCancelledInfo.setVisibility(View.GONE);

        // Shown again on every update because the basketball check below may have hidden it on an
        // earlier binding.
        mSummaryText.setVisibility(View.VISIBLE);

        // The local shadows the field; the assignment below keeps the field in step for the click
        // handler.
        final Event mEvent = wrapper.getEvent();
        if (mEvent == null) {
            throw new NullPointerException("getEvent() in EventWrapper may not be null here");
        }
        this.mEvent = mEvent;

        mLabelContent.setVisibility(View.VISIBLE);
        mCardContent.setVisibility(View.VISIBLE);

        // The container is updated before any branch, so media cards get it too, even though they
        // return early.
        mScoreboardCard.update(wrapper);

        // Head-to-head is tested first, so a head-to-head event flagged as media still takes the
        // status path. Media cards return early and skip the status colors and the tickets rule.
        // Only showHead2HeadCard makes the team and venue rows visible again after a media card
        // hid them. Other event types keep whatever row visibility was last set.
        if (wrapper.getEvent().getEventType().equalsIgnoreCase("HeadToHeadEvent")){

            showHead2HeadCard();
        } else if (wrapper.getIsMediaEvent()) {
            showMediaCard(wrapper);
            return;
        }

        // Scheduled and default backgrounds come from the same color resource.
        int colorInProgressBackground = ContextCompat.getColor(mContext, R.color.schedule_card_in_progress_background);
        int colorFinalOrCancelledBackground = ContextCompat.getColor(mContext, R.color.schedule_card_final_background);
        int colorScheduledBackground = ContextCompat.getColor(mContext, R.color.schedule_card_background);
        int colorDefaultBackground = ContextCompat.getColor(mContext, R.color.schedule_card_background);

        // When the app_name resource equals this literal, every status background is overridden
        // with white.
        if (getResources().getString(R.string.app_name).equals("Texas")){

            colorInProgressBackground = Color.parseColor("#ffffff");
            colorFinalOrCancelledBackground = Color.parseColor("#ffffff");
            colorScheduledBackground = Color.parseColor("#ffffff");
            colorDefaultBackground = Color.parseColor("#ffffff");


        }


        // Each comparison is written constant.equals(status), so a null status does not throw and
        // falls through to the last branch.
        final EventStatus status = mEvent.getEventStatus();

        if (EventStatus.IN_PROGRESS.equals(status)) {

            mCardContent.setBackgroundColor(colorInProgressBackground);
            mInProgressInfo.setVisibility(View.VISIBLE);
            // Possession arrows are turned off only here; no other branch changes them.
            mAwayScore.setPossessionArrowEnabled(false);
            mHomeScore.setPossessionArrowEnabled(false);
            mAwayScore.setVisibility(View.VISIBLE);
            mHomeScore.setVisibility(View.VISIBLE);

            //Basketball does not have any schedule description, hide it for basketball
            if ( (mEvent.getSportCode().equalsIgnoreCase("m-baskbl")) || (mEvent.getSportCode().equalsIgnoreCase("w-baskbl")) )
            {
                mSummaryText.setVisibility(View.GONE);
            }


        } else if (EventStatus.FINAL.equals(status)) {
            mCardContent.setBackgroundColor(colorFinalOrCancelledBackground);
            mFinalInfo.setVisibility(View.VISIBLE);
            mAwayScore.setVisibility(View.VISIBLE);
            mHomeScore.setVisibility(View.VISIBLE);

        } else if (EventStatus.SCHEDULED.equals(status) || EventStatus.PRE_GAME.equals(status)) {

            mCardContent.setBackgroundColor(colorScheduledBackground);
            mAwayScore.setVisibility(View.GONE);
            mHomeScore.setVisibility(View.GONE);
            mScheduledInfo.setVisibility(View.VISIBLE);


            // The white multiply filter is applied only for scheduled and pre-game cards and is
            // not removed in the other branches.
            ImageView ticketsIcon = (ImageView)findViewById(R.id.tickets_icon);
            ticketsIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY));


        } else if (EventStatus.CANCELLED.equals(status) || EventStatus.DELAYED.equals(status) || EventStatus.POSTPONED.equals(status)) {

            mCardContent.setBackgroundColor(colorFinalOrCancelledBackground);
            mAwayScore.setVisibility(View.GONE);
            mHomeScore.setVisibility(View.GONE);
            mCancelledInfo.setVisibility(View.VISIBLE);
        }

        else {
            // Unrecognised or null statuses render like a final card, with both scores and the
            // final panel, but on the default background.
            mCardContent.setBackgroundColor(colorDefaultBackground);
            mAwayScore.setVisibility(View.VISIBLE);
            mHomeScore.setVisibility(View.VISIBLE);
            mFinalInfo.setVisibility(View.VISIBLE);
        }

        // This hides the label strip that was made visible above, so any label must be shown again
        // by the caller after update.
        resetLabels();

        // Uses getContext(), so the same MainActivity requirement applies here.
        String ticketsUrl = getTicketsUrl(getContext(), getTicketsSection(getContext()));

        // A neutral-site game counts as a championship or tournament for the tickets rule.
        boolean  isChampionshipOrTournament = wrapper.getEvent().getNeutralSite();

        boolean isHomeGame = false;

        if ((wrapper.getHomeTeamParticipant() != null) && (wrapper.getHomeTeamParticipant().getSchoolCode() != null) ) {
            // A home game is one whose home participant's school code equals the school_code
            // resource, ignoring case.
            isHomeGame = getResources().getString(R.string.school_code).equalsIgnoreCase(wrapper.getHomeTeamParticipant().getSchoolCode());
        }

        // Example: URL non-empty, not neutral site, home game true, so the first test fails and
        // the button is shown unless the card is multi-competitor. An away game at a non-neutral
        // site hides it even when a URL exists.
        if ( (ticketsUrl==null) || (TextUtils.isEmpty(ticketsUrl)) ||  ((!isChampionshipOrTournament) && (!isHomeGame))){
            mTicketsButton.setVisibility(View.GONE);
        } else if (!mIsPolyCompetitorEvent) {
            mTicketsButton.setVisibility(View.VISIBLE);
        }

    }

    private void showMediaCard(EventWrapper wrapper) {
        mCardContentAwayRow.setVisibility(View.GONE);
        mCardContentHomeRow.setVisibility(View.GONE);
        mCardContentVenueRow.setVisibility(View.GONE);

        mAwayScore.setVisibility(View.GONE);
        mHomeScore.setVisibility(View.GONE);

        mTicketsButton.setVisibility(View.GONE);

        resetLabels(); // just in case

        // getCompoundDrawables returns left, top, right and bottom, so d[0] is the left drawable,
        // which the media layout must define.
        Drawable[] d = mCardContentMediaEvent.getCompoundDrawables();
        d[0].setColorFilter(getResources().getColor(R.color.gray_very_dark_51), PorterDuff.Mode.MULTIPLY);

        mCardContentMediaEvent.setVisibility(View.VISIBLE);
        mCardContentMediaEvent.setText(wrapper.getEventName(getContext()));

        mEventDate.setText(wrapper.getEventDate(getContext()));

        // Only MediaEventWrapper instances get a status text and background here. Other wrappers
        // keep the background from an earlier binding. The filter accepts every asset, so the
        // choice is left entirely to getPrimaryMediaAssetByFilter.
        if( wrapper instanceof MediaEventWrapper ) {

            final Media media = AssetUtils.getPrimaryMediaAssetByFilter(wrapper.getEvent().getAssets(), new MediaFilter() {
                @Override
                public boolean isPlayable(Media asset) {
                    return true; // we don't care about playability in this case
                }

                @Override
                public boolean isCompatibleWithDevice(Media asset) {
                    return true; // we don't care about device compat in this case
                }

                @Override
                public boolean accept(Media asset) {
                    return true;
                }
            });

            final MediaState mediaState = media.getMediaState();


            // A broadcasting asset shows the enum's name and the in-progress background. Any other
            // state shows the wrapper's status text on the default background, and the scheduled
            // panel is shown in both cases.
            if (MediaState.BROADCASTING.equals(mediaState)) {

                mEventStatus.setText(MediaState.BROADCASTING.name());
                mCardContent.setBackgroundColor(getResources().getColor(R.color.schedule_card_in_progress_background));
                mScheduledInfo.setVisibility(View.VISIBLE);

            }  else {

                mEventStatus.setText(wrapper.getEventStatus(getContext()));
                mCardContent.setBackgroundColor(getResources().getColor(R.color.schedule_card_background));
                mScheduledInfo.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Undoes the row and score hiding done by showMediaCard, for views bound again to a different
     * event.
     */
    private void showHead2HeadCard() {
        mCardContentAwayRow.setVisibility(View.VISIBLE);
        mCardContentHomeRow.setVisibility(View.VISIBLE);
        mCardContentVenueRow.setVisibility(View.VISIBLE);

        mAwayScore.setVisibility(View.VISIBLE);
        mHomeScore.setVisibility(View.VISIBLE);
        mCardContentMediaEvent.setVisibility(View.GONE);
    }

    /**
     * update makes the label strip and card visible again, so this only holds until the next
     * binding.
     */
    public void showEmptyView() {
        mLabelContent.setVisibility(View.GONE);
        mCardContent.setVisibility(View.GONE);
        resetLabels();
    }

    /**
     * Clears the text as well as hiding, so a later showSectionLabel call is the only way a label
     * comes back.
     */
    private void resetLabels() {
        mLabelContent.setVisibility(View.GONE);

        mLaunchNotifications.setVisibility(View.GONE);

        mSectionLabel.setText("");
        mSectionLabel.setVisibility(View.GONE);

        mPastGamesLabel.setVisibility(View.GONE);
    }

    /**
     * Only the notifications link is wired to this listener. The intent's action and target
     * package both come from string resources, so it opens the alerts screen of that one package.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.launch_notificaton_activity:
                final Intent intent = new Intent(getContext().getString(R.string.app_alerts_action));
                intent.setPackage(getContext().getString(R.string.app_package));
                getContext().startActivity(intent);
                break;
        }
    }

    /**
     * Like the other show methods, this never hides sibling labels, so several can be visible
     * together until resetLabels runs.
     */
    public void showLaunchNotifications() {
        mLabelContent.setVisibility(View.VISIBLE);
        mLaunchNotifications.setVisibility(View.VISIBLE);
    }

    public void showSectionLabel(int label) {
        mLabelContent.setVisibility(View.VISIBLE);
        mSectionLabel.setText(label);
        mSectionLabel.setVisibility(View.VISIBLE);
    }

    public void showPastGamesLabel() {
        mLabelContent.setVisibility(View.VISIBLE);
        mPastGamesLabel.setVisibility(View.VISIBLE);
    }
}
