/*
 * Wraps a blocking loopj SyncHttpClient bound to one URL. When built, it sets a timeout and adds
 * the service's API key and client headers. Each verb method first adds any extra headers to the
 * client. It then sends a JSON body or query parameters to that URL and hands the response to the
 * caller's handler.
 */
package com.dranotix.amgr.sdk.sal;

import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.objects.TmServiceParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * One client per request URL. Every call blocks until the response handler has run, so the caller
 * can read the handler's result as soon as the call returns.
 */
public class TmWebClient {

    private static final String HEADER_API_KEY = "X-Api-Key";
    private static final String HEADER_X_CLIENT = "X-Client";
    private static final String JSON_CONTENT_TYPE = "application/json";
    private static final String JSON_CHARSET = "UTF-8";

    private final String mUrl;
    private final SyncHttpClient mClient;

    /**
     * The timeout comes from the service params when positive, otherwise from
     * TmSalBase.msTimeOutMilliSecs; null params also give the default timeout and no common
     * headers.
     */
    private TmWebClient(String url, TmServiceParams serviceParams) {
        mUrl = url;
        mClient = new SyncHttpClient();
        int timeout = (serviceParams != null && serviceParams.connectionTimeout > 0)
                ? serviceParams.connectionTimeout : TmSalBase.msTimeOutMilliSecs;
        mClient.setTimeout(timeout);
        addHeaders(getCommonHeaders(serviceParams));
    }

    /**
     * Builds a new client on each call, reading the service params from the global config.
     */
    public static TmWebClient Instance(String url) {
        return new TmWebClient(url, AmgrGlobal.getInstance().getConfig().getTmServiceParams());
    }

    /**
     * The headers every call to the service carries: the API key and the client id.
     */
    public static List<BasicNameValuePair> getCommonHeaders(TmServiceParams serviceParams) {
        List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        // Null params give an empty list; pairs with a null value stay in the list and are skipped
        // by addHeaders.
        if (serviceParams != null) {
            headers.add(new BasicNameValuePair(HEADER_API_KEY, serviceParams.apiKey));
            headers.add(new BasicNameValuePair(HEADER_X_CLIENT, serviceParams.xClient));
        }
        return headers;
    }

    public void postEx(String json, ResponseHandlerInterface handler) {
        mClient.post(null, mUrl, jsonEntity(json), JSON_CONTENT_TYPE, handler);
    }

    /**
     * loopj keeps added headers on the client, so headers passed here stay on this instance for
     * later calls, and a repeated name replaces the earlier value.
     */
    public void postEx(String json, List<BasicNameValuePair> headers, ResponseHandlerInterface handler) {
        addHeaders(headers);
        mClient.post(null, mUrl, jsonEntity(json), JSON_CONTENT_TYPE, handler);
    }

    public void putEx(String json, List<BasicNameValuePair> headers, ResponseHandlerInterface handler) {
        addHeaders(headers);
        mClient.put(null, mUrl, jsonEntity(json), JSON_CONTENT_TYPE, handler);
    }

    public void getEx(List<BasicNameValuePair> headers, ResponseHandlerInterface handler) {
        // Without params the request goes to the bare URL.
        getEx(null, headers, handler);
    }

    public void getEx(RequestParams params, List<BasicNameValuePair> headers, ResponseHandlerInterface handler) {
        addHeaders(headers);
        mClient.get(null, mUrl, null, params, handler);
    }

    public void deleteEx(String json, List<BasicNameValuePair> headers, ResponseHandlerInterface handler) {
        addHeaders(headers);
        delete(json, null, handler);
    }

    /**
     * Sends only the headers already on the client.
     */
    public void deleteEx(String json, RequestParams params, ResponseHandlerInterface handler) {
        delete(json, params, handler);
    }

    private void delete(String json, RequestParams params, ResponseHandlerInterface handler) {
        // The entity overload of delete takes no params, so they are encoded into the URL query
        // string first; a null json takes the params overload instead and sends no body.
        if (json != null) {
            mClient.delete(null, AsyncHttpClient.getUrlWithQueryString(true, mUrl, params), jsonEntity(json), JSON_CONTENT_TYPE, handler);
        } else {
            mClient.delete(null, mUrl, null, params, handler);
        }
    }

    private void addHeaders(List<BasicNameValuePair> headers) {
        if (headers == null) {
            return;
        }
        for (BasicNameValuePair header : headers) {
            if (header.getValue() != null) {
                mClient.addHeader(header.getName(), header.getValue());
            }
        }
    }

    private static HttpEntity jsonEntity(String json) {
        try {
            // A null json becomes an empty body. Every Java runtime must support UTF-8, so the
            // catch is not reached in practice.
            return new ByteArrayEntity((json != null ? json : "").getBytes(JSON_CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
