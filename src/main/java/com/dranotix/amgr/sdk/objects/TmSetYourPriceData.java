/*
 * Bundles nine prebuilt collections: ticket entries with their price guide line items, maps
 * linking ticket ids, positions and group positions to events, the preferences and the posting
 * sections. The constructor stores each reference as given, and the getters return those same
 * objects, so a change made through one holder is seen by all of them. The fields are final, but
 * the collections and the eventPositions array stay mutable. Nothing here checks the maps against
 * each other.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TmSetYourPriceData {
	/**
	 * Each entry pairs one ticket's data with the price guide line items for that ticket.
	 */
	private final List<Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> ticketsAndEvents;
	private final Map<Integer, TmEvent> ticketPositionEventMap;
	private final Set<TmEvent> eventSet;
	private final int[] eventPositions;
	private final List<Entry<String, List<String>>> preferences;
	private final Map<String, TmEvent> ticketIdEventMap;
	private final Map<Integer, List<String>> groupPositionTicketIdMap;
	private final Map<String, Integer> ticketIdGroupPositionMap;
	private final List<TmSection> postingSections;

	public TmSetYourPriceData(List<Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> ticketsAndEvents, Map<Integer, TmEvent> ticketPositionEventMap, Set<TmEvent> eventSet, int[] eventPositions, List<Entry<String, List<String>>> preferences, Map<String, TmEvent> ticketIdEventMap,
			Map<Integer, List<String>> groupPositionTicketIdMap, Map<String, Integer> ticketIdGroupPositionMap, List<TmSection> postingSections) {
		super();
		this.ticketsAndEvents = ticketsAndEvents;
		this.ticketPositionEventMap = ticketPositionEventMap;
		this.eventSet = eventSet;
		this.eventPositions = eventPositions;
		this.preferences = preferences;
		this.ticketIdEventMap = ticketIdEventMap;
		this.groupPositionTicketIdMap = groupPositionTicketIdMap;
		this.ticketIdGroupPositionMap = ticketIdGroupPositionMap;
		this.postingSections = postingSections;
	}

	public List<Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> getTicketsAndEvents() {
		return ticketsAndEvents;
	}

	public Map<Integer, TmEvent> getTicketPositionEventMap() {
		return ticketPositionEventMap;
	}

	public Set<TmEvent> getEventSet() {
		return eventSet;
	}

	/**
	 * Returns the stored array itself, so writing to it changes this object's data.
	 */
	public int[] getEventPositions() {
		return eventPositions;
	}

	public List<Entry<String, List<String>>> getPreferences() {
		return preferences;
	}

	public Map<String, TmEvent> getTicketIdEventMap() {
		return ticketIdEventMap;
	}

	public Map<Integer, List<String>> getGroupPositionTicketIdMap() {
		return groupPositionTicketIdMap;
	}

	public Map<String, Integer> getTicketIdGroupPositionMap() {
		return ticketIdGroupPositionMap;
	}

	public List<TmSection> getPostingSections() {
		return postingSections;
	}
}
