/*
 * Hosts a legacy header-based preference screen whose content depends on the app configuration and
 * on the launch intent. onCreate reads this activity's manifest meta-data and the config's
 * isAlertsEnabled flag before super.onCreate, so header building and the initial header already
 * see them. onBuildHeaders loads one of two header resources and drops the alerts header while
 * alerts are off. Header and preference clicks go through getItemIntent, which maps a title to an
 * external view intent, or returns null so the base class handles the click. mCurrentHeader and
 * mParentHeader hold breadcrumb state that survives recreation, and mInLocalHeaderSwitch decides
 * whether a header switch clears it.
 */
package com.elvaria.android.gameday.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.LocationServicesChangedEvent;
import com.elvaria.android.gameday.settings.AlertsPreferenceFragment;
import com.elvaria.android.gameday.settings.EmptyPreferenceFragment;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.Feed;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
    /**
     * Manifest meta-data keys, read from this activity's ActivityInfo in getMetaData and from a
     * parent activity's ActivityInfo in switchToParent.
     */
    private static final String META_DATA_KEY_HEADER_ID =
        "com.elvaria.android.gameday.settings.TOP_LEVEL_HEADER_ID";
    private static final String META_DATA_KEY_FRAGMENT_CLASS =
        "com.elvaria.android.gameday.settings.FRAGMENT_CLASS";
    private static final String META_DATA_KEY_PARENT_FRAGMENT_CLASS =
        "com.elvaria.android.gameday.settings.PARENT_FRAGMENT_CLASS";
    private static final String META_DATA_KEY_PARENT_TITLE =
        "com.elvaria.android.gameday.settings.PARENT_FRAGMENT_TITLE";

    /**
     * Bundle keys under which onSaveInstanceState stores the current and parent headers; onCreate
     * reads them back after super.onCreate.
     */
    private static final String SAVE_KEY_CURRENT_HEADER =
        "com.elvaria.android.gameday.settings.CURRENT_HEADER";
    private static final String SAVE_KEY_PARENT_HEADER =
        "com.elvaria.android.gameday.settings.PARENT_HEADER";

    protected HashMap<Integer, Integer> mHeaderIndexMap = new HashMap<Integer, Integer>();
    /**
     * Set from the config metadata in onCreate. While false, the alerts header is removed, the
     * alerts toolbar title is not applied and list row 0 is not re-checked.
     */
    protected boolean mIsAlertsEnabled = false;

    /**
     * Config metadata map; stays null when the app state has no config yet.
     */
    protected Map<String, Object> mMetadata = null;

    /**
     * Header that onNewIntent returns to and onGetInitialHeader falls back on; only switchToParent
     * sets it.
     */
    private Header mFirstHeader;
    private Header mCurrentHeader;
    private Header mParentHeader;
    private boolean mIsAlertSettings = false;
    private Toolbar mToolbar;
    /**
     * True while this class starts a switch itself, including during super.onCreate, so
     * switchToHeader keeps the breadcrumb state instead of clearing it.
     */
    private boolean mInLocalHeaderSwitch;
    private int mTopLevelHeaderId;
    /**
     * Fragment class from this activity's meta-data; when set it overrides the intent component as
     * the starting fragment.
     */
    private String mFragmentClass;

    /**
     * Fragment class names that isValidFragment accepts, filled by the static initializer on
     * Honeycomb and later.
     */
    static private String[]  ENTRY_FRAGMENTS;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	if (onIsMultiPane())
            {
                // Always show the full-featured editor pane.  Make sure to
                // set this before calling super.onCreate so we get this
                // state restored through it.
                getIntent().putExtra(EXTRA_SHOW_FRAGMENT, AlertsPreferenceFragment.class.getName());
            }
        }

        // Meta-data must be read before super.onCreate, which builds headers and asks for the
        // initial header through getIntent and onGetInitialHeader, both of which depend on
        // mFragmentClass.
        getMetaData();

        SLAppState appState = ((GamedayApplication) getApplication()).getAppState();
        AppConfig appConfig = appState.getAppConfig();
        if (appConfig != null)
        {
            mMetadata = appConfig.getMetadata();
        }

        if (mMetadata != null)
        {
            // A missing key means false; a present value is cast to Boolean, so any other type
            // throws.
            mIsAlertsEnabled = mMetadata.containsKey("isAlertsEnabled") ?
                (Boolean) mMetadata.get("isAlertsEnabled") :
                false;
        }

        // The base onCreate may switch to the initial header; the flag keeps that switch from
        // clearing the parent header that getMetaData just built.
        mInLocalHeaderSwitch = true;
        super.onCreate(savedInstanceState);
        mInLocalHeaderSwitch = false;

        if (savedInstanceState != null)
        {
            // Restored after super.onCreate, so these values replace whatever the initial header
            // switch set.
            mCurrentHeader = savedInstanceState.getParcelable(SAVE_KEY_CURRENT_HEADER);
            mParentHeader = savedInstanceState.getParcelable(SAVE_KEY_PARENT_HEADER);
        }

		sendAnalytics();
        
        setupPanes(savedInstanceState);
    }

    private void sendAnalytics()
	{
		// Send the screen view to Analytics
        if (getResources().getBoolean(R.bool.send_analytics) &&
                (getIntent() != null &&
                getIntent().getExtras() != null))
        {
            // The extra reads as false when absent, so launches without it are reported as app
            // launches.
            if (getIntent().getExtras().getBoolean("alert_setting_user_initiated"))
            {
                AnalyticsUtil.sendAnalyticsScreenView("Notifications - User Navigation", null);
            }
            else
            {
                AnalyticsUtil.sendAnalyticsScreenView("Notifications - App Launch", null);
            }
        }
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        
        // Walks three levels up from the preference list to reach the LinearLayout holding the
        // screen; this depends on the platform's preference layout, and the cast throws if that
        // ancestor is not a LinearLayout.
        LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
        mToolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.actionbar_settings, root, false);
        root.addView(mToolbar, 0); // insert at top
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The navigation icon closes the screen rather than moving up one header level.
				finish();
			}
		});
		
        initActionbar();
    }

    private void initActionbar()
    {
    	String action = getIntent().getAction();
    	if (mToolbar != null)
			mToolbar.setEnabled(true);
		
		// The alerts title is applied only when alerts are enabled and the intent action is the
		// alerts action; otherwise the inflated toolbar keeps its own title.
		if (mIsAlertsEnabled && action != null && action.equals(getString(R.string.app_alerts_action))) {
			mIsAlertSettings = true;
			if (mToolbar != null)
			{
				mToolbar.setTitle(getString(R.string.settings_alerts));
				mToolbar.invalidate();
			}
		}
	}
	
	@Override
    @SuppressWarnings("deprecation")
    public Intent getIntent()
    {
        // Returns a modified copy rather than the launch intent, so every caller, including
        // PreferenceActivity's own onCreate, sees the fragment to show.
        Intent superIntent = super.getIntent();
        Intent modIntent = superIntent;
        String fragmentClass = getStartingFragmentClass(superIntent);
        if (fragmentClass != null && !onIsMultiPane())
        {
            // Without multi-pane headers, tell the preference host which
            // fragment to show through the intent extras.
            modIntent = new Intent(superIntent);
            modIntent.putExtra(EXTRA_SHOW_FRAGMENT, fragmentClass);
            Bundle args = superIntent.getExtras();
            if (args != null)
            {
                args = new Bundle(args);
            }
            else
            {
                args = new Bundle();
            }
            args.putParcelable("intent", superIntent);
            // The shown fragment receives the launch intent's extras as its arguments.
            modIntent.putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, superIntent.getExtras());
        }
        return modIntent;
    }

    /**
     * Returns the meta-data fragment class if present; otherwise the intent component's class
     * name, or null when that component is this running class. The intent must carry an explicit
     * component.
     */
    private String getStartingFragmentClass(Intent intent)
    {
        String fragmentClass = null;

        if (mFragmentClass != null)
        {
            fragmentClass = mFragmentClass;
        }
        else
        {
            fragmentClass = intent.getComponent().getClassName();
            if (fragmentClass.equals(getClass().getName()))
                fragmentClass = null;
        }

        return fragmentClass;
    }

    private void setupPanes(Bundle savedInstanceState)
    {
        // Set the activity title when headers are shown in dual-pane mode.
    	if (!onIsHidingHeaders() && onIsMultiPane())
    	{
    		setTitle(R.string.activity_settings);
    	}
    	
        if (savedInstanceState != null)
        {
            if (mCurrentHeader != null)
                showBreadCrumbs(mCurrentHeader.title, null);
        }
        // The listener rereads mParentHeader when clicked, because switchToParent replaces it on
        // every climb.
        if (mParentHeader != null)
        {
            setParentTitle(mParentHeader.title, null, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mParentHeader != null)
                        switchToParent(mParentHeader.fragment);
                }
            });
        }

        if (getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Treats parentClass as an activity in this package and reads its meta-data and label, then
     * switches to that activity's fragment under that label. The parent's own declared parent then
     * becomes mParentHeader, so repeated breadcrumb clicks climb one level each. A missing
     * activity or absent meta-data leaves the state unchanged.
     */
    private void switchToParent(String parentClass)
    {
        final ComponentName cn = new ComponentName(this, parentClass);
        try
        {
            final PackageManager pm = getPackageManager();
            final ActivityInfo parentInfo = pm.getActivityInfo(cn,
                    PackageManager.GET_META_DATA);
            if (parentInfo != null && parentInfo.metaData != null)
            {
                String fragmentClass = parentInfo.metaData.getString(
                        META_DATA_KEY_FRAGMENT_CLASS);
                CharSequence fragmentTitle = parentInfo.loadLabel(pm);
                Header parentHeader = new Header();
                parentHeader.fragment = fragmentClass;
                parentHeader.title = fragmentTitle;
                mCurrentHeader = parentHeader;
                mFirstHeader = parentHeader;
                // Switched locally so switchToHeader does not null the mCurrentHeader just
                // assigned.
                switchToHeaderLocal(parentHeader);
                mParentHeader = new Header();
                mParentHeader.fragment = parentInfo.metaData.getString(
                        META_DATA_KEY_PARENT_FRAGMENT_CLASS);
                final int parentTitleRes = parentInfo.metaData.getInt(
                        META_DATA_KEY_PARENT_TITLE);
                if (parentTitleRes != 0)
                    mParentHeader.title = getResources().getString(parentTitleRes);
            }
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            // No parent, nothing to do
        }

    }

    /**
     * Wraps a switch so the override below keeps mCurrentHeader and mParentHeader.
     */
    private void switchToHeaderLocal(Header header)
    {
        mInLocalHeaderSwitch = true;
        switchToHeader(header);
        mInLocalHeaderSwitch = false;
    }

    @Override
    public void switchToHeader(Header header)
    {
        // Switches the base class makes itself, such as after a header click in multi-pane mode,
        // reset the breadcrumb state.
        if (!mInLocalHeaderSwitch)
        {
            mCurrentHeader = null;
            mParentHeader = null;
        }
        super.switchToHeader(header);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registered only while resumed; onPause unregisters to match.
        BusProvider.getInstance().register(this);
        // Headers are rebuilt on every resume, so removals driven by config and the location
        // services title reflect current state.
        invalidateHeaders();
    }

    @Override
    protected void onPause()
    {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
        {
            // Unless relaunched from history, switch back to the first level
            // and scroll the header list to the top.
            if (mFirstHeader != null && !onIsHidingHeaders() && onIsMultiPane())
                switchToHeaderLocal(mFirstHeader);
            getListView().setSelectionFromTop(0, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only non-null headers are saved, so a restore reads null for the missing ones.
        if (mCurrentHeader != null)
            outState.putParcelable(SAVE_KEY_CURRENT_HEADER, mCurrentHeader);
        if (mParentHeader != null)
            outState.putParcelable(SAVE_KEY_PARENT_HEADER, mParentHeader);
    }

    @Override
    public void onBuildHeaders(List<Header> target)
    {
    	// With the alerts action, headers are added only in multi-pane mode and come from the
    	// alerts header resource; in single-pane mode the list gets none.
    	if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(getString(R.string.app_alerts_action)))
        {
    		if (getIntent().getAction().equals(getString(R.string.app_alerts_action)) && onIsMultiPane())
    		{
    			loadHeadersFromResource(R.xml.settings_alerts_preference_header, target);
	            updateHeaders(target);
    		}
		}
		else
		{
			loadHeadersFromResource(R.xml.settings_headers, target);
			updateHeaders(target);
		}
    }

    @Override
    public Intent onBuildStartFragmentIntent(String fragmentName, Bundle args, int titleRes, int shortTitleRes)
    {
        Intent intent = super.onBuildStartFragmentIntent(fragmentName, args, titleRes, shortTitleRes);
        // Routes fragment launches to AlertsActivity itself rather than the runtime subclass, so
        // launches from AlertsSettingsActivity open AlertsActivity.
        intent.setClass(this, AlertsActivity.class);
        return intent;
    }

    /**
     * Removes in place by index; i advances only when nothing was removed, so adjacent matching
     * headers are not skipped.
     */
    private void updateHeaders(List<Header> target)
    {
        int i = 0;
        mHeaderIndexMap.clear();
        GamedayApplication app = (GamedayApplication) getApplication();
        app.getAppState().getAppConfig();

        while (i < target.size())
        {
            Header header = target.get(i);
            if ((int)header.id == R.id.settings_alerts && !mIsAlertsEnabled)
            {
        		target.remove(i);
            }
            else
            {
                i++;
            }
        }
    }

    @Override
    public void onHeaderClick(Header header, int position)
    {
        // A titled header may map to an external link through getItemIntent; when it maps to
        // nothing, the base class shows the header's fragment.
        if (header.getTitle(getResources()) != null)
        {
            Intent intent = getItemIntent(header.getTitle(getResources()).toString());
            if (intent == null)
            {
                super.onHeaderClick(header, position);
            }
            else
            {
                startActivity(intent);
            }
        }
        else
        {
            super.onHeaderClick(header, position);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // Clears the tapped row's checked state; in multi-pane mode with alerts enabled, row 0 is
        // checked instead.
        getListView().setItemChecked(position, false);
        if (mIsAlertsEnabled && isMultiPane())
        {
            getListView().setItemChecked(0, true);
        }
    }

    /**
     * Maps a displayed title to a view intent by comparing it with string resources in order.
     * Titles for alerts, feedback, version or location services, and link titles whose metadata
     * key is absent, yield null. A null config or metadata also yields null, which callers treat
     * as leaving the click to the base class.
     */
    private Intent getItemIntent(String title)
    {
        GamedayApplication app = (GamedayApplication) getApplication();
        SLAppState appState = app.getAppState();
        AppConfig config = appState.getAppConfig();
        Intent intent = null;

        if (config == null || config.getMetadata() == null || title == null)
        {
            //app is not initialized yet and is not able to show proper settings...
            return null;
        }

        if (title.equals(getString(R.string.settings_alerts))
            || title.equals(getString(R.string.settings_feedback)))
        {
        }
        else if (title.equals(getString(R.string.settings_tos)))
        {
            if (config.getMetadata().containsKey("termsUrl"))
            {
                intent = new Intent(Intent.ACTION_VIEW);
                Feed f = new Feed();
                f.setUrl(config.getMetadata().get("termsUrl").toString());
                // Terms, privacy and FAQ URLs are passed through getPopulatedFeedUrl. The
                // elvaRiaUrl below is used as stored.
                String url = appState.getAppConfigManager().getPopulatedFeedUrl(f);
                intent.setData(Uri.parse(url));
            }
        }
        else if (title.equals(getString(R.string.settings_privacy)))
        {
            if (config.getMetadata().containsKey("privacyUrl"))
            {
                intent = new Intent(Intent.ACTION_VIEW);
                Feed f = new Feed();
                f.setUrl(config.getMetadata().get("privacyUrl").toString());
                String url = appState.getAppConfigManager().getPopulatedFeedUrl(f);
                intent.setData(Uri.parse(url));
            }
        }
        else if (title.equals(getString(R.string.settings_faq)))
        {
            if (config.getMetadata().containsKey("faqUrl"))
            {
                intent = new Intent(Intent.ACTION_VIEW);
                Feed f = new Feed();
                f.setUrl(config.getMetadata().get("faqUrl").toString());
                String url = appState.getAppConfigManager().getPopulatedFeedUrl(f);
                intent.setData(Uri.parse(url));
            }
        }
        else if (title.equals(getString(R.string.settings_elvaria)))
        {
            if (config.getMetadata().containsKey("elvaRiaUrl"))
            {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(config.getMetadata().get("elvaRiaUrl").toString()));
            }
        }
        else if (title.equals(getString(R.string.settings_rate)))
        {
            intent = new Intent(Intent.ACTION_VIEW);
            // The store link is built from the package name string resource, not from
            // getPackageName().
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getString(R.string.app_package)));
        }
        else if (title.equals(getVersionString()))
        {
        }
        else if (title.equals(getLocationServicesTitle()))
        {
        }

        return intent;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        boolean result = false;
        // Throws if the preference has no title; a null intent returns false, so normal preference
        // handling continues.
        String title = preference.getTitle().toString();
        Intent intent = getItemIntent(title);
        if (intent != null)
        {
            startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * With versionName 2.1 and versionCode 45, the result is the settings_version string followed
     * by ": 2.1 (45) - What's New". It returns null if the package lookup fails, and
     * title.equals(null) is then false.
     */
    private String getVersionString()
    {
        String retval = null;

        try
        {
            PackageInfo pInfo;
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName + " (" + pInfo.versionCode + ")";
            String snippet = getString(R.string.settings_version) + ": " + version;
            snippet += " - What's New";
            retval = snippet;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return retval;
    }

    /**
     * Appends " - Enabled" or " - Disabled" from the shared preference, defaulting to disabled;
     * the result must equal the header text for getItemIntent to recognise it.
     */
    private String getLocationServicesTitle()
    {
    	String title = getString(R.string.settings_location_services);
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	if (prefs != null && prefs.getBoolean("shared_preference_enable_location_services", false))
    		title += " - Enabled";
    	else
    		title += " - Disabled";
    	
    	return title;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Home is handled like back, returning to the previous screen or header level.
            super.onBackPressed();
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public Header onGetInitialHeader()
    {
        // Uses the unmodified launch intent so the lookup is not affected by the extras getIntent
        // adds. A starting fragment becomes a new header titled with the activity title and is
        // also stored as mCurrentHeader; otherwise mFirstHeader is returned, which may be null.
        String fragmentClass = getStartingFragmentClass(super.getIntent());
        Header header;
        if (fragmentClass != null)
        {
            header = new Header();
            header.fragment = fragmentClass;
            header.title = getTitle();
            header.fragmentArguments = getIntent().getExtras();
            mCurrentHeader = header;
        }
        else
        {
            header = mFirstHeader;
        }

        return header;
    }

    /**
     * Checks if the fragment is one of the fragments this host is allowed to embed.
     */
    @Override
    protected boolean isValidFragment(String componentName)
    {
        boolean result = false;

        // Accepts only an exact class-name match against the entry list.
        for (int i = 0; i < ENTRY_FRAGMENTS.length; i++)
        {
            if (ENTRY_FRAGMENTS[i].equals(componentName))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    static
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ENTRY_FRAGMENTS = new String[] {
                    EmptyPreferenceFragment.class.getName(),
                    AlertsPreferenceFragment.class.getName(),
            };
        }
    }

    /**
     * Reads this activity's own manifest meta-data. A declared parent fragment class becomes
     * mParentHeader, which gets a title only when a non-zero title resource is given. Missing
     * meta-data leaves the fields at their defaults.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void getMetaData()
    {
        try
        {
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null)
            {
                mTopLevelHeaderId = ai.metaData.getInt(META_DATA_KEY_HEADER_ID);
                mFragmentClass = ai.metaData.getString(META_DATA_KEY_FRAGMENT_CLASS);

                // Check if it has a parent specified and create a Header object
                final int parentHeaderTitleRes = ai.metaData.getInt(
                        META_DATA_KEY_PARENT_TITLE);
                String parentFragmentClass = ai.metaData.getString(
                        META_DATA_KEY_PARENT_FRAGMENT_CLASS);
                if (parentFragmentClass != null)
                {
                    mParentHeader = new Header();
                    mParentHeader.fragment = parentFragmentClass;
                    if (parentHeaderTitleRes != 0)
                    {
                        mParentHeader.title = getResources().getString(
	                            parentHeaderTitleRes);
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            // No recovery
        }
    }

    /**
     * Subclass with no changes, so it can have its own manifest entry and meta-data while sharing
     * all behaviour; getMetaData looks up the running component.
     */
    public static class AlertsSettingsActivity extends AlertsActivity
    {
    }

    /**
     * Bus callback that rebuilds the headers so the location services title shows the new state.
     */
    @Subscribe
    public void onLocationServicesChangedEvent(LocationServicesChangedEvent e)
    {
        invalidateHeaders();
    }
}
