/*
 * onPerformSync chains the downloads: the config comes first, and only once it is stored do the
 * teams and stats downloads run, from URLs the subclass derives from it, followed by
 * syncOtherFeeds. download fetches and parses one URL and reports failure by returning null and
 * counting it in syncResult; store copies a cursor into ContentValues and bulk-inserts them.
 */
package com.elvaria.android.application.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elvaria.android.application.provider.SLConfigContract;
import com.elvaria.android.application.util.SLFileCacheUtil;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.SportsList;
import com.elvaria.android.model.stats.StatDescriptor;
import com.elvaria.android.networking.volley.SLVolley;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app config, then the teams (sports list) and stats config feeds that the config
 * names, and stores them through the config provider. A config or sports list that could not be
 * stored still notifies its URI, so loaders waiting for the sync see that it ended.
 */
public abstract class SLAbstractAppConfigSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = SLAbstractAppConfigSyncAdapter.class.getSimpleName();
    private static final String LAST_CONFIG_LOAD_URL = "last_config_load_url";
    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    public SLAbstractAppConfigSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    protected abstract String getConfigUrl();

    protected abstract String getTeamsConfigUrl(AppConfig appConfig);

    protected abstract String getStatsConfigUrl(AppConfig appConfig);

    /**
     * The returned string is not used by onPerformSync.
     */
    protected abstract String syncOtherFeeds(AppConfig appConfig);

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        SLConfigContract contract = new SLConfigContract(authority);
        Gson gson = SLVolley.getDefaultGsonBuilder().create();

        String configUrl = getConfigUrl();
        AppConfig appConfig = download(configUrl, AppConfig.class, gson, syncResult);
        // False when the download failed or the insert threw; the && skips store for a null
        // config.
        boolean configStored = appConfig != null && store(provider,
                contract.getAppConfigContentUri(), AppConfig.getAppConfigAsCursor(appConfig), syncResult);
        boolean teamsStored = false;
        if (configStored) {
            // Saved only after the config is stored; apply writes it in the background.
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                    .putString(LAST_CONFIG_LOAD_URL, configUrl).apply();

            SportsList sportsList = download(getTeamsConfigUrl(appConfig), SportsList.class, gson, syncResult);
            // Starts false and stays false when the config was not stored, so the sports list URI
            // is notified below in that case too.
            teamsStored = sportsList != null && store(provider, contract.getSportsListContentUri(),
                    SportsList.getSportsListAsCursor(sportsList), syncResult);

            StatDescriptor[] statDescriptors = download(getStatsConfigUrl(appConfig),
                    StatDescriptor[].class, gson, syncResult);
            if (statDescriptors != null) {
                MatrixCursor cursor = new MatrixCursor(StatDescriptor.COLUMNS);
                for (StatDescriptor statDescriptor : statDescriptors) {
                    // Null entries in the parsed array are skipped.
                    if (statDescriptor != null) {
                        statDescriptor.toCursor(cursor);
                    }
                }
                // The stats result is not tracked, so a failed stats store sends no extra
                // notification.
                store(provider, contract.getStatsConfigContentUri(), cursor, syncResult);
            }

            syncOtherFeeds(appConfig);
        }

        if (!configStored) {
            notifyChange(contract.getAppConfigContentUri());
        }
        if (!teamsStored) {
            notifyChange(contract.getSportsListContentUri());
        }
    }

    private <T> T download(String url, Class<T> clss, Gson gson, SyncResult syncResult) {
        // An empty or null URL means the feed is not configured: null comes back with no error
        // counted.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Any status other than 200 becomes an IOException, so it is logged and counted as an
            // I/O error.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                // Gson returns null for an empty body, which the caller treats like a failed
                // download.
                return gson.fromJson(SLFileCacheUtil.readInputStream(in), clss);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not download " + url, e);
            // A malformed URL also lands here, as MalformedURLException is an IOException.
            syncResult.stats.numIoExceptions++;
        } catch (JsonParseException e) {
            Log.e(TAG, "Could not parse " + url, e);
            syncResult.stats.numParseExceptions++;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private boolean store(ContentProviderClient provider, Uri uri, Cursor cursor, SyncResult syncResult) {
        ContentValues[] rows = new ContentValues[cursor.getCount()];
        // moveToPosition returns false past the last row; with 3 rows it fills rows[0] to rows[2]
        // and stops at position 3.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            rows[i] = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, rows[i]);
        }
        // Closed before inserting, so it is released even if the insert throws.
        cursor.close();
        try {
            if (provider != null) {
                provider.bulkInsert(uri, rows);
            } else {
                getContext().getContentResolver().bulkInsert(uri, rows);
            }
            // Counts every row sent; an empty cursor adds 0 and still returns true.
            syncResult.stats.numInserts += rows.length;
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "Could not store " + uri, e);
            // Marks the sync result and returns false, so onPerformSync sends the fallback
            // notification for the config or sports list.
            syncResult.databaseError = true;
            return false;
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null, false);
    }
}
