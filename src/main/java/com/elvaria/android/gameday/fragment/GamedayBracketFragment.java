/*
 * Shows a playoff bracket for one app section: the section's feed is loaded as an EventList, its
 * events are put in order by three metadata tags, and each ordered event becomes an equal-height
 * tappable strip stacked over a bracket background image. Fields are restored in onActivityCreated
 * before the title is set and the feed requested. The loader then calls back onFeedResponse or
 * onFeedError, which fill the views bound in onCreateView. Tapping a strip posts the chosen game
 * and a section change on the event buses, and a RefreshRequestEvent cancels the pending request,
 * drops its cached response and loads again.
 */
package com.elvaria.android.gameday.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SectionSelectedEvent;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.ChampionshipGameSelectedEvent;
import com.elvaria.android.gameday.events.RefreshRequestEvent;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventList;
import com.elvaria.android.model.schedule.Tag;
import com.elvaria.android.networking.feed.SLFeedLoader;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.networking.volley.SLVolley;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GamedayBracketFragment extends Fragment implements SLFeedLoaderHandler<EventList> {

    private static final String EXTRA_SECTION = "extra_section";
    private static final String EXTRA_PREV_SECTION = "extra_prev_section";

    private LinearLayout mContainerView;
    /**
     * Section whose feed is shown; its id selects the Feed and its title becomes the action bar
     * title.
     */
    private Section mSection;
    /**
     * Section to navigate to when a game is tapped; when null, a gameday stream section is built
     * instead.
     */
    private Section mPreviouslySelectedSection;
    /**
     * Value returned by the loader, reused as the Volley request tag for cancelAll and as the
     * cache key for removal.
     */
    private String mUrlBeingRequested;
    /**
     * Ordered subset of the last feed response built by sortEvents; only these events get strips.
     */
    private EventList mEvents;
    private RelativeLayout mProgressContainer;
    private ImageView mBracketBackgroundImage;
    private TextView mTextView;


    /**
     * Both sections travel as Parcelables in the arguments Bundle so they are available again when
     * the fragment is recreated from its arguments.
     */
    public static GamedayBracketFragment newInstance(Section section, Section previouslySelectedSection) {
        GamedayBracketFragment frag = new GamedayBracketFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SECTION, section);
        args.putParcelable(EXTRA_PREV_SECTION, previouslySelectedSection);
        frag.setArguments(args);

        return frag;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A section in saved state takes precedence; the arguments are read only when none was
        // restored.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SECTION)) {
            mSection = savedInstanceState.getParcelable(EXTRA_SECTION);
        }

        Bundle args = getArguments();

        if (mSection == null && args != null && args.containsKey(EXTRA_SECTION)) {
            mSection = args.getParcelable(EXTRA_SECTION);
        }

        if (mPreviouslySelectedSection == null && args != null && args.containsKey(EXTRA_PREV_SECTION)) {
            mPreviouslySelectedSection = args.getParcelable(EXTRA_PREV_SECTION);
        }

        // Must follow the field restore above, because both the title and the feed request read
        // mSection.
        initActionBarTitle();
        loadFeed();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_gameday_bracket, container, false);
        initViews(layout);
        return layout;
    }

    private void initViews(View layout){
        mContainerView = (LinearLayout) layout.findViewById(R.id.container);
        mProgressContainer = (RelativeLayout) layout.findViewById(R.id.bracket_progress_container);
        mBracketBackgroundImage = (ImageView) layout.findViewById(R.id.bracket_image);
        mTextView = (TextView) layout.findViewById(R.id.empty);
        mTextView.setVisibility(View.GONE);
    }


    /**
     * Passing false never touches the empty-state text, so callers set its visibility themselves
     * afterwards.
     */
    private void setLoading(boolean value) {
        if (value) {
            mContainerView.setVisibility(View.GONE);
            mBracketBackgroundImage.setVisibility(View.GONE);
            mProgressContainer.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
        } else {
            mBracketBackgroundImage.setVisibility(View.VISIBLE);
            mContainerView.setVisibility(View.VISIBLE);
            mProgressContainer.setVisibility(View.GONE);

            // The activity is null once the fragment is detached, so the dialog call is skipped
            // then.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).hideAllDialogs();
            }
        }
    }


    private void initActionBarTitle() {
        MainActivity mainActivity = (MainActivity) getActivity();

        if (isAdded() && mainActivity != null) {
            String title = null;

            if (mSection != null) {
                title = mSection.getTitle();
            }

            // Falls back to the app name when the section is null or its title is null or empty.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }

            mainActivity.setActionBarTitle(title);
        }
    }

    private void loadFeed() {
        if (mSection != null) {
            Feed feed = getAppState().getAppConfigManager().getFeedBySectionId(mSection.getId());
            // The returned value is kept so a later refresh can cancel this request and remove its
            // cached response.
            mUrlBeingRequested = SLFeedLoader.getInstance().loadFeed(getAppState(), feed, this);
        }
    }


    /**
     * Returns null instead of throwing when the fragment has no activity, because the
     * NullPointerException from getActivity() is caught.
     */
    private SLAppState getAppState() {
        SLAppState appState = null;

        try {
            appState = ((GamedayApplication) getActivity().getApplication()).getAppState();
        } catch (NullPointerException e) {
            // failed at retrieval
        }

        return appState;
    }


    @Override
    public void onFeedError(SLFeedLoaderError slFeedLoaderError) {
        setLoading(false);
        mTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFeedResponse(EventList eventList) {
        if (eventList != null && eventList.events != null && isAdded()) {
            // Strips from an earlier response are removed first, so a refresh does not stack a
            // second set.
            mContainerView.removeAllViews();
            sortEvents(eventList);

            // Height 0 with weight 1 gives every strip an equal share of the container height;
            // with three events each takes a third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

            if (mEvents == null) {
                if (mSection != null && !TextUtils.isEmpty(mSection.getId())) {
                    Feed feed = getAppState().getAppConfigManager().getFeedBySectionId(mSection.getId());
                    mUrlBeingRequested = SLFeedLoader.getInstance().loadFeed(getAppState(), feed, this);
                }
            } else {
                for (Event event : mEvents.events) {
                    if (event != null && isAdded()) {
                        View tmpView = new View(getActivity());
                        tmpView.setLayoutParams(params);
                        // The event is stored on the view and read back in the click handler, so
                        // each listener acts on its own event.
                        tmpView.setTag(event);

                        tmpView.setBackgroundResource(R.drawable.bracket_game_selector);

                        tmpView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Event event = (Event) view.getTag();
                                // May be null when the event has none of the three metadata tags;
                                // the selection event is posted with that null tag.
                                Tag tag = getChampionshipGameTagFromEvent(event);
                                BusProvider.getInstance().post(new ChampionshipGameSelectedEvent(event, tag));

                                // After the game is chosen, navigation moves on both buses to the
                                // previous section or to a newly built gameday stream section.
                                if (mPreviouslySelectedSection != null) {
                                    BusProvider.getInstance().post(new SectionSelectedEvent(mPreviouslySelectedSection));
                                    NavigationBus.getInstance().post(new SectionSelectedEvent(mPreviouslySelectedSection));
                                } else {
                                    Section section = new Section();
                                    section.setTitle(getNewSectionTitle());
                                    section.setId(getString(R.string.section_id_gameday_stream));
                                    BusProvider.getInstance().post(new SectionSelectedEvent(section));
                                    NavigationBus.getInstance().post(new SectionSelectedEvent(section));
                                }
                            }
                        });

                        mContainerView.addView(tmpView);

                        // Only when the application has no selected tag yet is the championship
                        // game chosen automatically as the default.
                        if (((GamedayApplication) getActivity().getApplication()).getSelectedEventTag() == null) {
                            Tag tag = getChampionshipGameTagFromEvent(event);

                            if (tag != null) {
                                // The helper returns the first tag matching any of the three
                                // metadata values, so this check keeps only events whose matching
                                // tag is the championship one.
                                if (((MainActivity) getActivity()).getSafeMetadataValue("championship_tag").equalsIgnoreCase(tag.getDisplayTag())) {
                                    BusProvider.getInstance().post(new ChampionshipGameSelectedEvent(event, tag));
                                }
                            }
                        }
                    }
                }

                loadBackgroundImage();
            }
        }

    }

    /**
     * Takes the title of the first section whose id equals the gameday stream id, ignoring case,
     * and whose id and title are both non-empty; otherwise the app name.
     */
    private String getNewSectionTitle() {
        if (((GamedayApplication) getActivity().getApplication()).getSectionList() != null) {
            for (Section tmpSection : ((GamedayApplication) getActivity().getApplication()).getSectionList()) {
                if (tmpSection != null && !TextUtils.isEmpty(tmpSection.getId()) && !TextUtils.isEmpty(tmpSection.getTitle())
                        && tmpSection.getId().equalsIgnoreCase(getString(R.string.section_id_gameday_stream))) {
                    return tmpSection.getTitle();
                }
            }
        }

      return getString(R.string.app_name);
    }


    /**
     * Scans the tags in list order and returns the first whose display tag equals, ignoring case,
     * one of the championship or two playoff metadata values.
     */
    private Tag getChampionshipGameTagFromEvent(Event event) {
        Tag tag;

        for (int i = 0; i < event.getTags().size(); i++) {
            tag = event.getTags().get(i);
            if (tag != null && !TextUtils.isEmpty(tag.getDisplayTag()) &&
                (((MainActivity) getActivity()).getSafeMetadataValue("championship_tag").equalsIgnoreCase(tag.getDisplayTag()) ||
                 ((MainActivity) getActivity()).getSafeMetadataValue("playoff_tag_1").equalsIgnoreCase(tag.getDisplayTag()) ||
                 ((MainActivity) getActivity()).getSafeMetadataValue("playoff_tag_2").equalsIgnoreCase(tag.getDisplayTag()))) {
                return tag;
            }
        }

        return null;
    }


    /**
     * Builds mEvents in bracket order: pass 0 collects playoff_tag_1 events, pass 1
     * championship_tag, pass 2 playoff_tag_2; events matching none are dropped.
     */
    private void sortEvents(EventList eventList) {
        if (eventList != null && eventList.events != null && isAdded()) {
            mEvents = new EventList();
            mEvents.events = new ArrayList<Event>();

            // Runs at least three passes; for five events there are five, and passes 3 and 4 look
            // for the empty tag "".
            for (int i = 0; i < Math.max(3, eventList.events.size()); i++) {
                String tmpGameTag;

                switch (i) {
                    case 0:
                        tmpGameTag = ((MainActivity) getActivity()).getSafeMetadataValue("playoff_tag_1");
                        break;

                    case 1:
                        tmpGameTag = ((MainActivity) getActivity()).getSafeMetadataValue("championship_tag");
                        break;

                    case 2:
                        tmpGameTag = ((MainActivity) getActivity()).getSafeMetadataValue("playoff_tag_2");
                        break;

                    default:
                        tmpGameTag = "";
                        break;
                }

                for (int j = 0; j < eventList.events.size(); j++) {
                    Event tmpEvent = null;

                    if (eventList.events.get(j) != null) {
                        tmpEvent = eventList.events.get(j);
                    }

                    if (tmpEvent != null && tmpEvent.getTags() != null) {
                        for (int k = 0; k < tmpEvent.getTags().size(); k++) {
                            // Matching ignores case, and the break stops an event from being added
                            // twice in the same pass; an event matching in two passes is added in
                            // each.
                            if (tmpGameTag.equalsIgnoreCase(tmpEvent.getTags().get(k).getDisplayTag())) {
                                mEvents.events.add(tmpEvent);
                                break;
                            }
                        }
                    }
                }
            }
        }
     }


    private void loadBackgroundImage() {
        // Loads only while the image view has no drawable, so later feed responses do not fetch
        // the image again; in that case, or when no defaultBracketImage is configured, the loading
        // state is left as it is.
        if (mBracketBackgroundImage.getDrawable() == null
            && getAppState() != null
            && getAppState().getAppConfig() != null
            && getAppState().getAppConfig().getMetadata() != null
            && getAppState().getAppConfig().getMetadata().containsKey("defaultBracketImage")) {

            Picasso
                .with(getActivity())
                .load(((GamedayApplication) getActivity().getApplication()).getPopulatedTempletizedUrl((String) getAppState().getAppConfig().getMetadata().get("defaultBracketImage")))
                .skipMemoryCache()
                .into(
                    mBracketBackgroundImage,
                    new Callback() {
                        @Override
                        public void onSuccess() {
                            // The loading state is cleared only once the image arrives, so the
                            // strips and the image become visible together.
                            setLoading(false);
                            mTextView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            setLoading(false);
                            mTextView.setVisibility(View.VISIBLE);

                            // Without the image, the strips are hidden so no tappable areas are
                            // left over the empty-state text.
                            for (int i = 0; i < mContainerView.getChildCount(); i++) {
                                mContainerView.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    });

        }
    }

    @Override
    public Class<EventList> getResponseType() {
        // Tells the loader to parse the response into an EventList.
        return EventList.class;
    }

    @Override
    public String[] getAdditionalTemplateKeyValues() {
        // No extra template key-value pairs are added to the feed URL.
        return new String[0];
    }

    @Override
    public GsonBuilder getGsonBuilder() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the fragment is started; onStop unregisters from both
        // buses, so each register has a matching unregister.
        BusProvider.getInstance().register(this);
        NavigationBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
        NavigationBus.getInstance().unregister(this);
     }

    @Override
    public void onConfigurationChanged(final Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        ViewGroup viewGroup = (ViewGroup) getView();

        if (viewGroup != null) {
            // The old children are replaced by a fresh inflation, and onCreateView rebinds every
            // view field to the new views through initViews.
            viewGroup.removeAllViewsInLayout();

            View view = onCreateView(getActivity().getLayoutInflater(), viewGroup, null);
            viewGroup.addView(view);
        }

        ((MainActivity) getActivity()).refreshContent();
    }

    @Subscribe
    public void onRefreshRequest(RefreshRequestEvent event) {
        if (isAdded()) {
            // Cancel and cache removal both use the previous value of mUrlBeingRequested, so they
            // must run before loadFeed overwrites it.
            cancelRequests();
            // Removing the cached entry makes the next load fetch the feed again instead of
            // returning the stored response.
            clearCache();
            loadFeed();
        }
    }

    private void cancelRequests() {
        if (mUrlBeingRequested != null) {
            SLVolley.getRequestQueue().cancelAll(mUrlBeingRequested);
        }
    }

    protected void clearCache() {
        if (mUrlBeingRequested != null) {
            SLVolley.getRequestQueue().getCache().remove(mUrlBeingRequested);
        }
    }

}
