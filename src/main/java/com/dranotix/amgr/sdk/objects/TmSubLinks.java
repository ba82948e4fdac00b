/*
 * Wraps a string-to-string map that starts empty, not null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.HashMap;

public class TmSubLinks {
	public HashMap<String, String> data = new HashMap<String, String>();
}
