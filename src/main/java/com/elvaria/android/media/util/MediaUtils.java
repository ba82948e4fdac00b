package com.elvaria.android.media.util;

import android.text.TextUtils;

import com.elvaria.android.media.util.filter.MediaFilter;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.media.MediaState;
import com.elvaria.android.model.media.MediaType;

import java.util.Map;

/**
 * Chooses between a live and an on-demand media from the same assets map AssetUtils reads, judged
 * by source and state.
 */
public class MediaUtils {

    public static final String SOURCE_VELMENIX = "velmenix";
    public static final String SOURCE_LIVESTREAM = "livestream";

    /**
     * These are the same strings as the AssetUtils section keys.
     */
    public static final String TYPE_LIVE_VIDEO = "LIVE_VIDEO";
    public static final String TYPE_LIVE_AUDIO = "LIVE_AUDIO";
    public static final String TYPE_OD_VIDEO = "OD_VIDEO";
    public static final String TYPE_OD_AUDIO = "OD_AUDIO";

    /**
     * Returns the primary video media that is compatible with device
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @param filter A MediaFilter object
     * @return First active (upcoming or broadcasting) or first archived video media, or null if none is found
     */
    public static Media getPreferredVideoMedia (Map<String, Object> assets, MediaFilter filter) {
        Media preferredLiveVideo = MediaUtils.getPreferredLiveVideo(assets);
        Media preferredODVideo = MediaUtils.getPreferredODVideo(assets);

        // Unlike the AssetUtils lookups, only the MediaType is set here. The type string stays as
        // parsed.
        if (preferredLiveVideo != null) {
            preferredLiveVideo.setMediaType(MediaType.LIVE_VIDEO);
        }

        if (preferredODVideo != null) {
            preferredODVideo.setMediaType(MediaType.OD_VIDEO);
        }

        return getPreferredMedia(preferredLiveVideo, preferredODVideo, filter);
    }

    /**
     * Returns the primary audio media that is compatible with device
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @param filter A MediaFilter object
     * @return First active (upcoming or broadcasting) or first archived audio media, or null if none is found
     */
    public static Media getPreferredAudioMedia (Map<String, Object> assets, MediaFilter filter) {
        Media preferredLiveAudio = MediaUtils.getPreferredLiveAudio(assets);
        Media preferredODAudio = MediaUtils.getPreferredODAudio(assets);

        if (preferredLiveAudio != null) {
            preferredLiveAudio.setMediaType(MediaType.LIVE_AUDIO);
        }

        if (preferredODAudio != null) {
            preferredODAudio.setMediaType(MediaType.OD_AUDIO);
        }

        return getPreferredMedia(preferredLiveAudio, preferredODAudio, filter);
    }

    /**
     * Returns the preferred live video media
     *
     * @return LIVE_VIDEO media or null if unavailable
     */
    public static Media getPreferredLiveVideo (Map<String, Object> assets) {
        return AssetUtils.getPrimaryMediaFromSection(assets, AssetUtils.LIVE_VIDEO_LINK);
    }

    /**
     * Returns the preferred live audio media
     *
     * @return LIVE_AUDIO media or null if unavailable
     */
    public static Media getPreferredLiveAudio (Map<String, Object> assets) {
        return AssetUtils.getPrimaryMediaFromSection(assets, AssetUtils.LIVE_AUDIO_LINK);
    }

    /**
     * Returns the preferred on-demand video media
     *
     * @return OD_VIDEO media or null if unavailable
     */
    public static Media getPreferredODVideo (Map<String, Object> assets) {
        return AssetUtils.getPrimaryMediaFromSection(assets,  AssetUtils.OD_VIDEO_LINK);
    }

    /**
     * Returns the preferred on-demand audio media
     *
     * @return OD_AUDIO media if it is available
     */
    public static Media getPreferredODAudio (Map<String, Object> assets) {
        return AssetUtils.getPrimaryMediaFromSection(assets, AssetUtils.OD_AUDIO_LINK);
    }

    /**
     * Live media counts only when its source is velmenix or livestream. Order is broadcasting live,
     * then an velmenix OD with a non-empty uid, then upcoming live. Example: an upcoming livestream
     * media plus an velmenix OD with a uid gives the OD.
     */
    public static Media getPreferredMedia (Media liveMedia, Media odMedia, MediaFilter filter) {
        Media preferredMedia = null;

        // A media that a given filter rejects is not a candidate; a null filter keeps both.
        if (filter != null && !filter.accept(liveMedia)) {
            liveMedia = null;
        }
        if (filter != null && !filter.accept(odMedia)) {
            odMedia = null;
        }

        // The second OD check applies only when the live media is null or from another source. For
        // an eligible live media, OD was already weighed in the middle branch.
        if (liveMedia != null && (isVelmenixMedia(liveMedia) || isLiveStreamMedia(liveMedia))) {
            if (MediaState.BROADCASTING.equals(liveMedia.getMediaState())) {
                //If live media is currently broadcasting, this takes highest priority
                return liveMedia;
            } else if (odMedia != null && isVelmenixMedia(odMedia) && !TextUtils.isEmpty(odMedia.getUid())) {
                //If OD asset is available with Velmenix media, this takes 2nd priority
                return odMedia;
            } else if (MediaState.UPCOMING.equals(liveMedia.getMediaState())) {
                //If there is no OD asset, upcoming media takes 3rd priority
                return liveMedia;
            }
        } else if (odMedia != null && isVelmenixMedia(odMedia) && !TextUtils.isEmpty(odMedia.getUid())) {
            //If there is no live media, OD Velmenix media takes 4th priority
            return odMedia;
        }

        // Reached when nothing qualifies, such as a finished live media alongside an OD without a
        // uid.
        return preferredMedia;
    }


    /**
     * Null-safe and case-insensitive, so "Velmenix" also matches.
     */
    public static boolean isVelmenixMedia (Media media) {
        return (media != null && SOURCE_VELMENIX.equalsIgnoreCase(media.getSource()));
    }

    public static boolean isLiveStreamMedia (Media media) {
        return (media != null && SOURCE_LIVESTREAM.equalsIgnoreCase(media.getSource()));
    }
}
