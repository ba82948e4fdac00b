package com.dranotix.amgr.sdk.business;

import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmCaller;

import java.util.ArrayList;
import java.util.List;

/***
 * Holds some additional context info about call information.
 */
public class TmCallerContext<T> {
    /**
     * Untyped slots carried along with the call.
     */
    public Object data1, tag1;
    public TmCaller caller = TmCaller.Unknown;
    public TmApiCall apiCall = TmApiCall.NA;

    /**
     * boolean saying if the cache needs to be destroyed after this call or not
     */
    public boolean clearCacheAfterCall = false;

    /**
     * boolean saying we should fetch fresh new data or not
     */
    public boolean fetchFresh = false;
    /**
     * boolean saying you should automatically close the dialog or not
     */
    public boolean hidePleaseWaitAfterCall = true;

    /**
     * Error codes that can be expected to come out of a call.
     */
    public List<Integer> expectedErrorCodes = new ArrayList<>();
    public T listener;

    /**
     * Defaults: caller Unknown, apiCall NA, cache kept, fresh fetch off, and please-wait hidden
     * after the call.
     */
    public TmCallerContext() {

    }

    /**
     * Sets listener only; the caller field keeps its default.
     */
    public TmCallerContext(T listener, boolean clearCache) {
        this.listener = listener;
        this.clearCacheAfterCall = clearCache;
    }
}
