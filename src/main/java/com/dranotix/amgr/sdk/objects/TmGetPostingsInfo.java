/*
 * Request body holding only the member id.
 */
package com.dranotix.amgr.sdk.objects;

public class TmGetPostingsInfo {
    public String member_id;
}
