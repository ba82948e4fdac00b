package com.dranotix.amgr.sdk.fragment;

import android.util.Log;

import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmAuthResult;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordResult;
import com.dranotix.amgr.sdk.objects.TmEditProfileInfo;
import com.dranotix.amgr.sdk.objects.TmEditProfileResult;
import com.dranotix.amgr.sdk.objects.TmGetMemberInfo;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmLogoutResult;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmPerson;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountInfo;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountResult;
import com.dranotix.amgr.sdk.objects.TmTempPasswordInfo;
import com.dranotix.amgr.sdk.objects.TmTempPasswordResult;
import com.dranotix.amgr.sdk.objects.TmUser;
import com.dranotix.amgr.sdk.sal.ExperienceService;
import com.dranotix.amgr.sdk.sal.TmAccountService;
import com.dranotix.amgr.sdk.sal.TmEventServiceEx;

import java.util.ArrayList;

/**
 * AccountManager is a class that performs business logic using the account gateway for persistent information retrieval.
 * network requests are made using the TmAccountService class.
 *
 * This object adheres to the proxy pattern, with a proxied contract provided by the {@link TmAccountManagerProxy} class.
 */
@SuppressWarnings("unused")
public class TmAccountManager {

    static final String TAG = MiscUtils.makeLogTag(TmAccountManager.class);

    public interface OnLoginListener {
        void onLoginSuccess();
        void onLoginFailure(TmAuthResult result);
    }
    // Keep track of login listeners that need to take further action upon login success/fail
    private static ArrayList<OnLoginListener> sLoginListeners = new ArrayList<>();
    private static AccountGateway accountGateway = new AccountGateway();

    static String _loginTransferEmail = "";

    // When false, isWizardFinished always returns true.
    static boolean wizardFinishRequired = true;

//---------------------------------------------
// *********** Public API Surface ***********
//---------------------------------------------

    public static boolean getRememberMe()
    {
        return accountGateway.getRememberMe();
    }
    public static void setEmail(String val)
    {
        accountGateway.setEmail(val);
    }
    public static void setPassword(String val)
    {
        accountGateway.setPassword(val);
    }
    public static void setUserRememberMe(boolean val)
    {
        accountGateway.setRememberMe(val);
    }

    public static String getForgotPasswordInputEmail()
    {
        return accountGateway.getEmail();
    }

    public static void setIsFirstLogin(boolean val)
    {
        accountGateway.setIsFirstLogin(val);
    }
    public static boolean isFirstLogin()
    {
        return accountGateway.isIsFirstLogin();
    }
    
    // No-op.
    public static void setPostingPreferences(TmPostingPreferences tmPostingPreferences) {
    }

    public static void savePostingPreferences(TmBaseContext context, String memberId) {
        accountGateway.savePostingPreferences(context, memberId);
    }

    public static TmPostingPreferences getPostingPreferences(TmBaseContext context)
    {
        return accountGateway.getPostingPreferences(context, getMemberId());
    }

    // No-op.
    public static void initializeNewPostingPreferences() {
    }

    public static void setWizardFinished(boolean bool) {
        accountGateway.setWizardFinished(bool);
    }

    public static boolean isWizardFinished() {
        return !wizardFinishRequired || accountGateway.isWizardFinished();
    }

    public static boolean setOnLoginListener(OnLoginListener loginListener)
    {
        return sLoginListeners.add(loginListener);
    }

//---------------------------------------------
// *********** Package Protected API Surface ***********
//---------------------------------------------

    static String getSessionId()
    {
        return accountGateway.getSessionId();
    }

    static TmPerson getTmPerson()
    {
        TmPerson person = new TmPerson();
        TmMember member = getMember();
        if (member != null)
        {
            person.email = member.email;
            person.first_name = member.first_name;
            person.last_name = member.last_name;
        }
        else
        {
            person.email = accountGateway.getEmail();
        }
        return person;
    }
    static String getEmail()
    {
        return accountGateway.getEmail();
    }
    static String getMemberId()
    {
        return accountGateway.getMemberId();
    }
    static TmMember getMember()
    {
        return accountGateway.getMember();
    }
    static String getAccountNumber() {return accountGateway.getAccountNumber(); }
    static TmUser getTmUser()
    {
        TmUser user = new TmUser();
        user.mSessionId = getSessionId();
        user.mMemberId = getMemberId();
        return user;
    }


    public static void getInventory(TmEventServiceEx inService){
        inService.getUpcomingEvents(getTmUser());
    }

    static void setMember(TmMember member)
    {
        accountGateway.setMember(member);
    }
    static String getUsernameForTempPassword()
    {
        return accountGateway.getUsernameForTempPassword();
    }

    static void setUsernameForTempPassword(String val)
    {
        accountGateway.setUsernameForTempPassword(val);
    }

    static boolean isLoggedIn() {
        return accountGateway.isLoggedIn();
    }

    /**
     * Check to see that a user is logged in. If not attempt to log the user in
     * using the stored username and password.
     * @param listener A {@link OnLoginListener} that we notify for login success or fail.
     * @return True if the user is logged in.
     */
    static boolean ensureLoggedIn(OnLoginListener listener) {
        if (!accountGateway.isLoggedIn()) {
            if (listener != null) {
                sLoginListeners.add(listener);
            }
            doSilentLogin();
            if (listener != null) {
                sLoginListeners.remove(listener);
            }
        }
        return accountGateway.isLoggedIn();
    }

    private static void doSilentLogin() {
        // Log in again with the stored username and password
        TmLoginInfo lInfo = new TmLoginInfo();
        lInfo.username = accountGateway.getEmail();
        lInfo.password = accountGateway.getPassword();
        login(lInfo);
    }

    static void updateLoginResult(TmLoginInfo lInfo, TmAuthResultEx result) {
        accountGateway.setSessionId(result.session_id);
        accountGateway.setMemberId(result.member_id);
        accountGateway.setEmail(lInfo.username);
        accountGateway.setPassword(lInfo.password);
        updateAccountNumber(result.member_id);
    }

    /**
     * extract an account number from a user's member id
     */
    private static void updateAccountNumber(String memberId) {
        try {
            String[] vals = memberId.split("\\.");
            if (vals.length > 2) {
                accountGateway.setAccountNumber(vals[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void updateUserPassword(String password)
    {
        accountGateway.setPassword(password);
    }

    static String getPassword()
    {
        return accountGateway.getPassword();
    }


//---------------------------------------------
// *********** Business Logic ***********
//---------------------------------------------


    /**
     * Log the user in, store the session and member ids and notify the login listeners.
     */
    public static TmAuthResult login(TmLoginInfo lInfo) {
        TmAccountService service = new TmAccountService();
        TmAuthResult result = service.loginUser(lInfo);
        if (result.success) {
            accountGateway.setSessionId(result.session_id);
            accountGateway.setMemberId(result.member_id);
            accountGateway.setEmail(lInfo.username);

            Log.d("AccountManager", String.format("memberId = %s", accountGateway.getMemberId()));
            for (OnLoginListener listener : sLoginListeners)
            {
                listener.onLoginSuccess();
            }
        }
        else
        {
            for (OnLoginListener listener : sLoginListeners)
            {
                listener.onLoginFailure(result);
            }
        }
        return result;
    }

    static TmLogoutResult logout(boolean sessionExpired) {
        TmLogoutResult result;
        // Only contact the server when not using local data and the session is still alive
        if (!AmgrGlobal.getInstance().getConfig().getUseLocalData() && !sessionExpired) {
            TmAccountService service = new TmAccountService();
            result = service.logoutUser(accountGateway.getSessionId());
            accountGateway.setRememberMe(false);
            accountGateway.setSessionId(null);
            accountGateway.setPassword(null);
        } else {
            result = new TmLogoutResult();
            result.success = true;
            accountGateway.clear();
        }

        ExperienceService.logout();
        sLoginListeners.clear();
        return result;
    }

    // Returns the stored member.
    static TmGetMemberResult ensureGetMember(TmGetMemberInfo gmInfo) {
        TmGetMemberResult result = new TmGetMemberResult();
        result.member = accountGateway.getMember();
        return result;
    }


    static TmTempPasswordResult getTempPassword(TmTempPasswordInfo tpInfo) {
        TmAccountService service = new TmAccountService();
        accountGateway.setEmail(tpInfo.username);
        TmTempPasswordResult result = service.getTempPassword(tpInfo);
        return result;
    }

    static TmCreatePasswordResult createPassword(TmCreatePasswordInfo cpInfo) {
        //No business logic here just send to the account service
        TmAccountService service = new TmAccountService();
        TmCreatePasswordResult result = service.createPassword(cpInfo, accountGateway.getSessionId());
        return result;
    }

    static TmSwitchAccountResult switchAccount(TmSwitchAccountInfo saInfo) {
        TmAccountService service = new TmAccountService();
        TmSwitchAccountResult result = service.switchAccount(saInfo, accountGateway.getSessionId());
        if (result.success) {
            accountGateway.setMemberId(saInfo.member_id);
            updateAccountNumber(saInfo.member_id);
        }
        return result;
    }


    // Always reports success.
    static TmEditProfileResult editProfile(TmEditProfileInfo epInfo) {
        TmEditProfileResult result = new TmEditProfileResult();
        result.success = true;
        return result;
    }


    // Get the login email we use to transfer from the wizard to the login screen.
    static String getLoginTransferEmail()
    {
        return _loginTransferEmail;
    }

    // Set the login email we use to transfer from the wizard to the login screen.
    static void setLoginTransferEmail(String email)
    {
        _loginTransferEmail = email;
    }

    static String getEditProfileInputEmail()
    {
        return accountGateway.getEmail();
    }

    static void setWizardFinishRequired(boolean bool) {
        wizardFinishRequired = bool;

        // If we require wizard completion, fail to finish unless completion explicitly set to true.
        if (wizardFinishRequired) {
            accountGateway.setWizardFinished(false);
        }
    }
}
