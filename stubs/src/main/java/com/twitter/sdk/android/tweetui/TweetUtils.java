// Stand-in for the Twitter Kit tweet UI, which no registry serves: loads tweets by id from the statuses lookup API (base URL from the "twitter.api.base" system property) on a background thread and answers on the main thread.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TweetUtils {
    public static final String API_BASE_PROPERTY = "twitter.api.base";
    private static final String DEFAULT_API_BASE = "https://api.twitter.com";
    private static final int TIMEOUT_MILLIS = 15000;

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private TweetUtils() {
    }

    public static void loadTweets(final List<Long> tweetIds, final Callback<List<Tweet>> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final List<Long> ids = tweetIds == null ? new ArrayList<Long>() : new ArrayList<>(tweetIds);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Tweet> tweets = ids.isEmpty() ? new ArrayList<Tweet>() : lookup(ids);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.success(new Result<>(tweets));
                            }
                        }
                    });
                } catch (final TwitterException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.failure(e);
                            }
                        }
                    });
                }
            }
        }, "TweetUtils-loadTweets").start();
    }

    private static List<Tweet> lookup(List<Long> ids) {
        StringBuilder idList = new StringBuilder();
        for (Long id : ids) {
            if (idList.length() > 0) {
                idList.append(',');
            }
            idList.append(id);
        }
        String base = System.getProperty(API_BASE_PROPERTY, DEFAULT_API_BASE);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        HttpURLConnection connection = null;
        try {
            // The request carries no Authorization header, and its host can be changed through the
            // twitter.api.base system property; Twitter Kit instead sends statuses/lookup through
            // its own API client signed with a guest or user session, because the endpoint
            // requires authentication.
            URL url = new URL(base + "/1.1/statuses/lookup.json?id=" + idList);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new TwitterException("Tweet lookup failed with HTTP " + status);
            }
            String body = readAll(connection.getInputStream());
            Tweet[] found = GSON.fromJson(body, Tweet[].class);
            return orderByRequest(ids, found);
        } catch (IOException | JsonParseException | NumberFormatException e) {
            throw new TwitterException("Tweet lookup failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static List<Tweet> orderByRequest(List<Long> ids, Tweet[] found) {
        Map<Long, Tweet> byId = new HashMap<>();
        if (found != null) {
            for (Tweet tweet : found) {
                if (tweet != null) {
                    byId.put(tweet.id != 0 || tweet.idStr == null ? tweet.id : Long.parseLong(tweet.idStr), tweet);
                }
            }
        }
        List<Tweet> ordered = new ArrayList<>();
        for (Long id : ids) {
            Tweet tweet = byId.remove(id);
            if (tweet != null) {
                ordered.add(tweet);
            }
        }
        return ordered;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
