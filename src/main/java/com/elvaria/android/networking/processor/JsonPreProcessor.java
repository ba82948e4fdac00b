package com.elvaria.android.networking.processor;

/**
 * Transforms a raw JSON response before it is parsed.
 */
public interface JsonPreProcessor {

    String process(String json);
}
