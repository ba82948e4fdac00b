/*
 * Persists account state for the SDK in the private SharedPreferences store amgr_store. Email,
 * password and posting preferences are encrypted with a key built by getOtherValue before they are
 * written and are decrypted on read. Session id, member id and account number are stored as plain
 * strings under keys suffixed with the configured API key. Encryption and decryption failures are
 * caught and printed, and the getters then return empty strings or null. Posting preferences are
 * cached statically per member id, and the TmMember is kept only in memory.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;

public class AccountGateway {

    private final static String TAG = MiscUtils.makeLogTag(AccountGateway.class);

    /**
     * These key names carry no API-key suffix, so every configured API key shares their values.
     */
    private static final String KEY_EMAIL = "me";
    private static final String KEY_IS_FIRST_LOGIN = "isFirstLogin";
    private static final String KEY_REMEMBER_ME = "r_me";
    private static final String KEY_WIZARD_FINISHED = "wzf";
    private static final String KEY_WIZARD_PREFERENCES = "wp";

    private SharedPreferences prefs;
    private Gson gson;

    private final static String AMGR_STORE = "amgr_store";
    private final static String _KEY_PASSWORD = "com.dranotix.amgr.sdk.business.user_password_store";
    private final static String _KEY_ACCOUNT_NUMBER = "com.dranotix.amgr.sdk.business.account_name";
    private final static String _KEY_MEMBER_ID = "com.dranotix.amgr.sdk.business.member_id";
    private final static String _KEY_SESSION_ID = "com.dranotix.amgr.sdk.business.session_id";
    /**
     * Each accessor appends a dot and the configured API key to its tag, so for apiKey K the
     * session id lives under the session_id tag followed by .K, and switching keys reads a
     * separate set of values.
     */
    public String KEY_PASSWORD() { return MAKE_KEY(_KEY_PASSWORD); }
    public String KEY_ACCOUNT_NUMBER() { return MAKE_KEY(_KEY_ACCOUNT_NUMBER); }
    public String KEY_MEMBER_ID() { return MAKE_KEY(_KEY_MEMBER_ID); }
    public String KEY_SESSION_ID() { return MAKE_KEY(_KEY_SESSION_ID); }
    private String MAKE_KEY(String keyTag) {
        return keyTag + "." + AmgrGlobal.getInstance().getConfig().getTmServiceParams().apiKey;
    }


    public AccountGateway() {
        prefs = AmgrGlobal.getInstance().getApplicationContext().getSharedPreferences(AMGR_STORE, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    void setIsFirstLogin(boolean isFirstLogin) {
        prefs.edit().putBoolean(KEY_IS_FIRST_LOGIN, isFirstLogin).apply();
    }
    /**
     * Returns true when the flag has never been written.
     */
    public boolean isIsFirstLogin() {
        return prefs.getBoolean(KEY_IS_FIRST_LOGIN, true);
    }

    /**
     * Returns an empty string when nothing is stored, without calling decrypt, and also when
     * decryption throws.
     */
    String getEmail() {
        String encrypted = prefs.getString(KEY_EMAIL, "");
        String ret = "";
        try {
            if (!TextUtils.isEmpty(encrypted)) {
                ret = TmEncryptHelper.decrypt(getOtherValue(), encrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ret);
    }
    /**
     * If encryption throws, nothing is written and the previously stored email stays in place.
     */
    void setEmail(String email) {
        try {
            String encryptedData = TmEncryptHelper.encrypt(getOtherValue(), email);
            prefs.edit().putString(KEY_EMAIL, encryptedData).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as getEmail, but under the API-key-suffixed password key.
     */
    String getPassword() {
        String encrypted = prefs.getString(KEY_PASSWORD(), "");
        String ret = "";
        try {
            if (!TextUtils.isEmpty(encrypted)) {
                ret = TmEncryptHelper.decrypt(getOtherValue(), encrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ret);
    }
    void setPassword(String password) {
        try {
            String encryptedData = TmEncryptHelper.encrypt(getOtherValue(), password);
            prefs.edit().putString(KEY_PASSWORD(), encryptedData).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Defaults to true when never set.
     */
    boolean getRememberMe() {
        return prefs.getBoolean(KEY_REMEMBER_ME, true);
    }
    void setRememberMe(boolean remember_me) {
        prefs.edit().putBoolean(KEY_REMEMBER_ME, remember_me).apply();
    }

    /**
     * Shared by all instances; together with the member id below it forms the single-entry cache
     * behind getPostingPreferences.
     */
    private static TmPostingPreferences mPostingPreferences = null;
    private static String mPostingPreferencesMemberId = null;
    /**
     * Writes only when preferences are already cached and flagged mIsDefault. mIsSaved is set
     * before serialization so the stored JSON carries it. The JSON is then encrypted and written
     * with commit, which writes synchronously, under the key derived from memberId.
     */
    public void savePostingPreferences(TmBaseContext context, String memberId) {
        try {
            if (mPostingPreferences != null && mPostingPreferences.mIsDefault) {
                mPostingPreferences.mIsSaved = true;
                String json = gson.toJson(mPostingPreferences);
                String encryptedData = TmEncryptHelper.encrypt(getOtherValue(), json);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString(getWizardPreferencesKey(memberId), encryptedData);
                prefsEditor.commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * An empty member id is only logged, and loading still proceeds with it.
     */
    public TmPostingPreferences getPostingPreferences(TmBaseContext context, String memberId) {
        if (TextUtils.isEmpty(memberId)) {
            Log.w(TAG, "getPostingPreferences, Empty Member-ID Passed-In");
        }
        // Cached statically for the memberId they were loaded for; a different memberId loads its
        // own. A null from a failed load is not cached and is retried.
        if (mPostingPreferences == null || !TextUtils.equals(memberId, mPostingPreferencesMemberId)) {
            mPostingPreferences = loadPostingPreferences(context.getActivity(), memberId);
            mPostingPreferencesMemberId = memberId;
        }
        return mPostingPreferences;
    }
    /**
     * Reads from the activity's copy of the same store. A missing entry yields a new default
     * TmPostingPreferences, and any exception during decryption or JSON parsing yields null.
     */
    private TmPostingPreferences loadPostingPreferences(Activity activity, String memberId) {
        TmPostingPreferences preferences = null;
        try {
            // read through the activity's preferences
            SharedPreferences prefs = activity.getSharedPreferences(AMGR_STORE, Context.MODE_PRIVATE);
            String json = prefs.getString(getWizardPreferencesKey(memberId), "");
            if (!TextUtils.isEmpty(json)) {
                String decryptedData = TmEncryptHelper.decrypt(getOtherValue(), json);
                preferences = gson.fromJson(decryptedData, TmPostingPreferences.class);
            } else {
                preferences = new TmPostingPreferences();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return preferences;
    }

    void setWizardFinished(boolean isFinished) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean(KEY_WIZARD_FINISHED, isFinished);
        prefsEditor.apply();
    }

    /**
     * Defaults to false when never set.
     */
    boolean isWizardFinished() {
        return(prefs.getBoolean(KEY_WIZARD_FINISHED, false));
    }


    ///////////////////////////////////
    /// ENCRYPTION
    ///////////////////////////////////

    private String getVals() {
        return("YOUR_ENCRYPTION_KEY_SOURCE");
    }
    /**
     * Takes the getVals() characters at the listed positions, in order, giving a 21-character
     * string. The largest position is 10, so getVals() must return at least 11 characters. Every
     * encrypt and decrypt call in this class uses this result.
     */
    private String getOtherValue() {
        String val = getVals();
        // picks characters of getVals() to build the encryption key
        int[] indices = {0,2,3,8,10,1,8,2,9,0,1,6,4,8,9,2,0,0,3,8,0};
        StringBuilder sb = new StringBuilder();
        for(int ch : indices) {
            sb.append(val.charAt(ch));
        }
        return(sb.toString());
    }
    /**
     * Produces wp followed by a dot and the encrypted member id. If encryption throws, the raw
     * member id is used instead, and reads and writes for a member find the same entry only if
     * this yields the same key each time.
     */
    private String getWizardPreferencesKey(String memberId) {
        // the member id is stored encrypted within the key
        String memberIdEx = memberId;
        try {
            memberIdEx = TmEncryptHelper.encrypt(getOtherValue(), memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ret = KEY_WIZARD_PREFERENCES + "." + memberIdEx;
        return(ret);
    }


    /**
     * Held only in memory and never written to preferences.
     */
    private TmMember member;
    public TmMember getMember() {
        return member;
    }
    public void setMember(TmMember member) {
        this.member = member;
    }

    /**
     * this is the username
     *
     * @return the stored email
     */
    public String getUsernameForTempPassword() {
        return getEmail();
    }

    public void setUsernameForTempPassword(String username) {
        setEmail(username);
    }

    /**
     * True only when email, password and session id are all non-empty; getSessionId returns null
     * when absent, which counts as empty.
     */
    public boolean isLoggedIn() {
        boolean haspass = (!TextUtils.isEmpty(getPassword()));
        boolean hasemail = !TextUtils.isEmpty(getEmail());
        boolean hassession = !TextUtils.isEmpty(getSessionId());

        return (hasemail && haspass && hassession);
    }

    public String getSessionId() {
        return prefs.getString(KEY_SESSION_ID(), null);
    }

    public void setSessionId(String session_id) {
        prefs.edit().putString(KEY_SESSION_ID(), session_id).apply();
    }

    public void setMemberId(String member_id) {
        prefs.edit().putString(KEY_MEMBER_ID(), member_id).apply();
    }

    public String getMemberId() {
        return prefs.getString(KEY_MEMBER_ID(), null);
    }

    ///////////////////////////////////
    // ACCOUNT_NUMBER
    ///////////////////////////////////

    public void setAccountNumber(String val) { prefs.edit().putString(KEY_ACCOUNT_NUMBER(), val).apply(); }
    public String getAccountNumber() { return prefs.getString(KEY_ACCOUNT_NUMBER(), null); }


    /**
     * Passing null to putString removes the key, so the session id, member id and account number
     * are deleted, while the email is overwritten with an encrypted empty string. Password,
     * remember-me, first-login, wizard and posting-preference entries stay as stored. With the
     * session id gone, isLoggedIn returns false afterwards.
     */
    public void clear() {

        setSessionId(null);
        setMemberId(null);
        setMember(null);
        setEmail("");
        setAccountNumber(null);
    }
}
