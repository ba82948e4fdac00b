/*
 * Result of linking an account, adding a flag for whether validation is required.
 */
package com.dranotix.amgr.sdk.objects;

public class TmAccountLinkResult extends TmResultBase {
    public boolean is_validation_required;
}
