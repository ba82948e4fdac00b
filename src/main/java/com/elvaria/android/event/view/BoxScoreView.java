/*
 * Builds a line-score table for an event, with one column per period label followed by bold totals
 * columns, and loads both team logos with Picasso. update checks the wrapper and collects labels
 * plus per-participant period scores and totals. For games still in play it pads the table out to
 * the current sport's expected period count, then rebuilds every column inside
 * scores_table_container. createScoresTable renders participant index 0 in the row under the label
 * and index 1 below the divider, reading each row by label index. The view stays GONE on every
 * early return and turns VISIBLE only after the table is rebuilt and the logo loads have started.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.event.view.group.LinearLayoutEventViewGroup;
import com.elvaria.android.event.view.state.IconType;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.model.schedule.Participant;
import com.elvaria.android.utils.SizeUtils;
import com.elvaria.android.utils.StringFormat;
import com.elvaria.core.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoxScoreView extends LinearLayoutEventViewGroup {
    protected HorizontalScrollView mHorizontalScrollView;
    private ImageView teamIconAway;
    private ImageView teamIconHome;
    public BoxScoreView(final Context context) {
        this(context, null);
    }

    public BoxScoreView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true adds the layout's children directly to this view, which
        // is what lets the findViewById calls below find the icons and the scroller.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getLayoutResourceId(), BoxScoreView.this, true);
        teamIconAway = (ImageView) this.findViewById(R.id.event_view_box_score_away_icon);
        teamIconHome = (ImageView) this.findViewById(R.id.event_view_box_score_home_icon);
        mHorizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.scroller);
    }

    /**
     * Subclasses can override this to use another layout, but it must still contain the icon,
     * scroller and scores_table_container ids that this class looks up.
     */
    protected int getLayoutResourceId() {
        return R.layout.event_view_box_score;
    }

    /**
     * appState is used only to read the current sport's expected period count when padding
     * unfinished games.
     */
    public void update(final EventWrapper eventWrapper, SLAppState appState) {
        super.update(eventWrapper);
        this.setVisibility(View.GONE); // defaults to not visible

        //Ensure the value we're using to populate our boxscore is valid
        if (eventWrapper == null || !eventWrapper.getIsValidLineScores(getContext())) {
            return;
        }

        // get list of appropriate participants to generate scoring blocks in the right order
        final List<Participant> participants = eventWrapper.getOrderedParticipantsForLinescore(getContext());

        if (participants == null || participants.size() == 0) {
            return;
        }

        // place the period headers across the top of the table
        ArrayList<String> lineScoreLabels = new ArrayList<>(Arrays.asList(eventWrapper.getLineScoreLabels()));
        ArrayList<String> totalsLabels    = new ArrayList<>(Arrays.asList(eventWrapper.getBoxscoreTotalsLabels(getContext())));

        // combine left over score blocks into a loop to populate the columns of the table
        final ArrayList<ArrayList<String>> participantLineScores = new ArrayList<>(participants.size());
        final ArrayList<ArrayList<String>> participantTotals = new ArrayList<>(participants.size());
        int numberOfTotals = 0;
        for (final Participant participant : participants) {
            final String[] lineScores = eventWrapper.getLinescoreForParticipant(getContext(), participant);
            final String[] totals = eventWrapper.getBoxscoreTotalsForParticipant(getContext(), participant);

            // A null array becomes an empty mutable list so that padding can still append blanks
            // to it; each list is wrapped in an ArrayList for the same reason as the labels.
            participantLineScores.add(lineScores == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(lineScores)));
            participantTotals.add(totals == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(totals)));
            if (totals != null && totals.length > 0) {
                numberOfTotals++;
            }
        }

        // Padding applies only when the status is non-empty and is neither FINAL nor CANCELLED
        // (compared case-insensitively), so finished games show exactly the periods that were
        // reported.
        if (eventWrapper.getEventStatus(getContext()) !=null && !eventWrapper.getEventStatus(getContext()).isEmpty() && !eventWrapper.getEventStatus(getContext()).equalsIgnoreCase("FINAL") && !eventWrapper.getEventStatus(getContext()).equalsIgnoreCase("CANCELLED") ){
            Boolean isOrdinal = false;
            if (!lineScoreLabels.isEmpty()){
                // If the first label contains any letter, the labels are treated as ordinal, so
                // added labels come from StringFormat.ordinalAbbreviation instead of plain digits.
                if (lineScoreLabels.get(0).matches(".*[a-zA-Z]+.*")){
                    isOrdinal = true;
                }
            }
            // For example, with 2 existing labels and 4 expected periods, positions 2 and 3 add
            // labels for periods 3 and 4, and every participant row gains two empty strings that
            // render as "--".
            if (appState.getCurrentSport() != null && lineScoreLabels.size() < appState.getCurrentSport().getExpectedPeriods()){
                for (int position = lineScoreLabels.size(); position < appState.getCurrentSport().getExpectedPeriods(); position++) {
                    if (isOrdinal){
                        lineScoreLabels.add(StringFormat.ordinalAbbreviation(position + 1, true));
                    } else {
                        lineScoreLabels.add(Integer.toString(position + 1));
                    }

                    // A blank is appended to every participant row for each added label, so each
                    // row's length keeps matching the label count that createScoresTable indexes
                    // by.
                    for (List<String> lineScoreList : participantLineScores) {
                        lineScoreList.add("");
                    }
                }
            }
        }

        LinearLayout scoresTableContainer = (LinearLayout)findViewById(R.id.scores_table_container);
        // The container is cleared on each update, so repeated calls replace the columns instead
        // of appending to them.
        scoresTableContainer.removeAllViews();

        createScoresTable(scoresTableContainer, lineScoreLabels, participantLineScores, false);
        // The totals columns are appended after the period columns in the same container, with
        // bold text.
        createScoresTable(scoresTableContainer, totalsLabels, participantTotals, true);
        Picasso.with(this.getContext()).load(eventWrapper.getAwayTeamLogoUrl(getContext(), IconType.LIGHT )).into(teamIconAway);
        Picasso.with(this.getContext()).load(eventWrapper.getHomeTeamLogoUrl(getContext(), IconType.LIGHT )).into(teamIconHome);
        //Scroll to the right.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100L);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one vertical column per label, containing the label, the index-0 row value, a 1 dp
     * divider and the index-1 row value. highlightFont makes all three text views bold.
     */
    private void createScoresTable(LinearLayout container, ArrayList<String> labelList,
                                   ArrayList<ArrayList<String>> lineScores, boolean highlightFont) {
        // This single LayoutParams instance is shared by the label and both score TextViews in
        // every column.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // The 4 dp padding and the 20 dp minimum width are converted to pixels once per call and
        // reused for every cell.
        int padding = SizeUtils.dpSize(getContext(), 4);
        int minWidth = SizeUtils.dpSize(getContext(), 20);

        for (int i = 0; i < labelList.size(); i++) {

            //Container
            LinearLayout boxscoreItemContainer = new LinearLayout(getContext());
            // The weight of 1 lets the columns share any spare width in the container equally.
            boxscoreItemContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            boxscoreItemContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            boxscoreItemContainer.setOrientation(LinearLayout.VERTICAL);

            //Label
            TextView label = new TextView(getContext());
            label.setLayoutParams(layoutParams);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            label.setMinWidth(minWidth);
            if (highlightFont) {
                label.setTypeface(null, Typeface.BOLD);
            }
            label.setPadding(padding, padding, padding, SizeUtils.dpSize(getContext(), 3));

            //Set style
            label.setTextColor(Color.parseColor("#858585"));
            label.setAllCaps(true);
            label.setText(labelList.get(i).trim());

            //Away team
            TextView awayScore = new TextView(getContext());
            awayScore.setLayoutParams(layoutParams);
            awayScore.setGravity(Gravity.CENTER_HORIZONTAL);
            awayScore.setMinWidth(minWidth);
            if (highlightFont) {
                awayScore.setTypeface(null, Typeface.BOLD);
            }
            awayScore.setPadding(padding, padding, padding, padding);
            // lineScores must hold at least two rows, and each row must have at least
            // labelList.size() entries, or get(i) throws.
            awayScore.setText(lineScores.get(0).get(i).trim());

            // Empty cells, including the blanks added by padding, are displayed as "--".
            if (awayScore.getText().equals("")) {
                awayScore.setText("--");
            }

            //Horizontal line between 2 teams
            View horizontalDivider = new View(getContext());
            // The divider matches its column's width and is 1 dp tall.
            horizontalDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dpSize(getContext(), 1)));
            horizontalDivider.setBackgroundColor(Color.parseColor("#333333"));

            //Home team
            TextView homeScore = new TextView(getContext());
            homeScore.setLayoutParams(layoutParams);
            homeScore.setGravity(Gravity.CENTER_HORIZONTAL);
            homeScore.setMinWidth(minWidth);
            if (highlightFont) {
                homeScore.setTypeface(null, Typeface.BOLD);
            }
            homeScore.setPadding(padding, padding, padding, padding);
            homeScore.setText(lineScores.get(1).get(i).trim());

            if (homeScore.getText().equals("")) {
                homeScore.setText("--");
            }

            //Add to container
            boxscoreItemContainer.addView(label);
            boxscoreItemContainer.addView(awayScore);
            boxscoreItemContainer.addView(horizontalDivider);
            boxscoreItemContainer.addView(homeScore);

            container.addView(boxscoreItemContainer);
        }
    }
}
