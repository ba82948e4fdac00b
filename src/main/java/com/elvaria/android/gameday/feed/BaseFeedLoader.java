package com.elvaria.android.gameday.feed;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.ScheduleDetailFragment;
import com.elvaria.android.gameday.utils.CroutonUtils;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.networking.config.AppConfigManager;
import com.elvaria.android.networking.feed.SLFeedLoader;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.networking.volley.SLVolley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;

/**
 * This class manages loading, scheduling recurring refreshes, and cancelling
 * feed loads.  The child classes must
 * override <code>getFeedBySectionId()</code> to configure which feed to load.
 * <p>
 * Child classes must define handler for the feed based on the feed schema
 * Example  EventFeedLoader
 *
 */
public abstract class BaseFeedLoader<T> implements SLFeedLoaderHandler<T> {
    public static final String TAG_CONTENT_CONTAINER = "content_fragment";

    private String mUrlBeingLoaded;
    private boolean mIsLoadingFeed = false;
    private String mLastSuccessfulLoad = null;
    protected MainActivity mActivity;
    private T mResult;
    private Class<T> mResponseType;

    private ScheduledFuture<?> pendingReload;

    public BaseFeedLoader(MainActivity activity, Class<T> responseType) {
        mActivity = activity;
        mResponseType = responseType;
    }

    /**
     * Normally feeds are configured with sectionID in the AppConfig. This is a workaround for multiple feeds in the same section
     * If you need to use multiple feeds in same section then return the id of the feed type from strings.xml
     * eg  R.string.section_id_gameday_media_live
     * leave this method intact if you do not need to do this.
     */
    protected int getFeedByType() {
        // -1 means "not overridden". Only then do chooseAndLoadFeed() and scheduleRefresh() fall
        // back to getFeedBySectionId(), so both must keep using the same sentinel.
        return -1;
    }

    /** Picks the feed by type or by section id and starts loading it; returns the url being loaded. */
    private String chooseAndLoadFeed() {
        AppConfigManager configManager = mActivity.getAppState().getAppConfigManager();
        Feed feedToLoad = null;
        if (getFeedByType()  != -1){
            String feedId = mActivity.getString(getFeedByType());
            feedToLoad = configManager.getFeedByType(feedId);
        } else {
            String sectionId = mActivity.getString(getFeedBySectionId());
            feedToLoad = configManager.getFeedBySectionId(sectionId);
        }

        // Returns the url of the started request. A null or empty url means nothing was started,
        // and load() then leaves mIsLoadingFeed false.
        return SLFeedLoader.getInstance().loadFeed(
                mActivity.getSLApplication().getAppState(),
                feedToLoad,
                this);
    }

    /**
     * @return the id of the feed from strings.xml
     * which feed to load - should be defined in the AppConfig.json
     */
    protected abstract int getFeedBySectionId();

    /**
     * Called to perform any functions after a successful (or failed) load.
     * Example implementation:
     *
     * public void post() {
     *     if (getResult() == null) {
     *         // failed
     *     } else {
     *         // success
     *     }
     * }
     */
    protected abstract void post();

    public void load() {
        // Cancel the scheduled reload and the requests for the previous url before mUrlBeingLoaded
        // is overwritten, because cancelRequests() cancels by that url.
        cancelPendingLoads();
        if (pendingReload != null) {
            pendingReload.cancel(true);
        }
        cancelRequests();
        CroutonUtils.hideCroutons();
        // Replaces the url, so later clearCache() and cancelRequests() act only on this load.
        mUrlBeingLoaded = chooseAndLoadFeed();
        if (!TextUtils.isEmpty(mUrlBeingLoaded)) {
            mIsLoadingFeed = true;
        }
    }

    /**
     * Cancels running requests and pending reloads.
     */
    public void pause() {
        cancelRequests();
        cancelPendingLoads();
    }

    /**
     * Clears and cancels but does not start a new load itself.
     */
    public void refresh() {
        // Runs first, while mUrlBeingLoaded still names the last loaded url.
        clearCache();
        cancelRequests();
        cancelPendingLoads();
    }

    /** Remove cached response for the most recent load. */
    public void clearCache() {
        if (mUrlBeingLoaded != null) {
            // Drops the cache entry stored under this url, so the next request for it cannot be
            // answered from the cache.
            SLVolley.getRequestQueue().getCache().remove(mUrlBeingLoaded);
        }
    }

    /**
     * Listener for {@link SportSelectedEvent}.
     * @param event
     */
    public void onSportSelectedEvent(SportSelectedEvent event) {
        // Forgets the last result so a later post() or producer does not hand out data from the
        // previously selected sport.
        mResult = null;
    }

    /**
     * Schedules the feed to begin to reload based on the max-age set in the
     * app config.
     */
    public void scheduleRefresh() {
        // Cancelling first keeps at most one scheduled reload in pendingReload.
        cancelPendingLoads();
        cancelRequests();

        Feed feed = null;
        if (getFeedByType()  != -1){
            feed =  mActivity.getAppState().getAppConfigManager().getFeedByType(mActivity.getString(getFeedByType()));
        } else  {
            feed =  mActivity.getAppState().getAppConfigManager().getFeedBySectionId(mActivity.getString(getFeedBySectionId()));
        }
        if (feed != null) {
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_CONTAINER);
            EventStatus eventStatus = null;
            if (mActivity != null && mActivity.mEvent != null && mActivity.mEvent.getEventStatus() != null) {
                eventStatus = mActivity.mEvent.getEventStatus();
            }
            // On the schedule detail screen, an event with a known status other than IN_PROGRESS
            // has the max-age set to 300 on this Feed before the reload is scheduled.
            // The config's max-age is put back once the reload is scheduled, so the 300 s applies to
            // this reload alone and not to later loads of this shared Feed.
            int configMaxAge = feed.getMaxAge();
            if (fragment instanceof ScheduleDetailFragment && eventStatus != null && !eventStatus.equals(EventStatus.IN_PROGRESS)) {
                feed.setMaxAge(300);
            }
            // Kept so that cancelPendingLoads() can cancel this reload later.
            pendingReload = SLFeedLoader.getInstance().reloadFeed(
                    mActivity.getAppState(), feed, this
            );
            feed.setMaxAge(configMaxAge);
        }
    }

    /** Error handler for SLFeedLoader. */
    @Override
    public void onFeedError(SLFeedLoaderError sLFeedLoaderError) {
        mIsLoadingFeed = false;

        // A 404 is only logged and shows no crouton. mResult is left unchanged, so post() sees
        // whatever result is still held.
        if (sLFeedLoaderError.statusCode == 404) {
            Log.e(getClass().getName(), "404 Error from server",
                    sLFeedLoaderError);
        } else {
            showErrorLoadingFeed();
        }
        // Every error schedules another attempt, so failed feeds keep retrying at the feed's
        // max-age.
        scheduleRefresh();
        post();
    }

    /**
     * Success handler for SLFeedLoader
     * @param response
     */
    @Override
    public void onFeedResponse(T response) {
        mIsLoadingFeed = false;
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(TAG_CONTENT_CONTAINER);
        EventStatus eventStatus = null;
        if (mActivity != null && mActivity.mEvent != null && mActivity.mEvent.getEventStatus() != null) {
            eventStatus = mActivity.mEvent.getEventStatus();
        }
        // Keep refreshing everywhere except on the schedule detail screen. There, refresh only
        // while the status is known and is neither FINAL nor CANCELLED; a null status stops
        // refreshing.
        if (!(fragment instanceof ScheduleDetailFragment)
                || (eventStatus != null && !eventStatus.equals(EventStatus.FINAL) && !eventStatus.equals(EventStatus.CANCELLED))){
            scheduleRefresh();
        }
        // A null response keeps the previous result and does not update the last-success time.
        if (response != null) {
            CroutonUtils.hideCroutons();
            saveLastSuccessfulLoad();
            mResult = response;

        }

        // Called for null responses too, so post() must handle a null getResult().
        post();
    }

    /** @return the type of this page's feed model */
    @Override
    public Class<T> getResponseType() {
        return mResponseType;
    }

    /** @return none. */
    @Override
    public GsonBuilder getGsonBuilder() {
        // No custom GsonBuilder is supplied.
        return null;
    }

    /** Save the last successful fetch time. */
    private void saveLastSuccessfulLoad() {
        // This pattern must match the one passed to SLUIDateUtil in showErrorLoadingFeed(); change
        // both together.
        DateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The literal 'Z' in the pattern is correct only because the zone is set to GMT.
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        mLastSuccessfulLoad = df.format(new Date());
    }

    /** Cancels the scheduled reload, if any. */
    private void cancelPendingLoads() {
        if (pendingReload != null) {
            pendingReload.cancel(true);
            pendingReload = null;
            // Cancelling a reload also clears the loading flag.
            mIsLoadingFeed = false;
        }
    }

    /**
     * Cancel all pending network requests for the url being loaded.
     */
    private void cancelRequests() {
        if (mUrlBeingLoaded != null) {
            // RequestQueue.cancelAll(tag) cancels only requests tagged with this exact url.
            SLVolley.getRequestQueue().cancelAll(mUrlBeingLoaded);
            mIsLoadingFeed = false;
        }
    }

    /**
     * Show an error in a crouton when there's a problem loading the feed
     * content.
     */
    private void showErrorLoadingFeed() {
        StringBuilder errBuilder = new StringBuilder();
        errBuilder.append("Error loading data.");
        // Last updated ...
        if (mLastSuccessfulLoad != null) {
            String dateString = SLUIDateUtil.formatTimeFromDate(mActivity,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mLastSuccessfulLoad);
            errBuilder.append(" ");
            errBuilder.append("Last updated ");
            // A "just now" result is shown as "30 seconds ago"; any other value is lower-cased.
            errBuilder.append(dateString != null && "just now".equals(dateString.toLowerCase()) ? "30 seconds ago" : dateString.toLowerCase());
            errBuilder.append(".");
        }

        // Hide any crouton already showing so that only one error message is visible.
        CroutonUtils.hideCroutons();
        CroutonUtils.show(mActivity, errBuilder.toString(), mActivity.mCroutonContainer);
    }

    /* GETTERS AND SETTERS */
    protected T getResult() {
        return mResult;
    }

    protected void setResult(T result) {
        mResult = result;
    }

    protected MainActivity getActivity() {
        return mActivity;
    }
}
