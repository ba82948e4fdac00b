/*
 * Holds the SDK's process-wide singleton with the application context, the configuration source,
 * an SVG cache and the font file names. One of the initializeEx overloads creates it. Each
 * overload sets the fields, runs doLocalInit to build the SVG cache, pass the service headers to
 * the image loader and set up fonts, and then initializes the event manager. On failure either
 * overload resets the singleton to null and rethrows, so a later call can try again. getConfig
 * settles on each call whether a provider or the deprecated config object answers; getInstance
 * returns null until initialization succeeds.
 */
package com.dranotix.amgr.sdk.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.fragment.TmCarouselViewFragment;
import com.dranotix.amgr.sdk.helpers.TmSvgCache;
import com.dranotix.amgr.sdk.objects.TmServiceParams;
import com.dranotix.amgr.sdk.sal.TmWebClient;
import com.twotoasters.servos.util.otto.BusProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Ticketmaster Contribution Application Global instance, provides shared
 * functionality between different componets of the application.
 */
public class AmgrGlobal {

    /**
     * Null until an initializeEx call succeeds; while it is non-null, further initializeEx calls
     * do nothing.
     */
    private static AmgrGlobal msInstance;
    /**
     * Meta-data keys that getServiceParams reads from the application's manifest entry.
     */
    private static String sKeyServiceUrl = "com.dranotix.amgr.sdk.service.url";
    private static String sKeyServiceXClient = "com.dranotix.amgr.sdk.service.xclient";
    private static String sKeyServiceApiKey = "com.dranotix.amgr.sdk.service.apikey";
    private static String sKeyHelpUrl = "com.dranotix.amgr.sdk.help.url";
    private static String sKeyFlurryKey = "com.dranotix.amgr.sdk.flurry.key";
    private static final String TAG = "Amgr SDK";

    /**
     * Kept unless the manifest meta-data supplies a value under sKeyFlurryKey.
     */
    static String msFlurryApiKey = "FLURRY_API_KEY_PLACEHOLDER";

    /**
     * Static font file names stay empty unless setupFontNames finds the Hustle font configured.
     */
    static String msFontRegular = "";
    static String msFontLight = "";
    static String msFontMedium = "";
    static String msFontBold = "";
    static String msFontLightItalic = "";
    static String msFontBoldItalic = "";

    /**
     * Static, so it can be read and set whether or not the singleton exists.
     */
    private static boolean msIsInTransaction = false;

    public static boolean isInTransaction() {
        return msIsInTransaction;
    }

    public static void setIsInTransaction(boolean val) {
        msIsInTransaction = val;
    }

    private Context mContext;

    private TmSvgCache mSvgCache = null;
    /**
     * When set, it takes precedence over mAmgrConfig in every getConfig call.
     */
    private AmgrConfigurationProvider amgrConfigurationProvider;

    @Deprecated
    private AmgrConfig mAmgrConfig = null;

    private AmgrGlobal() {
    }

    @Deprecated
    private AmgrGlobal(AmgrConfig config) {
        mAmgrConfig = config;
    }

    /**
     * Initializes the global instance using a configuration provider.
     *
     * @param context The context for this instance.
     * @throws Exception
     */
    public static void initializeEx(
        Context context,
        AmgrConfigurationProvider amgrConfigurationProvider) throws Exception {
        if (AmgrGlobal.msInstance == null) {
            try {
                AmgrGlobal.msInstance = new AmgrGlobal();
                // Context and provider must be set before doLocalInit, which reads getConfig and
                // mContext.
                AmgrGlobal.msInstance.mContext = context;
                AmgrGlobal.msInstance.amgrConfigurationProvider = amgrConfigurationProvider;
                // Unlike the deprecated overload, this path skips color and service-parameter
                // validation and uses the provider's config as it stands.
                AmgrGlobal.msInstance.doLocalInit();
                TmEventManagerEx.initialize();

            } catch (Exception ex) {
                Log.e(TAG, "Amgr SDK Initialized Failed, " + ex.toString());
                AmgrGlobal.msInstance = null;
                throw ex;
            }
        }
    }

    @Deprecated
    public static void initializeEx(Context context, AmgrConfig config, TmServiceParams serviceParams) throws Exception {

        if (AmgrGlobal.msInstance == null) {
            Log.d(TAG, "Amgr SDK being initialized  " + getVersionString());
            try {
                AmgrGlobal.msInstance = new AmgrGlobal(config);

                AmgrGlobal.msInstance.mContext = context;

                // Runs after the instance exists because it goes through getConfig; unset colors
                // are filled from resources.
                msInstance.validateColorConfiguration(context.getResources());

                // Needs msInstance already assigned, since getServiceParams reads the config
                // through it.
                TmServiceParams tmServiceParams = getServiceParams(context, serviceParams);
                msInstance.validateConfigParams(tmServiceParams);
                // Stored before doLocalInit, which reads the service params back from the config
                // to build the image headers.
                msInstance.mAmgrConfig.setTmServiceParams(tmServiceParams);
                msInstance.doLocalInit();
                TmEventManagerEx.initialize();

            } catch (Exception ex) {
                Log.e(TAG, "Amgr SDK Initialized Failed, " + ex.toString());
                AmgrGlobal.msInstance = null;
                throw ex;
            }
        } else
            Log.d(TAG, "using previous Amgr initialization parameters " + getVersionString());
    }

    /**
     * Precedence is params already on the config, then the argument, then the manifest meta-data.
     * For example, if the config has none, the argument is null and the manifest lacks the API key
     * entry, apiKey stays "" and validateConfigParams then throws.
     */
    @Deprecated
    private static TmServiceParams getServiceParams(Context context, TmServiceParams tmServiceParams) {
        // check if the Service params have already been set
        // using the Amgr configuration object in initializeEx call
        if (AmgrGlobal.msInstance.getConfig().getTmServiceParams() != null) {
            tmServiceParams = AmgrGlobal.msInstance.getConfig().getTmServiceParams();
        } else {

            if (tmServiceParams == null) {


                String msTmServiceUrl = "", msTmServiceXClient = "", msTmServiceApiKey = "",
                    msHelpUrl = "http://help.ticketing.example/";

                try {
                    ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    Bundle b = ai.metaData;

                    // metaData is null when the application declares no meta-data, in which case
                    // all the defaults above are used.
                    if (b != null) {
                        msTmServiceUrl = b.getString(sKeyServiceUrl, msTmServiceUrl);
                        msTmServiceApiKey = b.getString(sKeyServiceApiKey, msTmServiceApiKey);
                        msTmServiceXClient = b.getString(sKeyServiceXClient, msTmServiceXClient);
                        // Overwrites the static key as a side effect of resolving the params.
                        msFlurryApiKey = b.getString(sKeyFlurryKey, msFlurryApiKey);
                        msHelpUrl = b.getString(sKeyHelpUrl, msHelpUrl);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                } catch (NullPointerException npe) {
                }

                // The manifest path always passes a connection timeout of 0.
                tmServiceParams = new TmServiceParams(msTmServiceUrl, msTmServiceXClient,
                    msTmServiceApiKey, msHelpUrl, 0);
            }
        }
        return tmServiceParams;
    }


    /**
     * Checks run in order URL, API key, X-Client, timeout, and only the first failure is thrown; a
     * timeout of 0 passes since only negatives are rejected.
     */
    private void validateConfigParams(TmServiceParams serviceParams)
        throws Settings.SettingNotFoundException {
        // Let's do some sanity checks on the parameters we've gotten
        // and
        // ensure that they're not null or empty. Throw exception,
        // otherwise
        // So that the problems are caught during Initialization

        if (TextUtils.isEmpty(serviceParams.apiUrl)) {
            throw new Settings.SettingNotFoundException(
                "TicketMaster Service API Url Not Set.");

        } else if (TextUtils.isEmpty(serviceParams.apiKey)) {
            throw new Settings.SettingNotFoundException(
                "TicketMaster Service API Key Not Set.");

        } else if (TextUtils.isEmpty(serviceParams.xClient)) {
            throw new Settings.SettingNotFoundException(
                "TicketMaster Service X-Client Not Set.");

        } else if (serviceParams.connectionTimeout < 0) {
            throw new IllegalArgumentException(
                "Invalid Connection Timeout Value. Should be a positive integer (in MilliSeconds).");
        }
    }


    /**
     * Method that validates configuration related to color.
     * Colors not set in AmgrConfig are taken from the resources.
     *
     * @param resources
     */

    private void validateColorConfiguration(Resources resources) {
        // Any color still equal to UNINITIALIZED_COLOR is replaced, so a caller who sets exactly
        // that value gets the resource default instead.
        if (getConfig().getPrimaryColor() == AmgrConfig.UNINITIALIZED_COLOR) {
            getConfig().setPrimaryColor(resources.getColor(R.color.tm_primary_background_color));
        }
        if (getConfig().getHeaderBackgroundColor() == AmgrConfig.UNINITIALIZED_COLOR) {
            getConfig().setHeaderBackgroundColor(resources.getColor(R.color.material_bg));
        }
        if (getConfig().getHeaderTextColor() == AmgrConfig.UNINITIALIZED_COLOR) {
            getConfig().setHeaderTextColor(resources.getColor(R.color.charcoal_grey));
        }
        if (getConfig().getLoginBackgroundColor() == AmgrConfig.UNINITIALIZED_COLOR) {
            getConfig().setLoginBackgroundColor(resources.getColor(R.color.lightest_grey));
        }
    }

    private void doLocalInit() {
        // setup custom http headers for Volley ImageLoader

        mSvgCache = new TmSvgCache();

        // Copies the common headers into a map; if two pairs share a name, the later value wins.
        Map<String, String> customHeaders = new HashMap<String, String>();
        List<BasicNameValuePair> tmHeaders = TmWebClient.getCommonHeaders(getConfig().getTmServiceParams());

        for (BasicNameValuePair bnp : tmHeaders) {
            customHeaders.put(bnp.getName(), bnp.getValue());
        }


        TmVolleyWrapper.getInstance(mContext);
        TmVolleyWrapper.setCustomImageHeaders(customHeaders);

        setupFontNames();

    }

    /**
     * This method gets the current instance of the global instance for the
     * application.
     *
     * @return The current instance of the application global.
     */
    public static synchronized AmgrGlobal getInstance() {
        return AmgrGlobal.msInstance;
    }

    public AmgrConfig getConfig() {
        // Resolved on every call, so with a provider the result can differ between calls.
        return amgrConfigurationProvider != null ? amgrConfigurationProvider.provideAmgrConfiguration() :
            mAmgrConfig;
    }

    public boolean getUseDevMode() {
        return getConfig().getUseDevMode();
    }

    /**
     * Gets the Application Context
     *
     * @return
     */
    public Context getApplicationContext() {
        return mContext;
    }

    public TmSvgCache getSvgCache() {
        return mSvgCache;
    }

    public boolean isDebug() {
        return false;
    }

    private void setupFontNames() {
        // Check if the app developer has configured Hustle fonts in the AmgrConfig object
        if (getConfig().getFontName().compareToIgnoreCase("Hustle") == 0) {
            msFontRegular = "Hustle-Light.otf";
            msFontLight = "Hustle-Light.otf";
            msFontMedium = "Hustle-Light.otf";
            msFontBold = "Hustle-Bold.otf";
            msFontLightItalic = "Hustle-LightItalic.otf";
            msFontBoldItalic = "Hustle-BoldItalic.otf";
        }
    }

    public String getRegularFont() {
        return msFontRegular;
    }

    public String getLightFont() {
        return msFontLight;
    }

    public String getMediumFont() {
        return msFontMedium;
    }

    public String getBoldFont() {
        return msFontBold;
    }

    public int getPrimaryColor() {
        return getConfig().getPrimaryColor();
    }

    public int getHeaderTextColor() {
        return getConfig().getHeaderTextColor();
    }

    public int getHeaderBackgroundColor() {
        return getConfig().getHeaderBackgroundColor();
    }

    /**
     * Gets the help URL from the service parameters.
     *
     * @return
     */
    public String getHelpUrl() {
        // Returns the help URL from the service params, which on the deprecated path comes from
        // the config, the argument or the manifest with its default.
        return getConfig().getTmServiceParams().helpUrl;
    }


    public static String getVersionString() {
        return "2.4.7";
    }

    /**
     * Posts a request to check for experience upgrades.
     */
    public static void checkForExperienceUpgrades(int requestCode, int resultCode) {

        // Static and instance-free: it only posts the event on the bus for whatever subscribers
        // are registered.
        BusProvider.post(new TmCarouselViewFragment.CheckExperienceUpgrades(requestCode, resultCode));
    }

    /**
     * Supplies the AmgrConfig used by the SDK.
     */
    public interface AmgrConfigurationProvider {
        /**
         * Called on every getConfig call once a provider is installed.
         */
        public AmgrConfig provideAmgrConfiguration();
    }
}
