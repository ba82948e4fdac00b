/*
 * Feeds a ListView of team statistics for one game. groupStats reorders the stat items the adapter
 * holds into groups with header, venue, spacer and ad rows, and getView turns each item into a row
 * chosen by its chartType. Callers supply school codes, colors, logos, sport code and venue text
 * through setters; getView reads the school codes on every call, so setSchoolCodes must come
 * before the list draws. The loading and error flags override every row's view type, and their
 * setters refresh the list themselves. Row shading comes from the "0"/"1" category that groupStats
 * writes onto each item.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.elvaria.android.event.view.StatBarChartView;
import com.elvaria.android.event.view.StatPercentageChartView;
import com.elvaria.android.event.view.StatPieChartView;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.model.SchoolColors;
import com.elvaria.android.gameday.model.SchoolColorsItem;
import com.elvaria.android.gameday.utils.AdUtil;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.utils.InlineAdUtils;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.stats.TeamStat;
import com.elvaria.android.utils.ImageUtil;
import com.elvaria.android.utils.view.TeamStatsItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeamStatsAdapter extends ArrayAdapter<TeamStat> {

    /**
     * Read only in groupStats to rename group labels for the basketball, baseball and softball
     * codes; null or empty skips all renaming.
     */
    private String mSportCode;


    /**
     * Which team's color may be replaced by that school's primary from mSchoolColors: HOME lets
     * only the home color change, AWAY only the away color, EITHER both. The team matching this
     * app's school keeps the app color.
     */
    private enum ColorSwitch {HOME, AWAY, EITHER}

    /**
     * View types depend only on mIsLoading and mIsError, never on the item; stat rows of every
     * chartType share VIEW_TYPE_STAT.
     */
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ERROR = 1;
    private static final int VIEW_TYPE_STAT = 2;
    private static final int VIEW_TYPE_COUNT = 3;

    private boolean mIsLoading = false;
    private boolean mIsError = false;
    private boolean mIsPregame = false;
    /**
     * True until the first ad row is built; selects the "top1" ad section for that row and "mid"
     * for every ad row built after it.
     */
    private boolean mIsTopAd = true;
    private String mHomeTeamLogoUrl;
    private String mAwayTeamLogoUrl;
    private String mDateAndVenue;
    /**
     * Set once groupStats has inserted the date-and-venue row; reset only by setDateAndVenue, so a
     * second groupStats call without it adds no venue row.
     */
    private boolean mHasShownVenue = false;
    /**
     * Only changes the fallback colors when neither team is this app's school.
     */
    private boolean mIsScheduleDetail = false;  //used in Schedule Detail screen

    private String mAwaySchoolCode;
    private String mHomeSchoolCode;
    /**
     * Per-school primary colors, searched by school code in getView.
     */
    private SchoolColors mSchoolColors;

    public TeamStatsAdapter(Context context) {
        super(context, 0);
    }

    public TeamStatsAdapter(Context context, boolean isScheduleDetail) {
        super(context, 0);
        mIsScheduleDetail = isScheduleDetail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        int viewType = getItemViewType(position);

        // Set default colors (Only VIEW_TYPE_STAT to be set with below colors)
        int awayTeamColor;
        int homeTeamColor;
        TeamStatsAdapter.ColorSwitch colorsAssignment;
        // Requires setSchoolCodes with non-null codes before any row is drawn, because both codes
        // are compared here directly. The away team is tested first, so if both codes equal this
        // app's school code, this branch wins. Example: app school "abc", away "abc", home "xyz"
        // gives the away side the app primary color and lets only the home color be replaced from
        // mSchoolColors.
        if (mAwaySchoolCode.equalsIgnoreCase(getContext().getString(R.string.school_code))) {
            // If Opposing team is your team.
            homeTeamColor = parseColor(R.color.team_stats_default_secondary_color);
            awayTeamColor = parseColor(R.color.app_primary_1);
            colorsAssignment = ColorSwitch.HOME;
        } else if (mHomeSchoolCode.equalsIgnoreCase(getContext().getString(R.string.school_code))) {
            // If Owners Team is Your Team
            homeTeamColor = parseColor(R.color.app_primary_1);
            awayTeamColor = parseColor(R.color.team_stats_default_secondary_color);
            colorsAssignment = ColorSwitch.AWAY;
        } else {
            // The fixed hex values are used only on the Schedule Detail screen; elsewhere the
            // app's own two colors serve as fallback.
            if (mIsScheduleDetail) {
                // Neutral colors for non school cases for Schedule Detail
                homeTeamColor = Color.parseColor("#a7a7a7");
                awayTeamColor = Color.parseColor("#858585");
            } else {
                // Default color for non school cases
                homeTeamColor = parseColor(R.color.app_primary_1);
                awayTeamColor = parseColor(R.color.team_stats_default_secondary_color);
            }
            colorsAssignment = ColorSwitch.EITHER;
        }

        // Loading and error rows ignore convertView and inflate a new layout each time.
        if (viewType == VIEW_TYPE_LOADING) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_list_item_loading, parent, false);
        } else if (viewType == VIEW_TYPE_ERROR) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.view_list_item_error, parent, false);
            String error = getContext().getString(R.string.text_stats_error);
            // Pregame shows the no-data message instead of the generic stats error.
            if (this.mIsPregame) error = getContext().getString(R.string.text_no_data_available_error);
            TextView errorText = (TextView) convertView.findViewById(R.id.error_text);
            errorText.setText(error);
            ImageUtil.loadFeedImage(((GamedayApplication) parent.getContext().getApplicationContext())
                    , parent.getContext(), parent.getResources(), (ImageView) convertView.findViewById(R.id.error_image), "schoolLogoLight");
        } else {
            // Overrides team colors from the school colors list only when both school codes are
            // non-empty. The loop does not stop at a match, so a later item with the same code
            // wins, and a primary value that Color.parseColor rejects leaves the color as set
            // above. Example: with EITHER, home "xyz" and an item for "xyz" with primary "1A2B3C",
            // homeTeamColor becomes the parse of "#1A2B3C".
            if (mSchoolColors != null
                    && mSchoolColors.getSchoolColors() != null
                    && !mSchoolColors.getSchoolColors().isEmpty()) {
                if (mAwaySchoolCode != null && !mAwaySchoolCode.isEmpty()
                        && mHomeSchoolCode != null && !mHomeSchoolCode.isEmpty()) {
                    for (SchoolColorsItem colors : mSchoolColors.getSchoolColors()) {
                        if ((colorsAssignment == ColorSwitch.HOME || colorsAssignment == ColorSwitch.EITHER)
                                && (colors.getSchoolCode().equalsIgnoreCase(mHomeSchoolCode))) {
                            try {
                                homeTeamColor = Color.parseColor("#" + colors.getPrimary());
                            } catch (IllegalArgumentException ex) {
                                //do nothing
                            }
                        }
                        if ((colorsAssignment == ColorSwitch.AWAY || colorsAssignment == ColorSwitch.EITHER)
                                && (colors.getSchoolCode().equalsIgnoreCase(mAwaySchoolCode))) {
                            try {
                                awayTeamColor = Color.parseColor("#" + colors.getPrimary());
                            } catch (IllegalArgumentException ex) {
                                //do nothing
                            }
                        }

                    }

                }
            }

            // Category "0" gives the first row color, any other non-empty category such as "1" the
            // second, and null or empty a transparent row; groupStats alternates "0" and "1"
            // inside each group to stripe the rows.
            int statRowColor;
            if (getItem(position).category != null && !getItem(position).category.isEmpty()) {
                if (getItem(position).category.equalsIgnoreCase("0")) {
                    statRowColor = ContextCompat.getColor(getContext(), R.color.team_stats_row_color_1);
                } else {
                    statRowColor = ContextCompat.getColor(getContext(), R.color.team_stats_row_color_2);
                }
            } else {
                statRowColor = ContextCompat.getColor(getContext(), R.color.team_stats_row_transparent);
            }


            // Items without a chartType, which includes ordinary stats and the venue row from
            // groupStats, are drawn by a TeamStatsItem built in code rather than inflated.
            if (getItem(position).chartType == null || getItem(position).chartType.isEmpty()) {
                convertView = new TeamStatsItem(getContext());
                ((TeamStatsItem)convertView).setStat(getItem(position));
                // Padding is read first and restored after setBackgroundResource, because setting
                // a drawable background can replace the view's padding with the drawable's own.
                int paddingLeft = convertView.getPaddingLeft();
                int paddingTop = convertView.getPaddingTop();
                int paddingRight = convertView.getPaddingRight();
                int paddingBottom = convertView.getPaddingBottom();
                convertView.setBackgroundResource(R.drawable.gameday_live_details_row_background);
                convertView.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
                convertView.setBackgroundColor(statRowColor);
            } else if (getItem(position).chartType.equalsIgnoreCase("header")) {

                // Header rows show the group title with both team logos; each logo loads through
                // Picasso only when a URL was given via setTeamIcons.
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.stats_header, parent, false);

                convertView.setBackgroundColor(statRowColor);
                TextView statHeading = (TextView) convertView.findViewById(R.id.stats_group_label);
                ImageView awayTeamIcon = (ImageView) convertView.findViewById(R.id.away_team_logo);
                ImageView homeTeamIcon = (ImageView) convertView.findViewById(R.id.home_team_logo);

                statHeading.setText( getItem(position).title);
                statHeading.setTextColor(getContext().getResources().getColor(android.R.color.black));

                String awayTeamLogo = mAwayTeamLogoUrl;
                if (!TextUtils.isEmpty(awayTeamLogo)) {
                    Picasso.with(getContext()).load(awayTeamLogo).into(awayTeamIcon);
                }
                String homeTeamLogo = mHomeTeamLogoUrl;
                if (!TextUtils.isEmpty(homeTeamLogo)) {
                    Picasso.with(getContext()).load(homeTeamLogo).into(homeTeamIcon);
                }

            } else if (getItem(position).chartType.equalsIgnoreCase("spacer")) {
                // A blank 14dp row; AbsListView.LayoutParams is used because the row is placed
                // straight into the list.
                LinearLayout layout = new LinearLayout(getContext());
                int height = Math.round(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        14, getContext().getResources().getDisplayMetrics()));
                layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                convertView = layout;
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.team_stats_row_transparent));
            } else if (getItem(position).chartType.equalsIgnoreCase("ad")) {
                // The container and ad view start GONE so the row takes no space until the ad
                // loads; onAdLoaded reveals both and sends an analytics event labelled with the
                // current sport and section.
                final LinearLayout layout = new LinearLayout(getContext());
                int topPadding = Math.round(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8, getContext().getResources().getDisplayMetrics()));
                layout.setPadding(0, topPadding, 0, topPadding);
                layout.setVisibility(View.GONE);
                final PublisherAdView adView = AdUtil.createAdBannerView(getContext());
                adView.setVisibility(View.GONE);
                // Requires the adapter's context to be MainActivity; its application supplies the
                // current section and sport for the analytics label.
                final MainActivity activity = (MainActivity)getContext();
                String adId = getContext().getResources().getString(R.string.admob_gamecenterteamstats);
                String adSection = ((mIsTopAd) ? "top1" : "mid") ;
                InlineAdUtils.showBannerAd(getContext().getApplicationContext(), adView, layout, adId, adSection,
                        new InlineAdUtils.AdLoadedListener() {
                            @Override
                            public void onAdLoaded() {
                                layout.setVisibility(View.VISIBLE);
                                adView.setVisibility(View.VISIBLE);
                                Section currentSection = ((GamedayApplication) (activity.getApplication())).getAppState().getCurrentSection();
                                String sport = ((GamedayApplication) (activity.getApplication())).getAppState().getCurrentSport().getSportName();
                                String actionLabel = AnalyticsUtil.buildLabel(sport, currentSection.getId(), "DFP");
                                AnalyticsUtil.sendAnalyticsEvent("Schedule Detail View", "Detail View", actionLabel);
                            }
                        });
                layout.addView(adView);
                convertView = layout;
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.team_stats_row_transparent));
                // Cleared after the first ad row is built, so any later build, even of the same
                // row when the list redraws, asks for the "mid" section.
                mIsTopAd = false;
            } else if (getItem(position).chartType.equalsIgnoreCase("bar")) {
                // Bar, percentage and pie rows each hand their chart view the item, both school
                // codes with this app's school code, and the default text color plus the home and
                // away colors.
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.stats_bar_chart, parent, false);

                convertView.setBackgroundColor(statRowColor);

                StatBarChartView statBarChart = (StatBarChartView) convertView.findViewById(R.id.stats_bar_chart);
                statBarChart.setStats(getItem(position));
                statBarChart.setSchoolCodes(mAwaySchoolCode, mHomeSchoolCode, getContext().getString(R.string.school_code));
                statBarChart.setColors(parseColor(R.color.team_stat_view_default_stat_text_color), homeTeamColor, awayTeamColor);

                TextView statNameTextView = (TextView) convertView.findViewById(R.id.stat_name);
                statNameTextView.setText(getItem(position).title);
                // Only the bar row forces the stat name to black.
                statNameTextView.setTextColor(getContext().getResources().getColor(android.R.color.black));

            } else if (getItem(position).chartType.equalsIgnoreCase("percentage")) {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.stats_percentage_chart, parent, false);

                convertView.setBackgroundColor(statRowColor);

                StatPercentageChartView statPercentageChartView = (StatPercentageChartView) convertView.findViewById(R.id.stats_percentage_chart);
                statPercentageChartView.setStats(getItem(position));
                statPercentageChartView.setSchoolCodes(mAwaySchoolCode, mHomeSchoolCode, getContext().getString(R.string.school_code));
                statPercentageChartView.setColors(parseColor(R.color.team_stat_view_default_stat_text_color), homeTeamColor, awayTeamColor);

                TextView statNameTextView = (TextView) convertView.findViewById(R.id.stat_name);
                statNameTextView.setText(getItem(position).title);

            } else if (getItem(position).chartType.equalsIgnoreCase("pie")) {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.stats_pie_chart, parent, false);

                convertView.setBackgroundColor(statRowColor);

                StatPieChartView statPieChartView = (StatPieChartView) convertView.findViewById(R.id.stats_pie_chart);
                statPieChartView.setStats(getItem(position));
                statPieChartView.setSchoolCodes(mAwaySchoolCode, mHomeSchoolCode, getContext().getString(R.string.school_code));
                statPieChartView.setColors(parseColor(R.color.team_stat_view_default_stat_text_color), homeTeamColor, awayTeamColor);

                TextView statNameTextView = (TextView) convertView.findViewById(R.id.stat_name);
                statNameTextView.setText(getItem(position).title);
            }
        }

        return convertView;
    }

    /**
     * Resolves a color resource id to a color int through the context's resources.
     */
    private int parseColor(int id) {
        return getContext().getResources().getColor(id);
    }

    /**
     * Rebuilds the adapter's items into display order: groups by parentPriority, sorts each group
     * by priority, stripes categories, puts a header on each group, adds one venue row, frames the
     * group at index 0 with a top spacer and bottom ad, gives other groups a bottom spacer, and
     * moves any group headed "other stats" to the end. Category and parentLabel are written onto
     * the held TeamStat objects themselves. setSportCode and setDateAndVenue must be called first
     * for renaming or a venue row.
     */
    public synchronized void groupStats() {
        // Nothing to group on an empty adapter; this also keeps statList.get(0) below from
        // failing.
        if (getCount() <= 0) return;

        //Add all stats to a list for sorting
        List<TeamStat> statList = new ArrayList<>();
        // One inner list per parentPriority group, in sorted order.
        List<List<TeamStat>> statListList = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            statList.add(getItem(i));
        }
        // Sort by parent priority; stats without a numeric priority compare as equal
        Collections.sort(statList, new Comparator<TeamStat>() {
            @Override
            public int compare(TeamStat lhs, TeamStat rhs) {
                // Collections.sort is stable, so items that compare equal, including any with a
                // non-numeric priority, keep their adapter order. Example: parentPriority "2"
                // against "10" gives 2 - 10 = -8, so "2" sorts first, unlike a string comparison.
                int result = 0;
                try {
                    int lPriority = Integer.parseInt(lhs.parentPriority);
                    int rPriority = Integer.parseInt(rhs.parentPriority);
                    result = lPriority - rPriority;
                } catch (NumberFormatException e) {
                }
                return result;
            }
        });

        // Group the stats by parentPriority
        String currentLabel = statList.get(0).parentPriority;
        // currentLabel tracks the parentPriority of the group being filled; the first item opens
        // group 0 and is marked "0".
        int index = 0;
        statListList.add(new ArrayList<TeamStat>());
        statListList.get(index).add(statList.get(0));
        statList.remove(0);
        statListList.get(0).get(0).category = "0";

        // Consumes statList from the front, comparing each item only with the group being filled;
        // a null parentPriority on either side starts a new group. statList ends empty and is
        // reused below as the output list.
        while (!statList.isEmpty()) {
            //If current list does not contain the same parent priority create a new list with it
            if (statList.get(0) == null
                    || statList.get(0).parentPriority == null
                    || currentLabel == null
                    || !statList.get(0).parentPriority.equalsIgnoreCase(currentLabel)) {
                index++;
                currentLabel = statList.get(0).parentPriority;
                statListList.add(new ArrayList<TeamStat>());
                statListList.get(index).add(statList.get(0));
                statList.remove(0);
            } else {
                //keep adding to current list
                statListList.get(index).add(statList.get(0));
                statList.remove(0);
            }

            // Rows alternate "0"/"1" by position in the group when they are added, and are
            // assigned again after the group is sorted by priority below. The first row of a
            // group is always "0".
            int i = statListList.get(index).size() - 1;
            // Example: when a group receives its third item, i = 2 is even, so that item gets "0";
            // the second got "1".
            if ((i & 1) == 0) {
                statListList.get(index).get(i).category = "0";
            } else {
                statListList.get(index).get(i).category = "1";
            }

        }

        // Each pass finishes one group and appends it to statList, except when the group is moved
        // to the end; then the same index is visited again and the moved group is finished when
        // the loop reaches it at the end.
        for (int i = 0; i < statListList.size(); i++) {
            // Sort by priority; stats without a numeric priority compare as equal
            Collections.sort(statListList.get(i), new Comparator<TeamStat>() {
                @Override
                public int compare(TeamStat lhs, TeamStat rhs) {
                    int result = 0;
                    try {
                        // Same stable numeric ordering as the parentPriority sort; a group
                        // revisited after the move also holds its header, whose null priority
                        // throws NumberFormatException and so compares equal to every item.
                        int lPriority = Integer.parseInt(lhs.priority);
                        int rPriority = Integer.parseInt(rhs.priority);
                        result = lPriority - rPriority;
                    } catch (NumberFormatException e) {
                    }
                    return result;
                }
            });
            // A group seen again after its move to the end already starts with its header and
            // keeps the categories from its first pass.
            if (!"header".equalsIgnoreCase(statListList.get(i).get(0).chartType)) {
                // Restripes after the priority sort so rows alternate in their final order,
                // starting with "0".
                for (int j = 0; j < statListList.get(i).size(); j++) {
                    statListList.get(i).get(j).category = ((j & 1) == 0) ? "0" : "1";
                }
            }


            // For the two basketball codes a group labelled "overall" becomes "other", which makes
            // its header "other Stats" and so moves that group to the end below.
            if (mSportCode != null && !mSportCode.isEmpty() && statListList.get(i) != null
                    && statListList.get(i).get(0) != null
                    && statListList.get(i).get(0).parentLabel != null && !statListList.get(i).get(0).parentLabel.isEmpty()) {
                if (mSportCode.equalsIgnoreCase("m-baskbl")
                        || mSportCode.equalsIgnoreCase("w-baskbl")) {
                    if (statListList.get(i).get(0).parentLabel.equalsIgnoreCase("overall")) {
                        //Replace "Overall" with the Category "other"
                        statListList.get(i).get(0).parentLabel = "other";
                    }
                }
            }
            // If Baseball Or softball change the stats parentLabel(Title) to Summary
            if (mSportCode != null && !mSportCode.isEmpty() && statListList.get(i) != null
                    && statListList.get(i).get(0) != null
                    && statListList.get(i).get(0).parentLabel != null && !statListList.get(i).get(0).parentLabel.isEmpty()) {
                // For the baseball and softball codes every non-empty group label becomes
                // "Summary", and its header then omits the " Stats" suffix.
                if ((mSportCode.equalsIgnoreCase("m-basebl")
                        || mSportCode.equalsIgnoreCase("w-softbl"))
                        && !TextUtils.isEmpty(statListList.get(i).get(0).parentLabel)) {
                    statListList.get(i).get(0).parentLabel = "Summary";

                }
            }

            //Insert a label at the beginning for the grouping

            TeamStat statsHeader = new TeamStat();
            // Example: parentLabel "Passing" gives the header "Passing Stats", while "Summary"
            // stays as is. A null label yields a header with a null title, which the final filter
            // drops; this is what happens to the second header added when a moved group is
            // revisited, since the first header's parentLabel is null.
            if (!TextUtils.isEmpty(statListList.get(i).get(0).parentLabel)
                    && !statListList.get(i).get(0).parentLabel.equalsIgnoreCase("summary")) {
                statsHeader.title = statListList.get(i).get(0).parentLabel + " Stats";
            } else {
                statsHeader.title = statListList.get(i).get(0).parentLabel;
            }
            statsHeader.category = "0";
            statsHeader.chartType = "header";
            statListList.get(i).add(0, statsHeader);

            // Set when this group is moved, so the index is revisited instead of flattened.
            boolean shiftOther = false;

            // Matching on the header title means a label of "other" in any letter case moves the
            // group, since "Other Stats" equalsIgnoreCase "other stats".
            if (statListList.get(i).get(0).title != null
                    && statListList.get(i).get(0).title.equalsIgnoreCase("other stats")) {
                //Move the first group to the very end
                shiftOther = true;
                // The "other stats" group (index i) goes to the end.
                statListList.add(statListList.remove(i));
            }


            // Inserts into whatever group now sits at index i, which after a move is the group
            // that followed, or the moved group itself if it was the only one; the venue row's
            // priority "0" then sorts it ahead of higher numeric priorities on the revisit.
            // Otherwise it lands directly under the header. Its null chartType draws it as a plain
            // stat row, and a null mDateAndVenue removes it in the final filter.
            if (!mHasShownVenue) {
                //if this is the first we need to add venue and date
                TeamStat venueAndDate = new TeamStat();
                venueAndDate.title = mDateAndVenue;
                venueAndDate.category = "0";
                venueAndDate.priority = "0";
                venueAndDate.parentPriority = "0";
                venueAndDate.parentLabel =  statListList.get(i).get(0).parentLabel;
                statListList.get(i).add(1, venueAndDate);
                mHasShownVenue = true;
            }


            if (shiftOther) {
                // The groups have shifted, so revisit this index
                i--;
            } else {
                //Add a space to the end of the list
                TeamStat separator = new TeamStat();
                separator.title = "spacer";
                separator.category = "transparent";
                separator.chartType = "spacer";

                // The group finished at index 0 is framed by a spacer above and an ad row below;
                // every other group gets only a trailing spacer.
                if (i == 0) {
                    TeamStat topAd = new TeamStat();
                    topAd.title = "ad";
                    topAd.category = "transparent";
                    topAd.chartType = "ad";

                    statListList.get(i).add(0, separator); // adds a spacer to the top
                    statListList.get(i).add(statListList.get(i).size(), topAd); // adds  an ad view to the bottom
                } else {
                    statListList.get(i).add(statListList.get(i).size(), separator); // adds a spacer to the bottom
                }

                // statList, emptied by the grouping loop, collects the finished groups in display
                // order.
                statList.addAll(statListList.get(i));

            }


        }
        // Replaces the adapter contents; items with a null title, such as the untitled header of a
        // revisited group or a venue row without text, are not added back.
        clear();
        for (int i = 0; i < statList.size(); i++) {
            if (statList.get(i).title != null) {
                add(statList.get(i));
            }
        }

    }

    /**
     * Logos are read only when header rows are built, and this setter does not refresh the list.
     */
    public void setTeamIcons(String awayTeamLogoUrl, String homeTeamLogoUrl) {
        mAwayTeamLogoUrl = awayTeamLogoUrl;
        mHomeTeamLogoUrl = homeTeamLogoUrl;
    }

    /**
     * Read only by groupStats, so it must be set before that call.
     */
    public void setSportCode(String sportCode) {
        this.mSportCode = sportCode;
    }

    /**
     * Also re-enables the venue row so the next groupStats call inserts it again.
     */
    public void setDateAndVenue(String dateAndVenue) {
        this.mDateAndVenue = dateAndVenue;
        mHasShownVenue = false;
    }

    /**
     * No row is clickable or selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * The type ignores position, so while mIsLoading or mIsError is set every item is drawn as the
     * loading or error row.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.mIsLoading) {
            return VIEW_TYPE_LOADING;
        } else if (this.mIsError) {
            return VIEW_TYPE_ERROR;
        }
        return VIEW_TYPE_STAT;
    }

    /**
     * Notifications are suspended during clear and addAll so the list refreshes once, after both.
     * Items are not grouped here; groupStats must be called separately to get headers and
     * striping.
     */
    public void setTeamStats(List<TeamStat> teamStats) {
        this.setNotifyOnChange(false);
        this.clear();
        this.addAll(teamStats);
        this.setNotifyOnChange(true);
        this.notifyDataSetChanged();
    }

    /**
     * Both codes are compared in every getView call, so neither may be null once rows are drawn.
     */
    public void setSchoolCodes(String awaySchoolCode, String homeSchoolCode) {
        this.mAwaySchoolCode = awaySchoolCode;
        this.mHomeSchoolCode = homeSchoolCode;
    }

    /**
     * Without colors, or with an empty list, the fallback colors chosen in getView stay.
     */
    public void setSchoolColors(SchoolColors schoolColors) {
        this.mSchoolColors = schoolColors;
    }

    /**
     * Turning loading on clears the error flag so only loading rows show; turning it off leaves
     * the error flag unchanged.
     */
    public void setIsLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
        if (this.mIsLoading) this.mIsError = false;
        this.notifyDataSetChanged();
    }

    /**
     * Turning the error on clears the loading flag; turning it off leaves loading unchanged.
     */
    public void setIsError(boolean isError) {
        this.mIsError = isError;
        if (this.mIsError) this.mIsLoading = false;
        this.notifyDataSetChanged();
    }

    /**
     * Only changes which error message is shown, so it matters while mIsError is set.
     */
    public void setIsPregame(boolean isPregame) {
        this.mIsPregame = isPregame;
        this.notifyDataSetChanged();
    }
}
