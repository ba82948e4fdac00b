/*
 * Holds up to three image URLs by size and picks one for display. findThumbnail tries the
 * requested sizes in the order given and returns the first URL that is not empty.
 */
package com.elvaria.android.model.gallery;

import android.text.TextUtils;

public class Image {
    private String small;
    private String medium;
    private String large;

    private String getUrl(ImageType imageType) {
        if (imageType == null) {
            return null;
        }
        switch (imageType) {
            case SMALL:
                return small;
            case MEDIUM:
                return medium;
            case LARGE:
                return large;
            default:
                return null;
        }
    }

    /**
     * Example: with no large URL, findThumbnail(LARGE, MEDIUM) returns the medium one. No sizes, a
     * null array or only empty URLs give null.
     */
    public String findThumbnail(ImageType... imageTypes) {
        if (imageTypes != null) {
            for (ImageType imageType : imageTypes) {
                String url = getUrl(imageType);
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
        }
        return null;
    }
}
