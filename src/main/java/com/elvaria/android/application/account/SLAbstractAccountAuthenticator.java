/*
 * Provides a static helper that registers the sync account and turns on automatic and optional
 * periodic syncing, plus authenticator callbacks that do no work: four throw
 * UnsupportedOperationException, two return null and hasFeatures reports false.
 */
package com.elvaria.android.application.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

/**
 * Authenticator of the device account that the config sync adapter runs under. The account has
 * no credentials, so there is nothing to add, confirm or hand out.
 */
public abstract class SLAbstractAccountAuthenticator extends AbstractAccountAuthenticator {

    public SLAbstractAccountAuthenticator(Context context) {
        super(context);
    }

    /**
     * Adds the sync account if it does not exist yet and makes it sync the authority, every
     * pollFrequency seconds when pollFrequency is positive.
     */
    public static Account createSyncAccount(Context context, String authority, String accountName,
                                            String accountType, long pollFrequency) {
        Account account = new Account(accountName, accountType);
        AccountManager accountManager = AccountManager.get(context);
        // addAccountExplicitly returns false when the account already exists, so syncable and
        // automatic sync are set only on first creation; the null password and user data store no
        // credentials.
        if (accountManager.addAccountExplicitly(account, null, null)) {
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
        }
        // Runs on every call, not just the first; calling again with the same account, authority
        // and extras updates the period instead of adding a second sync. E.g. 3600 syncs about
        // hourly; zero or less leaves periodic syncing as it was.
        if (pollFrequency > 0) {
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, pollFrequency);
        }
        // Returned whether it was just created or already existed.
        return account;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) {
        Bundle result = new Bundle();
        // Answers false for any list of features, including an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
