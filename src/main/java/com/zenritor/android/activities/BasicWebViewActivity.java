/*
 * Hosts an ExperienceWebView and decides what it loads from the launching intent. onCreate builds
 * the view, sets the title and action bar from intent extras and manifest meta-data, and reads a
 * header map from the intent. It then sends the intent through onNewIntent to parseDeeplinkIntent.
 * A VIEW intent with a url query parameter accepted by ExpUrlUtils loads that URL directly;
 * anything else goes to loadExpUrl, which loads the configured URL and turns any user:password in
 * it into a Basic Authorization entry in the shared header map. Refresh reloads through
 * loadExpUrl, and Back walks the web history before leaving.
 */
package com.zenritor.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.zenritor.android.core.ExperienceSDK;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.utils.ExpSecurityUtils;
import com.zenritor.android.utils.ExpUrlUtils;
import com.zenritor.android.utils.ExpUtils;
import com.zenritor.android.views.ExperienceWebView;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView activity, will load whatever url you pass in
 * classes which extend this can override shouldShowControls to add additional controls to the webview
 *
 */
public class BasicWebViewActivity extends Activity
{

    /**
     * Menu id for the refresh item, matched again in onOptionsItemSelected.
     */
    private final static int REFRESH_MENU_ITEM = 0;
    ExperienceWebView webView;
    /**
     * Shared by every loadExpUrl call, so an Authorization entry added there stays for later
     * reloads.
     */
    HashMap<String, String> headers;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        webView = new ExperienceWebView(this);
        setupConfigurables();
        setupActionBar();

        // Must be filled before onNewIntent runs below, because loadExpUrl writes into this map.
        headers = (HashMap<String, String>) getIntentExtra(ExpExtraStrings.HEADERS, new HashMap<String, String>());

        setContentView(webView);
        Intent callingIntent = getIntent();
        // The first intent takes the same route as any later intent delivered to this activity.
        onNewIntent(callingIntent);
    }

    @Override
    protected void onNewIntent(Intent callingIntent)
    {
        // The new intent replaces the old one, so loadExpUrl reads its URL.
        setIntent(callingIntent);
        parseDeeplinkIntent(callingIntent);
    }

    protected void parseDeeplinkIntent(Intent callingIntent) {
        // Only VIEW intents are treated as deep links; every other action loads the configured
        // URL.
        if (callingIntent.getAction() == Intent.ACTION_VIEW) {
            Uri expUri = callingIntent.getData();
            String redirectUrl = expUri.getQueryParameter("url");
            Uri url = redirectUrl != null ? Uri.parse(redirectUrl) : null;

            // When account editing is not allowed, the redirect gets an extra parameter; for
            // example, a query of x=1 becomes x=1&hideAccountEditing=true.
            if (!ExperienceSDK.canEditAccount() && url != null) {
                url = url.buildUpon().appendQueryParameter("hideAccountEditing", "true").build();
            }

            // Only redirects that ExpUrlUtils.isExpUri accepts are loaded directly, and they are
            // loaded without the header map; others fall back to loadExpUrl.
            if (url != null && ExpUrlUtils.isExpUri(url)) {
                webView.loadUrl(url.toString());
            } else {
                loadExpUrl();
            }
        } else {
            loadExpUrl();
        }
    }

    /**
     * Sends account identity with the deep-link load: email, external id, an SSO token built from
     * a UserInfo, and an app URL made of the redirect's protocol and host joined by "://". The
     * local headers map hides the field, so the field is left unchanged and its entries are not
     * sent.
     */
    protected void parseDeeplinkIntent(Intent callingIntent, String accountEmail, String accountId) {
        if (callingIntent.getAction() == Intent.ACTION_VIEW) {
            Uri expUri = callingIntent.getData();
            String redirectUrl = expUri.getQueryParameter("url");
            Uri url = redirectUrl != null ? Uri.parse(redirectUrl) : null;

            Map<String, String> headers = new HashMap<String, String>();
            URL parsedUrl = null;
            String appUrl = "";

            // An unparsable redirect lands in the catch, which sets a fixed app URL instead of
            // deriving one.
            try {
                parsedUrl = new URL(redirectUrl);
            } catch (MalformedURLException ex) {
                Log.e("FanzoneSDK", "Error parsing deeplink URL: " + redirectUrl);
                appUrl = "https://example.com";
            }

            // An empty appUrl means parsing succeeded, so parsedUrl is not null here.
            if (appUrl.length() == 0) {
                appUrl = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
            }

            UserInfo userInfo = new UserInfo();
            userInfo.setEmail(accountEmail);
            userInfo.setUserAccountId(accountId);
            headers.put(ExpExtraStrings.X_EXP_EMAIL, accountEmail);
            headers.put(ExpExtraStrings.X_EXP_EXTERNAL_FAN_ID, accountId);
            headers.put(ExpExtraStrings.X_EXP_SSO_TOKEN, ExpSecurityUtils.generateSsoToken(userInfo));
            headers.put(ExpExtraStrings.X_EXP_APP_URL, appUrl);

            if (!ExperienceSDK.canEditAccount() && url != null) {
                url = url.buildUpon().appendQueryParameter("hideAccountEditing", "true").build();
            }
            if (url != null && ExpUrlUtils.isExpUri(url)) {
                // Unlike the single-argument version, this load carries the account headers.
                webView.loadUrl(url.toString(), headers);
            } else {
                loadExpUrl();
            }
        } else {
            loadExpUrl();
        }
    }

    /**
     * The URL comes from the URL_TO_LOAD extra, otherwise from the experience_url string resource,
     * otherwise from the built-in fallback.
     */
    protected void loadExpUrl()
    {
        String url = getIntentExtra(ExpExtraStrings.URL_TO_LOAD, "experience_url",
                "https://m.fanzone.example/?app=true&utm_source=undefinedAndroidApp&utm_medium=app");
        // credentials embedded in the url are left out of the log
        Log.i("FanzoneSDK", "Loading EXP url: " + url.replaceFirst("\\/\\/(.+:.+)@", "//"));
        // For a URL whose authority begins with user:pw@, group 1 is user:pw, and the header
        // becomes "Basic " plus its Base64 form. The URL passed to loadUrl still contains the
        // credentials; only the log line has them removed.
        Pattern pattern = Pattern.compile("\\/\\/(.+:.+)@");
        Matcher matcher = pattern.matcher(url);
        // When there is no match, the map is left alone, so an Authorization entry from an earlier
        // call stays in place.
        if (matcher.find())
        {
            try
            {
                String urlCreds = matcher.group(1);
                String authString = "Basic " + Base64.encodeToString(urlCreds.getBytes("UTF-8"), Base64.NO_WRAP);
                headers.put("Authorization", authString);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        webView.loadUrl(url, headers);
    }

    private void setupConfigurables()
    {
        // The title is wrapped in an HTML font tag so the colour from meta-data is applied to the
        // title text.
        String title = getIntentExtra(ExpExtraStrings.ACTIVITY_TITLE, "activity_title", "Fanzone");
        //  Title color defaults to black when no color is set in the manifest meta-data.
        String encodedColor = "#000000";
        try {
            Bundle metaData = getMetaData();
            int colorResourceValue = metaData.getInt("com.zenritor.actionBarTitle.color");
            // The stored value is ARGB; substring(2) drops the alpha digits, so 0xFF336699 becomes
            // "ff336699" and then "#336699". A missing key gives 0, whose hex string "0" is too
            // short, and the resulting exception leaves black in place.
            encodedColor = "#" + Integer.toHexString(colorResourceValue).substring(2);
        }catch(Exception e){
            //no resource
        }
        setTitle(Html.fromHtml("<font color='" + encodedColor + "'>" + title + "</font>"));
    }

    /**
     * The default is returned only when the key is absent; a key that is present wins, even if
     * getStringExtra returns null for it.
     */
    protected String getIntentExtra(String key, String dfltString)
    {
        String retVal = dfltString;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(key))
        {
            retVal = intent.getStringExtra(key);
        }
        return retVal;
    }

    protected Serializable getIntentExtra(String key, Serializable dflt)
    {
        Serializable retVal = dflt;
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(key))
        {
            retVal = intent.getSerializableExtra(key);
        }
        return retVal;
    }

    protected String getIntentExtra(String configKey, String defaultResourceName, String fallback)
    {
        // A resource id above 0 means the named string resource exists, and it takes precedence
        // over the fallback.
        int defaultResourceId = ExpUtils.getResourceId(this, defaultResourceName, "string");
        String defaultVal = defaultResourceId > 0 ? getResources().getString(defaultResourceId) : fallback;
        return getIntentExtra(configKey, defaultVal);
    }

    private void setupActionBar()
    {

        // check exp ui needs actionbar title and color
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            // Launches with the MAIN action hide the action bar entirely; other launches get a
            // coloured bar with up navigation.
            if(getIntent().getAction() == Intent.ACTION_MAIN)
            {
                actionBar.hide();
            } else
            {
                try {
                    Bundle metaData = getMetaData();
                    // A missing key reads as 0, which is a transparent colour; a null meta-data
                    // bundle throws and is swallowed by the catch.
                    Integer actionBarColor = metaData.getInt("com.zenritor.actionBar.color");
                actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
                } catch (Exception e) // resource not available
                {
                }
                // The home button is handled in onOptionsItemSelected, where it finishes the
                // activity.
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayUseLogoEnabled(false);
            }
        }
    }

    /**
     * Returns null when the app declares no meta-data, which is why callers wrap their use in a
     * try block.
     */
    private Bundle getMetaData() throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        return ai.metaData;
    }

    /**
     * Subclasses return false to leave out the refresh item.
     */
    protected boolean shouldShowControls()
    {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (shouldShowControls())
        {
            MenuItem refresh = menu.add(Menu.NONE, REFRESH_MENU_ITEM, Menu.NONE, "Refresh");
            refresh.setIcon(ExpUtils.getDrawableResource(this, "ic_menu_refresh"));
            refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = true;
        switch (item.getItemId())
        {
            case REFRESH_MENU_ITEM:
                // Refresh reloads the configured URL through loadExpUrl, not a deep-link page that
                // may be showing.
                loadExpUrl();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                // Unknown ids are reported as unhandled, and super is not consulted.
                retVal = false;
        }
        return retVal;
    }

    @Override
    public void onBackPressed()
    {
       // Back moves through the page history first and only leaves the activity once there is no
       // history left.
       if (webView.canGoBack())
        {
            webView.goBack();
        } else
        {
            super.onBackPressed();
        }
    }
}
