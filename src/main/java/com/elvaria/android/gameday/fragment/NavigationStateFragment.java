/*
 * Tracks, in a retained fragment, which main navigation tabs the current sport supports and which
 * section is selected. On creation and on each SportSelectedEvent, update rebuilds the sport's
 * section list through MainActivity and sets one enabled flag per tab from the section ids. It
 * then dims disabled tabs and installs touch listeners that block them with a toast and send a
 * web-schedule sport's schedules tab to the browser. Selection flows over NavigationBus:
 * setCurrentSection posts a SectionSelectedEvent, and sectionChanged stores the event's section in
 * the app state. Bus subscriptions exist only between onResume and onPause.
 */
package com.elvaria.android.gameday.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SectionSelectedEvent;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.model.TabSection;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NavigationStateFragment extends Fragment {

    /**
     * Set only by setCurrentSection; setFirstSection posts an event but leaves these null.
     */
    Section mCurrentSection;
    TabSection.Page mCurrentPage;

    /**
     * Initial values are overwritten by setSectionEnabledState during onCreate's update.
     */
    public boolean mRankingsStaticButtonEnabled = true;
    public boolean mStreamButtonEnabled = true;
    public boolean mGamecenterButtonEnabled = false;
    public boolean mScheduleButtonEnabled = false;
    public boolean mMapButtonEnabled = false;
    public boolean mMediaButtonEnabled = false;
    public boolean mMoreButtonEnabled = false;

    /**
     * Copy of the app config's section map; its "default" entry feeds getDefaultSection.
     */
    public Map<String, List<Section>> mSectionMap;
    public List<Section> mSectionList;
    private Toast mLastToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so this state survives activity recreation.
        setRetainInstance(true);
        // Uses false, so no tab is switched for a missing section, though the web-schedule case
        // can still move off the schedules tab.
        update(false);

        // Only on a fresh creation; the Handler runs the post on the main thread 200 ms later.
        if (savedInstanceState == null) {
            //Set the default section shortly after creation
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFirstSection();
                }
            }, 200);

        }
    }

    private void setFirstSection() {
        //If first time into app -- set the current section
        if (mCurrentSection == null && mSectionList != null) {
            // Selects the sport's first section, but only when nothing has been chosen yet.
            NavigationBus.getInstance().post(new SectionSelectedEvent(mSectionList.get(0)));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events posted while paused are not received.
        BusProvider.getInstance().register(this);
        NavigationBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        NavigationBus.getInstance().unregister(this);
    }

    @Subscribe
    public void sportChanged(SportSelectedEvent event) {
        // true lets setSectionStates move off a tab that the new sport lacks.
        update(true);
    }

    private void update(boolean sportChanged) {
        // Order matters: the flags are built from mSectionList, and the tab states are built from
        // the flags.
        initLists();
        setSectionEnabledState(getSport());
        setSectionStates(sportChanged);
    }

    @Subscribe
    public void sectionChanged(SectionSelectedEvent event) {
        ((GamedayApplication) getActivity().getApplication()).getAppState().setCurrentSection(event.section);
    }

    private void initLists() {
        Sport sport = null;
        // If the app state, sport, config or sections are missing, the previous map and list are
        // kept rather than cleared.
        if (((GamedayApplication) getActivity().getApplication()).getAppState() != null && ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport() != null)
            sport = ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport();

        if (((GamedayApplication) getActivity().getApplication()).getAppState() != null && ((GamedayApplication) getActivity().getApplication()).getAppState().getAppConfig() != null &&
                ((GamedayApplication) getActivity().getApplication()).getAppState().getAppConfig().getSections() != null && sport != null && sport.getSportCode() != null) {

            mSectionMap = new LinkedHashMap<>(((GamedayApplication) getActivity().getApplication()).getAppState().getAppConfig().getSections());
            List<Section> sportSections = ((MainActivity) getActivity()).getSectionsForSportCode(sport.getSportCode());
            // Copies both collections, so later changes to the source lists do not alter these.
            mSectionList = sportSections != null ? new ArrayList<Section>(sportSections) : null;
        }

    }

    private Sport getSport() {
        return ((GamedayApplication)getActivity().getApplication()).getAppState().getCurrentSport();
    }

    protected void setSectionEnabledState(Sport currentSport) {
        // All flags are reset first, so any tab whose id is missing from the list stays disabled,
        // and a null list disables all of them.
        mRankingsStaticButtonEnabled = false;
        mStreamButtonEnabled = false;
        mGamecenterButtonEnabled = false;
        mScheduleButtonEnabled = false;
        mMediaButtonEnabled = false;
        mMapButtonEnabled = false;
        mMoreButtonEnabled = false;
        if (mSectionList != null) {
            for (int i = 0; i < mSectionList.size(); i++) {
                // Ids are compared to string resources ignoring case, and each section enables at
                // most one flag.
                if (mSectionList.get(i).getId().equalsIgnoreCase(getString(R.string.section_id_gameday_rankings_static))) {
                    mRankingsStaticButtonEnabled = true;
                } else if (mSectionList.get(i).getId().equalsIgnoreCase(getString(R.string.section_id_gameday_stream))) {
                    mStreamButtonEnabled = true;
                } else if (mSectionList.get(i).getId().equalsIgnoreCase(getString(R.string.section_id_gameday_live))) {
                    mGamecenterButtonEnabled = true;
                } else if (mSectionList.get(i).getId().equalsIgnoreCase(getString(R.string.section_id_gameday_scores))) {
                    mScheduleButtonEnabled = true;
                } else if (mSectionList.get(i).getId().equalsIgnoreCase(getString(R.string.section_id_gameday_map))) {
                    mMapButtonEnabled = true;
                } else if (mSectionList.get(i).getId().equalsIgnoreCase(getString(R.string.section_id_gameday_media))) {
                    mMediaButtonEnabled = true;
                } else if (mSectionList.get(i).getId().equalsIgnoreCase(getString(R.string.section_id_gameday_more))) {
                    mMoreButtonEnabled = true;
                }
            }
        }
        // A web schedule URL enables the schedules tab even when no schedules section exists.
        if (currentSport != null && !TextUtils.isEmpty(currentSport.getWebSchedule())) {
            mScheduleButtonEnabled = true;
        }
    }

    /**
     * MEDIA and MEDIA_LIVE share the media flag; null and any other page return false.
     */
    public boolean sectionIsEnabled(TabSection.Page sectionEnum) {
        boolean isEnabled = false;
        if (sectionEnum == null) {
            isEnabled = false;
        } else if (sectionEnum.equals(TabSection.Page.RANKINGS_STATIC) && mRankingsStaticButtonEnabled) {
            isEnabled = true;
        } else if (sectionEnum.equals(TabSection.Page.SOCIAL_STREAM) && mStreamButtonEnabled) {
            isEnabled = true;
        } else if (sectionEnum.equals(TabSection.Page.GAME_CENTER) && mGamecenterButtonEnabled) {
            isEnabled = true;
        } else if (sectionEnum.equals(TabSection.Page.SCHEDULES) && mScheduleButtonEnabled) {
            isEnabled = true;
        } else if ((sectionEnum.equals(TabSection.Page.MEDIA) || sectionEnum.equals(TabSection.Page.MEDIA_LIVE)) && mMediaButtonEnabled) {
            isEnabled = true;
        } else if (sectionEnum.equals(TabSection.Page.MAP) && mMapButtonEnabled) {
            isEnabled = true;
        } else if (sectionEnum.equals(TabSection.Page.MORE) && mMoreButtonEnabled) {
            isEnabled = true;
        }

        return isEnabled;
    }

    public void setCurrentSection(TabSection.Page sectionEnum) {
        Section section = new Section();
        // Builds a bare Section that carries only the id mapped from the page.
        section.setId(TabSection.getMappedSectionId(getContext(), sectionEnum));
        Sport sport = null;
        if (((GamedayApplication) getActivity().getApplication()).getAppState() != null && ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport() != null)
            sport = ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport();
        // Posts unless the mapped id is "schedules" (ignoring case) and the sport has a web
        // schedule; in that case nothing is posted and the current section and page stay
        // unchanged.
        if (!section.getId().equalsIgnoreCase("schedules") || (sport == null || TextUtils.isEmpty(sport.getWebSchedule()))) {

            NavigationBus.getInstance().post(new SectionSelectedEvent(section));
            mCurrentSection = section;
            mCurrentPage = sectionEnum;
        }

    }

    private void setSectionStates(boolean sportChanged) {
        TabLayout tabLayout = null;
        // Does nothing unless the host is a MainActivity that has a tab layout.
        if (getActivity() instanceof MainActivity) {
            tabLayout = ((MainActivity) getActivity()).getTabLayout();
        }
        if (tabLayout != null) {
            // needNewSection makes the sport-change switch pick only the first enabled tab in
            // index order.
            boolean needNewSection = true;

            Sport sport = null;
            if (((GamedayApplication) getActivity().getApplication()).getAppState() != null && ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport() != null) {
                sport = ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport();
            }
            for (int i = 0; i < ((MainActivity) getActivity()).getSectionTabMap().size(); i++) {
                TabSection.Page section = ((MainActivity) getActivity()).getTabFromIndex(i);
                // The tab's custom view must contain main_nav_tab.
                View mainNavTab = tabLayout.getTabAt(((MainActivity) getActivity()).getIndexFromTab(section)).getCustomView().findViewById(R.id.main_nav_tab);
                if (sectionIsEnabled(section)) {
                    // Enabled tabs are fully opaque, while disabled ones are drawn at 0.3 alpha.
                    mainNavTab.setAlpha(1.0f);
                    // Switch to this enabled tab if the sport changed and the current page is no longer supported,
                    // or if the current page is the schedules page while the sport uses a web schedule
                    if (needNewSection && sportChanged && mCurrentPage != null && !sectionIsEnabled(mCurrentPage)
                            || mCurrentPage != null && mCurrentPage.equals(TabSection.Page.SCHEDULES)
                            && sport != null && !TextUtils.isEmpty(sport.getWebSchedule())) {
                        // && binds tighter than ||, so the web-schedule clause ignores
                        // needNewSection; it stops matching once setCurrentSection moves
                        // mCurrentPage off SCHEDULES.
                        needNewSection = false;
                        setCurrentSection(section);
                    }
                } else {
                    mainNavTab.setAlpha(0.3f);
                }
            }
            // The listeners are set again on every update, replacing the earlier ones.
            interceptTabTouchEvent(tabLayout);
        }
    }

    private void interceptTabTouchEvent(TabLayout tabLayout) {
        // Requires the tab layout's first child to be the LinearLayout that holds one view per
        // tab.
        LinearLayout tabParentView = (LinearLayout) tabLayout.getChildAt(0);
        for(int i=0; i<tabParentView.getChildCount(); i++) {
            // A final copy lets the listener capture the tab index.
            final int position = i;
            View view = tabParentView.getChildAt(i);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Cancels the last toast so repeated taps do not queue several toasts.
                    clearToasts();

                    TabSection.Page section = ((MainActivity) getActivity()).getTabFromIndex(position);
                    Sport sport = null;
                    if (((GamedayApplication) getActivity().getApplication()).getAppState() != null && ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport() != null)
                        sport = ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport();
                    // Check if the current section is enabled
                    if (!sectionIsEnabled(section)) {
                        // If the current section is disabled then show the toast
                        showNotAvailableToast();
                        // Consuming the touch keeps TabLayout from selecting the disabled tab.
                        return true;
                    }
                    // A schedules tab with a web schedule opens the schedule in a browser instead
                    if (section.getId().equalsIgnoreCase("schedules") && (sport != null && !TextUtils.isEmpty(sport.getWebSchedule()))) {
                        // The browser opens once per tap, when the finger lifts.
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                            // The schedule URL opens in any activity that handles ACTION_VIEW; the
                            // touch is consumed so the tab is not selected.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(sport.getWebSchedule()));
                            getActivity().startActivity(intent);
                        }
                        return true;
                    }

                    // Returning false leaves the touch to TabLayout's normal selection.
                    return false;
                }
            });
        }
    }

    public Section getCurrentSection() {
        return mCurrentSection;
    }

    public Section getDefaultSection() {
        // First section of the "default" entry, or null when the map or that entry is missing.
        return (mSectionMap != null && mSectionMap.get("default") != null) ? mSectionMap.get("default").get(0) : null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // empty holders out
        mCurrentSection = null;
        // Cleared with the current section when the fragment is finally destroyed.
        mSectionMap = null;
        mSectionList = null;
    }

    private void showNotAvailableToast() {
        // The reference is kept so clearToasts can cancel this toast on the next tap.
        mLastToast = Toast.makeText(getContext(), getString(R.string.section_not_available), Toast.LENGTH_SHORT);
        mLastToast.show();
    }

    private void clearToasts() {
        if (mLastToast != null) {
            mLastToast.cancel();
        }
    }
}
