package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import com.elvaria.android.event.view.group.LinearLayoutEventViewGroup;
import com.elvaria.android.event.view.group.RelativeLayoutEventViewGroup;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.gameday.R;
import com.elvaria.android.model.schedule.EventStatus;

/**
 * BugScoreboardView is a wrapping layout for our 'Bug' scoreboard, for both pre and in-game progress statuses.
 */
public class BugScoreboardView extends LinearLayoutEventViewGroup {

    private LinearLayoutEventViewGroup mEventPregameGameView;
    private RelativeLayoutEventViewGroup mEventInProgressFinalGameView;
    private ProgressBar mProgressBar;
    private LinearLayoutEventViewGroup mEventDefaultInProgressFinalStatus;

    public BugScoreboardView(Context context) {
        this(context, null);
    }

    public BugScoreboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        // Inflate our layout.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bug_event_scoreboard, this);

        // Find our child view groups.
        mEventPregameGameView = (LinearLayoutEventViewGroup) findViewById(R.id.bug_pregame_header);
        mEventInProgressFinalGameView = (RelativeLayoutEventViewGroup) findViewById(R.id.bug_inprogress_header);
        // The status row is looked up inside the in-progress header, so it can only appear while
        // that header is visible.
        mEventDefaultInProgressFinalStatus  = (LinearLayoutEventViewGroup) mEventInProgressFinalGameView.findViewById(R.id.bug_in_progress_final_game_status);

        // Both headers start hidden; only update() decides which one is shown.
        mEventPregameGameView.setVisibility(GONE);
        mEventInProgressFinalGameView.setVisibility(GONE);

        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Consume clicks so they don't pass through to the views beneath the bug
        setClickable(true);
    }

    /**
     * Updates the Bug scoreboard to the given event.
     * 
     * @param event the event to show, or null to hide the scoreboard
     */
    @Override
    public void update(EventWrapper event) {
        // A wrapper without an event is handled the same as null: everything is hidden.
        if (event != null && event.getEvent() != null) {
            // Update and show the event.
            mProgressBar.setVisibility(GONE);

            // The status row is hidden first and shown again only on the in-game branch, so a
            // pregame event never keeps a status row from an earlier event.
            mEventDefaultInProgressFinalStatus.setVisibility(GONE);

            // A null status is written back onto the caller's event as UNKNOWN. UNKNOWN then falls
            // through to the pregame branch.
            if(event.getEvent().getEventStatus() == null){
                event.getEvent().setEventStatus(EventStatus.UNKNOWN);
            }
            EventStatus status = event.getEvent().getEventStatus();

            // Only these five statuses use the in-game header. Every other status, including
            // UNKNOWN, shows the pregame header.
            if (status.equals(EventStatus.IN_PROGRESS)
                    || status.equals(EventStatus.FINAL)
                    || status.equals(EventStatus.DELAYED)
                    || status.equals(EventStatus.CANCELLED)
                    || status.equals(EventStatus.POSTPONED)) {
                // Event is in-game, non-pregame.
                mEventInProgressFinalGameView.update(event);
                mEventInProgressFinalGameView.setVisibility(VISIBLE);
                mEventPregameGameView.setVisibility(GONE);

                // Show game info
                mEventDefaultInProgressFinalStatus.setVisibility(VISIBLE);
            }
            else{
                // Pregame scenario
                mEventPregameGameView.update(event);
                mEventPregameGameView.setVisibility(VISIBLE);
                mEventInProgressFinalGameView.setVisibility(GONE);
            }

            // Show the scoreboard parent
            setVisibility(VISIBLE);
        }
        else {
            // Hide the event and the progress bar.
            mEventInProgressFinalGameView.setVisibility(GONE);
            mEventPregameGameView.setVisibility(GONE);
            mProgressBar.setVisibility(GONE);
            // Both child groups are also updated with null, not just hidden.
            mEventInProgressFinalGameView.update(null);
            mEventPregameGameView.update(null);
            setVisibility(GONE);
        }
    }

    /**
     * Shows the loading UI, progress bar, on this bug.
     */
    public void setLoading() {
        // This leaves the view's own visibility untouched. After update(null) has hidden the whole
        // view, the progress bar stays hidden until a non-null update shows the view again.
        mEventPregameGameView.setVisibility(GONE);
        mEventInProgressFinalGameView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    /**
     *  Hides the loading UI... basically the progress bar.  Useful if we call the 'setLoading' method
     *  but have no event data and therefore don't know what state to display.
     *
     *  This will allow the game state to eventually properly update itself on the next event refresh.
     */
    public void setLoaded() {
        // Only the bar is hidden. The headers stay as setLoading left them, GONE, until the next
        // update().
        mProgressBar.setVisibility(GONE);
    }
}
