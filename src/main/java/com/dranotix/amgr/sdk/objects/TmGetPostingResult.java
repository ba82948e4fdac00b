/*
 * Carries one posting alongside TmErrorBase's error fields.
 */
package com.dranotix.amgr.sdk.objects;

public class TmGetPostingResult extends TmErrorBase {
    public TmPosting posting;
}
