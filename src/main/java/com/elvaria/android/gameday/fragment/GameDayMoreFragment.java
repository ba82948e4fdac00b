/*
 * Shows the "More" list: a sport's sections that are not already tab pages, plus beacon-driven
 * extra rows. initAdapter rebuilds everything from app state in a fixed order: copy the current
 * sport's sections, drop web rows with no usable URL and bracket rows, drop rows already shown as
 * tabs, add the custom rows, then bind a new adapter. The adapter holds the same list object as
 * mSectionList, so later edits such as removing the in-venue video row appear after
 * notifyDataSetChanged. A click maps the row back to a section by title and sends it to a browser
 * intent, a new activity, a dialog, or one of two event buses, depending on the section type.
 */
package com.elvaria.android.gameday.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaria.android.application.state.event.ExperienceSectionClickEvent;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SectionSelectedEvent;
import com.elvaria.android.application.state.event.SettingsSectionClickEvent;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.application.state.event.WebSectionClickEvent;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.gimbal.GimbalDialogFragment;
import com.elvaria.android.gameday.gimbal.SLGimbalFactory;
import com.elvaria.android.gameday.gimbal.roh.CardViewPager;
import com.elvaria.android.gameday.gimbal.roh.SLGimbalROH;
import com.elvaria.android.gameday.model.TabSection;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameDayMoreFragment extends ListFragment {
    public static final String SECTION_TYPE_WHAM = "wham";
    public static final String SECTION_TYPE_TICKETMASTER = "ticketmaster";
    protected static final String SECTION_TYPE_EXP = "experience";
    protected static final String SECTION_TYPE_WEB = "web";
    protected static final String SECTION_TICKETS = "tickets";
    protected static final String SECTION_TYPE_WEB_SPORT = "webSport";
    protected static final String SECTION_TYPE_SETTINGS = "settings";
    protected static final String SECTION_TYPE_ROH = "roh";
    protected static final String SECTION_TYPE_BRACKET = "bracket";
    protected static final String SECTION_ID_IN_GAME_VIDEO = "inVenueVideo";

    protected static final String SECTION_TYPE_GIMBAL_COUPON = "gimbal_coupon";

    private static final String EXTRA_SECTION = "extra_section";
    private static final String CARD_SET = "card_set";
    private static final String HAS_ENTERED_AREA = "has_entered_area";
    MoreFragmentAdapter mAdapter;
    /**
     * Copy of the app config's section map, rebuilt by each initAdapter call; null when the app
     * state, config or map is missing.
     */
    protected Map<String, List<Section>> mSectionMap;
    private Sport mCurrentSport;
    private View mFooter;//footer view for padding at the bottom
    private Section mSection;
    /**
     * Working copy of the current sport's sections, which the adapter also reads directly; null
     * when there is no sport code or no sections for it, and then nothing is added or filtered.
     */
    private List<Section> mSectionList;
    /**
     * When false, each rebuild strips the in-venue video row; showinVenueVideoRowInMoreList sets
     * it to true.
     */
    private boolean isShowinginVenueVideoListItem = false;

    public GameDayMoreFragment() {
    }

    public static GameDayMoreFragment newInstance(Section section) {
        GameDayMoreFragment instance = new GameDayMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SECTION, section);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause means sportChanged runs only while the
        // fragment is resumed.
        BusProvider.getInstance().register(this);
        NavigationBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        NavigationBus.getInstance().unregister(this);
    }

    @Subscribe()
    public void sportChanged(SportSelectedEvent event) {
        // The event's sport and then the app state's current sport both filter the existing list
        // before initAdapter rebuilds the list and adapter from app state.
        filterSections(event.sport);
        filterSections(((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport());
        removeUnwantedSections();
        mAdapter = new MoreFragmentAdapter();
        mAdapter.notifyDataSetChanged();
        initAdapter();
    }


    /**
     * Gather all the needed data to setup the adapter so that it can be used both in onActivityCreated
     * and sportChanged
     */
    private void initAdapter() {
        // The fields are reset before being read again, so a missing sport or config leaves them
        // null rather than holding values from an earlier sport.
        mCurrentSport = null;
        if (((GamedayApplication) getActivity().getApplication()).getAppState() != null && ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport() != null) {
            mCurrentSport = ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport();
        }
        mSectionMap = null;
        mSectionList = null;
        if (((GamedayApplication) getActivity().getApplication()).getAppState() != null && ((GamedayApplication) getActivity().getApplication()).getAppState().getAppConfig() != null && ((GamedayApplication) getActivity().getApplication()).getAppState().getAppConfig().getSections() != null) {
            mSectionMap = new HashMap<>(((GamedayApplication) getActivity().getApplication()).getAppState().getAppConfig().getSections());
        }
        if (mCurrentSport != null && mCurrentSport.getSportCode() != null) {
            List<Section> sportSections = ((MainActivity) getActivity()).getSectionsForSportCode(mCurrentSport.getSportCode());
            // The list is copied so that filtering and inserting rows does not change the list
            // MainActivity returned.
            mSectionList = sportSections != null ? new ArrayList<Section>(sportSections) : null;
        }
        // The order matters: filtering and tab removal run before the custom rows are added, so
        // the added rows are never removed by those passes.
        filterSections(mCurrentSport);
        removeUnwantedSections();
        addCustomSections();
        mAdapter = new MoreFragmentAdapter();
        setListAdapter(mAdapter);
        // A zero-valued ColorDrawable is fully transparent, so no divider line is drawn between
        // rows.
        getListView().setDivider(new ColorDrawable(0));
        if(!isShowinginVenueVideoListItem){
            hideinVenueVideoRowInMoreList(); //so that the "Live in game video" option only shows if you have the stream.
        }

    }


    /**
     * after the adapter is loaded, the stream may not be ready.  To work around that
     * the option for them to view the In Game Video is not loaded by default, but is added at run time
     * when we know we have the stream. This removes the option again (i.e. the stream drops)
     * and refreshes the list if it changed.
     */
    public void hideinVenueVideoRowInMoreList() {
        // Does nothing before initAdapter has created the list and adapter. Every row whose id
        // matches, ignoring case, is removed, and the list is redrawn only if something was taken
        // out.
        if (mSectionList != null && mAdapter != null) {
            isShowinginVenueVideoListItem = false;
            boolean listHasChanged = false;
            Iterator<Section> iterator = mSectionList.iterator();
            while (iterator.hasNext()) {
                Section section = iterator.next();
                if (section.getId().equalsIgnoreCase(SECTION_ID_IN_GAME_VIDEO)) {
                    iterator.remove();
                    listHasChanged = true;
                }
            }
            if (listHasChanged) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * after the adapter is loaded, the stream may not be ready.  To work around that
     * the "live video in stream" status only shows when we know we have a stream.
     */
    public void showinVenueVideoRowInMoreList() {
        isShowinginVenueVideoListItem=true;
        // Rebuilds the whole list from app state, with the video row. Before the
        // fragment is attached, onActivityCreated builds it with the flag set.
        if (isAdded()) {
            initAdapter();
        }
    }

    private void addCustomSections() {
        addROHsection();
        addGimbalSection();
    }

    private void addROHsection() {
        // Check to see if we support ROH and they've been there
        if (SLGimbalFactory.enableGimbal(getActivity())) {
            // The Ring of Honor row appears only if gimbal is enabled and the default preferences
            // hold the has_entered_area flag as true; it defaults to false.
            boolean hasEnteredArea = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean(HAS_ENTERED_AREA, false);
            if (hasEnteredArea) {
                addSection(SECTION_TYPE_ROH, "Ring of Honor", SECTION_TYPE_ROH);
            }
        }
    }

    private void addGimbalSection() {
        if (SLGimbalFactory.enableGimbal(getActivity())) {
            SharedPreferences prefs = getActivity().getSharedPreferences("beacon_coupon_prefs", Context.MODE_PRIVATE);
            if (checkCouponExpiration(prefs)) {
                addSection(SECTION_TYPE_GIMBAL_COUPON, "See your Event Coupon", SECTION_TYPE_GIMBAL_COUPON);
            }
        }
    }

    public boolean checkCouponExpiration(@Nullable SharedPreferences prefs) {
        boolean isValid = false;
        // The stored value is read as a count of milliseconds and compared with the current epoch
        // time. A missing key gives "0", so the result is false. For example, a stored 1000 with a
        // clock of 500 gives 500, which is valid; a stored value equal to now gives 0, which is
        // not. Text that is not numeric makes Long.valueOf throw NumberFormatException.
        String ttl = prefs.getString("ttlminutes", "0");
        Long ttlValue = Long.valueOf(ttl);
        long now = System.currentTimeMillis();
        long expires = ttlValue - now;
        return expires > 0;
    }

    /**
     * Builds a synthetic section whose id and type are the same string, so the click handler can
     * dispatch on the type.
     */
    private void addSection(String sectionId, String sectionTitle, String sectionType) {
        Section section = new Section();
        section.setId(sectionId);
        section.setTitle(sectionTitle);
        section.setType(sectionType);
        // Inserts before the last element, so an existing final row stays last. With 5 rows the
        // index is 4, so the new row becomes fifth and the old fifth becomes sixth. On an empty
        // list Math.max keeps the index at 0.
        if (mSectionList != null)
            mSectionList.add(Math.max(0, mSectionList.size() - 1), section);
    }

    /**
     * Method removes unecessary or broken urls from the webSport section type and removes the bracket section type.
     */
    private void filterSections(Sport sport) {
        if (mSectionList != null) {
            for (int i = 0; i < mSectionList.size(); i++) {
                Section section = mSectionList.get(i);
                if (section.getType().equalsIgnoreCase(SECTION_TYPE_WEB_SPORT)) {
                    // Because && binds tighter than ||, a webSport row is kept when the sport has
                    // a URL under the row's urlField, or when the row has a non-empty default URL.
                    if (sport != null && sport.getUrls() != null && !TextUtils.isEmpty(section.getUrlField()) && sport.getUrls().containsKey(section.getUrlField()) || !TextUtils.isEmpty(section.getDefaultUrl())) {
                        // valid way off - nothing here
                    } else {
                        // no urlField on Sport or url is returned
                        mSectionList.remove(i);

                        // Stepping i back after a removal re-checks the element that shifted into
                        // slot i; without it, that element would be skipped.
                        i--;
                    }
                } else if (section.getType().equalsIgnoreCase(SECTION_TYPE_BRACKET)) {
                    // Bracket rows are always removed, whatever the sport.
                    mSectionList.remove(i);
                    i--;
                }
            }
        }
    }

    private int getSectionIndex(String id) {
        // Returns the index of the last case-insensitive id match, or -1 if there is no match or
        // the list is null.
        int index = -1;
        if (mSectionList != null)
            for (int i = 0; i < mSectionList.size(); i++) {
                Section section = mSectionList.get(i);
                if (section.getId().equalsIgnoreCase(id)) {
                    index = i;
                }
            }
        return index;
    }

    /**
     * Method removes any sections that exist in any of the tabs already.
     */
    private void removeUnwantedSections() {
        // Removal compares the tab map's page ids, not its section keys.
        LinkedHashMap<Section, TabSection.Page> tabSections = ((MainActivity) getActivity()).getSectionTabMap();
        if (tabSections != null && mSectionList != null) {

            // Loop through list to see if we have a match
            for (Map.Entry<Section, TabSection.Page> sectionSectionEntry : tabSections.entrySet()) {
                String id = sectionSectionEntry.getValue().getId();
                // Now loop through section list
                for (int i = 0; i < mSectionList.size(); i++) {
                    String sectionId = mSectionList.get(i).getId();
                    // The "more" and "schedule_detail" ids are removed only while looping over tab
                    // entries, so they stay in the list when the tab map is empty.
                    if (sectionId.equalsIgnoreCase(id) || sectionId.equalsIgnoreCase("more") || sectionId.equalsIgnoreCase("schedule_detail")) {
                        mSectionList.remove(i);
                        i--;
                    }
                }
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(EXTRA_SECTION)) {
            mSection = getArguments().getParcelable(EXTRA_SECTION);
        }
        initActionBarTitle();

        // Set the footer view so it is supplied as padding at the bottom of the list.
        getListView().addFooterView(mFooter);
        // so that we can rebuild the list as necessary
        initAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so any layout params on the layout's root are ignored when it
        // becomes a footer.
        mFooter = inflater.inflate(R.layout.view_quick_return_footer_view, null);
        v.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        return v;
    }

    private void initActionBarTitle() {
        // Make sure the fragment is still attached
        if (isAdded() && getActivity() != null) {

            String title = null;
            if (mSection != null)
                title = mSection.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            ((MainActivity) getActivity()).setActionBarTitle(title);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        String title = null;
        // A tap on the footer yields no Section here, so the title stays null and the loop below
        // dispatches nothing.
        Section section = (Section) l.getItemAtPosition(position);
        if (section != null && section.getTitle() != null) {
            title = section.getTitle();
        }
        // The analytics event is sent only when the send_analytics resource flag is true. It is
        // sent before dispatch, even when the title matches nothing.
        if (getResources().getBoolean(R.bool.send_analytics))
            AnalyticsUtil.sendAnalyticsEvent("More Section", "Selected Item", title);
        if (mSectionList != null) {

            for (int i = 0; i < mSectionList.size(); i++) {
                // Rows are matched by title, ignoring case, rather than by position. If several
                // sections share a title, each of them is dispatched in list order.
                if (title != null && title.equalsIgnoreCase(mSectionList.get(i).getTitle())) {
                    section = mSectionList.get(i);
                    if (section == null) {
                        return;
                    }
                    String sectionType = section.getType();
                    if (sectionType.equalsIgnoreCase(SECTION_TYPE_WEB)) {
                        onWebSectionClick(section);


                    } else if (sectionType.equalsIgnoreCase(SECTION_TYPE_WEB_SPORT) || sectionType.equalsIgnoreCase(SECTION_TICKETS)) {
                        onWebSportSectionClick(section, ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport());
                    } else if (sectionType.equalsIgnoreCase(SECTION_TYPE_EXP)) {
                        onExperienceSectionClick(section);
                    } else if (sectionType.equalsIgnoreCase(SECTION_TYPE_SETTINGS)) {
                        onSettingsSectionClick();
                    } else if (sectionType.equalsIgnoreCase(SECTION_TYPE_ROH)) {
                        onROHSectionClick();
                    } else if (sectionType.equalsIgnoreCase(SECTION_TYPE_GIMBAL_COUPON)) {
                        onGimbalCouponClick();
                    } else {
                        // Ticketmaster and wham selections go to the BusProvider bus; every other
                        // unhandled type goes to NavigationBus.
                        if (section.getType().equalsIgnoreCase(SECTION_TYPE_TICKETMASTER) || section.getType().equalsIgnoreCase(SECTION_TYPE_WHAM))
                            BusProvider.getInstance().post(new SectionSelectedEvent(section));
                        else
                            NavigationBus.getInstance().post(new SectionSelectedEvent(section));
                    }
                }
            }
        }
    }

    protected void onWebSectionClick(Section section) {
        String destUrl = null;
        // Sections with an empty URL are ignored. Otherwise the URL opens through an ACTION_VIEW
        // intent, and a navigation event records the URL and section id.
        if (!TextUtils.isEmpty(section.getUrl())) {
            destUrl = section.getUrl();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(destUrl));
            getActivity().startActivity(i);
            NavigationBus.getInstance().post(new WebSectionClickEvent(section.getUrl(), section.getId()));
        }
    }

    protected void onWebSportSectionClick(Section section, Sport sport) {
        String destUrl = null;

        // Nothing happens without a current sport. The URL comes from the sport's URL map, looked
        // up by the section's urlField. When the map is null or that entry is empty, the default
        // URL is used. When both are empty, the method returns without opening anything.
        if (sport != null) {
            if (sport.getUrls() == null) {
                destUrl = section.getDefaultUrl();
            } else
                destUrl = (String) sport.getUrls().get(section.getUrlField());
            if (TextUtils.isEmpty(destUrl)) {
                destUrl = section.getDefaultUrl();
            }
            if (TextUtils.isEmpty(destUrl)) {
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(destUrl));
            getActivity().startActivity(i);
            NavigationBus.getInstance().post(new WebSectionClickEvent(destUrl, section.getId()));
        }
    }

    protected void onSettingsSectionClick() {
        NavigationBus.getInstance().post(new SettingsSectionClickEvent());
    }

    protected void onROHSectionClick() {
        Intent i = new Intent(getActivity(), CardViewPager.class);
        Object gimbal = SLGimbalFactory.getGimbal(getActivity());

        // CardViewPager starts only when the factory returns an SLGimbalROH instance. A negative
        // card index is left out of the extras, so the activity then receives no card_set extra.
        if (gimbal != null && gimbal instanceof SLGimbalROH) {
            int cardIndex = ((SLGimbalROH) gimbal).mCardIndex;
            if (cardIndex >= 0)
                i.putExtra(CARD_SET, ((SLGimbalROH) gimbal).mCardIndex);
            startActivity(i);
        }
    }

    public void onGimbalCouponClick() {
        final MainActivity act = (MainActivity) getActivity();
        // The dialog is not shown directly; its creation is passed as a Runnable to
        // MainActivity.onClickListenerSL. It uses the activity's framework fragment manager, not
        // the support one.
        act.onClickListenerSL(new Runnable() {
            @Override
            public void run() {
                GimbalDialogFragment.newInstance(null).show(act.getFragmentManager(), "GimbalCoupon from More");
            }
        });

    }

    protected void onExperienceSectionClick(Section section) {
        NavigationBus.getInstance().post(new ExperienceSectionClickEvent(section.getUrl()));
    }

    private class ViewHolder {
        View divider;
        TextView textView;
        ImageView imageView;
    }

    /**
     * Row adapter over the section list, reusing row views through the ViewHolder.
     */
    private class MoreFragmentAdapter extends BaseAdapter {
        private List mData;

        public MoreFragmentAdapter() {
            if (mSectionList != null) {
                // Shares the reference instead of copying it, so removals from mSectionList change
                // what the adapter shows.
                mData = mSectionList;
            } else {
                mData = new ArrayList();
            }
        }


        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Section getItem(int position) {
            // Out-of-range positions get an empty Section instead of an exception, and getView
            // then renders a row from it.
            if (mData != null && !mData.isEmpty() && position <= (mData.size() - 1)) {
                return (Section) mData.get(position);
            } else {
                return new Section();
            }

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Section itemSection = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listrow_textview_with_divider, parent, false);
                holder.textView = (TextView) convertView.findViewById(R.id.listrow_textview_with_divider_tv);
                holder.imageView = (ImageView) convertView.findViewById(R.id.listrow_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(itemSection.getTitle());

            // The icon is looked up by name among the drawable resources. A missing name, a zero
            // resource id or a null drawable clears the image, so a recycled row never keeps the
            // previous row's icon.
            if (itemSection.getImageName() != null) {
                String mDrawableName = "drawable/" + itemSection.getImageName();
                int resID = getResources().getIdentifier(mDrawableName, null, getActivity().getPackageName());
                if (resID != 0) {
                    Drawable d = ContextCompat.getDrawable(getContext(), resID);
                    if (d != null) {
                        holder.imageView.setImageDrawable(d);
                    } else {
                        holder.imageView.setImageDrawable(null);
                    }
                } else {
                    holder.imageView.setImageDrawable(null);
                }
            } else {
                holder.imageView.setImageDrawable(null);
            }

            return convertView;
        }
    }
}
