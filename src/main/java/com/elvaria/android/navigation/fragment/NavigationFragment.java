/*
 * Shows a navigation panel with a sport spinner and a list of sections, and keeps it in step with
 * events on NavigationBus. A SetNavigationDataEvent supplies the section map and the sports;
 * choosing a sport, from the spinner or a bus event, looks up that sport's sections, swaps them
 * into the list, keeps or resets the highlighted section, and posts SportSelectedEvent then
 * SectionSelectedEvent. Clicking a section either posts it as the new selection or, for web,
 * webSport, experience and settings types, acts on it and moves the highlight back. The fragment
 * hears bus events only between onResume and onPause. Sports, section map and selection are saved
 * to the instance state bundle and replayed in onActivityCreated with posting switched off.
 */
package com.elvaria.android.navigation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvaria.android.application.state.event.EnableDisableSportSelectorEvent;
import com.elvaria.android.application.state.event.ExperienceSectionClickEvent;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SectionSelectedEvent;
import com.elvaria.android.application.state.event.SetNavigationDataEvent;
import com.elvaria.android.application.state.event.SetSectionSelectedEvent;
import com.elvaria.android.application.state.event.SetSportSelectedEvent;
import com.elvaria.android.application.state.event.SettingsSectionClickEvent;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.application.state.event.WebSectionClickEvent;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.core.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the spinner's item-selected listener, for sport changes, and as the list's item-click
 * listener, for section clicks.
 */
public class NavigationFragment extends Fragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Section types controlling how a clicked section is handled
     */
    protected static final String SECTION_TYPE_WEB = "web";
    /**
     * A webSport section has no fixed URL; its URL is read from the selected sport's URL map under
     * the section's urlField.
     */
    protected static final String SECTION_TYPE_WEB_SPORT = "webSport";
    protected static final String SECTION_TYPE_SETTINGS = "settings";
    protected static final String SECTION_TYPE_EXP = "experience";
    /* Constants */
    public static final String SELECTED_SPORT_CODE = "selectedSportCode";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onActivityCreated.
     */
    protected static final String EXTRAS_SECTION_MAP = "extras_section_map";
    protected static final String EXTRAS_SPORTS = "extras_sports";
    protected static final String EXTRAS_SELECTED_SPORT_CODE = "extras_selected_sport_code";
    protected static final String EXTRAS_SELECTED_SECTION = "extras_selected_section";
    /* Resources */
    protected int mLayoutId;
    protected int mSpinnerLayoutId;
    protected int mSpinnerDropDownLayoutId;
    protected int mListItemLayoutId;
    /* State */
    protected boolean mNavigationShown = true;
    /**
     * When false, sport and section changes still update the views but post nothing to the bus;
     * onActivityCreated clears it while it replays saved state.
     */
    protected boolean mShouldNotifyStateChange = true;
    /* Views */
    protected ViewGroup mContentContainer;
    protected ListView mListView;
    protected Spinner mSportsSpinner;
    protected TextView mSingleSportTextView;
    protected ProgressBar mProgressBar;
    /* Data */
    protected Section mSelectedSection;
    protected String mSelectedSportCode;
    protected Sport mSelectedSport;
    protected Map<String, List<Section>> mSectionMap;
    protected List<Sport> mSports;
    /**
     * mRequestFocus is posted here rather than run at once, so it runs after the current pass over
     * the message queue.
     */
    protected final Handler mHandler = new Handler();
    protected final Runnable mRequestFocus = new Runnable() {
        public void run() {
            mListView.focusableViewAvailable(mListView);
        }
    };

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.NavigationFragment);

        // Each layout id comes from the XML attribute if it is set, otherwise from the overridable
        // getter. The ids are assigned only here, and onCreateView inflates mLayoutId.
        mLayoutId = a.getResourceId(R.styleable.NavigationFragment_navigationLayoutId, getLayoutResId());
        mSpinnerLayoutId = a.getResourceId(R.styleable.NavigationFragment_navigationSpinnerLayoutId, getSpinnerLayoutResId());
        mSpinnerDropDownLayoutId = a.getResourceId(R.styleable.NavigationFragment_navigationSpinnerDropDownLayoutId, getSpinnerDropDownLayoutResId());
        mListItemLayoutId = a.getResourceId(R.styleable.NavigationFragment_navigationListItemLayoutId, getListItemLayoutResId());
        // A TypedArray must be recycled once its values are read.
        a.recycle();
    }

    /**
     * The four getters below are the default layouts that subclasses may override.
     */
    protected int getSpinnerLayoutResId() {
        return android.R.layout.simple_spinner_item;
    }

    protected int getLayoutResId() {
        return R.layout.view_navigation_list;
    }

    protected int getSpinnerDropDownLayoutResId() {
        return android.R.layout.simple_spinner_dropdown_item;
    }

    protected int getListItemLayoutResId() {
        return R.layout.view_section_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(mLayoutId, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentContainer = (ViewGroup) view.findViewById(R.id.content_container);
        mSportsSpinner = (Spinner) view.findViewById(R.id.spinner_sports);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mSingleSportTextView = (TextView) view.findViewById(R.id.single_sport_item);
        // The single-sport label is optional and starts hidden; initSpinner shows it only when
        // exactly one sport is listed.
        if (mSingleSportTextView != null) {
            mSingleSportTextView.setVisibility(View.GONE);
        }
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The container, spinner, list and progress bar are required, so a custom layout missing
        // any of them fails here instead of later with a null reference.
        if (mContentContainer == null) {
            throw new IllegalStateException("Custom layouts must contain a ViewGroup with an id of 'content_container'");
        }
        if (mSportsSpinner == null) {
            throw new IllegalStateException("Custom layouts must contain a Spinner with an id of 'spinner_sports");
        }
        if (mListView == null) {
            throw new IllegalStateException("Custom layouts must contain a ListView with an id of 'android.R.id.list");
        }
        if (mProgressBar == null) {
            throw new IllegalStateException("Custom layouts must contain a ProgressBar with an id of 'progress_bar");
        }

        /* Set listeners */
        /* Handle changes in sport selection */
        mSportsSpinner.setOnItemSelectedListener(this);
        /* Handle section item clicks */
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        // Starts in the loading state, with progress showing and content hidden, until navigation
        // data arrives or saved state is restored.
        setNavigationShown(false, false);
        mHandler.post(mRequestFocus);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no saved state, the views stay empty until a SetNavigationDataEvent arrives.
        if (savedInstanceState != null) {
            String newSportCode = null;
            if (savedInstanceState.containsKey(EXTRAS_SPORTS)) {
                mSports = savedInstanceState.getParcelableArrayList(EXTRAS_SPORTS);
            }
            if (savedInstanceState.containsKey(EXTRAS_SELECTED_SECTION)) {
                mSelectedSection = savedInstanceState.getParcelable(EXTRAS_SELECTED_SECTION);
            }
            if (savedInstanceState.containsKey(EXTRAS_SELECTED_SPORT_CODE)) {
                newSportCode = savedInstanceState.getString(EXTRAS_SELECTED_SPORT_CODE);
            }
            if (savedInstanceState.containsKey(EXTRAS_SECTION_MAP)) {
                String sectionMap = savedInstanceState.getString(EXTRAS_SECTION_MAP);
                // The anonymous TypeToken subclass keeps the generic Map<String, List<Section>>
                // type, which Gson needs to rebuild Section objects rather than generic maps.
                TypeToken<Map<String,List<Section>>> typeToken = new TypeToken<Map<String, List<Section>>>(){};
                mSectionMap = new Gson().fromJson(sectionMap, typeToken.getType());
            }
            // Restoring must not announce the selection again on the bus, so posting stays off
            // until the replay below ends.
            mShouldNotifyStateChange = false;

            // mSelectedSportCode is still null here, so initSpinner rebuilds the spinner and
            // mSports from the saved list.
            initSpinner(mSports);
            if (mSports != null && mSports.size() >= 1) {
                // A saved code that is missing or not in the list gives index 0, so the first
                // sport is restored.
                int newPosition = getIndexForSportCode(newSportCode, mSports);
                // onSportSelected runs before setSelection, so when the spinner reports this
                // position through onItemSelected the code already matches mSelectedSportCode and
                // nothing happens twice.
                onSportSelected(mSports.get(newPosition), newPosition);
                mSportsSpinner.setSelection(newPosition);
            }
            // Restores the highlight; a saved section absent from this sport's list maps to index
            // 0.
            setSelectedIndex(getIndexForSection(mSelectedSection, getSectionsForSportCode(newSportCode)));
            setNavigationShown(true);
            mShouldNotifyStateChange = true;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so this fragment receives no navigation events
        // while paused.
        NavigationBus.getInstance().register(mHandlerForAllNavEvents);
    }

    @Override
    public void onPause() {
        super.onPause();
        NavigationBus.getInstance().unregister(mHandlerForAllNavEvents);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast holds for lists built by initSpinner or read from the bundle, both ArrayLists.
        outState.putParcelableArrayList(EXTRAS_SPORTS, (ArrayList<? extends Parcelable>) mSports);
        outState.putParcelable(EXTRAS_SELECTED_SECTION, mSelectedSection);
        outState.putString(EXTRAS_SELECTED_SPORT_CODE, mSelectedSportCode);
        // The section map goes in as a JSON string; a null map serialises to the JSON null and
        // reads back as null.
        String sectionMap = new Gson().toJson(mSectionMap);
        outState.putString(EXTRAS_SECTION_MAP, sectionMap);
    }

    @Override
    public void onDestroyView() {
        // The pending focus request would use mListView after it is nulled below, so it is removed
        // first.
        mHandler.removeCallbacks(mRequestFocus);
        mListView = null;
        mContentContainer = null;
        mProgressBar = null;
        mSportsSpinner = null;
        mSports = null;
        mSectionMap = null;
        // Clearing the sport code lets the next initSpinner call fill the spinner again.
        mSelectedSportCode = null;
        super.onDestroyView();
    }

    /**
     * Initialize mSportsSpinner
     *
     * @param sports List of sports to populate the spinner with
     */
    protected void initSpinner(List<Sport> sports) {
        // Runs only while no sport is selected; once a sport has been chosen, later calls leave
        // the spinner and mSports as they are.
        if (sports != null && mSelectedSportCode == null) {
            mSports = new ArrayList<>();
            ArrayAdapter<String> adapter = getNewSpinnerAdapter();
            // Each sport is labelled by display name, else program name, else sport name; sports
            // with none of these are skipped in both the adapter and mSports, so spinner positions
            // index mSports. Example: [A "Alpha", B no names, C program "Gamma"] gives labels
            // ["Alpha", "Gamma"] and mSports [A, C], so position 1 is C.
            for (int i = 0; i < sports.size(); i++) {
                Sport s = sports.get(i);
                if (s != null) {
                    if (s.getDisplayName() != null) {
                        adapter.add(s.getDisplayName());
                        mSports.add(s);
                    } else if (s.getProgramName() != null) {
                        adapter.add(s.getProgramName());
                        mSports.add(s);
                    } else if (s.getSportName() != null) {
                        adapter.add(s.getSportName());
                        mSports.add(s);
                    }
                }
            }
            adapter.setDropDownViewResource(mSpinnerDropDownLayoutId);
            mSportsSpinner.setAdapter(adapter);
            if (mSingleSportTextView != null) {
                mSingleSportTextView.setVisibility(View.GONE);
            }
            // With zero or one entries the spinner is hidden.
            if (adapter.getCount() <= 1) {
                handleSingleSport(adapter);
            }
        }
    }

    protected void handleSingleSport(ArrayAdapter<String> adapter) {
        mSportsSpinner.setVisibility(View.GONE);
        // One entry is shown as plain text; with no entries neither spinner nor label is shown.
        if (adapter.getCount() == 1 && mSingleSportTextView != null) {
            mSingleSportTextView.setText(adapter.getItem(0));
            mSingleSportTextView.setVisibility(View.VISIBLE);
        }
    }

    protected ArrayAdapter<String> getNewSpinnerAdapter() {
        return new ArrayAdapter<>(getActivity(), mSpinnerLayoutId);
    }

    protected void initListAdapter(List<Section> sections) {
        // An existing NavigationAdapter gets the new sections instead of being replaced; the
        // instanceof test also rules out a null adapter.
        if (mListView.getAdapter() != null && mListView.getAdapter() instanceof NavigationAdapter) {
            ((NavigationAdapter) mListView.getAdapter()).setSections(sections);
        } else {
            mListView.setAdapter(createNavigationAdapter(sections));
        }
    }

    protected NavigationAdapter createNavigationAdapter(List<Section> sections) {
        return new NavigationAdapter(sections, getListItemLayoutId());
    }

    /**
     * Remove hidden sections, such as sections with no URL value
     */
    protected List<Section> filterHiddenSections(List<Section> sections) {
        List<Section> returnList = new ArrayList<Section>();
        for (Section section : sections) {
            boolean allow = true;
            // Only webSport sections are filtered; the selected sport must have a URL map with a
            // non-empty entry key equal to the section's urlField, otherwise the section is
            // dropped. Every other type is kept.
            if (section.getType().equalsIgnoreCase(SECTION_TYPE_WEB_SPORT)) {
                if (mSelectedSport == null || mSelectedSport.getUrls() == null || TextUtils.isEmpty(section.getUrlField())) {
                    allow = false;
                } else {
                    allow = mSelectedSport.getUrls().containsKey(section.getUrlField());
                }
            }
            if (allow) {
                returnList.add(section);
            }
        }
        return returnList;
    }

    public void onSetNavigationData(SetNavigationDataEvent data) {
        // Data without an app config or sections puts the panel back into the loading state.
        if (data != null && data.appConfig != null && data.appConfig.getSections() != null) {
            mSectionMap = data.appConfig.getSections();

            if (data.sportsList != null) {
                initSpinner(data.sportsList);
            }
            // With more than one sport the spinner stays visible and the sport is chosen through
            // its onItemSelected callback; with one sport that sport is selected directly here;
            // with none or a null list no sport is selected.
            if (data.sportsList != null && data.sportsList.size() > 1) {
                mSportsSpinner.setVisibility(View.VISIBLE);
            } else {
                mSportsSpinner.setVisibility(View.GONE);
                if (data.sportsList != null && data.sportsList.size() == 1) {
                    Sport sport = data.sportsList.get(0);
                    if (sport != null) {
                        // Posting is forced on so the single sport and its section are announced
                        // even if a restore left it off.
                        mShouldNotifyStateChange = true;
                        onSportSelected(sport, 0);
                    }
                }
            }

            setNavigationShown(true);
            // Asks for focus again after the list contents change.
            mHandler.post(mRequestFocus);
        } else {
            setNavigationShown(false);
        }
    }

    public void onSetSectionSelected(SetSectionSelectedEvent event) {
        Section section = event.section;
        // Acts only if a section with the same id, ignoring case, is in the current sport's list;
        // it highlights that row and then runs onItemClick as if the user had clicked it, so the
        // type handling and bus events are the same.
        if (section != null && !TextUtils.isEmpty(section.getId())) {
            List<Section> sections = getSectionsForSportCode(mSelectedSportCode);
            if (sections != null) {
                for (Section s : sections) {
                    if (s.getId().equalsIgnoreCase(section.getId())) {
                        int pos = getIndexForSection(section, sections);
                        mListView.setSelection(pos);
                        mListView.setItemChecked(pos, true);
                        onItemClick(null, null, pos, -1);
                        break;
                    }
                }
            }
        }
    }

    public void onSetSportSelected(SetSportSelectedEvent event) {
        // getIndexForSportCode maps an unknown code to 0, so an unknown sport selects the first
        // one; an empty mSports fails the range check and nothing changes.
        if (event != null && event.sport != null && !TextUtils.isEmpty(event.sport.getSportCode()) && mSports != null) {
            int index = getIndexForSportCode(event.sport.getSportCode(), mSports);
            if (index >= 0 && index < mSports.size()) {
                mSportsSpinner.setSelection(index);
                onSportSelected(mSports.get(index), index);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes mSports because initSpinner keeps it in the same order as the
        // spinner labels.
        if (mSports != null) {
            Sport sport = mSports.get(position);
            onSportSelected(sport, position);
        }
    }

    protected void onSportSelected(Sport sport, int position) {
        // Choosing the sport that is already selected does nothing, which stops the spinner
        // callback and direct calls from repeating the work. Subscribers get SportSelectedEvent
        // before SectionSelectedEvent, and the section event is sent only if a section survives
        // adjustSelectedSection.
        if (sport != null && !sport.getSportCode().equals(mSelectedSportCode)) {
            mSelectedSportCode = sport.getSportCode();
            mSelectedSport = sport;

            // The section list may be null if there is no map; adjustSelectedSection then clears
            // the selection.
            List<Section> sections = getSectionsForSportCode(mSelectedSportCode);
            initListAdapter(sections);
            if (mShouldNotifyStateChange) {
                NavigationBus.getInstance().post(new SportSelectedEvent(sport));
            }
            adjustSelectedSection(sections);
            if (mSelectedSection != null && mShouldNotifyStateChange) {
                NavigationBus.getInstance().post(new SectionSelectedEvent(mSelectedSection));
            }
        }
    }

    protected void onSportSelectedEvent(SportSelectedEvent event) {
        // Events for the current sport are ignored; otherwise the matching sport is found by
        // case-sensitive code comparison, and a code not in mSports changes nothing.
        if (event == null || event.sport == null || event.sport.getSportCode().equals(mSelectedSportCode)) {
            return;
        }
        Sport newSport = null;
        int index = 0;
        for (; index < mSports.size(); index++) {
            Sport sport = mSports.get(index);
            if (sport.getSportCode().equals(event.sport.getSportCode())) {
                newSport = sport;
                break;
            }
        }
        if (newSport != null) {
            mSportsSpinner.setSelection(index);
            onSportSelected(newSport, index);
        }
    }

    /**
     * A disabled spinner is dimmed to 40% opacity; setAlpha is used only on API 11 and above.
     */
    public void onEnableDisableSportSelectedEvent(EnableDisableSportSelectorEvent event) {
        if (event != null && mSportsSpinner != null) {
            mSportsSpinner.setEnabled(event.enabled);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mSportsSpinner.setAlpha(event.enabled ? 1f : .4f);
            }
        }
    }

    protected void adjustSelectedSection(List<Section> sections) {
        // Keeps the same section when the new list has its id, ignoring case. Example: selected
        // "news" and the new list has "NEWS" at index 2, so index 2 is highlighted. Otherwise the
        // selection is reset.
        if (hasSection(mSelectedSection, sections)) {
            if (mSelectedSection != null && mSelectedSection.getId() != null) {
                String sectionId = mSelectedSection.getId();
                int size = sections.size();
                for (int i = 0; i < size; i++) {
                    Section s = sections.get(i);
                    if (sectionId.equalsIgnoreCase(s.getId())) {
                        setSelectedIndex(i);
                        break;
                    }
                }
            }
        } else {
            resetSelectedSection(sections);
        }
    }

    protected void setSelectedIndex(int index) {
        // Nothing happens until the list has a NavigationAdapter. An in-range index reads
        // mSelectedSection from the adapter; any other index, such as -1, clears it and unchecks
        // the list.
        if (mListView != null && mListView.getAdapter() != null && mListView.getAdapter() instanceof NavigationAdapter) {
            if (index >= 0 && index < mListView.getAdapter().getCount()) {
                mSelectedSection = ((NavigationAdapter) mListView.getAdapter()).getItem(index);
                mListView.setSelection(index);
                mListView.setItemChecked(index, true);
            } else {
                mSelectedSection = null;
                mListView.clearChoices();
            }
            mListView.requestLayout();
        }
    }

    protected int getIndexForSportCode(String sportCode, List<Sport> sports) {
        // Returns the first case-insensitive match; a null code, a null list or no match all give
        // 0, so callers cannot tell "not found" from the first item.
        if (sportCode != null && sports != null) {
            for (int i = 0; i < sports.size(); i++) {
                Sport sport = sports.get(i);
                if (sport != null && sportCode.equalsIgnoreCase(sport.getSportCode())) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    protected int getIndexForSection(Section section, List<Section> sections) {
        // Same rule as getIndexForSportCode: first id match ignoring case, otherwise 0.
        if (section != null && sections != null && section.getId() != null) {
            String id = section.getId();
            for (int i = 0; i < sections.size(); i++) {
                Section s = sections.get(i);
                if (s != null && s.getId() != null && id.equalsIgnoreCase(s.getId())) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    protected void resetSelectedSection(List<Section> sections) {
        // Index 0 is selected first so a list with no selectedFirst flag still has a selection;
        // the first flagged section then wins. Example: flags [false, true, true] select index 1.
        // An empty or null list clears the selection.
        if (sections != null && sections.size() > 0) {
            setSelectedIndex(0);
            for (int i = 0; i < sections.size(); i++) {
                Section s = sections.get(i);
                if (s != null && s.isSelectedFirst()) {
                    setSelectedIndex(i);
                    break;
                }
            }
        } else {
            setSelectedIndex(-1);
        }
    }

    protected boolean hasSection(Section section, List<Section> sections) {
        boolean verdict = false;
        // A null section, a null id, or a null or empty list is never found.
        if (section != null && section.getId() != null && sections != null && sections.size() != 0) {
            String id = section.getId();
            for (Section sectionFromList : sections) {
                if (sectionFromList != null && id.equalsIgnoreCase(sectionFromList.getId())) {
                    verdict = true;
                    break;
                }
            }
        }
        return verdict;
    }

    public List<Section> getSectionsForSportCode(String sportCode) {
        if (mSectionMap == null) {
            return null;
        }

        // An empty or null code reads the "all" entry, and a code with no entry falls back to
        // "default". Example: code "x" with keys {"all", "default"} returns the "default" list; an
        // empty code returns the "all" list. Null is returned if neither key exists.
        if (TextUtils.isEmpty(sportCode)) {
            sportCode = "all";
        }
        List<Section> returnValue = mSectionMap.get(sportCode);
        if (returnValue == null) {
            /* fall back to the default section list */
            returnValue = mSectionMap.get("default");
        }
        return returnValue;
    }

    protected Object mHandlerForAllNavEvents = new Object() {
        @Subscribe
        public void handleSetNavigationData(SetNavigationDataEvent event) {
            onSetNavigationData(event);
        }

        @Subscribe
        public void handleSetSectionSelectedEvent(SetSectionSelectedEvent event) {
            onSetSectionSelected(event);
        }

        @Subscribe
        public void handleSetSportSelectedEvent(SetSportSelectedEvent event) {
            onSetSportSelected(event);
        }

        @Subscribe
        public void handleEnableDisableSportSelector(EnableDisableSportSelectorEvent event) {
            onEnableDisableSportSelectedEvent(event);
        }
    };

    /**
     * A spinner with nothing selected leaves the current sport and sections unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapterView and view arguments are not used, which lets onSetSectionSelected call
        // this with nulls. Web, webSport, experience and settings sections act and then restore
        // the previous highlight; every other type becomes the selected section. Types are
        // compared ignoring case.
        Section section = (Section) mListView.getAdapter().getItem(position);
        if (section.getType().equalsIgnoreCase(SECTION_TYPE_WEB)) {
            onWebSectionClick(section);
        } else if (section.getType().equalsIgnoreCase(SECTION_TYPE_WEB_SPORT)) {
            onWebSportSectionClick(section, mSelectedSport);
        } else if (section.getType().equalsIgnoreCase(SECTION_TYPE_EXP)) {
            onExperienceSectionClick(section);
        } else if (section.getType().equalsIgnoreCase(SECTION_TYPE_SETTINGS)) {
            onSettingsSectionClick();
        } else {
            mSelectedSection = section;
            if (mShouldNotifyStateChange) {
                NavigationBus.getInstance().post(new SectionSelectedEvent(mSelectedSection));
            }
        }
    }

    protected void onWebSectionClick(Section section) {
        // Opens the section URL in whatever activity handles ACTION_VIEW, then reports the click
        // on the bus.
        Intent newBrowserIntent = new Intent(Intent.ACTION_VIEW);
        newBrowserIntent.setData(Uri.parse(section.getUrl()));
        getActivity().startActivity(newBrowserIntent);
        NavigationBus.getInstance().post(new WebSectionClickEvent(section.getUrl(), section.getId()));
        restoreSelection();
    }

    protected void onWebSportSectionClick(Section section, Sport sport) {
        // The URL comes from the selected sport's URL map; if it is missing, nothing opens and no
        // event is posted, but the highlight is still restored.
        String clickUrl = sport.getUrls().get(section.getUrlField());
        if (clickUrl != null) {
            Intent newBrowserIntent = new Intent(Intent.ACTION_VIEW);
            newBrowserIntent.setData(Uri.parse(clickUrl));
            getActivity().startActivity(newBrowserIntent);
            NavigationBus.getInstance().post(new WebSectionClickEvent(clickUrl, section.getId()));
        }
        restoreSelection();
    }

    protected void onSettingsSectionClick() {
        NavigationBus.getInstance().post(new SettingsSectionClickEvent());
        restoreSelection();
    }

    protected void onExperienceSectionClick(Section section) {
        NavigationBus.getInstance().post(new ExperienceSectionClickEvent(section.getUrl()));
        restoreSelection();
    }

    protected void restoreSelection() {
        // Single-choice mode has just checked the clicked row, so the row whose id equals
        // mSelectedSection's id, compared case-sensitively, is checked again.
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            Section section = (Section) mListView.getAdapter().getItem(i);
            if (mSelectedSection.getId().equals(section.getId())) {
                mListView.setSelection(i);
                mListView.setItemChecked(i, true);
                break;
            }
        }
    }

    public void setNavigationShown(boolean shown) {
        setNavigationShown(shown, true);
    }

    public void setNavigationShown(boolean shown, boolean animate) {
        // Shown means progress hidden and content visible, and not shown is the reverse. With
        // animate the two views cross-fade; without it any running animation is cleared first so a
        // pending fade cannot run over the new visibility.
        mNavigationShown = shown;
        /* Animate */
        if (shown) {
            if (animate) {
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            } else {
                mProgressBar.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressBar.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressBar.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
                mContentContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
            } else {
                mProgressBar.clearAnimation();
                mContentContainer.clearAnimation();
            }
            mProgressBar.setVisibility(View.VISIBLE);
            mContentContainer.setVisibility(View.GONE);

        }
    }

    protected int getListItemLayoutId() {
        return mListItemLayoutId;
    }

    protected NavigationAdapter getListAdapter() {
        // Returns null while the list view or its adapter is absent, for example after
        // onDestroyView.
        return mListView != null && mListView.getAdapter() != null ? (NavigationAdapter) mListView.getAdapter() : null;
    }
}
