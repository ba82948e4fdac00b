/*
 * Renders one play row from a Play: a team logo, a summary line holding either the game time or a
 * down-and-distance string, the play text parsed as HTML, and an away-home score. setPlay drives
 * everything. It clears the previous content, hides the child views, then each setter fills in and
 * reveals only the pieces that have data, so reusing the view for a new play never leaves old text
 * behind. The child views are looked up once after inflation and shared by all setters. In
 * layout-editor mode inflation is skipped and they stay null, which is why most setters check for
 * null.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvaria.android.model.schedule.Play;
import com.elvaria.android.utils.StringFormat;
import com.elvaria.core.R;
import com.squareup.picasso.Picasso;

public class EventDetailPlayView extends RelativeLayout {

    /**
     * Found in initViews; null when the view runs in edit mode or the layout lacks the id.
     */
    private ScoringTextView playSummary;
    private ScoringTextView playInfo;
    private ScoringTextView playScore;
    private ImageView teamLogo;

    public EventDetailPlayView(Context context) {
        this(context, null);
    }

    public EventDetailPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.slEventDetailPlayStyle);
    }

    public EventDetailPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(!this.isInEditMode()){
            initViews();
        }
    }

    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attach set to true, so the findViewById calls below search the children
        // just added to this layout.
        mInflater.inflate(R.layout.event_detail_play_view, this, true);
        teamLogo = (ImageView) findViewById(R.id.event_detail_play_teamlogo);
        playSummary = (ScoringTextView) findViewById(R.id.event_detail_play_summary);
        playInfo = (ScoringTextView) findViewById(R.id.event_detail_play_info);
        playScore = (ScoringTextView) findViewById(R.id.event_detail_play_score);
        hideViews();
    }

    /**
     * Summary and logo become GONE and free their space, while info and score become INVISIBLE and
     * keep theirs, so rows keep the same layout when a play has no text or score.
     */
    private void hideViews(){
        if(teamLogo != null) {
            teamLogo.setVisibility(View.GONE);
        }
        if(playSummary != null) {
            playSummary.setVisibility(View.GONE);
        }
        if (playInfo != null) {
            playInfo.setVisibility(View.INVISIBLE);
        }
        if (playScore != null) {
            playScore.setVisibility(View.INVISIBLE);
        }
    }


    private void resetViews(){

        if(teamLogo!= null){
            teamLogo.setImageDrawable(null);
        }
        if(playSummary!= null){
            playSummary.setText("");
        }

        if(playInfo != null) {
            playInfo.setText("");
        }

        if (playScore != null) {
            playScore.setText("");
        }

        // Also clears the scoring look left over from a previous scoring play.
        setScoringPlay(false);

    }

    public void setPlay(Play play, boolean alwaysShowTime) {

        // Reset comes before hide: stale text and images are cleared first, then everything stays
        // hidden until a setter below shows it again.
        resetViews();
        hideViews();

        if(play != null) {
            setTeamLogo(play); // image url

            setPlaySummary(play, alwaysShowTime);

            setInfo(play.getText());

            // Null unless the play is a scoring play with numeric scores; in that case the score
            // view stays invisible.
            String scoreText = createScoreText(play);
            if(scoreText != null) {
                setScore(scoreText, play.getIsScoringPlay());
            }

        }
    }

    /**
     * Builds "away-home" only for a scoring play whose two scores are both non-empty and all
     * digits. For example, away "14" and home "7" give "14-7", while "14*" or an empty home score
     * give null.
     */
    private String createScoreText(Play play) {

        String scoreText = null;

        boolean isScoringPlay = play.getIsScoringPlay();
        if(isScoringPlay &&
                (!TextUtils.isEmpty(play.getScoreAway()) && TextUtils.isDigitsOnly(play.getScoreAway())) &&
                (!TextUtils.isEmpty(play.getScoreHome()) && TextUtils.isDigitsOnly(play.getScoreHome()))) {

            scoreText = play.getScoreAway() + "-" + play.getScoreHome();
        }

        return scoreText;
    }

    private void setTeamLogo(@NonNull Play play){

        if (teamLogo != null) {
            // Made visible before the image arrives; Picasso loads asynchronously and resizes the
            // image to 90 by 90 pixels before setting it.
            teamLogo.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).
                        load(play.getImageUrl()).
                        resize(90, 90).
                        into(teamLogo);
        }
    }

    /**
     * creates text useful for describing the football down, distance, firstdownYardLine (short-name and yard-line)
     */
    public static String buildPlaySummary(@NonNull Play play) {
        // Returns empty text unless both down and distance are present and non-zero. For down "3",
        // distance "10", yardline "X25" and team abbreviation "abc", the result is the ordinal
        // form of 3 from StringFormat followed by " and 10 at ABC 25".
        String summary = "";
        String down = play.getFootballDown();
        if (down != null && down.length() != 0 && Integer.valueOf(down) != 0) {
            String distance = play.getFootballDistance();
            if (distance != null && distance.length() != 0 && Integer.valueOf(distance) != 0) {
                StringBuilder builder = new StringBuilder();
                builder.append(StringFormat.ordinalAbbreviation(down, false));

                if ((play != null) && (play.getFootballDistance().length() > 0)) {
                    builder.append(" and " + play.getFootballDistance());
                }

                String yardlineNum = play.getFootballYardline();
                if ((yardlineNum != null) && (yardlineNum.length() > 0)) {
                    String teamAbbrev = play.getTeamNameAbbreviation().toUpperCase();
                    // Strips every run of letters so only the number remains, e.g. "ABC25" becomes
                    // "25".
                    String yardlineNumberOnly = yardlineNum.replaceAll("[a-zA-Z]+", "");
                    builder.append(" at " + teamAbbrev + " " + yardlineNumberOnly);
                }

                summary = builder.toString();
            }
        }
        return summary;
    }

    private void setPlaySummary(@NonNull Play play, boolean alwaysShowTime) {
        // Scoring plays, or callers asking for the time, show the play's time in the summary slot.
        // Otherwise the down-and-distance text is used, and the slot is hidden when that text is
        // empty.
        if(alwaysShowTime || play.getIsScoringPlay()){
            setTime(play.getTime());
        }
        else{
            String summaryText = buildPlaySummary(play);
            if(!TextUtils.isEmpty(summaryText)) {
                playSummary.setVisibility(View.VISIBLE);
                playSummary.setText(summaryText);
            }
            else{
                playSummary.setVisibility(View.GONE);
            }
        }
    }

    public void setTime(String newTime) {
        if (playSummary != null) {
            // An empty time leaves the summary as hideViews left it.
            if(!TextUtils.isEmpty(newTime)) {
                playSummary.setText(newTime);
                playSummary.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setInfo(String newInfo) {

        if (playInfo != null) {
            if(!TextUtils.isEmpty(newInfo)) {
                // The play text may carry HTML markup, which fromHtml turns into styled spans.
                Spanned text = Html.fromHtml(newInfo);
                playInfo.setText(text);
                playInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setScore(String newScore) {
        if (playScore != null) {
            if(!TextUtils.isEmpty(newScore)) {
                playScore.setText(newScore);
                playScore.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setScore(String newScore, boolean showAsBold){
        // Sets the text first, then passes the scoring flag to both the info and score views.
        setScore(newScore);
        setScoringPlay(showAsBold);
    }

    protected void setScoringPlay(boolean isScoringPlay) {

        playInfo.setScoring(isScoringPlay);
        playScore.setScoring(isScoringPlay);
    }

    public CharSequence getScoreText(){
        // Null in edit mode, where the child views were never looked up.
        return playScore == null ? null : playScore.getText();
    }

    public CharSequence getInfoText(){
        return playInfo == null ? null : playInfo.getText();
    }

}
