/*
 * Kinds of pending action, with unknown as a fallback.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmPendingActionType
{
	unknown,
	posting,
	transfer,
	posting_legacy,
	transfer_with_fees,
	in_progress
}
