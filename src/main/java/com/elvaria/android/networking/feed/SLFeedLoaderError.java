/*
 * An error passed to a feed loader handler when a feed load fails. It carries the failed feed,
 * whether the load was a scheduled reload, the consecutive error count and the HTTP status code.
 * It also holds a diagnostic text about the feed and app configuration, which is built once in the
 * constructor from the app state.
 */
package com.elvaria.android.networking.feed;

import com.android.volley.VolleyError;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.Feed;

import java.util.List;

public class SLFeedLoaderError extends VolleyError
{
    /**
     * The feed that failed
     */
    public final Feed feed;
    /**
     * flag indicating that this error occured due to a reload and not because a user or
     * app requested the load
     */
    public final boolean wasReloading;
    /**
     * SLFeedLoader.loadFailed supplies this as the error count after it was raised for this
     * failure.
     */
    public final int consecutiveErrorCount;
    public final String additionalInfo;
    /**
     * The http status code of the request, from volley's networkResponse member
     * if available. If not available, will equal -1.
     */
    public final int statusCode;

    /**
     * The text stops at the first missing piece. For example, a null feed and an app state with no
     * AppConfig give "\n\tfeed.exists=false\n\tappState.exists=true\n\tappConfig.exists=false".
     */
    public String buildAdditionalFeedInfo(SLAppState appState)
    {
        StringBuilder additionalFeedInfo = new StringBuilder();
        additionalFeedInfo.append("\n\tfeed.exists=").append(feed!=null);
        
        if (feed!=null)
        {
            additionalFeedInfo.append("\n\tfeed.toString=").append(feed.toString());
        }
        
        additionalFeedInfo.append("\n\tappState.exists=").append(appState!=null);
        if (appState == null)
        {
            return additionalFeedInfo.toString();
        }

        AppConfig appConfig = appState.getAppConfig();
        additionalFeedInfo.append("\n\tappConfig.exists=").append(appConfig!=null);
        if (appConfig == null)
        {
            return additionalFeedInfo.toString();
        }
        else
        {
            List<Feed> feeds = appConfig.getFeeds();
            additionalFeedInfo.append("\n\tappConfig.hasFeeds=");
            if (feeds==null)
            {
                additionalFeedInfo.append(false);
                return additionalFeedInfo.toString();
            }
            else
                additionalFeedInfo.append(true);

            additionalFeedInfo.append("\n\tappConfig.feeds.size= ").append(feeds.size()).append("\n\tappConfig.feeds :\n\t------------------------------");
            // This loop variable hides the feed field and lists every non-null configured feed.
            for (Feed feed : feeds)
            {
                if (feed==null) continue;
                additionalFeedInfo.append("\n").append(feed.toString("\t\t")).append("\n\n");
            }
        }

        return additionalFeedInfo.toString();
    }

    public SLFeedLoaderError(String error, int consecutiveErrorCount, Throwable throwable, SLAppState appState, Feed feed, boolean wasReloading, int statusCode)
    {
        super(error,throwable);
        // The feed must be assigned before buildAdditionalFeedInfo runs, because that method reads
        // this field. If it ran first, the text would report feed.exists=false.
        this.feed = feed;
        this.wasReloading = wasReloading;
        this.consecutiveErrorCount = consecutiveErrorCount;
        this.additionalInfo = buildAdditionalFeedInfo(appState);
        this.statusCode = statusCode;
    }
}
