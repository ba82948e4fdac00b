/*
 * Static holders for a customer-service phone key and a mutable merge-tag map.
 */
package com.dranotix.amgr.sdk.fragment;

import java.util.HashMap;

class TmGlobalData
{
    public static final String Key_CustomerServicePhone = "customer_service_phone";
    public static HashMap<String,String> msMergeTags;
}
