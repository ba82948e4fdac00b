/*
 * Pairs seat text with a flag saying whether that seat entry is required; the constructor sets
 * both, and toString prints them in brackets.
 */
package com.dranotix.amgr.sdk.objects;

public class TmSeatDescription {
	public String description = ""; //Seat 1
	public boolean is_required;
	
	public TmSeatDescription(String description, boolean is_required) {
		this.description = description;
		this.is_required = is_required;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[").append(getClass().getSimpleName()).append(" ");
		b.append("description: ").append(description);
		b.append(", is_required: ").append(is_required);	
		b.append("]");
		return b.toString();
	}
}
