/*
 * Turns a Volley response into a Gson-parsed object of the given class and hands it to the
 * listener on delivery. The raw body is decoded with the header charset, optionally rewritten by a
 * JsonPreProcessor, then parsed. The result is cached with both ttl and softTtl forced to the
 * caller's expiry time.
 */
package com.elvaria.android.networking.volley.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elvaria.android.networking.processor.JsonPreProcessor;

import java.io.UnsupportedEncodingException;

/**
 * Volley request that parses its JSON response with Gson. The cache entry expires at the
 * absolute time (epoch ms) given as ttl.
 */
public class GsonRequest<T> extends Request<T> {

    private final long mTtl;
    private final Class<T> mClass;
    private final Response.Listener<T> mListener;
    private final Gson mGson;
    private final JsonPreProcessor mPreProcessor;

    public GsonRequest(int method, String url, long ttl, Class<T> clss, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Gson gson) {
        this(method, url, ttl, clss, listener, errorListener, gson, null);
    }

    public GsonRequest(int method, String url, long ttl, Class<T> clss, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Gson gson, JsonPreProcessor preProcessor) {
        super(method, url, errorListener);
        mTtl = ttl;
        mClass = clss;
        mListener = listener;
        // A null Gson falls back to a plain Gson, without custom adapters such as
        // EnumTypeAdapterFactory.
        mGson = gson != null ? gson : new Gson();
        mPreProcessor = preProcessor;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses UTF-8 when the Content-Type names no charset.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            if (mPreProcessor != null) {
                json = mPreProcessor.process(json);
            }
            // Bad JSON throws JsonParseException, which becomes a ParseError. An empty body parses
            // to null and is delivered as a null result.
            T result = mGson.fromJson(json, mClass);
            return Response.success(result, createCacheEntry(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    private Cache.Entry createCacheEntry(NetworkResponse response) {
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
        }
        // Volley treats ttl as an absolute epoch-ms time, so a past value makes the entry stale at
        // once. Setting softTtl equal leaves no window for serving the cached copy while
        // refreshing it.
        entry.ttl = mTtl;
        entry.softTtl = mTtl;
        return entry;
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
