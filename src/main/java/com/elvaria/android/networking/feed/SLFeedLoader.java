package com.elvaria.android.networking.feed;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.networking.volley.EnumTypeAdapterFactory;
import com.elvaria.android.networking.volley.SLVolley;
import com.elvaria.android.networking.volley.request.GsonRequest;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads feeds from your AppConfig / AppConfigManager and hands the parsed responses
 * to an SLFeedLoaderHandler.
 * @see #loadFeed(SLAppState, Feed, SLFeedLoaderHandler, boolean)
 * @see #loadFeedBySection(SLAppState, String, SLFeedLoaderHandler)
 * @see #getUrl(SLAppState, String, SLFeedLoaderHandler)
 *
 * After too many consecutive errors, new load requests are ignored until a cool-off period
 * has passed.
 */
public class SLFeedLoader
{
    private static final String TAG                      = SLFeedLoader.class.getSimpleName();

    /**
     * Global switch for the Log.e tracing in every loader instance.
     */
    public static boolean LOGGING_ON = false;

    /**
     * Looks up the feed for the section and loads it.
     * 
     * @param appState  - the application state
     * @param section   - the section you wish to load a feed for
     * @param handler   - the handler to handle parsed feed
     *
     * @return the url that was requested, or null if nothing was loaded
     */
    public <T> String loadFeedBySection(SLAppState appState, String section,
            SLFeedLoaderHandler<T> handler)
    {
        String url;
        // With no handler nothing can be reported, so null is returned without a failure call.
        if (handler == null)
        {
            url = null;// nobody to report to
        }
        else if (appState == null || section == null)
        {
            loadFailed("Invalid arguments while loading feed by Seciton: " + (appState == null ? "appState" : "sectionId")
                    + " cannot be null!", appState, null, handler, false);
            url = null; // cannot load the request at all! no url.
        }
        else
        {
            // appState must hold an AppConfigManager here; only appState itself is null-checked.
            Feed feed = appState.getAppConfigManager().getFeedBySectionId(section);

            if (feed == null)
            {
                loadFailed("Could not find feed for section: " + section, appState, feed, handler, false);
                url = null;
            }
            else
            {
                url = loadFeed(appState, feed, handler);
            }
        }

        return url;
    }

    /**
     * Looks up the first feed with the given type and loads it.
     * 
     * @param appState  - the application state
     * @param type      - the type of the feed to load
     * @param handler   - the handler to handle parsed feed
     *
     * @return the url that was requested, or null if nothing was loaded
     */
    public <T> String loadFeedByType(SLAppState appState, String type,
            SLFeedLoaderHandler<T> handler)
    {
        String url;
        if (handler == null)
        {
            url = null;// nobody to report to
        }
        else if (appState == null || type == null)
        {
            loadFailed("Invalid arguments while loading feed by Seciton: " + (appState == null ? "appState" : "type")
                    + " cannot be null!", appState, null, handler, false);
            url = null; // cannot load the request at all! no url.
        }
        else
        {
            Feed feed = appState.getAppConfigManager().getFeedByType(type);

            if (feed == null)
            {
                loadFailed("Could not find feed feed with this type: "+type, appState, feed, handler, false);
                url = null;
            }
            else
            {
                url = loadFeed(appState, feed, handler);
            }
        }

        return url;
    }

    /**
     * Returns the url a load request for this section would use, without loading anything.
     * 
     * @param appState  - the application state
     * @param sectionId - the section of the feed
     * @param handler   - the handler providing additional template values
     */
    public <T> String getUrl(SLAppState appState, String sectionId,
            SLFeedLoaderHandler<T> handler)
    {
        String url = null;
        
        if (appState != null && appState.getAppConfigManager() != null)
        {
            // handler must be non-null here, since it supplies the extra template pairs.
            url = appState.getAppConfigManager().getFeedUrlBySectionId(sectionId, handler.getAdditionalTemplateKeyValues());
        }
        return url;
    }

    /**
     * Creates a request from the feed and handler then submits it to Volley.
     * 
     * @param appState  - the application state
     * @param feed      - the feed to load
     * @param handler   - the handler to handle parsed feed
     *
     * @return the url that was requested, or null if nothing was loaded
     */
    public <T> String loadFeed(SLAppState appState, Feed feed, SLFeedLoaderHandler<T> handler)
    {
        return loadFeed(appState, feed, handler, false);
    }

    /**
     * Creates a request from the feed and handler then submits it to Volley.
     * 
     * @param appState  - the application state
     * @param feed      - the feed to load
     * @param handler   - the handler to handle parsed feed
     * @param isReload  - whether this load is a scheduled reload
     *
     * @return the url that was requested, or null if nothing was loaded
     */
    protected <T> String loadFeed(SLAppState appState, Feed feed, SLFeedLoaderHandler<T> handler, boolean isReload)
    {
        if (LOGGING_ON)
            Log.e(TAG, (isReload?"Reload":"Load")+" feed > processing the following feed: "+feed);
        String url = null;

        // Order matters. A missing handler returns before the cool-off check, which can move the
        // ignore timestamp, so calls without a handler never extend the cool-off.
        if (handler == null)
        {
            url = null;// nobody to report to
        }
        else if (shouldIgnoreLoadRequest())
        {
            url = null;// too many consecutive errors, still cooling off
        }
        else if (feed == null || appState == null)
        {
            loadFailed("Invalid arguments while loading feed: "+(appState==null?"appState" : "feed")+" cannot be null!", appState, feed, handler, isReload);
            url = null; // cannot load the request at all! no url.
        }
        else
        {
            final int MAX_AGE = Math.max(feed.getMaxAge(), 0);
            // Also rebuilds the manager's template values with the handler's pairs before the url
            // is built.
            url = appState.getAppConfigManager().getPopulatedFeedUrl(feed, handler.getAdditionalTemplateKeyValues());
            // The request gets an absolute expiry in epoch ms, or 0 when the feed has no positive
            // max age.
            long timeToLive = appState.getAppConfigManager().getFeedTimeToLive(feed);
            logRequest(feed, url, timeToLive);

            Class<T> responseType = handler.getResponseType();

            if (responseType == null)
            {
                loadFailed("The requested response type was null. Meaning, we don't know what object to convert this feed into. " +
                        "Verify that you implemented SLFeedLoaderHandler.getResponseType()" +
                        " and that it returns the proper class to handle this feed:\n"+feed.toString("\t"), appState, feed, handler, isReload);
                url = null;
            }
            else
            {
                // use the handler's gson builder if it has one, otherwise the default one
                GsonBuilder gsonBuilder = null;
                if (handler.getGsonBuilder() != null)
                {
                    gsonBuilder = handler.getGsonBuilder();
                    // The enum adapter factory is added to the handler's own builder on every load
                    // that uses it.
                    gsonBuilder.registerTypeAdapterFactory(new EnumTypeAdapterFactory());
                }
                else
                {
                    gsonBuilder= SLVolley.getDefaultGsonBuilder();
                }
                // The outcome reaches the handler only through these success and error listeners.
                SLVolley.initRequest(
                        new GsonRequest<>(Request.Method.GET, url, timeToLive, responseType,
                                createOnFeedSuccessListener(handler, isReload),createFeedErrorListener(appState, feed, handler, isReload),
                                gsonBuilder.create()));

            }
        }

        return url;
    }

    /**
     * This overload has an empty body. Argument and lookup failures reported through it neither
     * reach the handler nor count toward the error threshold unless a subclass overrides it.
     */
    protected <T> void loadFailed(String message, SLAppState appState, Feed feed, SLFeedLoaderHandler<T> handler, boolean isReload)
    {
    }

    /**
     * A null error still counts, with null message and cause. Otherwise the error's class name
     * stands in for a missing message, and -1 for a missing network response.
     */
    protected <T> void loadFailed(VolleyError error, SLAppState appState, Feed feed, SLFeedLoaderHandler<T> handler, boolean isReload)
    {
        if (error == null)
            loadFailed( (String)null, (Throwable)null, appState, feed, handler, isReload, -1);
        else
            loadFailed(error.getMessage()==null?error.getClass().getName():error.getMessage(), error.getCause(), appState, feed, handler, isReload, error.networkResponse!=null?error.networkResponse.statusCode:-1);
    }

    protected <T> void loadFailed(String message, Throwable throwable, SLAppState appState, Feed feed, SLFeedLoaderHandler<T> handler, boolean isReload, int statusCode)
    {
        // The count is incremented before the error is built, so the first failure carries 1.
        // handler must be non-null.
        int errorCount;
        synchronized (this)
        {
            errorCount = ++CONSECUTIVE_ERROR_COUNT;
        }
        SLFeedLoaderError slFeedLoaderError = new SLFeedLoaderError(message, errorCount, throwable, appState, feed, isReload, statusCode);
        handler.onFeedError(slFeedLoaderError);
    }

    /**
     * These counters belong to the instance, so all callers of getInstance() share one set.
     */
    protected int CONSECUTIVE_ERROR_COUNT = 0;
    protected int CONSECUTIVE_ERROR_THRESHOLD = 10;
    protected long TIMESTAMP_LAST_LOAD_IGNORED = -1;
    protected long IGNORE_COOL_OFF_PERIOD_MS = 1000 * 5;

    protected synchronized boolean shouldIgnoreLoadRequest()
    {
        boolean ignoreNewLoadAttempts = false;
        // Ignoring starts only above the threshold, that is from the 11th consecutive failure.
        if (CONSECUTIVE_ERROR_COUNT > CONSECUTIVE_ERROR_THRESHOLD)
        {
            long timestamp = System.currentTimeMillis();
            // Every ignored request moves the timestamp forward, so the cool-off ends only after 5
            // s without any attempt. Example: ignored at 0 s and 3 s, allowed at 8.5 s.
            long delta = timestamp - TIMESTAMP_LAST_LOAD_IGNORED;
            //first check if we are cool yet, stop ignoring if so
            if (TIMESTAMP_LAST_LOAD_IGNORED==-1||delta<IGNORE_COOL_OFF_PERIOD_MS)
            {
                //still not cool? keep ignoring.
                TIMESTAMP_LAST_LOAD_IGNORED = timestamp;
                ignoreNewLoadAttempts = true;
            }
            else if(delta>=IGNORE_COOL_OFF_PERIOD_MS)
            {
                // The request that finds the cool-off over is let through, and counting restarts
                // from 0.
                TIMESTAMP_LAST_LOAD_IGNORED = -1;//turn off ignoring
                CONSECUTIVE_ERROR_COUNT = 0;//reset error count, good now.
            }
        }

        return ignoreNewLoadAttempts;
    }

    /**
     * Logs the url and time to live of a request when logging is on.
     *
     * @param feed
     * @param url
     * @param timeToLive
     */
    protected void logRequest(Feed feed, String url, long timeToLive)
    {
        if (SLFeedLoader.LOGGING_ON)
        {
            if (feed==null)
                Log.e(TAG, "Volley request for " + url + " with TTL: " + timeToLive);
            else
                Log.e(TAG, "Volley request for " + url + " with TTL: " + timeToLive+" ("+feed.getMaxAge()+"sec)" );
        }
    }

    /**
     * The scheduler used for reloads, with 3 core threads.
     * 
     * @return the scheduler
     */
    public ScheduledThreadPoolExecutor getScheduler()
    {
        // Created on first use with 3 core threads. Reloads from every caller of this instance
        // share it.
        if (scheduler == null)
        {
            scheduler = new ScheduledThreadPoolExecutor(3);
        }
        return scheduler;
    }
    
    protected ScheduledThreadPoolExecutor scheduler;

    /**
     * One shared instance; its error count and scheduler are used by every caller of
     * getInstance().
     */
    protected static SLFeedLoader LOADER = new SLFeedLoader();

    public static SLFeedLoader getInstance()
    {
        return LOADER;
    }


    /**
     * Looks up the feed for the section and schedules a reload of it.
     *
     * @see #reloadFeed(SLAppState, Feed, SLFeedLoaderHandler)
     */
    public <T> ScheduledFuture<?> reloadFeedBySection(final SLAppState appState, String sectionId, final SLFeedLoaderHandler<T> handler)
    {
        Feed feed = null;
        if (appState!=null)
        {
            // appState must hold an AppConfigManager. An unknown section yields a null feed, which
            // reloadFeed reports as a failure.
            feed = appState.getAppConfigManager().getFeedBySectionId(sectionId);
        }
        return reloadFeed(appState, feed, handler);
    }

    /**
     * Schedules a reload of the feed after its max age (in seconds) has passed.
     *
     * The returned ScheduledFuture can be used to cancel the reload.
     *
     * @param appState  - SLAppState: holds the AppConfigManager used to build the request
     * @param feed      - Feed: the Feed whose max age will be used to determine how long to wait until reloading
     * @param handler   - SLFeedLoaderHandler - the feed loader handler for this feed
     * @return the scheduled reload, or null if the feed was null
     */
    public <T> ScheduledFuture<?> reloadFeed(final SLAppState appState, final Feed feed, final SLFeedLoaderHandler<T> handler)
    {
        ScheduledFuture<?> scheduledFuture = null;
        if (feed==null)
        {
            if (LOGGING_ON)
                Log.e(TAG, "Tried to schedule a reload but the feed was null");
            String message = "Attempted to load a null feed.";
            message += (appState == null) ? " This is because the appState was null. " +
                    "The appConfigManager lives in the appState" +
                    " we cannot get feed configuration info without an appstate." : " It is not possible to load a null feed.";
            // Reported as a reload failure, with isReload true.
            loadFailed(message, appState, feed, handler, true);
        }
        else
        {
            // The delay is in seconds, so maxAge 60 reloads after one minute. Negative ages are
            // clamped to 0, which runs the reload right away.
            final long MAX_AGE = Math.max(feed.getMaxAge(), 0);
            if (LOGGING_ON)
                Log.e(TAG, "Scheduling reload for "+MAX_AGE+"s from now:\n"+feed.toString("\t"));
            // load the feed as a reload once the max age has passed
            scheduledFuture = getScheduler().schedule(new Runnable()
            {
                @Override
                public void run()
                {
                    if (LOGGING_ON)
                    {
                        Log.e(TAG, "Starting Reload for feed: "+(feed==null?"null":"\n"+feed.toString("\t")));
                    }
                    // Runs on a scheduler thread. Each call schedules a single reload; repeating
                    // needs another reloadFeed call.
                    loadFeed(appState, feed, handler, true);
                }

                @Override
                public String toString()
                {
                    // Names the task after its section, e.g. section "scores" gives
                    // "scoresLoader", otherwise "GenericLoader".
                    return feed!=null && !TextUtils.isEmpty(feed.getSectionId())?feed.getSectionId()+"Loader":"GenericLoader";
                }
            }, MAX_AGE, TimeUnit.SECONDS);
        }
        return scheduledFuture;

    }

    /**
     * Resets the consecutive error count and passes the response to the handler.
     * @return the onSuccess listener
     */
    protected <T> Response.Listener<T> createOnFeedSuccessListener(final SLFeedLoaderHandler<T> handler, final boolean isReload)
    {
        return new Response.Listener<T>()
        {
            @Override
            public void onResponse(T response)
            {
                if (LOGGING_ON)
                    Log.e(TAG,"onResponse: "+(response==null?"response was null":response));
                // Any success ends the error streak, so the cool-off only follows uninterrupted
                // failures.
                synchronized (SLFeedLoader.this)
                {
                    CONSECUTIVE_ERROR_COUNT = 0;//reset error-count
                }
                handler.onFeedResponse(response);
            }
        };
    }

    /**
     * Reports a failed request to the handler as an SLFeedLoaderError.
     *
     * @return the onError listener
     */
    protected <T> Response.ErrorListener createFeedErrorListener(final SLAppState appState, final Feed feed, final SLFeedLoaderHandler<T> handler, final boolean isReload)
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                if (LOGGING_ON)
                    Log.e(TAG,(isReload?"Reload":"Load")+" onErrorResponse: "+(volleyError!=null&&volleyError.getMessage()!=null?volleyError.getMessage():"error was null"));
                // Counts toward the consecutive error streak through the counting overload.
                loadFailed(volleyError, appState, feed, handler, isReload);
            }
        };
    }

}
