/*
 * Result that carries a collection of string-to-string tag maps along with a _links object.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.Collection;
import java.util.HashMap;

public class TmMergeTagsResult extends TmResultBase
{
	public Collection<HashMap<String, String>> merge_tags;
	public TmLinksEx _links;
}
