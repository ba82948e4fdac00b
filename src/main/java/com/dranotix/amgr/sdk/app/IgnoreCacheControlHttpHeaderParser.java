package com.dranotix.amgr.sdk.app;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Collections;
import java.util.Map;

/**
 * Builds cache entries whatever Cache-Control and Expires say. The entries are already expired,
 * so a request with a network still goes to the server; without one, TmVolley answers from the
 * stored entry.
 */
public class IgnoreCacheControlHttpHeaderParser extends HttpHeaderParser {

    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers != null ? response.headers : Collections.<String, String>emptyMap();

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");

        String serverDate = headers.get("Date");
        if (serverDate != null) {
            entry.serverDate = parseDateAsEpoch(serverDate);
        }
        String lastModified = headers.get("Last-Modified");
        if (lastModified != null) {
            entry.lastModified = parseDateAsEpoch(lastModified);
        }

        entry.softTtl = now;
        entry.ttl = now;
        entry.responseHeaders = headers;
        return entry;
    }
}
