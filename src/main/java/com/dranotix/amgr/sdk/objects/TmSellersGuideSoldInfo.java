/*
 * Holds an event id, a section and a group position, with strings defaulting to empty rather than
 * null; toString prints all three.
 */
package com.dranotix.amgr.sdk.objects;

public class TmSellersGuideSoldInfo {
	public String event_id = "";
	public String section = "";
	public int groupPosition;

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[").append(getClass().getSimpleName()).append(" ");
		b.append("event_id: ").append(event_id);
		b.append(", section: ").append(section);
		b.append(", groupPosition: ").append(groupPosition);
		b.append("]");
		return b.toString();
	}
}
