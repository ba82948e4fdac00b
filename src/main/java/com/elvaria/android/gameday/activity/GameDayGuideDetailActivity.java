/*
 * Shows one fan-guide article in a WebView and gives the action bar a sport or championship icon.
 * onCreate takes the article uid from the launching intent, or from saved state after recreation,
 * starts the icon load through Picasso targets, and asks the shared feed loader for the
 * guideDetail section. getAdditionalTemplateKeyValues offers the uid under the articleUid key. The
 * loader answers through onFeedResponse or onFeedError, which set the title and the page. The url
 * returned for the request is kept so onPause can cancel a pending load and onResume can start it
 * again.
 */
package com.elvaria.android.gameday.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.gson.GsonBuilder;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.SLApplication;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.model.news.Article;
import com.elvaria.android.model.schedule.Tag;
import com.elvaria.android.networking.feed.SLFeedLoader;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.networking.volley.SLVolley;
import com.elvaria.android.utils.ActionbarIconResizeTransformation;
import com.elvaria.android.utils.ImageUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class GameDayGuideDetailActivity extends AppCompatActivity implements SLFeedLoaderHandler<Article> {

    /**
     * Url returned by loadFeedBySection for the open request; both feed callbacks reset it to
     * null, so onPause cancels only a request that has not yet answered.
     */
    private String mUrlBeingRequested;

    /**
     * Key for the article uid, used both in the launching intent and in the saved instance state.
     */
    public static final String EXTRA_ARTICLE_UID = "extra_article_uid";
    /**
     * Template key paired with mArticleUid in getAdditionalTemplateKeyValues.
     */
    public static final String ARTICLE_TEMPLATE_ID = "articleUid";

    private static final String EXTRAS_UID_KEY = "extra_uid";
    private static final String EXTRAS_HEADLINE_KEY = "extra_headline";
    private static final String EXTRAS_IMAGE_URL_KEY = "imageurl";
    private static final String EXTRAS_BYLINE_KEY = "extra_byline";
    private static final String EXTRAS_PUBLISHED_TIME_STAMP_KEY = "extra_published_timestamp";
    private static final String EXTRAS_UPDATED_TIME_STAMP_KEY = "extra_updated_timestamp";
    private static final String EXTRAS_FULL_BODY_KEY = "extra_full_body";

    /**
     * Section id passed to loadFeedBySection on every load.
     */
    public static final String SECTION_ID = "guideDetail";

    private WebView mWebView;
    private String mArticleUid;
    /**
     * Set only when onPause cancels a pending request; onResume clears it and loads again, so each
     * cancel causes at most one reload.
     */
    private boolean mLoadCancelled;

    /**
     * Kept in a field because Picasso holds a Target only weakly. A failed config icon falls back
     * to loadLowResIcon, which loads into target; target's failure path sets the bundled icon, so
     * the retry chain ends there.
     */
    private Target sportIconTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            getSupportActionBar().setIcon(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            loadLowResIcon();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Target for championship icons, the bundled icon and the low-resolution retry; on failure it
     * shows the bundled default icon.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            getSupportActionBar().setIcon(new BitmapDrawable(getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameday_guide_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
        }

        mWebView = (WebView) findViewById(R.id.article_webview);

        // The intent supplies the uid on first launch.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_ARTICLE_UID)) {
            mArticleUid = getIntent().getStringExtra(EXTRA_ARTICLE_UID);
        }

        // Checked after the intent so that a recreated activity keeps the uid it saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_ARTICLE_UID)) {
            mArticleUid = savedInstanceState.getString(EXTRA_ARTICLE_UID);
        }

        loadActionBarSportIcon();

        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Skipped when there is no uid, so onCreate's containsKey check then keeps the intent
        // value.
        if (mArticleUid != null) {
            outState.putString(EXTRA_ARTICLE_UID, mArticleUid);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as true, so only items other than home and settings are handed to the superclass.
        boolean handled = true;

        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

        } else if (item.getItemId() == R.id.menu_settings) {

            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else {

            handled = super.onOptionsItemSelected(item);

        }

        return handled;

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_guide_details_activity, menu);
        return true;
    }

    /**
     * Starts the section load with this activity as handler; the result later arrives in
     * onFeedResponse or onFeedError.
     */
    private void loadData() {

        SLAppState appState = ((SLApplication) getApplication()).getAppState();
        mUrlBeingRequested = SLFeedLoader.getInstance().loadFeedBySection(appState, SECTION_ID, this);

    }

    /**
     * Does nothing unless app state, config manager and current sport are all present. A
     * championship build picks the icon by the selected event tag, or uses the bundled icon when
     * no tag is selected. Any other build looks up the sportIcon section url for the current sport
     * code and sets the bundled icon directly when none is configured.
     */
    private void loadActionBarSportIcon() {

        if (((GamedayApplication) getApplication()).getAppState() != null && ((GamedayApplication) getApplication()).getAppState().getAppConfigManager() != null && ((GamedayApplication) getApplication()).getAppState().getCurrentSport() != null) {
            if(getResources().getBoolean(R.bool.is_championship)) {

                if(((GamedayApplication) getApplication()).getSelectedEventTag() != null) {
                    selectChampionshipActionbarIconByTag(((GamedayApplication) getApplication()).getSelectedEventTag());
                } else {
                    Picasso.with(this).load(R.drawable.ic_actionbar_icon).into(target);
                }

            } else {
                String imageUrl = ((GamedayApplication) getApplication()).getAppState().getAppConfigManager().getFeedUrlBySectionId("sportIcon", "sportCode", ((GamedayApplication) getApplication()).getAppState().getCurrentSport().getSportCode());

                if (imageUrl != null) {
                    // Loads the url chosen for this screen by determineBestImageUrl, resized for
                    // the action bar, into sportIconTarget so that a failure retries with the
                    // plain url.
                    Picasso.with(this).load(ImageUtil.determineBestImageUrl(getResources(), imageUrl)).transform(new ActionbarIconResizeTransformation(((GamedayApplication) getApplication()).getAppState().getCurrentSport().getSportCode(), getResources())).into(sportIconTarget);
                } else {
                    getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon);
                }
            }
        }
    }

    /**
     * Compares the tag, ignoring case, with the championship tag, then playoff tag 1, then playoff
     * tag 2. The first match looks up the metadata key made of that tag plus AppIcon; for example,
     * a tag finals reads finalsAppIcon. getPopulatedTempletizedUrl fills that template before
     * loading. When no tag matches or the key is absent, the icon is left unchanged.
     */
    private void selectChampionshipActionbarIconByTag(Tag selectedTag) {

        // The early return also ensures that a missing metadata tag, returned as an empty string,
        // can never match.
        if(selectedTag == null || TextUtils.isEmpty(selectedTag.getDisplayTag())) {
            getSupportActionBar().setIcon(R.drawable.ic_actionbar_icon);
            return;
        }

        String currentChampTag = getSafeMetadataValue("championship_tag");
        String playoff1Tag = getSafeMetadataValue("playoff_tag_1");
        String playoff2Tag = getSafeMetadataValue("playoff_tag_2");

        GamedayApplication app = (GamedayApplication) getApplication();

        if(selectedTag.getDisplayTag().equalsIgnoreCase(currentChampTag)) {
            if(app.getAppState().getAppConfig().getMetadata().containsKey(currentChampTag + "AppIcon")) {
                Picasso.with(this).load(app.getPopulatedTempletizedUrl((String) app.getAppState().getAppConfig().getMetadata().get(currentChampTag + "AppIcon"))).into(target);
            }
        } else if(selectedTag.getDisplayTag().equalsIgnoreCase(playoff1Tag)) {
            if(app.getAppState().getAppConfig().getMetadata().containsKey(playoff1Tag + "AppIcon")) {
                Picasso.with(this).load(app.getPopulatedTempletizedUrl((String) app.getAppState().getAppConfig().getMetadata().get(playoff1Tag + "AppIcon"))).into(target);
            }
        } else if(selectedTag.getDisplayTag().equalsIgnoreCase(playoff2Tag)) {
            if(app.getAppState().getAppConfig().getMetadata().containsKey(playoff2Tag + "AppIcon")) {
                Picasso.with(this).load(app.getPopulatedTempletizedUrl((String) app.getAppState().getAppConfig().getMetadata().get(playoff2Tag + "AppIcon"))).into(target);
            }
        }
    }

    /**
     * Returns an empty string instead of null whenever app state, config, metadata or the key is
     * missing, so callers can compare the result without null checks.
     */
    public String getSafeMetadataValue(String key) {

        String value = "";
        SLApplication app = ((SLApplication) getApplication());
        if(app.getAppState() != null && app.getAppState().getAppConfig() != null && app.getAppState().getAppConfig().getMetadata() != null && app.getAppState().getAppConfig().getMetadata().containsKey(key)) {
            value = (String) app.getAppState().getAppConfig().getMetadata().get(key);
        }

        return value;
    }

    /**
     * Retries the sport icon with the raw configured url, without the screen-specific choice. It
     * is reached only from sportIconTarget, whose load began after loadActionBarSportIcon had
     * checked the app state and current sport.
     */
    private void loadLowResIcon() {

        String imageUrl = ((GamedayApplication) getApplication()).getAppState().getAppConfigManager().getFeedUrlBySectionId("sportIcon", "sportCode", ((GamedayApplication) getApplication()).getAppState().getCurrentSport().getSportCode());
        if (imageUrl != null) {
            Picasso.with(this).load(imageUrl).transform(new ActionbarIconResizeTransformation(((GamedayApplication) getApplication()).getAppState().getCurrentSport().getSportCode(), getResources())).into(target);
        }
    }

    /**
     * A null article changes nothing. Otherwise an analytics event is sent when send_analytics is
     * true. The page has white text on black, an optional centred thumbnail, and the article full
     * text inserted as markup, or an error line when there is no full text.
     */
    private void updateUi(Article article) {
        if (article != null) {

            if(getResources().getBoolean(R.bool.send_analytics)) {

                String label = AnalyticsUtil.buildLabel(((GamedayApplication) getApplication()).getAppState().getCurrentSport().getSportName(), null, article.getHeadline());
                AnalyticsUtil.sendAnalyticsEvent("Fan Guide", "Detail View", label);
            }

            StringBuilder htmlStringBuilder = new StringBuilder();
            htmlStringBuilder.append("<html><body text=\"white\"; style=\"background-color:black\">");

            if(!TextUtils.isEmpty(article.getThumbnail())) {
                // the thumbnail url goes into an attribute, so it is escaped
                htmlStringBuilder.append("<p><center><img src=\"" + TextUtils.htmlEncode(article.getThumbnail()) + "\"></center></p>");
            }

            if(!TextUtils.isEmpty(article.getFullText())) {
                htmlStringBuilder.append("<p>");
                htmlStringBuilder.append(article.getFullText());
                htmlStringBuilder.append("</p>");
            } else {
                htmlStringBuilder.append("<p style=\"top:50%; bottom:50%;\">Error loading content</p>");
            }

            htmlStringBuilder.append("</body></html>");

            // Null base url and encoding; the page is handed over as an in-memory HTML string.
            mWebView.loadDataWithBaseURL(null,htmlStringBuilder.toString(),"text/html",null, null );
        }
    }

    @Override
    public void onFeedError(SLFeedLoaderError error) {
        // Clearing the url stops onPause from cancelling a request that has already ended.
        mUrlBeingRequested = null;
        mWebView.loadData("<html><body><p style=\"top:50%; bottom:50%;\">Error loading content</p></body></html>", "text/html", null);
    }

    @Override
    public void onFeedResponse(Article feedResponse) {
        mUrlBeingRequested = null;
        boolean hasData = (feedResponse != null);

        // The title is set only when a response arrived and the toolbar is installed; updateUi
        // handles a null article by itself.
        if (hasData & (getSupportActionBar() != null)) {
            getSupportActionBar().setTitle(feedResponse.getHeadline());
        }

        updateUi(feedResponse);
    }

    @Override
    public void onPause() {
        // Cancels the feed request that loadData started, keyed by the url that loadFeedBySection
        // returned; onResume starts it again.
        if (mUrlBeingRequested != null) {
            SLVolley.cancelAll(mUrlBeingRequested);
            mLoadCancelled = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after onPause has cancelled a pending request, not on every resume.
        if (mLoadCancelled) {
            mLoadCancelled = false;
            loadData();
        }
    }

    /**
     * Tells the feed loader to parse the section response as an Article.
     */
    @Override
    public Class<Article> getResponseType() {
        return Article.class;
    }

    @Override
    public GsonBuilder getGsonBuilder() {
        return null;
    }

    /**
     * Supplies the articleUid template pair; the value is null when neither the intent nor saved
     * state held a uid.
     */
    @Override
    public String[] getAdditionalTemplateKeyValues() {
        return new String[] {
                ARTICLE_TEMPLATE_ID, mArticleUid
        };
    }
}
