/*
 * Finds the first matching Link in a list, either by an exact rel match or by a name match that
 * ignores case, and offers shortcuts for the web and share links.
 */
package com.elvaria.android.model.utils;

import android.text.TextUtils;

import com.elvaria.android.model.appconfig.Link;

import java.util.List;

public class LinkUtil {

    /**
     * Returns null when the list is null, rel is null or empty, or no entry matches; null entries
     * in the list are skipped.
     */
    public static Link getLinkForRel(String rel, List<Link> links) {
        if (links != null && !TextUtils.isEmpty(rel)) {
            for (Link link : links) {
                if (link != null && rel.equals(link.getRel())) {
                    return link;
                }
            }
        }
        return null;
    }

    /**
     * Works like the rel lookup, but the name comparison ignores case, so "Share" matches "share".
     */
    public static Link getLinkForName(String name, List<Link> links) {
        if (links != null && !TextUtils.isEmpty(name)) {
            for (Link link : links) {
                if (link != null && name.equalsIgnoreCase(link.getName())) {
                    return link;
                }
            }
        }
        return null;
    }

    public static Link getWebLink(List<Link> links) {
        return getLinkForRel("web", links);
    }

    public static Link getShareLink(List<Link> links) {
        return getLinkForName("share", links);
    }
}
