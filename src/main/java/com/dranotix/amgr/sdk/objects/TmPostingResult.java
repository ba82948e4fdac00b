/*
 * Posting result carrying only the error and status fields it inherits.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPostingResult extends TmErrorBase {
}
