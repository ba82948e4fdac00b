/*
 * Maps link names to sub-links in a HashMap, which keeps no key order.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.HashMap;

public class TmLinksEx {
    public HashMap<String, TmSubLinks> data = new HashMap<>();
}
