/*
 * Checks how AssetUtils and MediaUtils pick one media asset from a map of asset lists keyed by
 * media type (LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO). assets() builds that map from short
 * JSON fragments. The two constants give a livestream live video whose mediaState each case fills
 * in through String.format, and a velmenix on-demand video with an asset link URL.
 */
package com.elvaria.android.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvaria.android.media.util.filter.AudioServiceFilter;
import com.elvaria.android.media.util.filter.VelmenixVideoActivityFilter;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.media.MediaType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaAssetChoiceTest {
    private static final String LIVESTREAM_LIVE_VIDEO =
            "'LIVE_VIDEO':[{'mediaAsset':{'uid':'l1','source':'livestream','mediaState':'%s'}}]";
    private static final String VELMENIX_OD_VIDEO =
            "'OD_VIDEO':[{'assetLink':{'url':'http://x/od'},'sourceMedia':{'uid':'o1','source':'velmenix','mediaState':'finished'}}]";

    /**
     * Wraps the fragment in braces and turns single quotes into double ones so the fixtures need
     * no escaping, e.g. 'a':1 becomes {"a":1}; Gson then yields nested maps and lists.
     */
    private static Map<String, Object> assets(String json) {
        return new Gson().fromJson(("{" + json + "}").replace('\'', '"'), new TypeToken<Map<String, Object>>() {}.getType());
    }

    @Test
    public void primaryAssetTakesWhatTheFilterCanPlayLiveFirst() {
        // The velmenix live video is only upcoming, so the broadcasting live audio a1 wins over it
        // and over the on-demand video, and comes back typed as audio.
        Media liveAudio = AssetUtils.getPrimaryMediaAsset(assets(
                "'LIVE_VIDEO':[{'mediaAsset':{'uid':'v1','source':'velmenix','mediaState':'upcoming'}}],"
                + "'LIVE_AUDIO':[{'mediaAsset':{'uid':'a1','source':'velmenix','mediaState':'broadcasting'}}]," + VELMENIX_OD_VIDEO));
        assertEquals("a1", liveAudio.getUid());
        assertEquals("audio", liveAudio.getType());
        assertEquals(MediaType.LIVE_AUDIO, liveAudio.getMediaType());

        // A broadcasting livestream live video loses to the velmenix on-demand video here, and o1
        // takes its URL from the assetLink.
        Media onDemand = AssetUtils.getPrimaryMediaAsset(assets(String.format(LIVESTREAM_LIVE_VIDEO, "broadcasting") + "," + VELMENIX_OD_VIDEO));
        assertEquals("o1", onDemand.getUid());
        assertEquals("http://x/od", onDemand.getUrl());
        assertTrue(AssetUtils.isOnDemand(onDemand));

        // With nothing else present the livestream live video is still chosen.
        assertEquals("l1", AssetUtils.getPrimaryMediaAsset(assets(String.format(LIVESTREAM_LIVE_VIDEO, "broadcasting"))).getUid());

        // The live audio offers only an mp3 stream and the on-demand audio an ICECAST one;
        // AudioServiceFilter accepts a2 only, and since no live asset passes it the live-only
        // lookup gives null.
        Map<String, Object> audio = assets("'LIVE_AUDIO':[{'mediaAsset':{'uid':'a1','mediaState':'broadcasting','streams':[{'mixingFormat':'mp3','url':'u1'}]}}],"
                + "'OD_AUDIO':[{'mediaAsset':{'uid':'a2','streams':[{'mixingFormat':'ICECAST','url':'u2'}]}}]");
        Media playable = AssetUtils.getPrimaryMediaAssetByFilter(audio, new AudioServiceFilter());
        assertEquals("a2", playable.getUid());
        assertEquals("u2", AssetUtils.getStreamByStreamType(playable, AudioServiceFilter.MEDIA_FORMAT_ICECAST).getUrl());
        assertNull(AssetUtils.getPrimaryLiveMediaAssetByFilter(audio, new AudioServiceFilter()));
    }

    @Test
    public void preferredMediaIsBroadcastingLiveThenVelmenixOnDemandThenUpcomingLive() {
        // An upcoming live video loses to the velmenix on-demand video.
        Media od = MediaUtils.getPreferredVideoMedia(assets(String.format(LIVESTREAM_LIVE_VIDEO, "upcoming") + "," + VELMENIX_OD_VIDEO), null);
        assertEquals("o1", od.getUid());
        assertEquals(MediaType.OD_VIDEO, od.getMediaType());
        // A broadcasting live video wins over the on-demand one when no filter is given.
        assertEquals("l1", MediaUtils.getPreferredVideoMedia(
                assets(String.format(LIVESTREAM_LIVE_VIDEO, "broadcasting") + "," + VELMENIX_OD_VIDEO), null).getUid());
        // With VelmenixVideoActivityFilter the velmenix on-demand video wins even over a
        // broadcasting livestream.
        assertEquals("o1", MediaUtils.getPreferredVideoMedia(assets(String.format(LIVESTREAM_LIVE_VIDEO, "broadcasting") + ","
                + VELMENIX_OD_VIDEO), new VelmenixVideoActivityFilter()).getUid());
        // An upcoming live video is chosen when it is the only one.
        assertEquals("l1", MediaUtils.getPreferredVideoMedia(assets(String.format(LIVESTREAM_LIVE_VIDEO, "upcoming")), null).getUid());
        // A finished live video and an on-demand entry with only a source (no uid, no link) leave
        // nothing to choose, so the result is null.
        assertNull(MediaUtils.getPreferredVideoMedia(assets(String.format(LIVESTREAM_LIVE_VIDEO, "finished")
                + ",'OD_VIDEO':[{'mediaAsset':{'source':'velmenix'}}]"), null));
    }
}
