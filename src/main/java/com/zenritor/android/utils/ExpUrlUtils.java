package com.zenritor.android.utils;

import android.net.Uri;

import com.zenritor.android.core.ExperienceSDK;
import com.zenritor.android.model.ApiEndpoint;
import com.zenritor.android.model.Door;
import com.zenritor.android.model.ExpappConfig;
import com.zenritor.android.model.Navigation;

import java.util.Arrays;

/**
 * Utility methods for getting a full URL to a Destination within Experience.
 */
public class ExpUrlUtils {
    /**
     * Doors whose fragment route never gets the sticky id appended, as checked in getRoute.
     * SPONSORSHIP takes its id in the endpoint path instead.
     */
    private static Door doorsNotSupportingIds[] = {
            Door.PASSES, Door.PASSES_SELECT,
            Door.SPONSORSHIP,
            Door.MEMORIES,
            Door.FAN_HQ,
            Door.MEMBER, Door.MEMBER_VIP
    };

    /**
     * Returns the full base URL for an Experience Destination.
     * @param subdomain Subdomain of the web app. Defaults to "m" when null or empty.
     * @return The base url.
     */
    public static String buildBaseExpUrl(String subdomain) {
        String sub = subdomain;
        if (null == sub || sub.isEmpty()) {
            sub = "m";
        }

        return String.format("%s%s.expapp.com/", getSchema(sub), sub);
    }

    /**
     * Returns the query parameters used by Experience to detect app requests.
     * @param appId ID used to identify the app.
     * @param appSource Value for the utm_source parameter.
     * @return The query parameters string (including the leading ?).
     */
    public static String buildAppQueryParams(String appId, String appSource) {
        // Navigation.TOTAL adds no navigation parameter.
        return buildAppQueryParams(appId, appSource, Navigation.TOTAL);
    }

    /**
     * Returns the query parameters used by Experience to detect app requests.
     * @param appId ID used to identify the app.
     * @param appSource Value for the utm_source parameter.
     * @return The query parameters string (including the leading ?).
     */
    public static String buildAppQueryParams(String appId, String appSource, Navigation navigationStyle) {
        String baseUrlWithQueryParams;

        // Parameter order is fixed: app, utm_medium, utm_source, then the optional appId,
        // navigation and hideAccountEditing. appSource and appId are inserted exactly as passed,
        // so they must already be query-safe.
        baseUrlWithQueryParams = "?app=true&utm_medium=app";

        if (null == appSource || appSource.isEmpty()) {
            // For example, a null source with appId "a1" gives
            // "?app=true&utm_medium=app&utm_source=undefinedAndroidApp&appId=a1".
            baseUrlWithQueryParams = String.format("%s&utm_source=undefinedAndroidApp", baseUrlWithQueryParams);
        }
        else {
            baseUrlWithQueryParams = String.format("%s&utm_source=%s", baseUrlWithQueryParams, appSource);
        }

        if (null != appId && !appId.isEmpty()) {
            baseUrlWithQueryParams = String.format("%s&appId=%s", baseUrlWithQueryParams, appId);
        }

        // Only HEADLESS adds a flag. Any other value, including null, adds nothing.
        if (navigationStyle == Navigation.HEADLESS) {
            baseUrlWithQueryParams += "&navigation=headless";
        }

        // The SDK state is read on every call, so two calls can return different strings.
        if (!ExperienceSDK.canEditAccount()) {
            baseUrlWithQueryParams += "&hideAccountEditing=true";
        }

        return baseUrlWithQueryParams;
    }

    /**
     * Returns the full URL to a Door within Experience. Used for loading the desired target in a WebView.
     * @param subdomain Subdomain of the web app.
     * @param door Desired destination.
     * @param appId ID used to identify the app.
     * @param appSource Value for the utm_source parameter.
     * @return The full url for a Destination within Experience.
     */
    public static String buildFullExpUrl(String subdomain, Door door, String appId, String appSource, String stickyId, Navigation navigationStyle) {
        return buildBaseExpUrl(subdomain) +
                getEndpointForDoor(door, stickyId) +
                buildAppQueryParams(appId, appSource, navigationStyle) +
                getRoute(door, stickyId);
    }

    /**
     * Returns the full URL to a Door within Experience. Used for loading the desired target in a WebView.
     * @param subdomain Subdomain of the web app.
     * @param door Desired destination.
     * @param appId ID used to identify the app.
     * @param appSource Value for the utm_source parameter.
     * @return The full url for a Destination within Experience.
     */
    public static String buildFullExpUrl(String subdomain, Door door, String appId, String appSource, Navigation navigationStyle) {
        // Without a sticky id, the route is only "#route" and SPONSORSHIP gets no id in its path.
        return buildFullExpUrl(subdomain, door, appId, appSource, null, navigationStyle);
    }

    /**
     * Returns the full URL to a Door within Experience. Used for loading the desired target in a WebView.
     * @param config The ExpappConfig that contains necessary parameters for building the URL.
     * @param door Desired destination.
     * @param stickyId ID used to navigate within some doors. This parameter is optional for many doors.
     * @return The full url for a Destination within Experience.
     */
    public static String buildFullExpUrl(ExpappConfig config, Door door, String stickyId, Navigation navigationStyle) {
        // config must be non-null. Its subdomain, app id and source go through the same defaults
        // as the other overloads.
        return buildFullExpUrl(config.getSubdomain(), door, config.getAppId(), config.getAppSource(), stickyId, navigationStyle);
    }

    /**
     * Determines the schema that should be used to make URLs.
     * @param subdomain Subdomain of the web app.
     * @return The schema ("http://" or "https://")
     */
    public static String getSchema(String subdomain) {
        // Only "local" (any case) gets plain http. A null subdomain throws NullPointerException,
        // so callers other than buildBaseExpUrl must default it first.
        return subdomain.equalsIgnoreCase("local") ? "http://" : "https://";
    }

    /**
     * Determines if the provided destination URL is a URL to Experience. This is useful to determine if an integrator
     * needs to be able to handle opening a link themselves (such as a link to an external site) or if Experience should
     * handle the destination URL.
     *
     * @param destinationUrl The URL to check.
     * @return True if the host of the URL is a URL for Experience, false otherwise.
     */
    public static boolean isExpUrl(String destinationUrl) {
        Uri uri = Uri.parse(destinationUrl);
        return isExpUri(uri);
    }

    /**
     * Determines if the provided destination URI is a URI to Experience. This is useful to determine if an integrator
     * needs to be able to handle opening a link themselves (such as a link to an external site) or if Experience should
     * handle the destination URL.
     *
     * @param uri The URI to check.
     * @return True if the host of the URI is a URL for Experience, false otherwise.
     */
    public static boolean isExpUri(Uri uri) {
        String host = uri.getHost();
        // The leading dot means a bare "expapp.com" host gives false, while any subdomain depth,
        // such as "a.b.expapp.com", gives true. A URL with no host, such as a relative path, gives
        // false.
        return host != null && host.endsWith(".expapp.com");
    }

    /**
     * Returns the Route for the provided Door.
     * @param door The Door whose route is desired.
     * @return The Door's route.
     */
    public static String getRoute(Door door, String stickyId) {
        // A null door gives an empty string, not "#".
        if (door == null)
            return "";

        String route;
        switch (door) {
            case UPGRADES: route = "category"; break;
            case SIGNUP: route = "signup"; break;
            case SIGNUP_VIP: route = "signup/vip"; break;
            case NOT_GOING: route = "notGoing"; break;
            case SIT_WITH_FRIENDS: route = "swf"; break;
            // Doors mapped to "" give a fragment of just "#". A door that falls to the default and
            // is not in doorsNotSupportingIds gives "#/" plus the id.
            case MEMBER: route = ""; break;
            case MEMBER_VIP: route = ""; break;
            case PASSES: route = ""; break;
            case PASSES_SELECT: route = ""; break;
            case PASSES_OFFER_FIRST: route = "pass/event"; break;
            case FAN_HQ: route = ""; break;
            case MEMORIES: route = ""; break;
            case SPONSORSHIP: route = ""; break;
            default: route = ""; break;
        }

        // These doors don't support ID in their routing; just return the route.
        String toInsert;
        // The id is appended only for doors outside doorsNotSupportingIds with a non-empty id. For
        // example, SIGNUP with "7" gives "#signup/7", while PASSES with "7" gives "#".
        if (Arrays.asList(doorsNotSupportingIds).contains(door)
                || null == stickyId
                || stickyId.isEmpty()) {
            toInsert = String.format("#%s", route);
        }
        else {
            toInsert = String.format("#%s/%s", route, stickyId);
        }
        return toInsert;
    }

    /**
     * Get the endpoint for the provided Door.
     * @param door The Door to retrieve an endpoint for.
     * @return The endpoint for the Door.
     */
    public static String getEndpointForDoor(Door door, String stickyId) {
        // With a null door, nothing follows the base URL's "/" before the query.
        if (door == null)
            return "";

        String endpoint;
        switch (door) {
            case MEMORIES: endpoint = "memories"; break;
            case PASSES: endpoint = "passes"; break;
            case PASSES_SELECT: endpoint = "passes/select"; break;
            case PASSES_OFFER_FIRST: endpoint = "upgrade"; break;
            // FAN_HQ shares its endpoint with MEMBER_VIP. The two differ only in how getRoute
            // treats them.
            case FAN_HQ: endpoint = "member/vip"; break;
            case MEMBER: endpoint = "member"; break;
            case MEMBER_VIP: endpoint = "member/vip"; break;
            // The break after the if keeps this case from falling into default. For example, id
            // "9" gives "sponsorship/9".
            case SPONSORSHIP: endpoint = "sponsorship";
                if (stickyId != null && !stickyId.isEmpty())
                    endpoint = endpoint + "/" + stickyId;
                break;
            // Every door not listed above, including UPGRADES, SIGNUP, SIGNUP_VIP, NOT_GOING and
            // SIT_WITH_FRIENDS, shares the "upgrade" endpoint and differs only by route.
            default: endpoint = "upgrade"; break;
        }

        return endpoint;
    }

    /**
     * Retrieves the url for a given endpoint. This will create a URL of the format:
     * https://toad.expapp.com/{apiVersion}/event/{endpoint}, or with the non-prod-toad host when
     * routing to non-production.
     * @param endpoint The API endpoint to build the url for.
     * @return The url for the given endpoint.
     */
    public static String getApiUrlForEndpoint(ApiEndpoint endpoint, String apiVersion, boolean shouldRouteToNonProduction) {
        final String toadBase = shouldRouteToNonProduction ? "non-prod-toad" : "toad";
        return "https://" + toadBase + ".expapp.com/"  + apiVersion + "/event/" + endpoint.getValue();
    }
}
