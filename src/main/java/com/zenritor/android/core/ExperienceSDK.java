package com.zenritor.android.core;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebStorage;

import com.zenritor.android.activities.ExperienceWebViewActivity;
import com.zenritor.android.core.utils.RestCallTask;
import com.zenritor.android.exception.ExperienceException;
import com.zenritor.android.model.ApiEndpoint;
import com.zenritor.android.model.Door;
import com.zenritor.android.model.EventInfoRequest;
import com.zenritor.android.model.EventInfoResponse;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.Navigation;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.utils.ExpSecurityUtils;
import com.zenritor.android.utils.ExpUrlUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The primary entry point for the Experience Android SDK.
 */
public class ExperienceSDK {

    /**
     * Callers match this in onActivityResult to recognise results coming back from the launched
     * web-view activity.
     */
    public static final int EXP_ACTIVITY_REQUEST_CODE = 231;
    public final class EXP_ACTIVITY_RESULT_CODES {
        /**
         * Result code the web-view activity can return in place of the standard Activity result
         * codes.
         */
        public static final int FAN_HAS_UPDATES = 1;
    }

    /**
     * Only one instance exists; each call to sharedExperienceSDK swaps in the new config, so every
     * holder of the instance sees the latest config.
     */
    private static ExperienceSDK instance;
    private static final String sdkVersion = "2.6.0";
    /**
     * While this is null or empty, getHeaders never adds an X-EXP-SSO-TOKEN header.
     */
    private static String ssoSigningKey = "";

    /**
     * Static, so this setting is shared by the whole process rather than held per instance.
     */
    private static boolean canEditAccount = true;

    private ExpappConfig expappConfig;

    public static String getSdkVersion() {
        return sdkVersion;
    }
    public static String getSsoSigningKey() {
        return ssoSigningKey;
    }

    public static void setSsoSigningKey(String signingKey) {
        ssoSigningKey = signingKey;
    }

    public static boolean canEditAccount() {
        return canEditAccount;
    }
    public static void setCanEditAccount(boolean canEditAccount) {
        ExperienceSDK.canEditAccount = canEditAccount;
    }



    private ExperienceSDK(ExpappConfig expappConfig) {
        this.expappConfig = expappConfig;
    }

    /**
     * A later call with a different config replaces the earlier one rather than creating a second
     * instance.
     */
    public static ExperienceSDK sharedExperienceSDK(ExpappConfig expappConfig) {
        if (instance != null) {
            instance.expappConfig = expappConfig;
        } else {
            instance = new ExperienceSDK(expappConfig);
        }
        return instance;
    }

    /**
     * Clears what every WebView in the app stored through the JavaScript storage APIs, not only
     * data from the expapp; no instance or config is needed.
     */
    public static void logout() {
        WebStorage ws = WebStorage.getInstance();
        ws.deleteAllData();
    }


    /**
     * Launches an ExperienceActivity in a web-view to display the expapp.
     *
     * @param activity
     *            the calling activity
     * @param door
     *            which door to launch
     * @param userInfo
     *            {@link UserInfo}
     */
    public void launchExperienceActivity(Activity activity, Door door, UserInfo userInfo) {
        // Defaults are no identifier and Navigation.TOTAL.
        launchExperienceActivity(activity, door, userInfo, null, Navigation.TOTAL);
    }

    public void launchExperienceActivity(Activity activity, Door door, UserInfo userInfo, Navigation navigation) {
        launchExperienceActivity(activity, door, userInfo, null, navigation);
    }

    public void launchExperienceActivity(Activity activity, Door door, UserInfo userInfo, String identifier) {
        launchExperienceActivity(activity, door, userInfo, identifier, Navigation.TOTAL);
    }

    public void launchExperienceActivity(Activity activity, Door door, UserInfo userInfo, String identifier, Navigation navigation) {
        Intent intent = new Intent(activity, ExperienceWebViewActivity.class);

        String fullUrl = ExpUrlUtils.buildFullExpUrl(expappConfig.getSubdomain(), door, expappConfig.getAppId(), expappConfig.getAppSource(), identifier, navigation);
        // The key names "URL_TO_LOAD" and "HEADERS" must match the keys the web-view activity
        // reads.
        intent.putExtra("URL_TO_LOAD", fullUrl);

        // HashMap is Serializable, which lets it travel as an intent extra.
        HashMap<String, String> headers = getHeaders(userInfo);
        intent.putExtra("HEADERS", headers);

        // The request code lets the caller tell this result apart in onActivityResult.
        activity.startActivityForResult(intent, EXP_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Get information about a single event.
     *
     * @param eventId
     *            the Experience eventId for which information will be fetched
     * @param ticketSystem
     *            {@link TicketSystem} for the event
     * @param userInfo
     *            {@link UserInfo} for the user
     * @return {@link EventInfoResponse} containing the requested information
     * @throws ExperienceException
     */
    public EventInfoResponse getEventProductInfo(String eventId, TicketSystem ticketSystem, UserInfo userInfo)
            throws ExperienceException {
        List<EventInfoResponse> eventInfos = getEventProductInfos(Arrays.asList(eventId), ticketSystem, userInfo);
        // Failures inside RestCallTask arrive as an empty list, so they show up here as a blank
        // EventInfoResponse and never as null or an exception.
        return eventInfos.isEmpty() ? new EventInfoResponse() : eventInfos.get(0);
    }

    /**
     * Get information about multiple events.
     *
     * @param eventIds
     *            the list of Experience eventIds for which information will be
     *            fetched
     * @param ticketSystem
     *            {@link TicketSystem} for the event
     * @param userInfo
     *            {@link UserInfo} for the user
     * @return {@link List<EventInfoResponse>} containing the requested
     *         information
     * @throws ExperienceException
     */
    public List<EventInfoResponse> getEventProductInfos(List<String> eventIds, TicketSystem ticketSystem, UserInfo userInfo)
            throws ExperienceException {
        try {
            EventInfoRequest request = new EventInfoRequest(eventIds, ticketSystem, userInfo, expappConfig, ApiEndpoint.PRODUCT_INFO);

            // An AsyncTask can be executed only once, so each call needs a fresh task.
            RestCallTask task = new RestCallTask();
            // Blocks the calling thread for up to 10 seconds while the task runs in the
            // background; a timeout throws TimeoutException.
            return task.execute(request).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Timeouts, interruption and execution errors are all wrapped the same way.
            throw new ExperienceException("getEventProductInfos call failed.", e);
        }
    }

    /**
     * Get information about a single event.
     *
     * @param eventId
     *            the Experience eventId for which information will be fetched
     * @param ticketSystem
     *            {@link TicketSystem} for the event
     * @param userInfo
     *            {@link UserInfo} for the user
     * @return {@link EventInfoResponse} containing the requested information
     * @throws ExperienceException
     */
    public EventInfoResponse getEventUserInfo(String eventId, TicketSystem ticketSystem, UserInfo userInfo)
            throws ExperienceException {
        List<EventInfoResponse> eventInfos = getEventUserInfos(Arrays.asList(eventId), ticketSystem, userInfo);
        // An empty result gives a blank response, as in getEventProductInfo.
        return eventInfos.isEmpty() ? new EventInfoResponse() : eventInfos.get(0);
    }

    /**
     * Get information about multiple events.
     *
     * @param eventIds
     *            the list of Experience eventIds for which information will be
     *            fetched
     * @param ticketSystem
     *            {@link TicketSystem} for the event
     * @param userInfo
     *            {@link UserInfo} for the user
     * @return {@link List<EventInfoResponse>} containing the requested
     *         information
     * @throws ExperienceException
     */
    public List<EventInfoResponse> getEventUserInfos(List<String> eventIds, TicketSystem ticketSystem, UserInfo userInfo)
            throws ExperienceException {
        try {
            EventInfoRequest request = new EventInfoRequest(eventIds, ticketSystem, userInfo, expappConfig, ApiEndpoint.USER_INFO);

            RestCallTask task = new RestCallTask();
            return task.execute(request).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new ExperienceException("getEventUserInfos call failed.", e);
        }
    }

    /**
     * Get information about a single event.
     *
     * @param eventId
     *            the Experience eventId for which information will be fetched
     * @param ticketSystem
     *            {@link TicketSystem} for the event
     * @param userInfo
     *            {@link UserInfo} for the user
     * @return {@link EventInfoResponse} containing the requested information
     * @throws ExperienceException
     */
    public EventInfoResponse getEventInfo(String eventId, TicketSystem ticketSystem, UserInfo userInfo)
            throws ExperienceException {
        List<EventInfoResponse> eventInfos = getEventInfos(Arrays.asList(eventId), ticketSystem, userInfo);
        // An empty result gives a blank response, as in getEventProductInfo.
        return eventInfos.isEmpty() ? new EventInfoResponse() : eventInfos.get(0);
    }

    /**
     * Get information about multiple events.
     *
     * @param eventIds
     *            the list of Experience eventIds for which information will be
     *            fetched
     * @param ticketSystem
     *            {@link TicketSystem} for the event
     * @param userInfo
     *            {@link UserInfo} for the user
     * @return {@link List<EventInfoResponse>} containing the requested
     *         information
     * @throws ExperienceException
     */
    public List<EventInfoResponse> getEventInfos(List<String> eventIds, TicketSystem ticketSystem, UserInfo userInfo)
            throws ExperienceException {
        try {
            EventInfoRequest request = new EventInfoRequest(eventIds, ticketSystem, userInfo, expappConfig, ApiEndpoint.ALL_INFO);

            RestCallTask task = new RestCallTask();
            return task.execute(request).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new ExperienceException("getEventInfos call failed", e);
        }
    }

    private HashMap<String, String> getHeaders(UserInfo userInfo) {
        // Null fields are left out of the map, but empty strings are still sent as headers.
        HashMap<String, String> headers = new HashMap<String, String>();

        setHeader(headers, "X-EXP-NAME", userInfo.getName());
        setHeader(headers, "X-EXP-EMAIL", userInfo.getEmail());
        setHeader(headers, "X-EXP-PHONENUM", userInfo.getPhone());

        setHeader(headers, "X-EXP-EXTERNAL-ORDER-ID", userInfo.getOrderId());
        setHeader(headers, "X-EXP-EXTERNAL-EVENT-ID", userInfo.getEventId());
        setHeader(headers, "X-EXP-EXTERNAL-FAN-ID", userInfo.getUserAccountId());

        if (userInfo.getTicketSystem() != null) {
            // The header uses the enum constant name, while the JSON request body sends getValue()
            // for the ticket system.
            setHeader(headers, "X-EXP-EXTERNAL-TICKET-SYSTEM", userInfo.getTicketSystem().name());
        }

        if (userInfo.getPaymentProcessor() != null) {
            setHeader(headers, "X-EXP-PAYMENT-PROCESSOR-ID", userInfo.getPaymentProcessor().getValue());
        }
        setHeader(headers, "X-EXP-PAYMENT-PROCESSOR-USER-ID", userInfo.getPaymentProcessorUserId());

        // The email, the account id and the signing key are all needed for a valid sso token
        if (hasValue(userInfo.getEmail()) && hasValue(userInfo.getUserAccountId()) && hasValue(getSsoSigningKey())) {
            String ssoToken = ExpSecurityUtils.generateSsoToken(userInfo);
            setHeader(headers, "X-EXP-SSO-TOKEN", ssoToken);
        }

        return headers;
    }

    /**
     * Treats an empty string like null, unlike setHeader, which only skips null.
     */
    private boolean hasValue(String value) {
        return value != null && !value.equals("");
    }

    private void setHeader(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

}
