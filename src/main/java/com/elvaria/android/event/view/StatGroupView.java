/*
 * A scrollable stats table widget. The constructor inflates a layout, either the default or one
 * named by the android:layout style attribute, and checks that it holds the seven required child
 * views. It then pushes title, label, row and divider styling onto the StatTableView and
 * StatNameListView. setData fills both children from a StatGrouping: player names go to the fixed
 * left list and their stat strings to the horizontally scrolling table, rows named "team" are
 * dropped, and a recomputed TEAM row is appended. The child view fields are set only outside edit
 * mode, so every public method needs the view built at run time.
 */
package com.elvaria.android.event.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvaria.android.model.stats.StatGrouping;
import com.elvaria.android.model.stats.StatItem;
import com.elvaria.core.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatGroupView extends RelativeLayout {

    protected static final String TAG = StatGroupView.class.getSimpleName();

    /**
     * Sentinel stored in totalsFloatArray meaning the column's total is already held as text in
     * totalsArray and must not be formatted as a number.
     */
    private final int TOTAL_IS_STRING = -1;
    /**
     * Sentinel stored in totalsFloatArray for columns whose total type is "none"; the formatting
     * pass turns it into "--".
     */
    private final int NONE = -2;

    protected TextView mTitleView;
    protected ImageView mImageView;
    protected ViewGroup mContentContainerView;
    protected ViewGroup mTitleContentView;
    protected HorizontalScrollView mHorizontalScrollView;
    protected StatTableView mStatTableView;
    protected StatNameListView mStatNameListView;

    /**
     * Kept beyond construction because setData upper-cases the names label with it; defaults to
     * true when the style does not set it.
     */
    protected boolean mLabelTextAllCaps;

    public StatGroupView(final Context context) {
        this(context, null);
    }

    public StatGroupView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.sgViewStyle);
    }

    /**
     * Reads every style attribute, falling back to resource defaults, then inflates the layout
     * into this view and applies the values to the children. In the layout editor all of this is
     * skipped and the view fields stay null.
     */
    public StatGroupView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);


        if (!isInEditMode()) {
            final Resources res = getResources();
            final int defaultTitleTextColor = res.getColor(R.color.stat_group_default_title_color);
            final float defaultTitleTextSize = res.getDimension(R.dimen.stat_group_default_title_text_size);
            final float defaultTitleImageSize = res.getDimension(R.dimen.stat_group_default_title_image_size);
            final int defaultLabelTextColor = res.getColor(R.color.stat_group_default_stat_label_color);
            final float defaultLabelTextSize = res.getDimension(R.dimen.stat_group_default_label_text_size);
            final int defaultStatTextColor = res.getColor(R.color.stat_group_default_stat_color);
            final float defaultStatTextSize = res.getDimension(R.dimen.stat_group_default_stat_text_size);
            final float defaultRowPaddingTop = res.getDimension(R.dimen.stat_group_default_row_padding_top);
            final float defaultRowPaddingBottom = res.getDimension(R.dimen.stat_group_default_row_padding_bottom);
            final float defaultColumnPadding = res.getDimension(R.dimen.stat_group_default_stat_column_padding);
            final float defaultNameSidePadding = res.getDimension(R.dimen.stat_group_default_name_side_padding);
            final float defaultVerticalDividerWidth = res.getDimension(R.dimen.stat_group_default_vertical_divider_width);
            final float defaultMarginBottom = res.getDimension(R.dimen.stat_group_default_margin_bottom);

            // When built from XML, defStyleAttr is sgViewStyle, so a theme can supply the whole
            // style; the array is recycled as soon as the values are read.
            final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.StatGroupViewStyle, defStyleAttr, 0);

            // Extract the styles, or use the defaults
            Drawable mTitleBackground = a.getDrawable(R.styleable.StatGroupViewStyle_statTitleBackground);
            if (mTitleBackground == null) {
                mTitleBackground = res.getDrawable(R.color.stat_group_default_label_background_color);
            }
            final int mTitleTextColor = a.getColor(R.styleable.StatGroupViewStyle_statTitleTextColor, defaultTitleTextColor);
            final float mTitleTextsSize = a.getDimension(R.styleable.StatGroupViewStyle_statTitleTextSize, defaultTitleTextSize);
            final float mTitleImageSize = a.getDimension(R.styleable.StatGroupViewStyle_statTitleImageSize, defaultTitleImageSize);
            final float mTitleImagePadding = a.getDimension(R.styleable.StatGroupViewStyle_statTitleImagePadding, 0);

            final float mLabelTextSize = a.getDimension(R.styleable.StatGroupViewStyle_labelTextSize, defaultLabelTextSize);
            final int mLabelTextColor = a.getColor(R.styleable.StatGroupViewStyle_labelTextColor, defaultLabelTextColor);
            final boolean mLabelTextBold = a.getBoolean(R.styleable.StatGroupViewStyle_labelTextBold, true);
            mLabelTextAllCaps = a.getBoolean(R.styleable.StatGroupViewStyle_labelTextAllCaps, true);
            Drawable mLabelBackground = a.getDrawable(R.styleable.StatGroupViewStyle_labelBackground);
            if (mLabelBackground == null) {
                mLabelBackground = res.getDrawable(R.color.stat_group_default_label_background_color);
            }
            final float mNameTextSize = a.getDimension(R.styleable.StatGroupViewStyle_nameTextSize, defaultStatTextSize);
            final float mStatTextSize = a.getDimension(R.styleable.StatGroupViewStyle_statTextSize, defaultStatTextSize);
            final int mStatTextColor = a.getColor(R.styleable.StatGroupViewStyle_statTextColor, defaultStatTextColor);
            // Without its own attribute, the bottom margin color takes the stat text color default
            // rather than a separate resource.
            final int mBottomMarginColor = a.getColor(R.styleable.StatGroupViewStyle_bottomMarginColor, defaultStatTextColor);
            final float mRowPaddingTop = a.getDimension(R.styleable.StatGroupViewStyle_rowPaddingTop, defaultRowPaddingTop);
            final float mRowPaddingBottom = a.getDimension(R.styleable.StatGroupViewStyle_rowPaddingBottom, defaultRowPaddingBottom);
            // The name list has its own label-row and row paddings, each falling back to the same
            // default as the table's row padding.
            final float mNameLabelRowPaddingTop = a.getDimension(R.styleable.StatGroupViewStyle_nameLabelRowPaddingTop, defaultRowPaddingTop);
            final float mNameLabelRowPaddingBottom = a.getDimension(R.styleable.StatGroupViewStyle_nameLabelRowPaddingBottom, defaultRowPaddingBottom);
            final float mNameRowPaddingTop = a.getDimension(R.styleable.StatGroupViewStyle_nameRowPaddingTop, defaultRowPaddingTop);
            final float mNameRowPaddingBottom = a.getDimension(R.styleable.StatGroupViewStyle_nameRowPaddingBottom, defaultRowPaddingBottom);
            final float mColumnMargin = a.getDimension(R.styleable.StatGroupViewStyle_columnPadding, defaultColumnPadding);
            final float mNameSidePadding = a.getDimension(R.styleable.StatGroupViewStyle_nameSidePadding, defaultNameSidePadding);

            Drawable mEvenRowBackground = a.getDrawable(R.styleable.StatGroupViewStyle_evenRowBackground);
            if (mEvenRowBackground == null) {
                mEvenRowBackground = res.getDrawable(R.color.stat_group_default_even_row_background_color);
            }
            Drawable mOddRowBackground = a.getDrawable(R.styleable.StatGroupViewStyle_oddRowBackground);
            if (mOddRowBackground == null) {
                mOddRowBackground = res.getDrawable(R.color.stat_group_default_odd_row_background_color);
            }
            Drawable mVerticalDividerBackground = a.getDrawable(R.styleable.StatGroupViewStyle_verticalDividerBackground);
            if (mVerticalDividerBackground == null) {
                mVerticalDividerBackground = res.getDrawable(R.color.stat_group_default_vertical_divider_color);
            }
            final float mVerticalDividerWidth = a.getDimension(R.styleable.StatGroupViewStyle_verticalDividerWidth, defaultVerticalDividerWidth);
            final float mMarginBottom = a.getDimension(R.styleable.StatGroupViewStyle_android_layout_marginBottom, defaultMarginBottom);


            // A custom layout may replace the default, as long as it holds the IDs checked below.
            final int mLayoutResource = a.getResourceId(R.styleable.StatGroupViewStyle_android_layout, R.layout.stat_group_view);

            a.recycle();

            // Add the specified layout to the StatGroupView
            LayoutInflater.from(context).inflate(mLayoutResource, this);

            mTitleContentView = (ViewGroup) findViewById(R.id.title_content);
            mTitleView = (TextView) findViewById(R.id.text_view);
            mImageView = (ImageView) findViewById(R.id.image_view);
            mContentContainerView = (ViewGroup) findViewById(R.id.content_container);
            mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
            mStatTableView = (StatTableView) findViewById(R.id.stat_table_view);
            mStatNameListView = (StatNameListView) findViewById(R.id.stat_name_list_view);

            // Validate all views have been found in the layout specified for StatGroupView.
            // Should ALWAYS be a ViewGroup, TextView, ImageView, HorizontalScrollView, StatTableView, and a StatNameListView
            if (mContentContainerView == null) {
                // Checked in this order, so only the first missing ID is reported.
                throw new IllegalStateException("Custom layouts must utilize a ViewGroup with an ID of 'content_container");
            } else if (mTitleContentView == null) {
                throw new IllegalStateException("Custom layouts must utilize a ViewGroup with an ID of 'title_content");
            } else if (mTitleView == null) {
                throw new IllegalStateException("Custom layouts must utilize a TextView with an ID of 'text_view");
            } else if (mImageView == null) {
                throw new IllegalStateException("Custom layouts must utilize a ImageView with an ID of 'image_view");
            } else if (mHorizontalScrollView == null) {
                throw new IllegalStateException("Custom layouts must utilize a HorizontalScrollView with an ID of 'horizontal_scroll_view");
            } else if (mStatTableView == null) {
                throw new IllegalStateException("Custom layouts must utilize a StatTableView with an ID of 'stat_table_view");
            } else if (mStatNameListView == null) {
                throw new IllegalStateException("Custom layouts must utilize a StatNameListView with an ID stat_name_list_view");
            }

            // Apply the styles to the table and the name list
            mStatTableView.setLabelTextSize(mLabelTextSize);
            mStatNameListView.setLabelTextSize(mLabelTextSize);

            mStatTableView.setLabelTextColor(mLabelTextColor);
            mStatNameListView.setLabelTextColor(mLabelTextColor);

            mStatTableView.setLabelTextBold(mLabelTextBold);
            mStatNameListView.setLabelTextBold(mLabelTextBold);

            mStatTableView.setLabelTextAllCaps(mLabelTextAllCaps);
            mStatNameListView.setLabelTextAllCaps(mLabelTextAllCaps);

            mStatTableView.setLabelBackground(mLabelBackground);
            mStatNameListView.setLabelBackground(mLabelBackground);

            mStatTableView.setStatColor(mStatTextColor);
            // The stat text color doubles as the name color in the left list, while the name size
            // comes from its own attribute.
            mStatNameListView.setNameTextColor(mStatTextColor);

            mStatTableView.setStatTextSize(mStatTextSize);
            mStatNameListView.setNameTextSize(mNameTextSize);

            mStatTableView.setBottomMarginColor(mBottomMarginColor);
            mStatNameListView.setBottomMarginColor(mBottomMarginColor);

            mStatTableView.setRowPaddingTop(mRowPaddingTop);
            mStatTableView.setRowPaddingBottom(mRowPaddingBottom);
            mStatNameListView.setLabelRowPaddingTop(mNameLabelRowPaddingTop);
            mStatNameListView.setLabelRowPaddingBottom(mNameLabelRowPaddingBottom);
            mStatNameListView.setRowPaddingTop(mNameRowPaddingTop);
            mStatNameListView.setRowPaddingBottom(mNameRowPaddingBottom);

            mStatTableView.setColumnMargin(mColumnMargin);
            mStatNameListView.setSidePadding(mNameSidePadding);

            mStatTableView.setEvenRowBackground(mEvenRowBackground);
            mStatNameListView.setEvenRowBackground(mEvenRowBackground);

            mStatTableView.setOddRowBackground(mOddRowBackground);
            mStatNameListView.setOddRowBackground(mOddRowBackground);

            mStatNameListView.setVerticalDividerBackground(mVerticalDividerBackground);
            mStatNameListView.setVerticalDividerWidth(mVerticalDividerWidth);

            // setBackground exists from API 16; older devices use the deprecated setter with the
            // same drawable.
            if (Build.VERSION.SDK_INT >= 16) {
                mTitleContentView.setBackground(mTitleBackground);
            } else {
                //noinspection deprecation
                mTitleContentView.setBackgroundDrawable(mTitleBackground);
            }
            mTitleView.setTextColor(mTitleTextColor);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextsSize);

            // The image size is applied as both width and height, truncated to whole pixels; the
            // inflated ImageView must already have layout params.
            ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            params.width = (int) mTitleImageSize;
            params.height = (int) mTitleImageSize;
            mImageView.setLayoutParams(params);
            mImageView.setPadding((int) mTitleImagePadding, (int) mTitleImagePadding, (int) mTitleImagePadding, (int) mTitleImagePadding);

            // The cast needs the container's parent to supply margin-capable params. Only the
            // bottom margin comes from the style; the other three are set to zero.
            MarginLayoutParams containerParams = (MarginLayoutParams) mContentContainerView.getLayoutParams();
            containerParams.setMargins(0, 0, 0, (int) mMarginBottom);
            mContentContainerView.setLayoutParams(containerParams);
        }
    }

    /**
     * Only scrolls the table back to its left edge; the data is untouched.
     */
    public void resetScroll() {
        mHorizontalScrollView.scrollTo(0, 0);
    }

    public void setLeftListLabel(String label) {
        // Unlike setData, this passes the label on as given, without the all-caps conversion.
        mStatNameListView.setLabel(label);
        invalidate();
    }

    /**
     * Replaces all content: both children are cleared first, so calling this twice shows only the
     * second group. labels and totalTypes must be at least as long as any row's stats, since all
     * three are indexed by the same column.
     */
    public void setData(StatGrouping statGroup, String namesLabel, String imageUrl) {
        mHorizontalScrollView.scrollTo(0, 0); // scroll back to the left always when setting data
        mStatTableView.clear();
        mStatNameListView.clear();

        if (namesLabel != null && mLabelTextAllCaps) {
            namesLabel = namesLabel.toUpperCase(Locale.getDefault());
        }
        mStatNameListView.setLabel(namesLabel);

        mStatTableView.setLabels(statGroup.labels);

        // Add the rows
        List<String[]> statsArrayList = new LinkedList<String[]>();

        List<String> names = new ArrayList<>();
        // Name and row are added in the same branch, keeping list position i aligned with table
        // row i. Items whose built name is "team" in any case are left out because a fresh total
        // row is added after the loop; an item with no names gives an empty name and is kept.
        for (StatItem item : statGroup.statItems) {
            final String name = createNameForItem(item);
            if (!name.equalsIgnoreCase("team")) { // filter out team totals
                names.add(name);
                mStatTableView.addRow(item.stats);
                statsArrayList.add(item.stats);
            }
        }

        // Per-column running sums for rebound and attempt cells, indexed by column like labels.
        int[] teamMade = new int[statGroup.labels.length];
        int[] teamAttempts = new int[statGroup.labels.length];
        int[] teamOffensiveRebounds = new int[statGroup.labels.length];
        int[] teamDefensiveRebounds = new int[statGroup.labels.length];
        double[] teamAverage = new double[statGroup.labels.length];

        Arrays.fill(teamMade, 0);
        Arrays.fill(teamAttempts, 0);
        Arrays.fill(teamOffensiveRebounds, 0);
        Arrays.fill(teamDefensiveRebounds, 0);
        Arrays.fill(teamAverage, 0.0);

        // Counts, per column, the numeric cells that are not zero; this count, not the row count,
        // is the divisor for average columns.
        int[] nonZeroCounts = new int[statGroup.labels.length];
        Arrays.fill(nonZeroCounts, 0);

        // calc team totals
        String[] totalsArray = new String[statGroup.labels.length];
        float[] totalsFloatArray = new float[statGroup.labels.length];
        Arrays.fill(totalsFloatArray, 0.0f);

        // Each cell is tested for the rebounds shape first, then attempts, then parsed as a plain
        // number. For a rebounds or attempts column, the total string is rebuilt from the running
        // sums on every row, so after the loop it reflects all rows. Cells that fail to parse,
        // such as "--" or an empty string, end in the NumberFormatException catch and add nothing.
        for (int i = 0; i < statsArrayList.size(); i++) {
            for (int j = 0; j < statsArrayList.get(i).length; j++) {
                final String statString = statsArrayList.get(i)[j];
                try {
                    if ( isReboundsStat(statString) ) {
                        parseReboundStat(statString, j, teamOffensiveRebounds, teamDefensiveRebounds);
                        // Won't use this value when aggregating across all players, use string instead
                        totalsFloatArray[j] = TOTAL_IS_STRING;
                        // Example: cells "3 (1-2)" and "5 (2-3)" give 3 offensive and 5 defensive
                        // rebounds, so the text becomes "8 (3-5)".
                        totalsArray[j] = makeTeamReboundsString(teamOffensiveRebounds[j], teamDefensiveRebounds[j]);
                    } else if ( isAttemptsStat(statString) ) {
                        parseAttemptsStat(statString, j, teamMade, teamAttempts);
                        // Won't use this value when aggregating across all players, use string instead
                        totalsFloatArray[j] = TOTAL_IS_STRING;
                        // Example: "1/2 (50%)" followed by "2/3 (67%)" sums to 3 made of 5, giving
                        // "3/5 (60%)".
                        totalsArray[j] = makeTeamAttemptsString(teamMade[j], teamAttempts[j]);
                    } else {
                        Float stat = Float.valueOf(statsArrayList.get(i)[j]);
                        if (stat != 0.0) {
                            nonZeroCounts[j]++;
                        }
                        // The sum is a float, so large or fractional values carry float rounding
                        // into the total.
                        totalsFloatArray[j] += Float.valueOf(statsArrayList.get(i)[j]);
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        // This second pass applies each column's total type. "average" divides the sum by the
        // nonzero count, "none" marks the column, and any other or null type keeps the plain sum.
        // Example: cells 4, 0 and 6 in an average column sum to 10 over 2 nonzero cells, giving 5.
        for (int i = 0; i < totalsFloatArray.length; i++) {
            if (statGroup.totalTypes[i] != null) {
                if (statGroup.totalTypes[i].equalsIgnoreCase("average")) {
                    // A column with no nonzero cells keeps its sum, which is then 0.
                    if (totalsFloatArray[i] != TOTAL_IS_STRING && nonZeroCounts[i] > 0) {
                        totalsFloatArray[i] /= nonZeroCounts[i];
                    }
                } else if (statGroup.totalTypes[i].equalsIgnoreCase("none")) {
                    // Don't set a value to NONE if we've set a string already
                    if (totalsFloatArray[i] != TOTAL_IS_STRING) {
                        // Only numeric columns get the marker; a column already holding rebound or
                        // attempt text keeps that text even when its type is "none".
                        totalsFloatArray[i] = NONE;
                    }
                }
            }
        }

        // This third pass turns numbers into text; columns still holding TOTAL_IS_STRING keep the
        // text set during the first loop.
        for (int i = 0; i < totalsFloatArray.length; i++) {
            if (totalsFloatArray[i] == NONE) {
                totalsArray[i] = "--";
            } else if (totalsFloatArray[i] != TOTAL_IS_STRING){
                // For groups whose key starts with "basebl", an "avg" column gets three decimals
                // with the leading zero dropped, so 0.3333 becomes ".333".
                if (!TextUtils.isEmpty(statGroup.key) && statGroup.key.startsWith("basebl") && !TextUtils.isEmpty(statGroup.labels[i])
                        && statGroup.labels[i].equalsIgnoreCase("avg")) {
                    totalsArray[i] = String.format(Locale.US, "%.3f", totalsFloatArray[i]).replaceAll("^0+\\.", ".");  // 0.333 -> .333
                } else {
                    // Formats to two decimals, then cuts trailing zeros and any bare trailing dot:
                    // 12.50 becomes "12.5", 7.00 becomes "7", and 0.25 stays "0.25".
                    totalsArray[i] = String.format(Locale.US, "%.2f", totalsFloatArray[i]).replaceAll("\\.?0*$", "");
                }
            }
        }

        // The TEAM name and the total row are appended last, so they sit at matching final
        // positions in the list and the table.
        names.add("TEAM");
        mStatTableView.addRow(totalsArray);

        mStatNameListView.setNames(names);

        // title
        mTitleView.setText((statGroup.title));

        // clear any previous image
        mImageView.setImageDrawable(null);

        // try to load the remote image if available
        if (!TextUtils.isEmpty(imageUrl)) {
            // Picasso loads asynchronously; the drawable was cleared just above so a previous
            // group's image does not linger while the new one loads.
            mImageView.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(imageUrl).into(mImageView);
        } else {
            // With no URL, the image takes no space in the title row.
            mImageView.setVisibility(View.GONE);
        }

        // The whole view is shown only at the end, so a caller may keep it hidden until data
        // arrives.
        setVisibility(View.VISIBLE);
    }

    /**
     * True when the whole string is some text, a space, then text holding a hyphen. The
     * parentheses in the pattern form a group rather than literal characters, and the pattern is
     * compiled on every call.
     */
    private boolean isReboundsStat(String statItem) {
        /*
        Matches:
            "     1 (0-1)"
         */
        final String reboundsPattern = ".+ (.+-.+)";
        Pattern pattern = Pattern.compile(reboundsPattern);
        return matchesPattern(pattern, statItem);
    }

    /**
     * True for text, a slash, more text, a space and at least one more character, so "1/2 (50%)"
     * matches but "1/2" alone does not.
     */
    private boolean isAttemptsStat(String statItem) {
        /*
        Matches:
            "1/2 (50%)"
         */
        final String attemptsPattern = ".+\\/.+ (.+)";
        Pattern pattern = Pattern.compile(attemptsPattern);
        return matchesPattern(pattern, statItem);
    }

    private boolean isAverageStat(String statItem) {
        /*
        Matches:
            ".492"
            ".3333"
         */
        final String averagePattern = ".[0-9]+";
        Pattern pattern = Pattern.compile(averagePattern);
        return matchesPattern(pattern, statItem);
    }

    /**
     * Uses matches(), so the pattern must cover the whole string, not just part of it.
     */
    private boolean matchesPattern(Pattern pattern, String statItem) {
        Matcher matcher = pattern.matcher(statItem);
        return matcher.matches();
    }

    /**
     * Adds one player's offensive and defensive counts into column label of the two arrays. The
     * cell must be optional leading spaces, digits, a space and "(o-d)" exactly; otherwise nothing
     * is added. "  3 (1-2)" adds 1 and 2, and the leading total is not read.
     */
    private void parseReboundStat(String statItem, int label, int[] singleTeamOffensiveRebounds,
                                  int[] singleTeamDefensiveRebounds) {
        final String patternString = "^\\s*[0-9]+ [(]([0-9]+)[-]([0-9]+)[)]";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(statItem);
        if (matcher.matches()) {
            int playerOffensiveRebounds = Integer.parseInt(matcher.group(1));
            int playerDefensiveRebounds = Integer.parseInt(matcher.group(2));
            singleTeamOffensiveRebounds[label] += playerOffensiveRebounds;
            singleTeamDefensiveRebounds[label] += playerDefensiveRebounds;
        }
    }

    /**
     * Adds made and attempted counts for column label when the cell starts with digits, a slash
     * and digits; any trailing text, such as the percentage, is ignored. "2/3 (67%)" adds 2 and 3.
     */
    private void parseAttemptsStat(String statItem, int label, int[] singleTeamMade, int[] singleTeamAttempts) {
        final String patternString = "([0-9]+)/([0-9]+).*";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(statItem);
        if (matcher.matches()) {
            int playerMade = Integer.parseInt(matcher.group(1));
            int playerAttempts = Integer.parseInt(matcher.group(2));
            singleTeamMade[label] += playerMade;
            singleTeamAttempts[label] += playerAttempts;
        }
    }

    private String makeTeamReboundsString(int offensiveRebounds, int defensiveRebounds) {
        // Puts the total first and the split in parentheses: 3 and 5 give "8 (3-5)".
        return Integer.toString(offensiveRebounds + defensiveRebounds) + " (" + Integer.toString(offensiveRebounds) + "-" + Integer.toString(defensiveRebounds) + ")";
    }

    private String makeTeamAttemptsString(int made, int attempts) {
        // With zero attempts the percentage is 0, avoiding a division by zero. The "#" pattern
        // prints a whole number with half-even rounding, so 2 of 3 gives 66.67 and prints "67".
        double percentage = attempts > 0 ? ((double)made / attempts) * 100 : 0;
        DecimalFormat df = new DecimalFormat("#");
        return "" + made + "/" + attempts + " (" + df.format(percentage) + "%)";
    }

    /**
     * Builds the display name from a first initial and a last name: "Ab" and "Cd" give "A. Cd", a
     * last name alone gives "Cd", and neither gives "". The literal text "null" in either field
     * counts as absent.
     */
    protected String createNameForItem(StatItem statItem) {
        final StringBuilder nameBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(statItem.firstName) && !statItem.firstName.equalsIgnoreCase("null")) {
            nameBuilder.append(statItem.firstName.substring(0, 1) + ".");
        }
        if (!TextUtils.isEmpty(statItem.lastName) && !statItem.lastName.equalsIgnoreCase("null")) {
            if (nameBuilder.length() > 0) {
                nameBuilder.append(" ");
            }
            nameBuilder.append(statItem.lastName);
        }
        return nameBuilder.toString();
    }
}
