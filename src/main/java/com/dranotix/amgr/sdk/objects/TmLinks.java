/*
 * Holds links as a string-to-string map that keeps insertion order.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.LinkedHashMap;

public class TmLinks {

    /**
     * TmLinkInner is a non-static inner class, so an instance can only be created from an existing
     * TmLinks.
     */
    public class TmLinkInner{
        public LinkedHashMap<String, String>    innerLink       = new LinkedHashMap<>();
    }

    public LinkedHashMap<String, String>    data            = new LinkedHashMap<>();
}
