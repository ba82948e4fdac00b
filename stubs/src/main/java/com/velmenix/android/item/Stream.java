// Stand-in for the velmenix video player SDK, which no registry serves: one encoding of an item and the selector the player asks.
package com.velmenix.android.item;

import com.velmenix.android.StreamSelector;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class Stream {
    private static final List<String> PLAYABLE_DELIVERY_TYPES = Arrays.asList("mp4", "hls", "remote_asset");
    private static final List<String> PLAYABLE_PROFILES = Arrays.asList("baseline", "main", "high");

    private static StreamSelector sStreamSelector;

    private final String mDeliveryType;
    private final String mUrl;
    private final String mProfile;
    private final int mCombinedBitrate;
    private final int mHeight;

    public Stream(String deliveryType, String url, String profile, int combinedBitrate, int height) {
        mDeliveryType = deliveryType;
        mUrl = url;
        mProfile = profile;
        mCombinedBitrate = combinedBitrate;
        mHeight = height;
    }

    public static void setStreamSelector(StreamSelector selector) {
        sStreamSelector = selector;
    }

    public static boolean isDeliveryTypePlayable(Stream stream) {
        return stream != null && stream.mDeliveryType != null
                && PLAYABLE_DELIVERY_TYPES.contains(stream.mDeliveryType.toLowerCase());
    }

    public static boolean isProfilePlayable(Stream stream) {
        if (stream == null) {
            return false;
        }
        return stream.mProfile == null || stream.mProfile.length() == 0
                || PLAYABLE_PROFILES.contains(stream.mProfile.toLowerCase());
    }

    public String getDeliveryType() {
        return mDeliveryType;
    }

    public URL decodedURL() {
        try {
            return new URL(mUrl);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public int getCombinedBitrate() {
        return mCombinedBitrate;
    }

    public int getHeight() {
        return mHeight;
    }
}
