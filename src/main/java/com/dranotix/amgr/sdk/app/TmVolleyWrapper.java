/*
 * Holds one process-wide request queue, built on the first getInstance from the application
 * context. The queue sends requests over an HttpClient stack that registers plain http on port 80
 * and https on port 443 through a thread-safe connection manager. Custom image headers live in a
 * static map that setCustomImageHeaders replaces wholesale. For each ImageRequest the stack copies
 * that map and lays the request's own headers over it, so headers set later apply to image
 * requests performed after that, even on the existing queue.
 */
package com.dranotix.amgr.sdk.app;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * The SDK's single Volley queue. Requests go through an HttpClient stack, which also sends PATCH;
 * image requests carry the custom image headers as well.
 */
public class TmVolleyWrapper {

    /**
     * Created once inside the synchronized getInstance; the context passed to later calls is
     * ignored.
     */
    private static TmVolleyWrapper msInstance;
    /**
     * Written by callers and read on Volley's network threads, so every access locks on the map
     * itself.
     */
    private static final Map<String, String> msCustomImageHeaders = new HashMap<String, String>();

    private final RequestQueue mRequestQueue;

    private TmVolleyWrapper(Context context) {
        mRequestQueue = TmVolley.newRequestQueue(context, new TmHttpStack(createHttpClient()));
    }

    public static synchronized TmVolleyWrapper getInstance(Context context) {
        if (msInstance == null) {
            // The application context keeps the singleton from holding an activity; the given
            // context is used only when there is none.
            Context appContext = context.getApplicationContext();
            msInstance = new TmVolleyWrapper(appContext != null ? appContext : context);
        }
        return msInstance;
    }

    public static void setCustomImageHeaders(Map<String, String> headers) {
        synchronized (msCustomImageHeaders) {
            msCustomImageHeaders.clear();
            // A null map just clears the headers.
            if (headers != null) {
                msCustomImageHeaders.putAll(headers);
            }
        }
    }

    private static Map<String, String> getCustomImageHeaders() {
        synchronized (msCustomImageHeaders) {
            // A copy is returned so the stack can add to it outside the lock without altering the
            // shared map.
            return new HashMap<String, String>(msCustomImageHeaders);
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public void clearCache() {
        // Empties the queue's response cache only; the custom image headers stay.
        mRequestQueue.getCache().clear();
    }

    private static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The queue's network threads share this one client, which the thread-safe connection
        // manager allows.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    private static class TmHttpStack extends HttpClientStack {

        TmHttpStack(HttpClient client) {
            super(client);
        }

        @Override
        public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            if (request instanceof ImageRequest) {
                Map<String, String> headers = getCustomImageHeaders();
                // Custom headers go in first and the request's own on top, so on a name clash the
                // request's value wins.
                headers.putAll(additionalHeaders);
                additionalHeaders = headers;
            }
            return super.performRequest(request, additionalHeaders);
        }
    }
}
