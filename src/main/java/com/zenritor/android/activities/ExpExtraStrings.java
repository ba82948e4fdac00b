/*
 * Names the intent extra keys read by the web activities and the HTTP header names sent with web
 * view loads.
 */
package com.zenritor.android.activities;

public class ExpExtraStrings
{
    /**
     * These three are intent extra keys looked up by BasicWebViewActivity.
     */
    public static final String ACTIVITY_TITLE  = "ACTIVITY_TITLE";
    public static final String URL_TO_LOAD = "URL_TO_LOAD";
    public static final String HEADERS = "HEADERS";
    public static final String X_EXP_NAME = "X-EXP-NAME";
    /**
     * Header names from here on are HTTP header names; parseDeeplinkIntent fills the email,
     * external fan id, SSO token and app URL headers.
     */
    public static final String X_EXP_EMAIL = "X-EXP-EMAIL";
    public static final String X_EXP_PHONENUM = "X-EXP-PHONENUM";
    public static final String X_EXP_EXTERNAL_FAN_ID = "X-EXP-EXTERNAL-FAN-ID";
    public static final String X_EXP_EXTERNAL_EVENT_ID = "X-EXP-EXTERNAL-EVENT-ID";
    public static final String X_EXP_EXTERNAL_ORDER_ID = "X-EXP-EXTERNAL-ORDER-ID";
    public static final String X_EXP_PAYMENT_PROCESSOR_ID = "X-EXP-PAYMENT-PROCESSOR-ID";
    public static final String X_EXP_PAYMENT_PROCESSOR_USER_ID = "X-EXP-PAYMENT-PROCESSOR-USER-ID";
    public static final String X_EXP_SSO_TOKEN = "X-EXP-SSO-TOKEN";
    public static final String X_EXP_APP_URL = "X-EXP-APP-URL";
    public static final String X_EXP_API_KEY = "X-EXP-API-KEY";
    public static final String X_EXP_EXTERNAL_TICKET_SYSTEM = "X-EXP-EXTERNAL-TICKET-SYSTEM";
    /**
     * Standard HTTP header name, kept beside the custom ones.
     */
    public static final String CONTENT_TYPE = "Content-Type";
}
