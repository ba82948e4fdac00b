package com.elvaria.android.networking.feed;

import com.google.gson.GsonBuilder;

/**
 * Receives the parsed result or the error of a feed loaded by {@link SLFeedLoader}.
 *
 * @param <T> type the feed is parsed into
 */
public interface SLFeedLoaderHandler<T> {

    void onFeedResponse(T response);

    void onFeedError(SLFeedLoaderError error);

    Class<T> getResponseType();

    /**
     * @return template values as key1, value1, key2, value2, ... or null
     */
    String[] getAdditionalTemplateKeyValues();

    /**
     * @return the builder used to parse the feed, or null for the default one
     */
    GsonBuilder getGsonBuilder();
}
