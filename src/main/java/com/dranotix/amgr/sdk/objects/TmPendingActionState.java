/*
 * States a pending action can be in, with unknown as a fallback.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmPendingActionState
{
	unknown,
	pending,
	accepted,
	pending_with_fees,
	sold,
	pending_multi_events,
	declined
}
