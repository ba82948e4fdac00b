/*
 * Holds an HTTP status code, body text, and headers mapped to value lists.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.List;
import java.util.Map;

public class TmHttpResponse {
    public int responseCode;
    public String responseData;
    public Map<String, List<String>> responseHeaders;
}
