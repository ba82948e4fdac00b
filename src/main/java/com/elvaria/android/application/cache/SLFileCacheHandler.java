/*
 * Fetches a JSON document from a URL, parses it with Gson into the subclass's type, and keeps a
 * copy in a named cache file. The server's ETag is kept in default shared preferences under the
 * file name plus "_eTag". Subclasses supply the Gson target class and the validity check that
 * gates both parsing and caching.
 */
package com.elvaria.android.application.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.elvaria.android.application.util.SLFileCacheUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class SLFileCacheHandler<T> {
	
	protected Context mContext;
	protected String mFileName;
	private String mETagPreferenceName;
	
	public SLFileCacheHandler(Context context, String cacheFileName) {
		// Keeps the application context instead of the caller's, so a long-lived handler does not
		// hold on to an Activity.
		mContext = context.getApplicationContext();
		mFileName = cacheFileName;
		mETagPreferenceName = mFileName + "_eTag";
	}
	
	public DataResponse<T> fetchDataFromServer(String webServiceUrl) {
		DataResponse<T> serverResponse = new DataResponse<T>();
		// Stays 404 when the URL is empty; a response with no status line is also reported as 404.
		serverResponse.statusCode = 404;
		if (!TextUtils.isEmpty(webServiceUrl)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			String eTag = sp.getString(mETagPreferenceName, null);
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(webServiceUrl);
			// The stored tag is sent only while the cache file exists, so a 304 can always be
			// answered from it.
			if (!TextUtils.isEmpty(eTag) && SLFileCacheUtil.cacheExists(mContext, mFileName)) {
				httpRequest.addHeader("If-None-Match", eTag);
			}
			HttpResponse response;
			try {
				response = httpclient.execute(httpRequest);
				int responseStatus = 404;
				if (response != null && response.getStatusLine() != null) {
					responseStatus = response.getStatusLine().getStatusCode();
				}
				serverResponse.statusCode = responseStatus;

				// If responseStatus was 304, data has not changed, and we can return from cache
				if (HttpStatus.SC_NOT_MODIFIED == responseStatus || responseStatus >= 400) {
					serverResponse.data = getDataFromCache();
				} else {
					// Otherwise refresh cache and return the provided stream
					if (response != null && response.getFirstHeader("etag") != null) {
						eTag = response.getFirstHeader("etag").getValue();
					}
					// With no etag header in the reply, the previously stored tag, possibly null,
					// is written back unchanged.
					PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(mETagPreferenceName, eTag)
							.commit();
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						String jsonString = SLFileCacheUtil.readInputStream(instream);
						instream.close();


						if (!TextUtils.isEmpty(jsonString)) {
							T jsonObject = null;
							try {
								// Malformed JSON leaves jsonObject null. Nothing in this method
								// writes the parsed object to the cache file; that happens only
								// through cacheData.
								jsonObject = new Gson().fromJson(jsonString, getGsonClass());
							} catch (JsonSyntaxException e) {
							}
							if (isValidData(jsonObject)) {
								serverResponse.data = jsonObject;
							}
						}
					}
				}
			} catch (IOException e) {
				serverResponse.statusCode = 404;
			} finally {
				// Each call builds its own DefaultHttpClient, so its connection manager is shut
				// down on every path.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return serverResponse;
	}
	
	public abstract boolean isValidData(T object);
	public abstract Class<T> getGsonClass();
	
	public boolean cacheData(T dataToCache) {
		boolean success = false;
		if (dataToCache != null) {
			if (isValidData(dataToCache)) {
				success = SLFileCacheUtil.cacheObjectAsJson(mContext, dataToCache, mFileName);
			}
		}
		return success;
	}
	
	/**
	 * Method will cache the data if it can be turned into a T object and also
	 * passes isValidData();  Returns success or not
	 */
	public boolean cacheData(String jsonData) {
		if (!TextUtils.isEmpty(jsonData)) {
			// A JsonSyntaxException from Gson is not caught here and reaches the caller.
			T obj = new Gson().fromJson(jsonData, getGsonClass());
			if (isValidData(obj)) {
				return cacheData(obj);
			}
		}
		return false;
	}
	
	public T getDataFromCache() {
		T cachedData = null;
		if (SLFileCacheUtil.cacheExists(mContext, mFileName)) {
			cachedData = SLFileCacheUtil.getCachedFileAsData(mContext, mFileName, getGsonClass());
		}
		return cachedData;
	}
	
	public boolean delete() {
		boolean success = false;
		// The ETag is removed only after the file is deleted, so a failed delete leaves both in
		// place.
		success = SLFileCacheUtil.deleteFileFromStorage(mContext, mFileName);
		if (success) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
			sp.edit().remove(mETagPreferenceName).commit();
		}
		return success;
	}
	
	
	public class DataResponse<T> {
		public int statusCode;
		public T data;
	}

}
