/*
 * Supplies the base app-config sync adapter with the URLs it needs. The main config URL comes from
 * the Gameday application object. The teams and stats URLs are looked up among the feeds of an
 * already-loaded AppConfig: each lookup picks the first feed whose section id matches a string
 * resource, ignoring case, and asks the app's config manager for that feed's URL. When the config
 * is null or no feed matches, null is returned.
 */
package com.elvaria.android.gameday.sync;

import android.content.Context;

import com.elvaria.android.application.SLApplication;
import com.elvaria.android.application.sync.SLAbstractAppConfigSyncAdapter;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.Feed;

public class GamedayAppConfigSyncAdapter extends SLAbstractAppConfigSyncAdapter {
	
	public GamedayAppConfigSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

    @Override
    protected String getConfigUrl() {
        // The cast requires the running application class to be GamedayApplication; any other
        // class throws ClassCastException here.
        GamedayApplication application = (GamedayApplication)this.getContext().getApplicationContext();
        return application.getConfigUrl();
    }

    @Override
    protected String getTeamsConfigUrl(AppConfig appConfig) {

        String teamsUrl = null;

        if( appConfig != null )
        {
            // The first match wins: the break below stops at the earliest feed with a matching
            // section id, so later duplicates are ignored.
            for (Feed feed : appConfig.getFeeds()) {

                // Null entries in the feed list are skipped instead of failing the whole lookup.
                if(feed != null && getContext().getString(R.string.teams_config).equalsIgnoreCase(feed.getSectionId()))
                {
                    SLApplication app = (SLApplication)(getContext().getApplicationContext());
                    // The URL comes from the app config manager given the feed, not read directly
                    // off the feed object.
                    teamsUrl = app.getAppState().getAppConfigManager().getPopulatedFeedUrl(feed);
                    break;
                }
            }
        }

        return teamsUrl;
    }
    
    @Override
    protected String getStatsConfigUrl(AppConfig appConfig) {

        String statsUrl = null;

        if( appConfig != null ){
            for (Feed feed : appConfig.getFeeds()) {
                // This is the same search as getTeamsConfigUrl, keyed on the stats_config resource
                // instead.
                if(feed != null && getContext().getString(R.string.stats_config).equalsIgnoreCase(feed.getSectionId()))
                {
                    SLApplication app = (SLApplication)(getContext().getApplicationContext());
                    statsUrl = app.getAppState().getAppConfigManager().getPopulatedFeedUrl(feed);
                    break;
                }
            }
        }

        return statsUrl;
    }

    @Override
    protected String syncOtherFeeds(AppConfig appConfig) {
        return null;
    }
}
