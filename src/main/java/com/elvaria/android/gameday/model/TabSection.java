/*
 * Maps each tab page of the main screen to the fragment that shows it, to a section id read from
 * string resources, and to its title and icons. The Page enum holds each tab's id constant, title
 * string, selected and unselected icon drawables and an optional custom layout. The static methods
 * switch over Page values, so both must stay in step when a page is added. getStateListDrawable
 * combines the two icons into one drawable keyed on the view's selected state.
 */
package com.elvaria.android.gameday.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;

import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.fragment.GameCenterFragment;
import com.elvaria.android.gameday.fragment.GameDayGoogleMapFragment;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;
import com.elvaria.android.gameday.fragment.GameDaySocialFragment;
import com.elvaria.android.gameday.fragment.GamedayMediaFragment;
import com.elvaria.android.gameday.fragment.ScoresAndSchedulesFragment;
import com.elvaria.android.gameday.utils.BitmapUtils;

public class TabSection {

    /**
     * Tab ids held by the Page constants. MEDIA and MEDIA_LIVE both use ID_MEDIA, so the id alone
     * cannot tell them apart.
     */
    public static final String ID_RANKING_STATIC = "rankings_static";
    public static final String ID_SOCIAL_STREAM = "stream";
    public static final String ID_GAME_CENTER = "live";
    public static final String ID_MEDIA = "media";
    public static final String ID_MAP = "map";
    public static final String ID_SCHEDULES = "schedules";
    public static final String ID_MORE = "more";

    /**
     * Throwing here, not just hiding the constructor, means even a reflective call cannot create
     * an instance.
     */
    private TabSection() throws InstantiationException {
        throw new InstantiationException("Utility class, not meant to be instantiated");
    }

    /**
     * Returns a new fragment on every call, so callers own the instance. A null page throws
     * NullPointerException from the switch.
     */
    public static Fragment getFragment(Page sectionEnum) {

        Fragment fragment;

        switch (sectionEnum) {
            case SOCIAL_STREAM:
                fragment = new GameDaySocialFragment();
                break;
            case GAME_CENTER:
                fragment = new GameCenterFragment();
                break;
            case SCHEDULES:
                fragment = new ScoresAndSchedulesFragment();
                break;
            case MEDIA: //Same handling as MEDIA_LIVE
            case MEDIA_LIVE:
                fragment = new GamedayMediaFragment();
                break;
            case MAP:
                fragment = new GameDayGoogleMapFragment();
                break;
            case MORE:
                fragment = new GameDayMoreFragment();
                break;
            case RANKINGS_STATIC:
                try {
                    // The rankings fragment is looked up by name at run time and built with its
                    // no-argument constructor, so that class and an accessible no-argument
                    // constructor must exist in the build.
                    Class gamedayRankingsStaticFragmentClass = Class.forName("com.elvaria.android.gameday.fragment.GamedayRankingsStaticFragment");
                    fragment = (Fragment)gamedayRankingsStaticFragmentClass.newInstance();
                }
                catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                    // Any reflection failure becomes an unchecked exception, so a missing class
                    // crashes the caller instead of returning null.
                    throw new RuntimeException("Issue accessing GamedayRankingsStaticFragment.", e);
                }
                break;
            // Every current Page constant has its own case, so this fallback to the social stream
            // only serves constants added later without a case here.
            default:
                fragment = new GameDaySocialFragment();
                break;
        }

        return fragment;
    }

    /**
     * Returns the text of a string resource rather than the Page id. For example, GAME_CENTER
     * yields the text of section_id_gameday_live, and MEDIA and MEDIA_LIVE both give the media id.
     */
    public static String getMappedSectionId(Context context, Page sectionEnum) {
        String sectionMappedToStringResourceId;
        switch (sectionEnum) {
            case SOCIAL_STREAM:
                sectionMappedToStringResourceId = context.getString(R.string.section_id_gameday_stream);
                break;
            case GAME_CENTER:
                sectionMappedToStringResourceId = context.getString(R.string.section_id_gameday_live);
                break;
            case SCHEDULES:
                sectionMappedToStringResourceId = context.getString(R.string.section_id_gameday_scores);
                break;
            case MEDIA: //Same handling as MEDIA_LIVE
            case MEDIA_LIVE:
                sectionMappedToStringResourceId = context.getString(R.string.section_id_gameday_media);
                break;
            case MAP:
                sectionMappedToStringResourceId =  context.getString(R.string.section_id_gameday_map);
                break;
            case MORE:
                sectionMappedToStringResourceId =  context.getString(R.string.section_id_gameday_more);
                break;
            case RANKINGS_STATIC:
                sectionMappedToStringResourceId = context.getString(R.string.section_id_gameday_rankings_static);
                break;
            default:
                // Matches the fallback in getFragment, so an unmatched page gets the stream
                // fragment and the stream id together.
                sectionMappedToStringResourceId =  context.getString(R.string.section_id_gameday_stream);
                break;
        }

        return sectionMappedToStringResourceId;
    }

    /**
     * values() returns the constants in the order declared here, starting with RANKINGS_STATIC.
     */
    public enum Page {
        /**
         * The list of sections that can be displayed in the main activity. The sections can be added or removed by updating this list
         */
        RANKINGS_STATIC(ID_RANKING_STATIC, R.string.section_rankings_static,
                R.drawable.btn_ranking_on, R.drawable.btn_ranking_off),
        SOCIAL_STREAM(ID_SOCIAL_STREAM, R.string.section_title_social_stream,
                R.drawable.btn_social_stream_on, R.drawable.btn_social_stream_off),
        GAME_CENTER(ID_GAME_CENTER, R.string.section_title_game_center,
                R.drawable.btn_gamecenter_on, R.drawable.btn_gamecenter_off),
        MEDIA(ID_MEDIA, R.string.section_title_media,
                R.drawable.btn_media_on, R.drawable.btn_media_off, R.layout.btn_media),
        /**
         * Identical to MEDIA in id, title, icons and layout. Only the constant itself differs.
         */
        MEDIA_LIVE(ID_MEDIA, R.string.section_title_media,
                R.drawable.btn_media_on, R.drawable.btn_media_off, R.layout.btn_media),
        MAP(ID_MAP, R.string.section_title_gameday_map,
                R.drawable.btn_maps_on, R.drawable.btn_maps_off),
        SCHEDULES(ID_SCHEDULES, R.string.section_title_schedules,
                R.drawable.btn_schedules_on, R.drawable.btn_schedules_off),
        MORE(ID_MORE, R.string.section_title_more,
                R.drawable.btn_more_on, R.drawable.btn_more_off);

        private final String id;
        private final int titleResource;
        private final int icon_selected;
        private final int icon_unselected;
        /**
         * Layout resource for a custom tab view, or -1 when the page was built with the
         * four-argument constructor. Only MEDIA and MEDIA_LIVE set one.
         */
        private final int customLayoutResource;

        public int getCustomLayoutResource() {
            return customLayoutResource;
        }

        Page(String id, int titleResource, int icon_selected, int icon_unselected, int layoutResource) {
            this.id = id;
            this.titleResource = titleResource;
            this.icon_selected = icon_selected;
            this.icon_unselected = icon_unselected;
            this.customLayoutResource = layoutResource;
        }

        Page(String id, int titleResource, int icon_selected, int icon_unselected) {
            this.id = id;
            this.titleResource = titleResource;
            this.icon_selected = icon_selected;
            this.icon_unselected = icon_unselected;
            // -1 marks no custom layout, since generated resource ids are never negative.
            this.customLayoutResource = -1;
        }

        public String getId() {
            return id;
        }

        public int getTitleResource() {
            return titleResource;
        }

        public int getSelectedIconDrawableResource() {
            return icon_selected;
        }

        public int getUnselectedIconDrawableResource() {
            return icon_unselected;
        }

        /**
         * Uses the Resources.getDrawable overload that takes no theme, so theme attributes in the
         * drawable are not resolved.
         */
        public Drawable getSelectedIconDrawable(Context context) {
            return context.getResources().getDrawable(getSelectedIconDrawableResource());

        }

        public Drawable getUnselectedIconDrawable(Context context) {
            return context.getResources().getDrawable(getUnselectedIconDrawableResource());
        }

        public Drawable getStateListDrawable(Context context) {

            // Each call builds a new StateListDrawable and loads the icons again.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                    getSelectedIconDrawable(context));
            stateListDrawable.addState(new int[]{-android.R.attr.state_selected},
                    getUnselectedIconDrawable(context));
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
                    applyAlphaToUnselectedDrawable(context, getUnselectedIconDrawable(context)));

            return stateListDrawable;
        }

        /**
         * Adds the same three states as the other overload but with caller-chosen drawables,
         * loaded through ResourcesCompat with no theme. The page's own icons are ignored.
         */
        public Drawable getStateListDrawable(Context context, int selectedDrawableId, int unselectedDrawableId) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                ResourcesCompat.getDrawable(context.getResources(), selectedDrawableId, null));
            // Loaded once and reused for both the unselected entry and the dimmed copy below.
            Drawable unselectedDrawable = ResourcesCompat.getDrawable(context.getResources(), unselectedDrawableId, null);
            stateListDrawable.addState(new int[]{-android.R.attr.state_selected},
                    unselectedDrawable);
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},
                    applyAlphaToUnselectedDrawable(context, unselectedDrawable));
            return stateListDrawable;
        }

        public String getTitle(Context context) {
            return context.getString(getTitleResource());
        }


    }

    /**
     * Wraps the recoloured bitmap from BitmapUtils in a new BitmapDrawable and sets alpha 64 of
     * 255, about 25 percent opacity. The alpha is set only on this new wrapper.
     */
    public static Drawable applyAlphaToUnselectedDrawable(Context context, Drawable unselectedDrawable) {
        Drawable drawable = new BitmapDrawable(context.getResources(), BitmapUtils.colorizeDrawable(unselectedDrawable, android.R.color.white));
        drawable.setAlpha(64);
        return drawable;
    }
}
