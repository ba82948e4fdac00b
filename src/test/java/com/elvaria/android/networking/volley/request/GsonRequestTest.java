/*
 * Robolectric test of GsonRequest.parseNetworkResponse. The body first runs through a
 * JsonPreProcessor, then the Gson built from SLVolley's default builder maps it onto Holder. The
 * cache entry takes its ttl and softTtl from the value given to the request. The test also checks
 * how loosely written enum values are read and how a broken body is reported.
 */
package com.elvaria.android.networking.volley.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.elvaria.android.model.media.MediaState;
import com.elvaria.android.model.schedule.EventStatus;
import com.elvaria.android.networking.processor.JsonPreProcessor;
import com.elvaria.android.networking.volley.SLVolley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    static class Holder {
        EventStatus status;
        List<EventStatus> statuses;
        MediaState mediaState;
    }

    /**
     * The preprocessor turns single quotes into double quotes, so the test bodies need no
     * escaping.
     */
    private static GsonRequest<Holder> request(long ttl) {
        return new GsonRequest<>(Request.Method.GET, "http://feeds/x", ttl, Holder.class, null, null,
                SLVolley.getDefaultGsonBuilder().create(), new JsonPreProcessor() {
                    @Override
                    public String process(String json) {
                        return json.replace('\'', '"');
                    }
                });
    }

    private static NetworkResponse body(String json) {
        // Volley's byte-array constructor gives status 200 and no headers.
        return new NetworkResponse(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesThroughThePreProcessorWithTolerantEnumsAndCachesUntilTheTtl() {
        // An absolute epoch-millisecond expiry one minute ahead.
        long ttl = System.currentTimeMillis() + 60000;
        Response<Holder> response = request(ttl).parseNetworkResponse(body(
                "{'status':'in progress','statuses':['FINAL','Pre-Game','postponed','halftime'],'mediaState':'BROADCASTING'}"));

        // 'in progress' reaches IN_PROGRESS, so case and a space in place of the underscore are
        // tolerated.
        assertEquals(EventStatus.IN_PROGRESS, response.result.status);
        // 'Pre-Game' maps to PRE_GAME and 'postponed' to POSTPONED. 'halftime' matches no constant
        // and becomes UNKNOWN instead of failing the whole parse.
        assertEquals(Arrays.asList(EventStatus.FINAL, EventStatus.PRE_GAME, EventStatus.POSTPONED, EventStatus.UNKNOWN),
                response.result.statuses);
        assertEquals(MediaState.BROADCASTING, response.result.mediaState);
        assertEquals(ttl, response.cacheEntry.ttl);
        assertEquals(ttl, response.cacheEntry.softTtl);
        assertFalse(response.cacheEntry.isExpired());

        // a feed without max age (ttl 0) is stale at once; a broken body is a parse error
        assertTrue(request(0).parseNetworkResponse(body("{}")).cacheEntry.isExpired());
        // A truncated body comes back as a ParseError in response.error rather than as a thrown
        // exception.
        assertTrue(request(ttl).parseNetworkResponse(body("{'status':")).error instanceof ParseError);
    }
}
