/*
 * Abstract base activity that makes sure the app config, the sports and schools list, and the stat
 * descriptors are loaded into the application's shared app state before subclasses use them. On
 * each resume it checks what is already in memory and whether there is a connection. It may wipe
 * stale cached config, then requests a sync through a sync account and starts cursor loaders on
 * the config content provider. Loader results are stored in app state and posted to a Handler,
 * which counts finished loads and shows a blocking error dialog when a repeated load still yields
 * nothing. Subclasses supply the account, authority, poll frequency and config URL, and receive
 * ready callbacks.
 */
package com.elvaria.android.application;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;

import com.elvaria.android.application.account.SLAbstractAccountAuthenticator;
import com.elvaria.android.application.provider.SLConfigContract;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.NavigationEventProducer;
import com.elvaria.android.application.util.SLConnectionUtil;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.SportsList;
import com.elvaria.android.model.stats.StatDescriptor;
import com.elvaria.core.R;

import java.util.Arrays;

public abstract class SLActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Preference flag read by hasNewForceConfig and cleared by resetUpdateFlag; when it is true
     * and config is already in memory, the next initialize runs forceUpdate.
     */
    public static final String SHOULD_UPDATE_CONFIG = "should_update_config_data";

    /**
     * Loader ids; onCreateLoader maps each one to a content URI, and onLoadFinished uses it to
     * pick the parser and the app-state setter.
     */
    private static final int LOADER_CONFIG = 0;
    private static final int LOADER_TEAMS = 1;
    private static final int LOADER_STATS = 2;

    /**
     * Message codes sent from onLoadFinished to mMessageHandler, one per loader.
     */
    private static final int MSG_CONFIG_LOAD_FINISHED = 555;
    private static final int MSG_TEAMS_LOAD_FINISHED = 666;
    private static final int MSG_STATS_LOAD_FINISHED = 777;

    /**
     * Preference that reads as true when absent, so the first launch requests a manual sync; reset
     * sets it true again, and onLoadFinished sets it false once config and sports are in memory.
     */
    private static final String IS_FIRST_RUN = "is_first_run";

    private static final String EXTRA_CONFIG_LOAD_COUNT = "extra_config_load_count";
    private static final String EXTRA_TEAMS_LOAD_COUNT = "extra_team_load_count";
    private static final String EXTRA_IS_SHOWING_CONFIG_ERROR_DIALOG = "extra_is_showing_config_error_dialog";

    /**
     * Completed config and teams loads since the last reset; a count above one with the data still
     * null is treated as a load failure.
     */
    private int mConfigLoadCount = 0;
    private int mTeamsLoadCount = 0;
    private boolean mIsShowingConfigLoadErrorDialog = false;
    /**
     * Set once a parsed sports list or config arrives and never cleared here, so once both are
     * true every later onLoadFinished calls sportsAndSectionsLoaded again.
     */
    private boolean mSportsLoaded = false;
    private boolean mSectionsLoaded = false;

    private AlertDialog mConnectionErrorDialog;
    private AlertDialog mConfigErrorDialog;

    private ProgressDialog mLoadingDialog;

    private NavigationEventProducer mEventProducer;

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the activity. Counting,
     * validation and notification therefore run in a later main-loop turn rather than inside the
     * loader callback.
     */
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CONFIG_LOAD_FINISHED) {
                // The count is incremented before validating, so the second completion (count 2)
                // is the first one that can raise the error dialog.
                mConfigLoadCount++;
                validateConfigLoadCount();
                notifyAppDataUpdated();
            }
            else if (msg.what == MSG_TEAMS_LOAD_FINISHED) {
                mTeamsLoadCount++;
                validateTeamsLoadCount();
                notifyAppDataUpdated();
            }
            else if (msg.what == MSG_STATS_LOAD_FINISHED) {
                notifyStatsDataUpdated();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application-level state is restored before the event producer is built from that state.
        getSLApplication().restoreSavedInstance(savedInstanceState);
        mEventProducer = new NavigationEventProducer(getSLApplication().getAppState());
        // The counts are restored so that failure detection carries over when the activity is
        // recreated in the middle of a load.
        if (savedInstanceState != null) {
            mConfigLoadCount = savedInstanceState.getInt(EXTRA_CONFIG_LOAD_COUNT, 0);
            mTeamsLoadCount = savedInstanceState.getInt(EXTRA_TEAMS_LOAD_COUNT, 0);
            mIsShowingConfigLoadErrorDialog = savedInstanceState
                    .getBoolean(EXTRA_IS_SHOWING_CONFIG_ERROR_DIALOG, false);
        }

        // onDestroy dismissed the dialog, so it is shown again after recreation; the restored flag
        // also makes onResume skip initialize.
        if (mIsShowingConfigLoadErrorDialog) {
            showConfigErrorDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mEventProducer == null) {
            mEventProducer = new NavigationEventProducer(getSLApplication().getAppState());
        }

        // Registration here is paired with unregistration in onPause, so bus events reach this
        // activity only while it is resumed.
        mEventProducer.register();
        NavigationBus.getInstance().register(this);

        // Skip initialization while the config error dialog is showing
        if (!mIsShowingConfigLoadErrorDialog) {
            initialize();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mEventProducer != null) {
            mEventProducer.unregister();
        }

        NavigationBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mEventProducer != null) {
            mEventProducer.destroy();
        }
        mEventProducer = null;
        if (mConnectionErrorDialog != null) {
            mConnectionErrorDialog.dismiss();
        }
        if (mConfigErrorDialog != null) {
            mConfigErrorDialog.dismiss();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mConnectionErrorDialog = null;
        mConfigErrorDialog = null;
        mLoadingDialog = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSLApplication().onSaveInstanceState(outState);
        outState.putInt(EXTRA_CONFIG_LOAD_COUNT, mConfigLoadCount);
        outState.putInt(EXTRA_TEAMS_LOAD_COUNT, mTeamsLoadCount);
        outState.putBoolean(EXTRA_IS_SHOWING_CONFIG_ERROR_DIALOG, mIsShowingConfigLoadErrorDialog);
    }


    private void initialize() {
        // The activity is blocked only when both conditions hold: with config and sports cached,
        // it runs offline.
        if (!hasConfigInMemory() && !SLConnectionUtil.hasInternetConnection(getApplicationContext())) {
            // No data and no connection
            showConnectionErrorDialog();
        }
        else {
            // Has connection or data is in memory

            if (!hasConfigInMemory()) {
                // Restored counts can trip the error immediately. For example, recreation with the
                // config count at 2 and no config in memory shows the config error dialog here.
                validateConfigLoadCount();
                validateTeamsLoadCount();
            }

            // Order matters: validateOldConfig may clear app state, and the sync and loaders that
            // follow then see the cleared state and restart the missing loaders.
            validateOldConfig();
            initializeSync();
            initializeLoaders();

            // Data already in memory is notified here; data not yet loaded reaches subscribers
            // through the loader callbacks instead.
            notifyAppDataUpdated();
            notifyStatsDataUpdated();
        }
    }

    private void validateOldConfig() {
        // Resetting on a changed URL only happens when nothing is in memory; a forced update needs
        // config already loaded.
        if (!hasConfigInMemory() && getIsNewConfig()) {
            // We're no longer using the same config url, reset app with the new config url
            reset();
        }
        else if (hasConfigInMemory() && hasNewForceConfig()) {
            forceUpdate();
        }
    }

    /**
     * Clears the cached and in-memory config, requests an expedited manual sync, and restarts all
     * three loaders whatever is in memory. reset leaves the stat descriptor list untouched, so
     * notifyStatsDataUpdated may still fire onStatDataReady here, while notifyAppDataUpdated does
     * nothing because config and sports were just nulled.
     */
    public void forceUpdate() {
        reset();
        // The flag is cleared before the sync so that a later initialize does not force the update
        // again.
        resetUpdateFlag();
        // Initialize sync process
        Account account = SLAbstractAccountAuthenticator.createSyncAccount(
                this, getContentAuthority(), getAccountName(), getAccountType(),
                0);
        doManualSync(account);
        getSupportLoaderManager().restartLoader(LOADER_CONFIG, null, this);
        getSupportLoaderManager().restartLoader(LOADER_TEAMS, null, this);
        getSupportLoaderManager().restartLoader(LOADER_STATS, null, this);
        notifyAppDataUpdated();
        notifyStatsDataUpdated();
    }

    /**
     * Returns false whenever config is not in memory, whatever the stored preference says.
     */
    private boolean hasNewForceConfig() {
        boolean shouldUpdate = false;
        if (hasConfigInMemory()) {
            shouldUpdate = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).
                    getBoolean(SHOULD_UPDATE_CONFIG, false);
        }
        return shouldUpdate;
    }

    private void resetUpdateFlag() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putBoolean(SHOULD_UPDATE_CONFIG, false).apply();
    }

    /**
     * Deletes the provider's app-config and sports rows and nulls config, schools and sports in
     * memory. Zeroing the counts restarts failure detection, and setting IS_FIRST_RUN makes the
     * next initializeSync request a manual sync.
     */
    private void reset() {
        // Delete cache if exists
        SLConfigContract configContract = new SLConfigContract(getContentAuthority());
        ContentResolver contentResolver = getContentResolver();
        contentResolver.delete(configContract.getAppConfigContentUri(), null, null);
        contentResolver.delete(configContract.getSportsListContentUri(), null, null);
        // Clear config in memory
        getSLApplication().getAppState().setAppConfig(null);
        getSLApplication().getAppState().setSchools(null);
        getSLApplication().getAppState().setSports(null);

        mConfigLoadCount = 0;
        mTeamsLoadCount = 0;

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putBoolean(IS_FIRST_RUN, true).apply();
    }

    /**
     * The sync account is created on every initialize with the subclass poll frequency. A manual
     * sync is requested only on first run or when a forced update is pending.
     */
    private void initializeSync() {
        // Initialize sync process
        Account account = SLAbstractAccountAuthenticator.createSyncAccount(
                this, getContentAuthority(), getAccountName(), getAccountType(),
                getConfigPollFrequency());
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean(IS_FIRST_RUN, true) || hasNewForceConfig()) {
            doManualSync(account);
        }
    }

    /**
     * The loading dialog shown here is hidden by notifyAppDataUpdated once config and sports are
     * in memory, or by either error dialog.
     */
    private void doManualSync(Account account) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        ContentResolver.requestSync(account, getContentAuthority(), settingsBundle);
        showLoadingDialog();
    }

    /**
     * Only loaders whose data is missing from app state are started; restartLoader replaces any
     * existing loader with the same id.
     */
    private void initializeLoaders() {
        // Get data from the config loader
        if (getSLApplication().getAppState().getAppConfig() == null) {
            getSupportLoaderManager().restartLoader(LOADER_CONFIG, null, this);
        }
        if (getSLApplication().getAppState().getSports() == null) {
            getSupportLoaderManager().restartLoader(LOADER_TEAMS, null, this);
        }
        if (getSLApplication().getAppState().getStatDescriptorList() == null) {
            getSupportLoaderManager().restartLoader(LOADER_STATS, null, this);
        }
    }


    public SLApplication getSLApplication() {
        return (SLApplication) getApplication();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SLConfigContract configContract = new SLConfigContract(getContentAuthority());
        // An unknown id yields a null loader.
        return id == LOADER_CONFIG ?
                new CursorLoader(getApplicationContext(), configContract.getAppConfigContentUri(),
                        null, null, null, null) :
                (id == LOADER_TEAMS ? new CursorLoader(getApplicationContext(),
                        configContract.getSportsListContentUri(), null, null, null, null) :
                        (id == LOADER_STATS ? new CursorLoader(getApplicationContext(),
                                configContract.getStatsConfigContentUri(), null, null, null, null)
                                : null));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (loader != null) {
            if (loader.getId() == LOADER_CONFIG) {
                AppConfig config = AppConfig.getAppConfigFromCursor(data);
                if (config != null) {
                    getSLApplication().getAppState().setAppConfig(config);
                    mSectionsLoaded = true;
                }
                mMessageHandler.sendEmptyMessage(MSG_CONFIG_LOAD_FINISHED);
            }
            else if (loader.getId() == LOADER_TEAMS) {
                SportsList sportsList = SportsList.getSportsListFromCursor(data);
                if (sportsList != null) {
                    getSLApplication().getAppState().setSports(sportsList.getSports());
                    getSLApplication().getAppState().setSchools(sportsList.getSchools());
                    mSportsLoaded = true;
                }
                mMessageHandler.sendEmptyMessage(MSG_TEAMS_LOAD_FINISHED);
            }
            else if (loader.getId() == LOADER_STATS) {
                StatDescriptor[] array = StatDescriptor.getStatDescriptorsFromCursor(data);
                if (array != null) {
                    getSLApplication().getAppState().setStatDescriptorList(Arrays.asList(array));
                }
                mMessageHandler.sendEmptyMessage(MSG_STATS_LOAD_FINISHED);
            }

            // Update the flag for next time
            if (hasConfigInMemory()) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean(IS_FIRST_RUN, false).commit();
            }

            // Checked on every load finish, including stats loads.
            if (mSportsLoaded && mSectionsLoaded) {
                sportsAndSectionsLoaded();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Requires both config and sports. The loading dialog is hidden, a navigation event is posted,
     * and then the subclass hook runs. Each config or teams completion calls this, so
     * onConfigDataReady can run several times.
     */
    private void notifyAppDataUpdated() {
        if (hasConfigInMemory()) {
            hideLoadingDialog();
            notifyAppDataReady();
            onConfigDataReady();
        }
    }

    /**
     * A null or empty stat descriptor list does not notify the subclass.
     */
    private void notifyStatsDataUpdated() {
        if (getSLApplication().getAppState().getStatDescriptorList() != null &&
                !getSLApplication().getAppState().getStatDescriptorList().isEmpty()) {
            onStatDataReady();
        }
    }

    /**
     * Subclasses can return false to suppress the loading dialog; the sync is still requested.
     */
    protected boolean shouldShowLoadingDialog() {
        return true;
    }

    /**
     * Any existing dialog is dismissed first so that only one is referenced. The new one is
     * indeterminate and not cancelable.
     */
    private void showLoadingDialog() {
        hideLoadingDialog();

        if (shouldShowLoadingDialog()) {
            mLoadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true,
                    false);
        }
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        mLoadingDialog = null;
    }

    /**
     * A missing stored URL makes equals return false, so a first launch counts as a new config.
     * getConfigUrl must not return null, or this throws.
     */
    private boolean getIsNewConfig() {
        String lastLoadedConfig = PreferenceManager.getDefaultSharedPreferences(this).
                getString("last_config_load_url", null);
        return !getConfigUrl().equals(lastLoadedConfig);
    }

    /**
     * Schools are not checked; config and sports alone count as loaded.
     */
    protected boolean hasConfigInMemory() {
        return (getSLApplication().getAppState().getAppConfig() != null &&
                getSLApplication().getAppState().getSports() != null);
    }

    /**
     * A single completion with no config is tolerated, since the first cursor may arrive before
     * the sync has written any rows.
     */
    private void validateConfigLoadCount() {
        if (mConfigLoadCount > 1) {
            if (getSLApplication().getAppState().getAppConfig() == null) {
                // If not, there's an error so we'll show an error dialog
                showConfigErrorDialog();
            }
        }
    }

    private void validateTeamsLoadCount() {
        if (mTeamsLoadCount > 1) {
            if (getSLApplication().getAppState().getSports() == null) {
                // If not, there's an error so we'll show an error dialog
                showConfigErrorDialog();
            }
        }
    }

    /**
     * The null check prevents stacking duplicate dialogs. The flag set below is saved with the
     * instance state, so the dialog returns after recreation; pressing OK finishes the activity.
     */
    private void showConfigErrorDialog() {
        if (mConfigErrorDialog == null) {
            hideLoadingDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getNoConfigTitle());
            builder.setCancelable(false);
            builder.setMessage(getNoConfigMessage());
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            mConfigErrorDialog = builder.create();
            mConfigErrorDialog.show();

            mIsShowingConfigLoadErrorDialog = true;
        }
    }

    /**
     * Unlike the config error, this dialog's state is not saved. After recreation, onResume runs
     * initialize again, and that decides whether to show it.
     */
    private void showConnectionErrorDialog() {
        if (mConnectionErrorDialog == null) {
            hideLoadingDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getNoConnectionTitle());
            builder.setCancelable(false);
            builder.setMessage(getNoConnectionMessage());
            builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            mConnectionErrorDialog = builder.create();
            mConnectionErrorDialog.show();
        }
    }


    /**
     * Account name passed to SLAbstractAccountAuthenticator.createSyncAccount.
     */
    public abstract String getAccountName();

    public abstract String getAccountType();

    /**
     * Authority used for the sync account, the sync requests and every SLConfigContract URI.
     */
    public abstract String getContentAuthority();

    /**
     * Poll frequency passed to createSyncAccount in initializeSync; forceUpdate passes 0 instead.
     */
    public abstract long getConfigPollFrequency();

    protected String getNoConfigTitle() {
        return getString(R.string.error_no_config_title);
    }

    protected String getNoConfigMessage() {
        return getString(R.string.error_no_config_message);
    }

    protected String getNoConnectionTitle() {
        return getString(R.string.error_no_connection_title);
    }

    protected String getNoConnectionMessage() {
        return getString(R.string.error_no_connection_message);
    }

    /**
     * Posts the navigation data event built by the producer; it is skipped when the producer is
     * null.
     */
    protected void notifyAppDataReady() {
        if (mEventProducer != null && NavigationBus.getInstance() != null) {
            if (NavigationBus.getInstance() != null) {
                NavigationBus.getInstance().post(mEventProducer.createSetNavigationDataEvent());
            }
        }
    }

    /**
     * Called after both a config and a sports list have been parsed successfully.
     */
    public abstract void sportsAndSectionsLoaded();

    public abstract void onConfigDataReady();

    public abstract void onStatDataReady();

    /**
     * Compared with the stored "last_config_load_url" preference to detect a changed config
     * source.
     */
    public abstract String getConfigUrl();

}
