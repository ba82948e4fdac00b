package com.dranotix.amgr.sdk.app;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.zenritor.android.model.ExpappConfig;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.objects.AmgrSdkLogoutEvent;
import com.dranotix.amgr.sdk.objects.TmServiceParams;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds SDK settings as plain fields. Setters do no validation. The colors and service params are
 * completed by AmgrGlobal's deprecated initializeEx.
 */
public class AmgrConfig {
    /* Marks a color that has not been set */
    public static final int UNINITIALIZED_COLOR = 0x80000000;

    private boolean mIgnoreSslErrors = false;

    private boolean mUseLocalData = false;
    /**
     * The four colors start unset. validateColorConfiguration replaces them with resource colors.
     * A caller who sets exactly 0x80000000 (half-transparent black) is also treated as unset.
     */
    private int mPrimaryColor = UNINITIALIZED_COLOR;
    private int mHeaderTextColor = UNINITIALIZED_COLOR;
    private int mHeaderBackgroundColor = UNINITIALIZED_COLOR;
    private int mLoginBackgroundColor = UNINITIALIZED_COLOR;
    /**
     * Empty defaults mean these getters return null only if a setter was given null.
     */
    private String mTicketMasterId = "";
    private boolean mShowAccountLink = true;
    private boolean mShowNavigationBar = true;
    private boolean mForceWizardRun = false;
    private boolean mUseDevMode = false;
    private String mFontName = "";
    private int mLogLevel = 0;
    private TmServiceParams mServiceParams;
    private AmgrSdkInventoryProviderListener mInventoryProviderListener;
    private AmgrSdkGatewayLeavingListener mLeavingListener;
    private OnTmLogoutListener mLogoutListener;
    private String mTeamName;
    @DrawableRes
    private int mLaunchBackground;
    @DimenRes
    private int qrCodeDimensionDp = 0;
    private ExperienceConfigWrapper mExperienceConfigWrapper;

    /**
     * Static, so setVerboseMode on any instance changes isVerboseMode for all of them.
     */
    private static boolean msIsVerboseMode = true;
    private String mEmail;

    private String edpTicketTransferOrSellText;
    /**
     * Returns null until setEDPTicketTransferOrSellText is called.
     */
    public String getEDPTicketTransforOrSellText(Context context) {
        if (edpTicketTransferOrSellText == null) {
            return edpTicketTransferOrSellText;
        } else {
            return edpTicketTransferOrSellText;
        }
    }
    public void setEDPTicketTransferOrSellText(String value) {
        edpTicketTransferOrSellText = value;
    }

    /**
     * Gets UseLocalData.
     *
     * @return Value of UseLocalData.
     */
    public boolean getUseLocalData() {
        return mUseLocalData;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public int getHeaderTextColor() {
        return mHeaderTextColor;
    }

    public int getHeaderBackgroundColor() {
        return mHeaderBackgroundColor;
    }

    public int getLoginBackgroundColor() {
        return mLoginBackgroundColor;
    }

    public void setInventoryProviderListener(
        AmgrSdkInventoryProviderListener invProvider) {
        mInventoryProviderListener = invProvider;
    }

    public AmgrSdkInventoryProviderListener getInventoryProviderListener() {
        return mInventoryProviderListener;
    }

    public AmgrSdkGatewayLeavingListener getAmgrSdkGatewayLeavingListener() {
        return mLeavingListener;
    }

    public void setAmgrSdkGatewayLeavingListener(
        AmgrSdkGatewayLeavingListener leavingListener) {
        mLeavingListener = leavingListener;
    }

    public void setOnTmLogoutListener(OnTmLogoutListener listener) {
        this.mLogoutListener = listener;
    }

    public OnTmLogoutListener getLogoutListener() {
        return mLogoutListener;
    }

    public String getTicketMasterId() {
        return mTicketMasterId;
    }

    public boolean getShowAccountLink() {
        return mShowAccountLink;
    }

    public boolean getShowNavigation() {
        return mShowNavigationBar;
    }

    public boolean getUseDevMode() {
        return mUseDevMode;
    }

    public String getFontName() {
        return mFontName;
    }

    public TmServiceParams getTmServiceParams() {
        return mServiceParams;
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    /**
     * This method gets TeamName. If no teamName set, default team name is returned.
     *
     * @return
     */
    public String getTeamName() {
        // A null or empty name falls back to a string resource. This needs AmgrGlobal to be
        // initialized, because getInstance() returns null before then.
        return TextUtils.isEmpty(mTeamName) ?
            AmgrGlobal.getInstance().getApplicationContext().getString(R.string.tm_default_team_name) :
            mTeamName;
    }

    /**
     * Gets launch background resource to be used.
     * @return
     */
    public @DrawableRes
    int getLaunchBackground() {
        return mLaunchBackground;
    }

    public float getQRCodeDimension() {
        // Returns pixels, since Resources.getDimension converts the dimension. It also needs
        // AmgrGlobal to be initialized.
        if (qrCodeDimensionDp == 0) {
            return AmgrGlobal.getInstance().getApplicationContext().getResources().getDimension(R.dimen.tm_ticket_view_barcode_width);
        } else {
            return AmgrGlobal.getInstance().getApplicationContext().getResources().getDimension(qrCodeDimensionDp);
        }
    }

    /**
     * Sets TeamName.
     *
     * @param val TeamName for the SDK.
     * @return void.
     */
    public void setTeamName(String val) {
        mTeamName = val;
    }

    /**
     * Sets launch background resource to be used.
     *
     * @param val resouce id to be used.
     * @return void.
     */
    public void setLaunchBackground(@DrawableRes int val) {
        mLaunchBackground = val;
    }

    public void setExperienceConfigWrapper(ExperienceConfigWrapper experienceConfigWrapper) {
        this.mExperienceConfigWrapper = experienceConfigWrapper;
    }

    /**
     * Sets whether SSL errors should be ignored.
     *
     * @param shouldIgnoreSslErrors Value of "Ignore_Ssl_Errors"
     */
    public void setIgnoreSslErrors(boolean shouldIgnoreSslErrors) {
        mIgnoreSslErrors = shouldIgnoreSslErrors;
    }

    public boolean getIgnoreSslErrors() {
        return mIgnoreSslErrors;
    }

    public boolean getForceWizardRun() {
        return mForceWizardRun;
    }

    public ExpappConfig getExperienceConfig() {
        if (mExperienceConfigWrapper == null) {
            // Throws instead of returning null, so callers cannot proceed without a wrapper.
            throw new IllegalStateException("You must setExperienceConfigWrapper first.");
        }

        return mExperienceConfigWrapper.getExpappConfig();
    }

    /**
     * Whether or not the SDK is in verbose mode.
     *
     * @return value
     */
    public static boolean isVerboseMode() {
        return msIsVerboseMode;
    }

    /**
     * Toggle verbose mode
     *
     * @param val Whether or not to turn on verbose output
     */
    public void setVerboseMode(boolean val) {
        msIsVerboseMode = val;
    }

    public void setUseDevMode(boolean val) {
        mUseDevMode = val;
    }

    /**
     * sets the dimension for the qrcode in the event details page in
     * density pixels. Defaults to {@link R.dimen#tm_ticket_view_barcode_width} in dips.
     *
     * @param dp dimensions to be used for the QR Code in density pixels
     */
    public void setQRCodeDimensionDp(@DimenRes int dp) {
        // The value is passed to getDimension, so it must be a dimen resource id. A raw number
        // like 200 will not resolve as 200dp.
        qrCodeDimensionDp = dp;
    }

    /**
     * Use "Local Data" flag. While true, this will use local data stubs, when
     * false the web service will be queried.
     *
     * @param val Value to set "Use_Local_Data"
     */
    public void setUseLocalData(boolean val) {
        mUseLocalData = val;
    }

    public void setPrimaryColor(int color) {
        mPrimaryColor = color;
    }

    public void setHeaderTextColor(int color) {
        mHeaderTextColor = color;
    }

    public void setHeaderBackgroundColor(int color) {
        mHeaderBackgroundColor = color;
    }

    public void setLoginBackgroundColor(int color) {
        mLoginBackgroundColor = color;
    }

    /**
     * Sets TicketMaster Service API URL
     *
     * @param val Url for the TicketMaster Web Service
     */
    @Deprecated
    public void setTicketMasterServiceUrl(String val) {

    }

    public void setTicketMasterId(String val) {
        mTicketMasterId = val;
    }

    public void setShowAccountLink(boolean val) {
        mShowAccountLink = val;
    }

    public void setShowNavigation(boolean val) {
        mShowNavigationBar = val;
    }

    public void setFontName(String val) {
        mFontName = val;
    }

    public void setLogLevel(int val) {
        mLogLevel = val;
    }

    public void setTmServiceParams(TmServiceParams tmServiceParams) {
        mServiceParams = tmServiceParams;
    }

    /**
     * This will force SDK to run Wizard flow.
     *
     * @param val
     */
    public void setForceWizardRun(boolean val) {
        mForceWizardRun = val;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public interface AmgrSdkInventoryProviderListener {
        public void inventoryProvided(Error error,
                                      ArrayList<HashMap<String, Object>> inventory);
    }

    public interface AmgrSdkGatewayLeavingListener {
        public void isLeaving();
    }

    public interface OnTmLogoutListener {
        public void onLogoutResult(AmgrSdkLogoutEvent amgrSdkLogoutEvent);
    }
}
