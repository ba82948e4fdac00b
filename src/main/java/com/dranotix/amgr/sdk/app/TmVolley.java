/*
 * Creates and starts a Volley RequestQueue backed by a disk cache in a "volley" folder under the
 * app's cache directory. Its network layer checks TmUtils.hasConnectivity before each request.
 * When there is no connection and the request has a cache entry, it answers from that entry. The
 * queue is returned already started, so callers only add requests.
 */
package com.dranotix.amgr.sdk.app;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.dranotix.amgr.sdk.helpers.TmUtils;

import java.io.File;

public class TmVolley {
    private static final String DEFAULT_CACHE_DIR = "volley";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the size limit passed to DiskBasedCache.
     */
    public static final int RESPONSE_CACHE_SIZE = 10 * 1024 * 1024;

    public static RequestQueue newRequestQueue(final Context context, HttpStack stack) {
        final File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        BasicNetwork network = new BasicNetwork(stack) {
            @Override
            public NetworkResponse performRequest(Request<?> request) throws VolleyError {
                if (!TmUtils.hasConnectivity(context)) {
                    VolleyLog.e("Cached response", "No Network Connectivity for Url=", request.getUrl());
                    // Without connectivity, serve the cached entry if there is one
                    Cache.Entry tmp = request.getCacheEntry();

                    if (tmp != null) {
                        // notModified is true; the headers are the cached response headers.
                        return new NetworkResponse(304, tmp.data, tmp.responseHeaders, true);
                    }
                }
                // Reached when connectivity exists, or when it is missing and the request has no
                // cache entry. In the second case the normal network attempt still runs.
                return super.performRequest(request);
            }
        };


        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, RESPONSE_CACHE_SIZE), network);
        queue.start();

        return queue;
    }
}
