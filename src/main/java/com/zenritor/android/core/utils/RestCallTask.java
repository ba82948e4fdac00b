/*
 * Runs one event-information API call off the main thread. It builds a JSON body from the
 * request's event ids, ticket system, user and app config, POSTs it with an API key header, and
 * parses the returned JSON array into event responses. Most failures become an empty list rather
 * than an exception. A JSON build error returns empty, and an HTTP failure or non-200 status
 * yields "[]". An unparseable response makes parsing return null, which is also mapped to empty.
 */
package com.zenritor.android.core.utils;

import android.os.AsyncTask;

import com.zenritor.android.exception.ExperienceException;
import com.zenritor.android.model.EventInfoRequest;
import com.zenritor.android.model.EventInfoResponse;
import com.zenritor.android.model.Product;
import com.zenritor.android.model.ProductInfoResponse;
import com.zenritor.android.model.ProductInfosResponse;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.model.UserInfoResponse;
import com.zenritor.android.utils.ExpUrlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestCallTask extends AsyncTask<EventInfoRequest, Void, List<EventInfoResponse>> {

    @Override
    protected List<EventInfoResponse> doInBackground(EventInfoRequest... params) {
        // Only params[0] is used; any further requests passed to execute are ignored.
        EventInfoRequest request = params[0];
        try {
            String jsonRequestString = buildJsonString(request);
            String url = ExpUrlUtils.getApiUrlForEndpoint(request.getEndpoint(), request.getConfig().getApiVersion(), request.getConfig().isDevMode());
            String apiKey = request.getConfig().getApiKey();

            String responseJsonString = sendPostRequest(jsonRequestString, url, apiKey);
            List<EventInfoResponse> list = parseResultsJson(responseJsonString);
            // parseResultsJson returns null when the response text is not a JSON array, so that
            // case is turned into an empty list here.
            if (list == null) {
                return new ArrayList<EventInfoResponse>(0);
            } else {
                return list;
            }
        } catch (ExperienceException e) {
            // Only a JSON-building failure reaches this handler, because sendPostRequest catches
            // its own exceptions and parsing swallows JSONException.
            return new ArrayList<EventInfoResponse>(0);
        }
    }

    private String buildJsonString(EventInfoRequest request) throws ExperienceException {
        List<String> eventIds = request.getEventIds();
        UserInfo userInfo = request.getUserInfo();

        JSONObject json = null;

        try {
            // eventIds and ticketSystemId are always written, while the user and app fields are
            // omitted when null; getTicketSystem() must be non-null, since a NullPointerException
            // here is not caught by the JSONException handler.
            json = new JSONObject().put("eventIds", new JSONArray(eventIds))
                    .put("ticketSystemId", request.getTicketSystem().getValue()).putOpt("email", userInfo.getEmail()) // putOpt
                                                                                                                          // doesn't
                                                                                                                          // save
                                                                                                                          // null
                                                                                                                          // entries
                    .putOpt("accountId", userInfo.getUserAccountId()).putOpt("orderId", userInfo.getOrderId())
                    .putOpt("appId", request.getConfig().getAppId()).putOpt("appName", request.getConfig().getAppName())
                    .putOpt("appSource", request.getConfig().getAppSource());
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ExperienceException("Could not create valid JSON for API call.");
        }

        return json.toString();
    }

    private String sendPostRequest(String jsonString, String url, String apiKey) {
        String jsonResponse;
        CloseableHttpClient client = null;
        try {
            client = HttpClientBuilder.create().build();
            HttpPost post = new HttpPost(url);

            StringEntity jsonRequest = new StringEntity(jsonString);
            post.setEntity(jsonRequest);

            post.setHeader("X-EXP-API-KEY", apiKey);
            post.setHeader("Content-Type", "application/json");

            HttpResponse response = client.execute(post);

            Integer statusCode = response.getStatusLine().getStatusCode();
            // Any status other than exactly 200, including other 2xx codes, counts as failure; the
            // exception is caught just below and becomes "[]".
            if (statusCode != 200) {
                // throw exception, bad response
                throw new ExperienceException("Non-OK status code for API call: " + statusCode);
            }

            jsonResponse = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            // "[]" parses to an empty array, so network errors, bad statuses and read failures all
            // end as an empty result list.
            jsonResponse = "[]";
        } finally {
            // client stays null only if building it failed; closing in finally releases it on both
            // the success and error paths.
            if (client != null) {
                try {
                    client.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonResponse;
    }

    private ProductInfoResponse parseProductInfoResponse(JSONObject productInfo) {

        // -1 marks a missing or non-numeric date and maps to null; e.g. {"closeDate": 0} gives a
        // Date at the epoch while a missing openDate gives null, and a real value of -1 would also
        // become null.
        Long openOptLong = productInfo.optLong("openDate", -1);
        Long closeOptLong = productInfo.optLong("closeDate", -1);

        Date openDate = openOptLong != -1 ? new Date(openOptLong) : null;
        Date closeDate = closeOptLong != -1 ? new Date(closeOptLong) : null;

        return new ProductInfoResponse(openDate, closeDate);
    }

    /**
     * If the top-level string is not a JSON array this returns null; if a later element is
     * malformed, the JSONException stops the loop and only the elements parsed before it are
     * returned.
     */
    List<EventInfoResponse> parseResultsJson(String jsonString) {
        List<EventInfoResponse> eventInfoResponses = null;

        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            int arrayLength = jsonArray.length();
            eventInfoResponses = new ArrayList<EventInfoResponse>(arrayLength);
            for (int i = 0; i < arrayLength; i++) {
                JSONObject eventInfo = jsonArray.getJSONObject(i);
                // Both ids are required; a missing one throws and ends parsing of the remaining
                // elements.
                String eventId = eventInfo.getString("eventId");
                String gameId = eventInfo.getString("gameId");

                // userInfo and productInfo are optional, and an absent object yields a null
                // sub-response.
                JSONObject userInfo = eventInfo.optJSONObject("userInfo");
                UserInfoResponse userInfoResponse = parseUserInfoResponse(userInfo);

                JSONObject productInfos = eventInfo.optJSONObject("productInfo");
                ProductInfosResponse productInfosResponse = parseProductInfosResponse(productInfos);

                // Inserting at index i is the same as appending, since i equals the list size on
                // each pass.
                eventInfoResponses.add(i, new EventInfoResponse(eventId, gameId, userInfoResponse, productInfosResponse));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return eventInfoResponses;
    }

    private UserInfoResponse parseUserInfoResponse(JSONObject userInfo) throws JSONException {
        UserInfoResponse userInfoResponse = null;
        if (userInfo != null) {
            // Once userInfo is present, productsUsed must be an array of ints; each is mapped
            // through Product.withValue and duplicates collapse in the set.
            JSONArray productIntsUsed = userInfo.getJSONArray("productsUsed");
            Set<Product> productsUsed = new HashSet<Product>();
            for (int j = 0; j < productIntsUsed.length(); j++) {
                int productInt = productIntsUsed.getInt(j);
                Product p = Product.withValue(productInt);
                productsUsed.add(p);
            }
            userInfoResponse = new UserInfoResponse(productsUsed);
        }

        return userInfoResponse;
    }

    private ProductInfosResponse parseProductInfosResponse(JSONObject productInfos) throws JSONException {
        ProductInfosResponse productInfosResponse = null;
        if (productInfos != null) {
            // All three sections are required whenever productInfo is present; a missing one
            // throws and aborts parsing of this and all later events.
            JSONObject upgrades = productInfos.getJSONObject("upgrades");
            JSONObject sitWithFriends = productInfos.getJSONObject("sitWithFriends");
            JSONObject notGoing = productInfos.getJSONObject("notGoing");

            productInfosResponse = new ProductInfosResponse(parseProductInfoResponse(upgrades),
                    parseProductInfoResponse(sitWithFriends), parseProductInfoResponse(notGoing));
        }

        return productInfosResponse;
    }

}
