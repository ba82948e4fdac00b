package com.elvaria.android.media.util;

import com.google.gson.Gson;
import com.elvaria.android.media.util.filter.MediaFilter;
import com.elvaria.android.media.util.filter.VelmenixVideoActivityFilter;
import com.elvaria.android.model.media.AssetLink;
import com.elvaria.android.model.media.Media;
import com.elvaria.android.model.media.MediaState;
import com.elvaria.android.model.media.MediaStream;
import com.elvaria.android.model.media.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that pick one Media out of an assets map keyed by section names such as
 * LIVE_VIDEO or OD_AUDIO, each holding a list of link maps. Every lookup builds new Media objects,
 * so setting type fields on a result never changes the map.
 */
public class AssetUtils {

    /**
     * Shared by every caller that passes a null filter. It is created on first use by
     * getDefaultMediaFilter and replaced for all callers by setDefaultMediaFilter.
     */
    protected static MediaFilter DEFAULT_MEDIA_FILTER;

    /**
     * Section keys must match the assets map keys exactly, since lookups use Map.get.
     */
    public final static String EXTERNAL_LINK = "EXTERNAL_LINK";
    public final static String LIVE_VIDEO_LINK = "LIVE_VIDEO";
    public final static String LIVE_AUDIO_LINK = "LIVE_AUDIO";
    public final static String OD_VIDEO_LINK = "OD_VIDEO";
    public final static String OD_AUDIO_LINK = "OD_AUDIO";

    /**
     * Returns the primary media asset
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @return First active (upcoming or broadcasting) media asset or first archived media asset
     */
    @Deprecated
    public static Media getPrimaryMediaAsset (Map<String, Object> assets) {
        // Behaves like passing a null filter, so the shared default filter decides.
        return getPrimaryMediaAssetByFilter(assets, null);
    }

    /**
     * Returns the primary media asset.  If filter is set to null, default filter will be used.
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @param filter A MediaFilter object.  If set to null, default filter will be applied
     * @return First active (upcoming or broadcasting) media asset or first archived media asset
     */
    public static Media getPrimaryMediaAssetByFilter (Map<String, Object> assets, MediaFilter filter) {
        // An empty map returns null before the default filter is ever created.
        if (assets == null || assets.size() == 0) {
            return null;
        }

        if (filter == null) {
            filter = getDefaultMediaFilter();
        }

        Media liveMedia = getPrimaryLiveMediaAsset(assets);

        // Live is preferred. The OD section is only read when the filter rejects the live media,
        // and OD then wins if the filter accepts it.
        if (!filter.accept(liveMedia)) {
            Media odMedia = getPrimaryODMediaAsset(assets);

            if (filter.accept(odMedia)) {
                liveMedia = odMedia;
            } else if (!filter.isCompatibleWithDevice(liveMedia)) {
                if (filter.isCompatibleWithDevice(odMedia)) {
                    liveMedia = odMedia;
                } else {
                    liveMedia = null;
                }
            }
        }

        return liveMedia;
    }

    /**
     * Returns the primary live media asset that passes the specified filter
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @return First active (upcoming or broadcasting) media asset or first archived media asset
     */
    public static Media getPrimaryLiveMediaAssetByFilter (Map<String, Object> assets, MediaFilter filter) {
        // Unlike getPrimaryMediaAssetByFilter, a null filter yields null here instead of falling
        // back to the default filter.
        if (assets == null || assets.size() == 0 || filter == null) {
            return null;
        }

        Media liveMedia = getPrimaryLiveMediaAsset(assets);

        if (!filter.accept(liveMedia)) {
            liveMedia = null;
        }

        return liveMedia;
    }

    /**
     * Returns the primary on-demand media asset that passes the specified filter
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @return First active (upcoming or broadcasting) media asset or first archived media asset
     */
    public static Media getPrimaryODMediaAssetByFilter (Map<String, Object> assets, MediaFilter filter) {
        if (assets == null || assets.size() == 0 || filter == null) {
            return null;
        }

        Media odMedia = getPrimaryODMediaAsset(assets);

        if (!filter.accept(odMedia)) {
            odMedia = null;
        }

        return odMedia;
    }

    /**
     * Returns the primary video media asset that passes the specified filter
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @param filter A MediaFilter object, cannot be null
     * @return First active (upcoming or broadcasting) media asset or first archived media asset
     */
    public static Media getPrimaryVideoMediaAssetByFilter (Map<String, Object> assets, MediaFilter filter) {
        Media primaryVideo = null;

        // The filter must be non-null whenever assets is, since it is called without a check. An
        // empty map still reaches the filter, with a null media.
        if (assets != null) {
            primaryVideo = getPrimaryVideoMediaAsset(assets);

            if (!filter.accept(primaryVideo)) {
                primaryVideo = null;
            }
        }

        return primaryVideo;
    }

    /**
     * Returns the primary audio media asset that passes the specified filter
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @param filter A MediaFilter object, cannot be null
     * @return First active (upcoming or broadcasting) media asset or first archived media asset
     */
    public static Media getPrimaryAudioMediaAssetByFilter (Map<String, Object> assets, MediaFilter filter) {
        Media primaryAudio = null;

        // Same contract as the video variant: a non-null filter is required once assets is
        // non-null.
        if (assets != null) {
            primaryAudio = getPrimaryAudioMediaAsset(assets);

            if (!filter.accept(primaryAudio)) {
                primaryAudio = null;
            }
        }

        return primaryAudio;
    }

    /**
     * Returns the primary archived media asset
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @return First archived video media asset or first archived audio media asset
     */
    protected static Media getPrimaryODMediaAsset (Map<String, Object> assets) {
        if (assets == null) {
            return null;
        }

        // Video wins over audio whatever its state. OD_AUDIO is read only when OD_VIDEO yields
        // nothing.
        Media odVideo = AssetUtils.getPrimaryMediaFromSection(assets, OD_VIDEO_LINK);
        if (odVideo != null) {
            // The type string and MediaType record which section the media came from. isOnDemand
            // relies on the MediaType.
            odVideo.setType("video");
            odVideo.setMediaType(MediaType.OD_VIDEO);
            return odVideo;
        } else {
            Media odAudio = AssetUtils.getPrimaryMediaFromSection(assets, OD_AUDIO_LINK);
            if (odAudio != null) {
                odAudio.setType("audio");
                odAudio.setMediaType(MediaType.OD_AUDIO);
                return odAudio;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the primary live media asset
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @return First active media asset (upcoming or broadcasting)
     */
    protected static Media getPrimaryLiveMediaAsset (Map<String, Object> assets) {
        // Priority is broadcasting video, then broadcasting audio, then whichever is not finished
        // (video first), then a finished one (video first). Example: finished video and upcoming
        // audio gives the audio. Upcoming video and upcoming audio gives the video.
        Media liveVideo = AssetUtils.getPrimaryMediaFromSection(assets, AssetUtils.LIVE_VIDEO_LINK);
        Media liveAudio = null;
        if (liveVideo != null) {
            liveVideo.setType("video");
            liveVideo.setMediaType(MediaType.LIVE_VIDEO);

            if (isBroadcastingMediaAsset(liveVideo)) {
                return liveVideo;
            }
        }

        liveAudio = AssetUtils.getPrimaryMediaFromSection(assets, AssetUtils.LIVE_AUDIO_LINK);
        if (liveAudio != null) {
            liveAudio.setType("audio");
            liveAudio.setMediaType(MediaType.LIVE_AUDIO);

            if (isBroadcastingMediaAsset(liveAudio)) {
                return liveAudio;
            }
        }

        // Reached only when neither is broadcasting. Video gives way only when it is absent or
        // finished, and then only to an audio that is not finished.
        if (liveVideo == null || isFinishedMediaAsset(liveVideo)) {
            if (liveAudio == null || isFinishedMediaAsset(liveAudio)) {
                if (liveVideo != null) {
                    return liveVideo;
                } else if (liveAudio != null) {
                    return liveAudio;
                }
            } else {
                return liveAudio;
            }
        }

        // Here either the video exists and is not finished, or both sections were empty and this
        // is null.
        return liveVideo;
    }

    /**
     * Returns the primary audio media asset
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @return First active (upcoming or broadcasting) media asset or first archived media asset
     */
    protected static Media getPrimaryAudioMediaAsset (Map<String, Object> assets) {
        // Order is active live audio, then any OD audio, then the inactive live audio as a last
        // resort. Example: a finished live audio plus an OD audio gives the OD audio.
        Media liveAudio = AssetUtils.getPrimaryMediaFromSection(assets, AssetUtils.LIVE_AUDIO_LINK);
        if (liveAudio != null) {
            liveAudio.setType("audio");
            liveAudio.setMediaType(MediaType.LIVE_AUDIO);

            if (isActiveMediaAsset(liveAudio)) {
                return liveAudio;
            }
        }

        Media odAudio = AssetUtils.getPrimaryMediaFromSection(assets, AssetUtils.OD_AUDIO_LINK);
        if (odAudio != null) {
            odAudio.setType("audio");
            odAudio.setMediaType(MediaType.OD_AUDIO);
            return odAudio;
        } else if (liveAudio != null) {
            return liveAudio;
        } else {
            return null;
        }
    }

    /**
     * Returns the primary video media asset
     *
     * @param assets A Map<String, List<Media>> object consisting LIVE_VIDEO, LIVE_AUDIO, OD_VIDEO, OD_AUDIO sections
     * @return First active (upcoming or broadcasting) media asset or first archived media asset
     */
    protected static Media getPrimaryVideoMediaAsset (Map<String, Object> assets) {
        // Same order as for audio: active live video, then OD video, then the inactive live video.
        Media liveVideo = AssetUtils.getPrimaryMediaFromSection(assets, AssetUtils.LIVE_VIDEO_LINK);
        if (liveVideo != null) {
            liveVideo.setType("video");
            liveVideo.setMediaType(MediaType.LIVE_VIDEO);

            if (isActiveMediaAsset(liveVideo)) {
                return liveVideo;
            }
        }

        Media odVideo = getPrimaryMediaFromSection(assets, AssetUtils.OD_VIDEO_LINK);
        if (odVideo != null) {
            odVideo.setType("video");
            odVideo.setMediaType(MediaType.OD_VIDEO);
            return odVideo;
        } else if (liveVideo != null) {
            return liveVideo;
        } else {
            return null;
        }
    }

    /**
     * Returns the first broadcasting media in the section, else the first parsed media, else a
     * bare Media built from the first link map holding no media map. Returns null when assets,
     * linkType or the section is missing, or when the section is not a List.
     */
    public static Media getPrimaryMediaFromSection (Map<String, Object> assets, String linkType) {
        if (assets == null || linkType == null) {
            return null;
        }

        Media primaryMedia = null;

        Object links = assets.get(linkType);
        if (links != null && links instanceof List) {
            List sourceMediaList = (List)links;
            Map<?, ?> defaultLinkObjectWithoutMediaAsset = null;
            for (Object object : sourceMediaList) {
                // Entries that are not maps are skipped.
                if (object != null && object instanceof Map) {
                    // "mediaAsset" takes precedence. "sourceMedia" is read only when "mediaAsset"
                    // is absent or null.
                    Object mediaObj = ((Map)object).get("mediaAsset");
                    if (mediaObj == null) {
                        mediaObj = ((Map)object).get("sourceMedia");
                    }
                    if (mediaObj != null && mediaObj instanceof Map) {
                        Map<?, ?> mediaMap = (Map)mediaObj;
                        // Round-tripping the map through JSON lets Gson fill Media fields by name
                        // from the nested maps.
                        Gson gson = new Gson();
                        Media media = gson.fromJson(gson.toJson(mediaMap), Media.class);

                        //Add URL to mediaAsset
                        if ((media.getUrl() == null || media.getUrl().length() == 0) && ((Map)object).get("assetLink") instanceof Map && ((Map)((Map)object).get("assetLink")).get("url") != null) {
                            // This only fills an empty URL. A URL already present in the media map
                            // is kept.
                            media.setUrl(String.valueOf(((Map)((Map)object).get("assetLink")).get("url")));
                        }

                        // A broadcasting media wins immediately, otherwise the first parsed media is kept
                        if (isBroadcastingMediaAsset(media)) {
                            return media;
                        } else if (primaryMedia == null) {
                            primaryMedia = media;
                        }
                    } else {
                        // Only the first link map without a usable media is remembered. It is used
                        // only if no entry parsed into a Media.
                        if (defaultLinkObjectWithoutMediaAsset == null) {
                            defaultLinkObjectWithoutMediaAsset = (Map)object;
                        }
                    }
                }
            }

            if (primaryMedia == null && defaultLinkObjectWithoutMediaAsset != null) {
                // This fallback carries only a uid, title and share URL taken from the link map.
                primaryMedia = new Media();

                Object assetId = defaultLinkObjectWithoutMediaAsset.get("assetId");
                // An empty assetId leaves the uid unset rather than storing an empty string.
                if (assetId != null && !assetId.toString().isEmpty()) {
                    primaryMedia.setUid(assetId.toString());
                }

                Map assetLink = (Map)defaultLinkObjectWithoutMediaAsset.get("assetLink");
                if (assetLink != null) {
                    primaryMedia.setTitle((String)assetLink.get("name"));
                    primaryMedia.setShareUrl((String)assetLink.get("url"));
                }
            }
        }

        return primaryMedia;
    }

    /**
     * Check to see if the specified media asset is still active (upcoming or broadcasting state)
     *
     * @param mediaAsset Can be a Map holding the mediaState value of a non-deserialized object or a Media object
     * @return true if media asset is due to air or is currently airing, false otherwise
     */
    public static boolean isActiveMediaAsset (Object mediaAsset) {
        // Both state checks return false for null, so null is never active.
        return ((mediaAsset != null && isBroadcastingMediaAsset(mediaAsset)) || isUpcomingMediaAsset(mediaAsset));
    }

    /**
     * Check to see if the specified media asset is an on-demand asset
     *
     * @param mediaAsset A Media object
     * @return true if media asset belongs to OD_AUDIO or OD_VIDEO, false otherwise
     */
    public static boolean isOnDemand (Object mediaAsset) {
        boolean isOnDemand = false;

        // Only a Media carries a MediaType, so a raw map always gives false. The MediaType comes
        // from the section lookups that set it.
        if (mediaAsset != null && mediaAsset instanceof Media) {
            Media media = (Media) mediaAsset;
            isOnDemand = (MediaType.OD_AUDIO.equals(media.getMediaType()) || MediaType.OD_VIDEO.equals(media.getMediaType()));
        }

        return isOnDemand;
    }

    /**
     * Check to see if the specified media asset is in broadcasting state
     *
     * @param mediaAsset Can be a Map holding the mediaState value or a Media object
     * @return true if broadcasting, false otherwise
     */
    public static boolean isBroadcastingMediaAsset (Object mediaAsset) {
        boolean isBroadcasting = false;

        if (mediaAsset != null) {
            // A raw map is judged by its "mediaState" string, ignoring case, and a Media by its
            // MediaState value. Any other type gives false.
            if (mediaAsset instanceof Map) {
                String mediaState = (String)((Map)mediaAsset).get("mediaState");
                isBroadcasting = ("broadcasting".equalsIgnoreCase(mediaState));
            } else if (mediaAsset instanceof Media) {
                Media media = (Media)mediaAsset;
                isBroadcasting = (media.getMediaState() != null && MediaState.BROADCASTING.equals(media.getMediaState()));
            }
        }

        return isBroadcasting;
    }

    /**
     * Check to see if the specified media asset is in upcoming state
     *
     * @param mediaAsset Can be a Map holding the mediaState value or a Media object
     * @return true if upcoming, false otherwise
     */
    public static boolean isUpcomingMediaAsset (Object mediaAsset) {
        boolean isBroadcasting = false;

        if (mediaAsset != null) {
            if (mediaAsset instanceof Map) {
                String mediaState = (String)((Map)mediaAsset).get("mediaState");
                isBroadcasting = ("upcoming".equalsIgnoreCase(mediaState));
            } else if (mediaAsset instanceof Media) {
                Media media = (Media)mediaAsset;
                isBroadcasting = (media.getMediaState() != null && MediaState.UPCOMING.equals(media.getMediaState()));
            }
        }

        return isBroadcasting;
    }

    /**
     * Check to see if the specified media asset is in finished state
     *
     * @param mediaAsset Can be a Map holding the mediaState value or a Media object
     * @return true if finished, false otherwise
     */
    public static boolean isFinishedMediaAsset (Object mediaAsset) {
        boolean isFinished = false;

        if (mediaAsset != null) {
            if (mediaAsset instanceof Map) {
                String mediaState = (String)((Map)mediaAsset).get("mediaState");
                isFinished = ("finished".equalsIgnoreCase(mediaState));
            } else if (mediaAsset instanceof Media) {
                Media media = (Media)mediaAsset;
                isFinished = (media.getMediaState() != null && MediaState.FINISHED.equals(media.getMediaState()));
            }
        }

        return isFinished;
    }

    public static List<AssetLink> getAssetLinks (Map<String, Object> mediaAssets) {
        return getAssetLinks(mediaAssets, AssetUtils.EXTERNAL_LINK);
    }

    public static List<AssetLink> getAssetLinks (Map<String, Object> mediaAssets, String linkType) {
        // Returns null when linkType or the map is null, or when the section is missing or not a
        // List. An empty section gives an empty list instead.
        if (linkType == null || mediaAssets == null || mediaAssets.get(linkType) == null || !(mediaAssets.get(linkType) instanceof List)) {
            return null;
        }

        List sourceAssetLinkList = (List)mediaAssets.get(linkType);
        List<AssetLink> assetLinkList = new ArrayList<AssetLink>();
        if (sourceAssetLinkList.size() == 0) {
            return assetLinkList;
        }

        Gson gson = new Gson();

        for (Object object : sourceAssetLinkList) {
            if (object != null && object instanceof Map) {
                Object assetLinkObject = ((Map) object).get("assetLink");
                // A missing "assetLink" serializes to JSON null, which Gson parses back to null,
                // so that entry is skipped below.
                AssetLink assetLink = gson.fromJson(gson.toJson(assetLinkObject), AssetLink.class);
                if (assetLink != null) {
                    assetLinkList.add(assetLink);
                }
            }
        }

        return assetLinkList;
    }

    /**
     * Matches streamType against each stream's mixing format, ignoring case. The first match wins,
     * and the result is null if none match.
     */
    public static MediaStream getStreamByStreamType (Media media, String streamType) {
        if (media == null || media.getStreams() == null || media.getStreams().size() == 0 || streamType == null) {
            return null;
        }

        List<MediaStream> streams = media.getStreams();
        MediaStream targetStream = null;
        for (MediaStream stream : streams) {
            if (streamType.equalsIgnoreCase(stream.getMixingFormat())) {
                targetStream = stream;
                break;
            }
        }

        return targetStream;
    }

    public static MediaFilter getDefaultMediaFilter () {
        // Created lazily. Setting null through setDefaultMediaFilter makes the next call create a
        // new VelmenixVideoActivityFilter.
        if (DEFAULT_MEDIA_FILTER == null) {
            setDefaultMediaFilter(new VelmenixVideoActivityFilter());
        }

        return DEFAULT_MEDIA_FILTER;
    }

    public static void setDefaultMediaFilter (MediaFilter filter) {
        DEFAULT_MEDIA_FILTER = filter;
    }
}
