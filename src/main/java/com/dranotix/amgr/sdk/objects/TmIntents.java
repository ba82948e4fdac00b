/*
 * Holds the string keys and values and the int request codes shared between screens and by hosts
 * that customise the client. Sender and receiver must use the same constant, because each key
 * matches only as that exact literal string.
 */
package com.dranotix.amgr.sdk.objects;

//used for Intents
public class TmIntents {

    /**
     * The key is mixed case, unlike the lowercase snake_case keys below, so any hand-typed copy
     * must match its case exactly.
     */
    public static final String CallerArgs = "CallerArgs";

    //intent fields
    public static final String ANCHOR_TICKET_ID = "AnchorTicketId";
    public static final String EVENT_ID = "EventId";
    public static final String EVENT_CODE = "EventCode";

    /**
     * Keys for the page to open, its title and the current view. LOGIN_AFTER_LOGOUT is a separate
     * key, read alongside them.
     */
    public static final String LAUNCH_PAGE = "launch_page";
    public static final String PAGE_TITLE = "page_title";
    public static final String CURRENT_VIEW = "current_view";
    public static final String LOGIN_AFTER_LOGOUT = "login_after_logout";

    /**
     * These are lowercase page identifiers. PAGE_MAXTABS holds upper case and a space, so
     * comparisons against it must match that text exactly.
     */
    public static final String PAGE_ALL_EVENTS = "all_events";
    public static final String PAGE_NEXT_EVENT = "next";
    public static final String PAGE_EDP = "edp";
    public static final String PAGE_ACTIVITY = "activity";
    public static final String PAGE_ACCOUNT = "account";
    public static final String PAGE_MAXTABS = "MAX TABS";

    /**
     * The two bulk values are hyphenated, while the other page values use underscores or single
     * words.
     */
    public static final String ALL_EVENTS_BULK_SALE = "bulk-sale";
    public static final String ALL_EVENTS_BULK_TRANSFER = "bulk-transfer";
    public static final String ALL_EVENTS_DECORATOR = "decorator";
    public static final String PAGE_BULK = "bulk";

    // bundle parameters for client customization
    public static final String TICKETMASTER_ID_BUNDLE_PARAM = "ticketmaster_id";
    public static final String THEME_ID_BUNDLE_PARAM = "theme_id";
    public static final String TEAM_NUMBER_BUNDLE_PARAM = "team_number";
    public static final String TEAM_NAME_BUNDLE_PARAM = "team_name";
    public static final String PRIMARY_COLOR_BUNDLE_PARAM = "primary_color";
    /**
     * The stored key is this literal string, not something derived from the constant's name, so
     * only the constant reliably matches it.
     */
    public static final String SHOW_NAVIGATION_BAR_BUNDLE_PARAM = "show_navitaion_bar";
    public static final String SHOW_ACCOUNT_LINK_BUNDLE_PARAM = "show_account_link";
    public static final String BANNER_ID_BUNDLE_PARAM = "banner_id";
    public static final String USE_LOCAL_DATA = "use_local_data";

    /**
     * Theme names are capitalised and compared as exact strings.
     */
    public static final String THEME_ID_RED = "Red";
    public static final String THEME_ID_BLUE = "Blue";
    public static final String THEME_ID_DEFAULT = "Default";

    /**
     * The request code and the two result codes are distinct values (10, 20, 30), so a single
     * switch can tell them apart.
     */
    public static final int LOGIN_REQUEST = 10;
    public static final int LOGIN_RESPONSE_SUCCESSFUL = 20;
    public static final int LOGIN_RESPONSE_FAILURE = 30;
}
