/*
 * Hosts a sport selector fragment above a layout supplied by the subclass, and keeps a pending
 * (preferred) sport and section apart from the ones in use. In onCreate the pending values come
 * from the launch intent, then persisted navigation, then saved state, then app state.
 * updateSportAndSection turns them into at most one SportSelectedEvent or SectionSelectedEvent,
 * which goes to the subclass's onUpdateSportAndSection. onSportSelectedEvent is an Otto subscriber
 * that stores the new sport, picks a fitting section and reloads the toolbar icon. That icon comes
 * from a cached file first, then from a configured URL through Picasso, with one retry before
 * falling back to the subclass's resource.
 */
package com.elvaria.android.navigation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elvaria.android.application.SLActivity;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.state.event.SectionSelectedEvent;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.android.navigation.fragment.SportSelectorFragment;
import com.elvaria.android.utils.ActionbarIconResizeTransformation;
import com.elvaria.android.utils.ImageUtil;
import com.elvaria.android.utils.NavigationUtils;
import com.elvaria.core.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generic activity that incorporates a Sport Selector.
 * This is used to drive the navigation between Sports and Sections in the application.
 * In order to be able to change Sports or Sections a user has to select the relevant menu item and the selected
 * values have to be published to the rest of the application in order to notify other components of the new selected
 * values.
 */
public abstract class SportSelectorActivity extends SLActivity {

    /**
     * Picasso target that puts the loaded bitmap on the toolbar. On the first failure it reloads
     * its url with itself as target; after that, or when it has no url, it shows the
     * getActionBarIcon drawable. The retry requests the url as given, without the best-size choice
     * that getSportImages applies to the first request.
     */
    private class RetryTarget implements Target {

        /**
         * Set on the first failure, so each instance retries at most once.
         */
        private boolean retry = false;

        /**
         * Null means a failure goes straight to the default icon.
         */
        private String originalUrl;

        public RetryTarget(String originalUrl) {
            super();
            this.originalUrl = originalUrl;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setNavigationIcon(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (!retry && originalUrl != null) {
                retry = true;
                pullActionBarSportIcon(originalUrl, this);
            } else {
                setNavigationIcon(getResources().getDrawable(getActionBarIcon()));
            }
        }

        /**
         * Nothing is shown while loading, so any icon already set, such as the cached one, stays
         * until the load ends.
         */
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    }

    /**
     * Picasso keeps only a weak reference to a target, so this field keeps the current one
     * reachable while it loads. Each getSportImages call replaces it.
     */
    private RetryTarget mSportImagesRetryTarget;

    /**
     * The same key carries a sport code String in intents and a Parcelable Sport in saved state.
     */
    public static final String EXTRA_SELECTED_SPORT = "extra_selected_sport";

    /**
     * The same key carries a section id String in intents and a Parcelable Section in saved state.
     */
    public static final String EXTRA_SELECTED_SECTION = "extra_selected_section";

    /**
     * Pending section, cleared once updateSportAndSection has consumed it.
     */
    protected Section mPreferredSelectedSection = null;

    /**
     * Pending sport. A non-null value takes priority over the pending section in
     * updateSportAndSection.
     */
    protected Sport mPreferredSelectedSport = null;

    /**
     * Sport already applied. It is what onSaveInstanceState stores and what new requests are
     * compared against.
     */
    protected Sport mSelectedSport = null;

    protected Section mSelectedSection = null;

    protected boolean mShouldCreateNewFragment = false;

    // CONTENT
    private Toolbar mToolbar = null;


    private View mSelectorContainer = null;

    /**
     * Created and added to the selector container in initViews, and used by setSectionTitle.
     */
    public SportSelectorFragment mSportSelector = null;

    /**
     * Has no url, so a failed load into it shows the getActionBarIcon drawable at once.
     */
    protected final Target target = new RetryTarget(null);


    private FrameLayout mContentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout has to provide the selector and frame_content views and may provide a
        // toolbar.
        setContentView(R.layout.activity_sport_selector);

        // RESTORE EVENTS AND SECTIONS
        handleNewIntent(getIntent(), false);
        // The saved section and sport apply only when the intent names none, so a push's or the splash's choice stands.
        mPreferredSelectedSection = mPreferredSelectedSection != null ? mPreferredSelectedSection : NavigationUtils.loadCurrentSection(this.getApplicationContext());
        mPreferredSelectedSport = mPreferredSelectedSport != null ? mPreferredSelectedSport : NavigationUtils.loadCurrentSport(this.getApplicationContext());

        // Saved state fills only values still missing after the intent and the persisted
        // navigation.
        if (savedInstanceState != null) {
            if (mPreferredSelectedSection == null
                    && savedInstanceState.containsKey(EXTRA_SELECTED_SECTION)) {
                mPreferredSelectedSection = savedInstanceState.getParcelable(EXTRA_SELECTED_SECTION);
            }
            if (mPreferredSelectedSport == null && savedInstanceState.containsKey(EXTRA_SELECTED_SPORT)) {
                mPreferredSelectedSport = savedInstanceState.getParcelable(EXTRA_SELECTED_SPORT);
            }
        }
        // Last fallback: the app state's current sport, else the first configured sport. It is
        // written back so that icon loading, which reads the current sport, agrees.
        if (mPreferredSelectedSport == null && mSelectedSport == null && getAppState() != null) {
            // GET DEFAULT SPORT FROM APPSTATE, OR IF NULL GET FIRST SPORT
            mPreferredSelectedSport =
                    getAppState().getCurrentSport() != null ? getAppState().getCurrentSport()
                            : getAppState().getSports() != null && getAppState().getSports().size() > 0 ? getAppState()
                                    .getSports().get(0) : null;

            getAppState().setCurrentSport(mPreferredSelectedSport);

        }
        // Must run before the icon load, because setNavigationIcon does nothing until mToolbar is
        // set.
        initViews();

        loadActionBarSportIcon();

    }

    /**
     * Inflating with mContentFrame as root puts the subclass's content inside that frame. The
     * toolbar is optional. commit schedules the fragment add rather than running it immediately.
     */
    private void initViews() {

        mSelectorContainer = findViewById(R.id.selector);

        mContentFrame = (FrameLayout) findViewById(R.id.frame_content);

        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(getContentView(), mContentFrame);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mSportSelector = new SportSelectorFragment();
        transaction.add(com.elvaria.core.R.id.selector, mSportSelector);
        transaction.commit();
    }

    /**
     * Returns the layout resource with the content of the screen that the user sees.
     * ex. scoreboard, results, standings etc.
     */
    protected abstract int getContentView();


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike the first call in onCreate, this one applies a new sport at once and reloads the
        // content.
        handleNewIntent(intent, true);
    }

    /**
     * The section is built with only its id. getSectionForEvent later maps it to the configured
     * Section. An unknown sport code likewise gives a Sport with only its code. A section-only
     * intent sets the pending section but starts no update here.
     */
    private void handleNewIntent(Intent intent, boolean process) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_SELECTED_SECTION)) {
                String sectionId = intent.getStringExtra(EXTRA_SELECTED_SECTION);
                Section section = new Section();
                section.setId(sectionId);
                // Removing each extra means this same Intent object won't apply its choice a
                // second time.
                intent.removeExtra(EXTRA_SELECTED_SECTION);
                mPreferredSelectedSection = section;
            }
            if (intent.hasExtra(EXTRA_SELECTED_SPORT)) {
                String sportCode = intent.getStringExtra(EXTRA_SELECTED_SPORT);
                // The loaded sport of that code, with its season, urls and name, where there is one.
                Sport sport = getAppState().getSportBySportCode(sportCode);
                if (sport == null) {
                    sport = new Sport();
                    sport.setSportCode(sportCode);
                }
                intent.removeExtra(EXTRA_SELECTED_SPORT);
                mPreferredSelectedSport = sport;
                getAppState().setCurrentSport(sport);
                if (process) {
                    updateSportAndSection();
                    loadEvent();
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the title is restored here. The saved sport and section are read back in onCreate.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey(EXTRA_SELECTED_SECTION)
                && savedInstanceState.getParcelable(EXTRA_SELECTED_SECTION) != null
                && !TextUtils.isEmpty(((Section) savedInstanceState.getParcelable(EXTRA_SELECTED_SECTION)).getTitle())) {
            setTitle(((Section) savedInstanceState.getParcelable(EXTRA_SELECTED_SECTION)).getTitle());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the applied values, not the pending ones. Either may be null.
        outState.putParcelable(EXTRA_SELECTED_SECTION, mSelectedSection);
        outState.putParcelable(EXTRA_SELECTED_SPORT, mSelectedSport);
    }

    public SLAppState getAppState() {
        return getSLApplication().getAppState();
    }

    /**
     * Sport changes win: when the pending sport's code differs from the selected one, only a
     * SportSelectedEvent is sent, and the pending section is left for a later call. With the same
     * code, the pending section is checked instead. Example: selected code A and pending A with a
     * new section id give a SectionSelectedEvent; pending B gives a SportSelectedEvent. Returns
     * true only when an event was delivered.
     */
    protected boolean updateSportAndSection() {
        Object event = null;
        if (mPreferredSelectedSport != null) {
            if (mSelectedSport != null
                    && mSelectedSport.getSportCode().equals(mPreferredSelectedSport.getSportCode())) {
                event = setSelectedSection(event);
            } else {
                getAppState().setCurrentSport(mPreferredSelectedSport);

                // UPDATE SELECTED SPORT
                mSelectedSport = mPreferredSelectedSport;

                // SEND SPORT CHANGE EVENT
                event = new SportSelectedEvent(mSelectedSport);
                mPreferredSelectedSport = null;
            }
            // The pending sport is consumed in both branches, even when no sport event results.
            mPreferredSelectedSport = null;

        } else if (mPreferredSelectedSection != null) {
            event = setSelectedSection(event);
        }

        boolean updated = false;
        if (event != null) {
            onUpdateSportAndSection(event);
            updated = true;
        }
        return updated;
    }

    /**
     * Returns a new SectionSelectedEvent when the pending id differs from the selected one
     * (case-sensitive, null-safe), otherwise the passed event unchanged. The pending section is
     * cleared either way, so re-requesting the current section is dropped.
     */
    private Object setSelectedSection(Object event) {
        if (mPreferredSelectedSection != null) {
            if ((mSelectedSection == null)
                    || !TextUtils.equals(mSelectedSection.getId(), mPreferredSelectedSection.getId())) {

                event = new SectionSelectedEvent(mPreferredSelectedSection);
                mPreferredSelectedSection = null;

            }
            mPreferredSelectedSection = null;
        }
        return event;
    }

    /**
     * Receives either a SportSelectedEvent or a SectionSelectedEvent.
     */
    protected abstract void onUpdateSportAndSection(Object event);


    public void setSectionTitle(String title) {
        setTitle(title);

        // Keeps the selector fragment's title in step with the activity title. mSportSelector has
        // to exist, so call this only after onCreate.
        mSportSelector.setCurrentActivityTitle(title != null ? title.toString() : null);
    }

    /**
     * A sport counts as new when nothing is selected, a code or the event sport is null, or the
     * codes differ ignoring case. A new sport is applied directly and given a section: the first
     * configured one when nothing is pending or selected, or when neither the pending nor the
     * selected section belongs to it. Example: switching to a sport whose list lacks the current
     * section id makes its first section pending, and updateSportAndSection then sends a
     * SectionSelectedEvent.
     */
    @Subscribe
    public void onSportSelectedEvent(SportSelectedEvent event) {
        if (event != null) {
            if (mSelectedSport == null || mSelectedSport.getSportCode() == null || event.sport == null
                    || !mSelectedSport.getSportCode().equalsIgnoreCase(event.sport.getSportCode())) {
                // SAVE NEW SPORT
                mSelectedSport = event.sport;
                getAppState().setCurrentSport(mSelectedSport);



                // SWITCH TO DEFAULT SECTION FOR THE SPORT
                List<Section> sections = getSectionsForSport(mSelectedSport);
                if (mPreferredSelectedSection == null && mSelectedSection == null && mSelectedSport != null) {
                    mPreferredSelectedSection = sections != null ? sections.get(0) : null;
                } else if (!currentSportContainsSection(mSelectedSection) && !currentSportContainsSection(mPreferredSelectedSection)) {
                    mPreferredSelectedSection = sections != null ? sections.get(0) : null;
                }
                updateSportAndSection();
                // The current sport changed, so the toolbar icon is reloaded.
                loadActionBarSportIcon();
            } else {
                // Same sport: this still sends any pending section.
                updateSportAndSection();
            }
        }
    }

    protected abstract void loadEvent();

    /**
     * Maps the event's section, which may hold only an id, to the configured Section of the
     * selected sport by a case-insensitive id match. Returns null when there is no id, no list or
     * no match.
     */
    public Section getSectionForEvent(SectionSelectedEvent event) {
        Section section = event.section;
        if (section != null && !TextUtils.isEmpty(section.getId())) {
            List<Section> sections = getSectionsForSport(mSelectedSport);
            if (sections == null)
                return null;
            for (Section section2 : sections) {
                if (section2.getId().equalsIgnoreCase(section.getId())) {
                    return section2;
                }
            }
        }
        return null;
    }

    /**
     * False for a null sport or section, or when the sport's list lacks the id, compared ignoring
     * case.
     */
    private boolean currentSportContainsSection(Section section) {
        if (mSelectedSport != null && section != null) {
            List<Section> sections = getSectionsForSport(mSelectedSport);
            if (sections != null)
                for (Section section2 : sections) {
                    if (section2.getId().equalsIgnoreCase(section.getId())) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * The sport code is the map key, or "all" when there is no usable code. A key that isn't in
     * the map falls back to the "default" list. Example: a null sport looks up "all", then
     * "default". Returns null when the config or its map is missing, or when neither key exists.
     */
    public List<Section> getSectionsForSport(Sport sport) {
        String sportCode = "all";
        if (sport != null && sport.getSportCode() != null && !TextUtils.isEmpty(sport.getSportCode())) {
            sportCode = sport.getSportCode();
        }
        if (getAppState() != null && getAppState().getAppConfig() != null
                && getAppState().getAppConfig().getSections() != null) {
            Map<String, List<Section>> sections;
            if (getAppState() != null
                    && getAppState().getAppConfig() != null
                    && getAppState().getAppConfig().getSections() != null
                    && (sections = getAppState().getAppConfig().getSections()) != null) {
                if (sections.containsKey(sportCode)){
                    return sections.get(sportCode);
                }else if (sections.containsKey("default")){
                    return sections.get("default");
                }
            }
        }
        return null;
    }


    /**
     * Drawable resource used whenever no remote icon can be shown.
     */
    protected abstract int getActionBarIcon();

    /**
     * When app state has no current sport, the pending sport is made current first; with neither,
     * nothing loads. Custom app types load their icon in the subclass; the rest use the config's
     * sport icon feed.
     */
    public void loadActionBarSportIcon() {
        if (getAppState() == null || getAppState().getAppConfigManager() == null
                || getAppState().getCurrentSport() == null) {
            if (mPreferredSelectedSport == null) {
                return;
            } else {
                getAppState().setCurrentSport(mPreferredSelectedSport);
            }
        }
        if (isCustomAppType()) {
            loadCustomActionBarSportIcon();
        } else if (getAppState().getAppConfigManager() != null) {
            getSportImages();
        }
    }

    protected abstract void loadCustomActionBarSportIcon();

    protected abstract boolean isCustomAppType();

    /**
     * The cache path is keyed by the current sport's code. Returns null when no such file exists.
     */
    private File getCachedSportImages() {
        File sportCodeImageFile =
                new File(ImageUtil.cachedImagePath(this, getAppState().getCurrentSport().getSportCode()));
        if (!sportCodeImageFile.exists()) {
            return null;
        } else {
            return sportCodeImageFile;
        }
    }

    private void loadFromCache(File sportCodeImageFile) {
        // decodeFile returns null when the file can't be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(sportCodeImageFile.getAbsolutePath());
        setNavigationIcon(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * The cached icon shows at once and a successful network load replaces it. The URL is the
     * "sportIcon" feed looked up by sportCode. With no URL, the default resource replaces even a
     * cached icon.
     */
    private void getSportImages() {
        // SHOW THE CACHED ICON FIRST, IF ANY
        File cachedImages = getCachedSportImages();
        if (cachedImages != null) {
            loadFromCache(cachedImages);
        }

        String url =
                getAppState().getAppConfigManager().getFeedUrlBySectionId("sportIcon", "sportCode",
                        getAppState().getCurrentSport().getSportCode());
        if (url != null) {

            mSportImagesRetryTarget = new RetryTarget(url);
            pullActionBarSportIcon(ImageUtil.determineBestImageUrl(getResources(), url), mSportImagesRetryTarget);
        } else {
            setNavigationIcon(getResources().getDrawable(getActionBarIcon()));
        }
    }

    /**
     * The icon replaces the home-as-up indicator, so it stays when home-as-up is switched on later.
     * While the toolbar has no icon yet, it goes on the toolbar itself too. Without a toolbar this
     * does nothing.
     */
    private void setNavigationIcon(Drawable drawable) {
        if (mToolbar != null) {
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            if (mToolbar.getNavigationIcon() == null) {
                mToolbar.setNavigationIcon(drawable);
            }
        }
    }

    /**
     * Both branches load at high priority. Only the resize transformation differs, and it is
     * applied when ImageUtil says this screen needs it.
     */
    private void pullActionBarSportIcon(String bestImageUrl, Target target) {

        if (ImageUtil.needsResizing(getResources())) {
            Picasso.with(this)
                    .load(bestImageUrl)
                    .priority(Picasso.Priority.HIGH)
                    .transform(
                            new ActionbarIconResizeTransformation("actionBarIcon", getResources()))
                    .into(target);
        } else {
            Picasso.with(this)
                    .load(bestImageUrl)
                    .priority(Picasso.Priority.HIGH)
                    .into(target);
        }
    }

    /**
     * Informs if the application configuration has more than 1 sport and requires the sport selector to be loaded into
     * the parent activity.
     *
     * @return true if the parent activity should load the {@link SportSelectorFragment}, false otherwise.
     */
    public boolean isSportSelectorEnabled() {
        // Exactly one sport, or missing app state or sport list, gives false.
        return getAppState() != null && getAppState().getSports() != null && getAppState().getSports().size() > 1;
    }

    /**
     * Null until initViews has run in onCreate.
     */
    public final View getSelectorContainer() {
        return mSelectorContainer;
    }

    /**
     * Fills a missing pending sport the same way onCreate does, but without writing it back to app
     * state. Needs a loaded app config. When updateSportAndSection sends no event, nothing new was
     * chosen, so the current content and icon are loaded directly instead.
     */
    protected void validateShouldUpdateSportAndSection() {
        // GET DEFAULT SPORT FROM APPSTATE, OR IF NULL GET FIRST SPORT
        if (mPreferredSelectedSport == null && mSelectedSport == null && getAppState() != null) {
            mPreferredSelectedSport =
                    getAppState().getCurrentSport() != null ? getAppState().getCurrentSport()
                            : (getAppState().getSports() != null && getAppState().getSports().size() > 0 ? getAppState()
                                    .getSports().get(0) : null);
        }
        if (getAppState() != null && getAppState().getAppConfig() != null) {
            if (mSelectedSection != null || mPreferredSelectedSport != null) {
                boolean sportOrSectionUpdated = updateSportAndSection();
                if (!sportOrSectionUpdated) {
                    loadEvent();
                    loadActionBarSportIcon();
                }
            }
        }

    }

    public SportSelectorFragment getSportSelector() {
        return mSportSelector;
    }


}
