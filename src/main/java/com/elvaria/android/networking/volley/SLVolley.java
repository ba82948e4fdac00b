package com.elvaria.android.networking.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.google.gson.GsonBuilder;
import com.elvaria.android.networking.processor.JsonPreProcessor;
import com.elvaria.android.networking.volley.request.GsonRequest;

/**
 * Contains request queue and volley initialization.
 */
public class SLVolley {

    /**
     * Shared by every caller and set only by init, so every queueing or cancelling call throws
     * until init has run.
     */
    private static RequestQueue mRequestQueue;
    /**
     * Stays null unless init is called with a timeout of zero or more. While it is null, requests
     * keep the retry policy they already have.
     */
    private static RetryPolicy mDefaultRetryPolicy;

    /**
     * Public and mutable. When true, queue and cancel events are written at error level under the
     * class's simple name.
     */
    public static boolean LOGGING_ON = false;

    private SLVolley() {
    }

    /**
     * Initialization of RequestQueue.
     *
     * @param context Needed for volley RequestQueue
     */
    public static void init(Context context) {
        // This overload leaves mDefaultRetryPolicy as it is, so a default set by an earlier timed
        // init still applies.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static void init(Context context, int defaultTimeout) {
        mRequestQueue = Volley.newRequestQueue(context);
        // A negative timeout skips the default policy. The policy allows zero retries with backoff
        // multiplier 1, so a timeout of 5000 gives one attempt that fails after 5000 ms.
        if (defaultTimeout > -1) {
            mDefaultRetryPolicy = new DefaultRetryPolicy(defaultTimeout, 0, 1);
        }
    }

    /**
     * @return The current request queue.
     * @throws IllegalStateException if SLVolley is not initialized yet.
     */
    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return mRequestQueue;
    }

    /**
     * Add a request to the queue
     *
     * @param url           Request's url
     * @param ttl           TTL for request
     * @param clss          Type of request's response
     * @param listener      Success listener
     * @param errorListener Error listener
     * @return request object
     * @see #initVolleyRequest(String, long, Class, com.android.volley.Response.Listener, com.android.volley.Response.ErrorListener, JsonPreProcessor)
     */
    public static <T> Request<T> initVolleyRequest(String url, long ttl, Class<T> clss,
                                                   Response.Listener<T> listener,
                                                   Response.ErrorListener errorListener) {
        return initVolleyRequest(url, ttl, clss, listener, errorListener, null);
    }

    /**
     * Add a request to the queue
     *
     * @param requestUrl    Request's url
     * @param preProcessor  Pre-processor for json result
     * @param ttl           TTL for request
     * @param clss          Type of request's response
     * @param listener      Success listener
     * @param errorListener Error listener
     * @return request object
     */
    public static <T> Request<T> initVolleyRequest(String requestUrl, long ttl,
                                                   Class<T> clss, Response.Listener<T> listener,
                                                   Response.ErrorListener errorListener,
                                                   JsonPreProcessor preProcessor) {
        return initVolleyRequest(requestUrl, ttl, clss, listener, errorListener, preProcessor, null);
    }

    public static <T> Request<T> initVolleyRequest(String requestUrl, long ttl,
                                                   Class<T> clss, Response.Listener<T> listener,
                                                   Response.ErrorListener errorListener,
                                                   JsonPreProcessor preProcessor,
                                                   RetryPolicy retryPolicy) {
        // Every request built here is a GET and gets a new Gson from the default builder, so the
        // enum adapter is always registered.
        GsonRequest<T> customRequest = new GsonRequest<T>(
                Request.Method.GET, requestUrl, ttl, clss, listener, errorListener,
                getDefaultGsonBuilder().create(), preProcessor);
        // An explicit policy wins, then the default from init. If both are null, the request keeps
        // its own policy.
        RetryPolicy retryPolicyToUse = retryPolicy == null ? mDefaultRetryPolicy : retryPolicy;
        if (retryPolicyToUse != null) {
            customRequest.setRetryPolicy(retryPolicyToUse);
        }
        return queueRequest(customRequest);
    }

    /**
     * Initialize a request by adding it to the queue
     *
     * @param request The request.
     * @return The same request that was passed in.
     */
    public static <T> Request<T> initRequest(Request<T> request) {
        return queueRequest(request);
    }

    /**
     * Adds a request to the queue
     *
     * @param request The request.
     */
    protected static <T> Request<T> queueRequest(Request<T> request) {
        // A null request is returned as null and is not queued.
        if (request != null) {
            log("requesting url: " + request.getUrl());
            if (request.getUrl() != null) {
                // Tagging by URL lets cancelAll(url) cancel every queued request for that URL. A
                // request with a null URL gets no tag here, so only cancelEverything reaches it.
                request.setTag(request.getUrl());
            }
            getRequestQueue().add(request);
        }
        return request;
    }

    /**
     * Cancel all volley requests that are currently in the queue, regardless of tag.
     */
    public static void cancelEverything() {
        // This filter matches every non-null request in the queue.
        getRequestQueue().cancelAll(
                new RequestQueue.RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        if (request != null) {
                            log("cancelling request: " + request.getUrl());
                        }
                        return request != null;
                    }
                });
    }

    /**
     * Cancel all requests with specific tag.
     *
     * @param tag Key to cancel.
     */
    public static void cancelAll(final String tag) {
        // A null or empty tag cancels nothing.
        if (tag != null && !(tag.length() <= 0)) {
            getRequestQueue().cancelAll(
                    new RequestQueue.RequestFilter() {
                        @Override
                        public boolean apply(Request<?> request) {
                            boolean ret = false;
                            if (request != null) {
                                Object o = request.getTag();
                                // Matches only tags equal to this string, such as the URL tags set
                                // by queueRequest.
                                ret = o != null && o.equals(tag);
                                if (ret) {
                                    log("cancelling request: " + o);
                                }
                            }
                            return ret;
                        }
                    });
        }
    }

    /**
     * Return the default {@link GsonBuilder}, with the enum type adapter factory registered.
     */
    public static GsonBuilder getDefaultGsonBuilder() {
        // Each call returns a new builder, so callers can register more adapters without changing
        // other requests.
        return new GsonBuilder()
                .registerTypeAdapterFactory(new EnumTypeAdapterFactory());
    }

    private static void log(String msg) {
        if (LOGGING_ON) {
            Log.e(SLVolley.class.getSimpleName(), msg);
        }
    }
}
