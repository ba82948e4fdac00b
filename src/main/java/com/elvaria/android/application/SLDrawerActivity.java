/*
 * Boots a drawer activity and hands it configuration data once that data is ready. On resume, it
 * needs either config already held in the application's app state or a live internet connection.
 * With either one, it clears stored config when the config URL has changed, sets up the sync
 * account, requests a manual sync on first run and restarts cursor loaders for only the missing
 * pieces. Loader results go into the shared app state, then a message is posted to a main-thread
 * Handler. That Handler counts finished loads, shows a fatal error dialog if data is still missing
 * after a second load, and calls the subclass hooks. Load counts and the error-dialog flag are
 * carried across recreation through the saved-state bundle.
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

import com.elvaria.android.application.account.SLAbstractAccountAuthenticator;
import com.elvaria.android.application.provider.SLConfigContract;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.NavigationEventProducer;
import com.elvaria.android.application.util.SLConnectionUtil;
import com.elvaria.android.drawer.AppCompatDrawerActivity;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.SportsList;
import com.elvaria.android.model.stats.StatDescriptor;
import com.elvaria.core.R;

import java.util.Arrays;

/**
 * Abstract class that handles initialization and authentication of the application and Sync Adapter when the application is started fresh
 * and handles providing configuration data back to its sub classes as the data becomes ready.
 *
 * To implement fully this class extend it and implement getContentAuthority, getConfigPollFrequency, getConfigUrl, getAccountName, getAccountType, onConfigDataReady, and onStatDataReady
 */
public abstract class SLDrawerActivity extends AppCompatDrawerActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Keys in the saved-state bundle, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EXTRA_CONFIG_LOAD_COUNT = "extra_config_load_count";
    private static final String EXTRA_TEAMS_LOAD_COUNT = "extra_team_load_count";
    private static final String EXTRA_IS_SHOWING_CONFIG_ERROR_DIALOG = "extra_is_showing_config_error_dialog";

    /**
     * Shared-preference flag read with a default of true, so a first launch with no stored value
     * requests a manual sync.
     */
    private static final String IS_FIRST_RUN = "is_first_run";

    /**
     * Loader ids, mapped to content URIs in onCreateLoader and told apart again in onLoadFinished.
     */
    private static final int LOADER_CONFIG = 0;
    private static final int LOADER_TEAMS = 1;
    private static final int LOADER_STATS = 2;

    /**
     * Message codes posted from onLoadFinished and handled by mMessageHandler.
     */
    private static final int MSG_CONFIG_LOAD_FINISHED = 555;
    private static final int MSG_TEAMS_LOAD_FINISHED = 666;
    private static final int MSG_STATS_LOAD_FINISHED = 777;

    /**
     * Number of finished config and teams loads. Once a count passes 1 while its data is still
     * null, the config error dialog is shown. For example, a first empty result leaves the count
     * at 1 and shows nothing; a second empty result makes it 2 and shows the dialog.
     */
    private int mConfigLoadCount = 0;
    private int mTeamsLoadCount = 0;
    private boolean mIsShowingConfigLoadErrorDialog = false;
    /**
     * Set only when the activity is rebuilt from a bundle; it stops initialize from making its
     * immediate notify calls.
     */
    private boolean mHasSavedInstanceState = false;

    private ProgressDialog mLoadingDialog;
    private AlertDialog mConfigErrorDialog;
    private AlertDialog mConnectionErrorDialog;

    private NavigationEventProducer mEventProducer;
    /**
     * Built without a Looper, so it binds to the thread that creates the activity. The loader
     * results are then handled in a later pass of that thread's message loop, not inside
     * onLoadFinished itself.
     */
    private Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_CONFIG_LOAD_FINISHED) {
                // The count is raised before validation, so the second finished load is the first
                // one that can trip the error dialog.
                mConfigLoadCount++;
                validateConfigLoadCount();
                notifyAppDataUpdated();
            } else if (msg.what == MSG_TEAMS_LOAD_FINISHED) {
                mTeamsLoadCount++;
                validateTeamsLoadCount();
                notifyAppDataUpdated();
            } else if (msg.what == MSG_STATS_LOAD_FINISHED) {
                // Stats loads are not counted and never lead to an error dialog; they only trigger
                // the hook when data is present.
                notifyStatsDataUpdated();
            }
        }
    };

    public abstract String getContentAuthority();

    public abstract long getConfigPollFrequency();

    public abstract String getConfigUrl();

    public abstract String getAccountName();

    public abstract String getAccountType();

    public abstract void onConfigDataReady();

    public abstract void onStatDataReady();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App state must be restored before the producer below is built, because the producer is
        // given that state.
        getSLApplication().restoreSavedInstance(savedInstanceState);

        mEventProducer = new NavigationEventProducer(getSLApplication().getAppState());

        if (savedInstanceState != null) {
            mConfigLoadCount = savedInstanceState.getInt(EXTRA_CONFIG_LOAD_COUNT, 0);
            mTeamsLoadCount = savedInstanceState.getInt(EXTRA_TEAMS_LOAD_COUNT, 0);
            mIsShowingConfigLoadErrorDialog = savedInstanceState.getBoolean(EXTRA_IS_SHOWING_CONFIG_ERROR_DIALOG, false);
            mHasSavedInstanceState = true;
        }

        // Shows the error dialog again after recreation. Because the flag stays true, onResume
        // then skips initialize, and the dialog's button is the only way on.
        if (mIsShowingConfigLoadErrorDialog) {
            showConfigErrorDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The producer is rebuilt here in case onDestroy had nulled it.
        if (mEventProducer == null) {
            mEventProducer = new NavigationEventProducer(getSLApplication().getAppState());
        }

        mEventProducer.register();
        NavigationBus.getInstance().register(this);

        // While the config error dialog is up, no sync or loading is started.
        if (!mIsShowingConfigLoadErrorDialog) {
            initialize();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NavigationBus.getInstance().unregister(this);

        if (mEventProducer != null) {
            mEventProducer.unregister();
        }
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

        outState.putInt(EXTRA_CONFIG_LOAD_COUNT, this.mConfigLoadCount);
        outState.putInt(EXTRA_TEAMS_LOAD_COUNT, this.mTeamsLoadCount);
        outState.putBoolean(EXTRA_IS_SHOWING_CONFIG_ERROR_DIALOG, this.mIsShowingConfigLoadErrorDialog);
    }

    /**
     * Works in this order: check load counts, drop stale config, set up the sync account and
     * request a sync, then start loaders. Without in-memory config or a connection, it shows the
     * connection error dialog instead.
     */
    private void initialize() {
        if (hasConfigInMemory()
                || SLConnectionUtil.hasInternetConnection(getApplicationContext())) {
            if (!hasConfigInMemory()) {
                // Counts restored from a bundle can already exceed 1 here, so missing data after
                // repeated loads is reported before any new loading starts.
                validateConfigLoadCount();
                validateTeamsLoadCount();
            }

            validateOldConfig();
            initializeSync();
            initializeLoaders();

            // On a fresh start, anything already in app state is pushed to the subclass at once,
            // because loaders are started only for the missing parts. Each notify call does
            // nothing if its data is absent.
            if (!mHasSavedInstanceState) {
                notifyAppDataUpdated();
                notifyStatsDataUpdated();
            }
        } else {
            showConnectionErrorDialog();
        }

    }

    /**
     * Acts only when config or sports is missing from memory and the stored config URL differs
     * from getConfigUrl(). It then deletes the stored app config and sports list rows, nulls the
     * matching in-memory fields and zeroes both counts, so the coming loads start fresh toward the
     * error threshold.
     */
    private void validateOldConfig() {
        if (!hasConfigInMemory()) {
            if (getIsNewConfig()) {
                // Delete all of the old config
                SLConfigContract contract = new SLConfigContract(getContentAuthority());
                ContentResolver resolver = getContentResolver();
                resolver.delete(contract.getAppConfigContentUri(), null, null);
                resolver.delete(contract.getSportsListContentUri(), null, null);

                getSLApplication().getAppState().setAppConfig(null);
                getSLApplication().getAppState().setSchools(null);
                getSLApplication().getAppState().setSports(null);


                mConfigLoadCount = 0;
                mTeamsLoadCount = 0;

                // Mark as first run so that a manual sync is requested again
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(IS_FIRST_RUN, true).commit();
            }
        }
    }

    private void initializeSync() {
        // The account is created with the subclass's poll frequency for periodic config syncs.
        Account account = SLAbstractAccountAuthenticator.createSyncAccount(this, getContentAuthority(), getAccountName(), getAccountType(), getConfigPollFrequency());

        boolean isFirstRun = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(IS_FIRST_RUN, true);

        // If we have not seeded the local database all the way and run the sync adapter yet, lets do a manual sync.
        if (isFirstRun) {
            doManualSync(account);
        }
    }

    /**
     * The manual and expedited extras ask the platform sync manager to run this sync now. The
     * loading dialog stays up until notifyAppDataUpdated finds config and sports in memory, or
     * until an error dialog replaces it.
     */
    private void doManualSync(Account account) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver contentResolver = getContentResolver();
        contentResolver.requestSync(account, getContentAuthority(), extras);
        showLoadingDialog();
    }

    /**
     * restartLoader throws away any earlier loader with the same id and runs a fresh query. A
     * CursorLoader also re-delivers results when its URI's data changes, which is how a sync that
     * writes rows leads to a second onLoadFinished and a higher load count.
     */
    private void initializeLoaders() {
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

    public boolean isDrawerOpen() {
        return getIsDrawerOpen();
    }


    /**
     * Override methods for configuration settings for the app
     */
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
     * Loaders
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SLConfigContract contract = new SLConfigContract(getContentAuthority());

        // Any id other than the three loader ids gets no loader.
        return id == LOADER_CONFIG ?
                new CursorLoader(getApplicationContext(), contract.getAppConfigContentUri(), null, null, null, null)
                : id == LOADER_TEAMS ?
                new CursorLoader(getApplicationContext(), contract.getSportsListContentUri(), null, null, null, null)
                : id == LOADER_STATS ?
                new CursorLoader(getApplicationContext(), contract.getStatsConfigContentUri(), null, null, null, null)
                : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader != null) {
            if (loader.getId() == LOADER_CONFIG) {
                // When parsing returns null, the earlier state is kept, but the finished message
                // is still posted so the load count moves on.
                AppConfig appConfig = AppConfig.getAppConfigFromCursor(data);
                if (appConfig != null) {
                    getSLApplication().getAppState().setAppConfig(appConfig);
                }
                mMessageHandler.sendEmptyMessage(MSG_CONFIG_LOAD_FINISHED);
            } else if (loader.getId() == LOADER_TEAMS) {
                SportsList sportsList = SportsList.getSportsListFromCursor(data);
                if (sportsList != null) {
                    getSLApplication().getAppState().setSports(sportsList.getSports());
                    getSLApplication().getAppState().setSchools(sportsList.getSchools());
                }
                mMessageHandler.sendEmptyMessage(MSG_TEAMS_LOAD_FINISHED);
            } else if (loader.getId() == LOADER_STATS) {
                StatDescriptor[] statDescriptors = StatDescriptor.getStatDescriptorsFromCursor(data);
                if (statDescriptors != null) {
                    getSLApplication().getAppState().setStatDescriptorList(Arrays.asList(statDescriptors));
                }
                mMessageHandler.sendEmptyMessage(MSG_STATS_LOAD_FINISHED);
            }

            // Checked after every loader, stats included. Once config and sports are both in
            // memory, later launches skip the manual sync.
            if (hasConfigInMemory()) {
                // Update is_first_run to reflect that we've seeded the local database
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean(IS_FIRST_RUN, false).commit();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void notifyAppDataUpdated() {
        // Waits until both config and sports are present; until then the loading dialog stays up
        // and the hooks are not called.
        if (hasConfigInMemory()) {
            hideLoadingDialog();
            notifyAppDataReady();
            onConfigDataReady();

        }
    }

    private void notifyStatsDataUpdated() {
        // A null or empty stat list does not call the hook.
        if (getSLApplication().getAppState().getStatDescriptorList() != null
                && !getSLApplication().getAppState().getStatDescriptorList().isEmpty()) {
            onStatDataReady();
        }
    }


    /**
     * Dialogs
     */
    protected boolean shouldShowLoadingDialog() {
        // Subclasses can return false to skip the loading dialog; the sync is still requested.
        return true;
    }

    private void showLoadingDialog() {
        // Any earlier dialog is dismissed first, so repeated manual syncs never stack dialogs or
        // lose a reference.
        hideLoadingDialog();

        if (shouldShowLoadingDialog()) {
            // The dialog is indeterminate and cannot be cancelled, so only hideLoadingDialog or
            // onDestroy removes it.
            mLoadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
        }
    }

    private void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    private boolean getIsNewConfig() {
        // When no URL has been stored yet, lastConfigUrl is null and equals returns false, so the
        // config counts as new. getConfigUrl() must not return null, or the equals call throws.
        String lastConfigUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("last_config_load_url", null);
        return !getConfigUrl().equals(lastConfigUrl);
    }

    protected boolean hasConfigInMemory() {
        // Stat descriptors are not required here; config counts as present with just app config
        // and sports.
        return getSLApplication().getAppState().getAppConfig() != null && getSLApplication().getAppState().getSports() != null;
    }

    private void validateConfigLoadCount() {
        if (mConfigLoadCount > 1 && getSLApplication().getAppState().getAppConfig() == null) {
            showConfigErrorDialog();
        }
    }

    private void validateTeamsLoadCount() {
        if (mTeamsLoadCount > 1 && getSLApplication().getAppState().getSports() == null) {
            showConfigErrorDialog();
        }
    }

    private void showConfigErrorDialog() {
        // Both validations can fire one after the other, so this null check keeps a second dialog
        // from being built.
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
                    // Closing the dialog ends the activity; the flag stays true for any saved
                    // state written before it.
                    SLDrawerActivity.this.finish();
                }
            });

            mConfigErrorDialog = builder.create();
            mConfigErrorDialog.show();
            mIsShowingConfigLoadErrorDialog = true;
        }
    }

    private void showConnectionErrorDialog() {
        // No flag is saved for this dialog, so after recreation onResume checks the connection
        // again and shows it anew if needed.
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
                    SLDrawerActivity.this.finish();
                }
            });

            mConnectionErrorDialog = builder.create();
            mConnectionErrorDialog.show();
        }
    }

    protected void notifyAppDataReady() {
        // Posts navigation data built by the producer onto the shared bus. It is called only from
        // notifyAppDataUpdated once config is in memory.
        if (mEventProducer != null && NavigationBus.getInstance() != null) {
            NavigationBus.getInstance().post(mEventProducer.createSetNavigationDataEvent());
        }
    }
}
