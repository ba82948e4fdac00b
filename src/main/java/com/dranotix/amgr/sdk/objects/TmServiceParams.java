/*
 * Holds the API URL, xClient, API key, help URL and connection timeout, which must all be supplied
 * together. The no-argument constructor always throws.
 */
package com.dranotix.amgr.sdk.objects;

import android.text.TextUtils;

public class TmServiceParams {
	public String apiUrl = null;
	public String xClient = null;
	public String apiKey = null;
	public String helpUrl = null;
	public int connectionTimeout = 0;

	@Deprecated
	public TmServiceParams() {
		throw new UnsupportedOperationException("Please create a new service params package using all values instead.");
	}

	public TmServiceParams(String _APIUrl, String _xClient, String _apiKey, String _helpUrl, int _connectionTimeout) {
		// TextUtils.isEmpty is true for null or empty text; a timeout of 0 is accepted, while -1
		// is rejected with UnsupportedOperationException.
		if (TextUtils.isEmpty(_APIUrl) || TextUtils.isEmpty(_xClient) || TextUtils.isEmpty(_apiKey) || TextUtils.isEmpty(_helpUrl) || _connectionTimeout < 0)
			throw new UnsupportedOperationException("You did not specify all required fields for creating a service parameters package.");
		apiUrl = _APIUrl;
		xClient = _xClient;
		apiKey = _apiKey;
		helpUrl = _helpUrl;
		connectionTimeout = _connectionTimeout;
	}
}
