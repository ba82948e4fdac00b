/*
 * Holds a terms-of-use version with links in two forms.
 */
package com.dranotix.amgr.sdk.objects;

public class TmGetTermsOfUseResult extends TmResultBase {
    public String version;
    public TmLinksEx _links;
    public TmSubLinks link;
}
