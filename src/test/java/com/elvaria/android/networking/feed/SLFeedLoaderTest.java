/*
 * Robolectric test of the consecutive-error bookkeeping in SLFeedLoader. Failures reaching its
 * error listener or loadFailed are counted and passed to the handler. Past a threshold, loadFeed
 * returns null until a 5 s cool-off, measured from the last refused attempt, has passed. The test
 * reads and writes the loader's counter and timestamp fields directly, which lets it age the
 * cool-off without waiting.
 */
package com.elvaria.android.networking.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.model.appconfig.Feed;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SLFeedLoaderTest {

    /**
     * Keeps every error and response in arrival order, so the test can read the count and status
     * each error carried.
     */
    private static class RecordingHandler implements SLFeedLoaderHandler<String> {
        final List<SLFeedLoaderError> errors = new ArrayList<>();
        final List<String> responses = new ArrayList<>();

        @Override public void onFeedResponse(String response) { responses.add(response); }
        @Override public void onFeedError(SLFeedLoaderError error) { errors.add(error); }
        @Override public Class<String> getResponseType() { return String.class; }
        @Override public String[] getAdditionalTemplateKeyValues() { return null; }
        @Override public GsonBuilder getGsonBuilder() { return null; }
    }

    @Test
    public void countsConsecutiveErrorsAndCoolsOffAfterTheThreshold() {
        SLFeedLoader loader = new SLFeedLoader();
        RecordingHandler handler = new RecordingHandler();

        // A VolleyError wrapping a 503 response yields an error with status 503 and a streak of 1.
        loader.createFeedErrorListener(null, null, handler, false)
                .onErrorResponse(new VolleyError(new NetworkResponse(503, new byte[0], null, false)));
        assertEquals(1, handler.errors.get(0).consecutiveErrorCount);
        assertEquals(503, handler.errors.get(0).statusCode);
        for (int i = 0; i < 10; i++) {
            // Ten more failures raise the streak to 11. An error without a network response
            // reports status -1.
            loader.loadFailed(new VolleyError("timeout"), null, null, handler, true);
        }
        assertEquals(11, handler.errors.get(10).consecutiveErrorCount);
        assertEquals(-1, handler.errors.get(10).statusCode);

        // past the threshold loads are ignored without a request or an error
        assertNull(loader.loadFeed(new SLAppState(), new Feed(), handler));
        assertEquals(11, handler.errors.size());
        // each ignored attempt restarts the 5 s cool-off
        loader.TIMESTAMP_LAST_LOAD_IGNORED = System.currentTimeMillis() - 4000;
        assertTrue(loader.shouldIgnoreLoadRequest());
        loader.TIMESTAMP_LAST_LOAD_IGNORED -= 5000;
        assertFalse(loader.shouldIgnoreLoadRequest());
        // Leaving the cool-off also resets the streak to 0.
        assertEquals(0, loader.CONSECUTIVE_ERROR_COUNT);

        // a success ends the streak and hands the response over
        loader.loadFailed(new VolleyError("again"), null, null, handler, false);
        loader.createOnFeedSuccessListener(handler, false).onResponse("ok");
        assertEquals(0, loader.CONSECUTIVE_ERROR_COUNT);
        assertEquals("ok", handler.responses.get(0));
    }
}
