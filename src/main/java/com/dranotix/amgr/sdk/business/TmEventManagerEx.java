/*
 * Bridges UI callers and the TmEventServiceEx network layer. Each request method wraps the
 * caller's TmCallerContext in a CallerReference carrying a string tag and starts a service call
 * with this object as the data listener. The service later calls onSalData or onSalError, which
 * use the tag to pick a process method: it parses the result, updates static caches and calls back
 * the caller's listener. The caches hold next events, upcoming events, tickets per event id and
 * render data per ticket id, and they are shared by every instance. initialize or clearCache must
 * run before getNextEvents, getUpcomingEvents or the static event lookups, because those read the
 * event lists without a null check. Static helpers group tickets by pending action, build
 * transfers and split seats into runs of consecutive seats.
 */
package com.dranotix.amgr.sdk.business;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmVolleyWrapper;
import com.dranotix.amgr.sdk.fragment.TmSalListener;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmAcceptDecline;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmCaller;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmDisplayItemType;
import com.dranotix.amgr.sdk.objects.TmEditProfileInfo;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventAndSections;
import com.dranotix.amgr.sdk.objects.TmEventAndTickets;
import com.dranotix.amgr.sdk.objects.TmEventFlatSectionsAndPrice;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmEventType;
import com.dranotix.amgr.sdk.objects.TmEventsResult;
import com.dranotix.amgr.sdk.objects.TmFlattenedSectionRowSeat;
import com.dranotix.amgr.sdk.objects.TmFlattenedSectionRowSeatAndPrice;
import com.dranotix.amgr.sdk.objects.TmImageInformation;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmPayoutPreference;
import com.dranotix.amgr.sdk.objects.TmPendingActionState;
import com.dranotix.amgr.sdk.objects.TmPendingActionType;
import com.dranotix.amgr.sdk.objects.TmPendingItems;
import com.dranotix.amgr.sdk.objects.TmPendingItemsEx;
import com.dranotix.amgr.sdk.objects.TmPendingItemsResult;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPosting;
import com.dranotix.amgr.sdk.objects.TmPostingBase;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResultEx;
import com.dranotix.amgr.sdk.objects.TmPostingsResultEx;
import com.dranotix.amgr.sdk.objects.TmRow;
import com.dranotix.amgr.sdk.objects.TmSection;
import com.dranotix.amgr.sdk.objects.TmSubLinks;
import com.dranotix.amgr.sdk.objects.TmTicket;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;
import com.dranotix.amgr.sdk.objects.TmTicketRenderData;
import com.dranotix.amgr.sdk.objects.TmTicketRenderDataLineItem;
import com.dranotix.amgr.sdk.objects.TmTicketRenderDataResult;
import com.dranotix.amgr.sdk.objects.TmTransfer;
import com.dranotix.amgr.sdk.objects.TmTransferIdAndPendingItems;
import com.dranotix.amgr.sdk.objects.TmUpcomingEventsResult;
import com.dranotix.amgr.sdk.objects.TmUser;
import com.dranotix.amgr.sdk.objects.base.TmRowBaseEx;
import com.dranotix.amgr.sdk.objects.base.TmSectionBaseEx;
import com.dranotix.amgr.sdk.objects.base.TmTicketBase;
import com.dranotix.amgr.sdk.sal.TmEventServiceEx;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements ISalDataListener so every TmEventServiceEx created here reports back through
 * onSalData and onSalError on this instance.
 */
public class TmEventManagerEx implements TmEventServiceEx.ISalDataListener {

	private final static String TAG = MiscUtils.makeLogTag(TmEventManagerEx.class);
	/**
	 * Tags stored in each CallerReference. onSalData and onSalError compare them
	 * case-insensitively to choose a handler and the listener interface to cast to. PostData is
	 * shared by all the generic request methods, so each of them reports through PostDataListener.
	 */
	private static final String NextEventsTag = "NextEvents";
	private static final String UpcomingEventsTag = "UpcomingEvents";
	private static final String TicketRenderDataTag = "TicketRenderData";
	private static final String EventTickets = "EventTickets";
	private static final String PendingItemsTag = "PendingItems";
	private static final String PostData = "PostData";

	/**
	 * Scheme, host and port part of the configured API url, set by initialize.
	 * processTicketRenderData prefixes relative barcode hrefs with it.
	 */
	static String msBaseServiceUrl;

	/**
	 * Ticket caches keyed by event id, one per TmEventTicketsType; getTicketsCache chooses between
	 * them. A new response for an event replaces its list instead of merging into it.
	 */
	static HashMap<String, ArrayList<TmTicketData>> msNextEventIdsAndTickets = new HashMap<String, ArrayList<TmTicketData>>();
	static HashMap<String, ArrayList<TmTicketData>> msUpcomingEventIdsAndTickets = new HashMap<String, ArrayList<TmTicketData>>();
	/**
	 * Null until clearCache runs; after that, each next-events or upcoming-events response
	 * replaces the list as a whole.
	 */
	private static ArrayList<TmEventAndSections> msNextEvents = null;
	private static ArrayList<TmEvent> msUpcomingEvents = null;
	/**
	 * Keyed by ticket id. One render response covers many tickets, so several ids may point to the
	 * same TmTicketRenderData object.
	 */
	static HashMap<String, TmTicketRenderData> msTicketRenderData = new HashMap<String, TmTicketRenderData>();
	/**
	 * Event ids with a render-data request in flight: set in getTicketRenderData, removed when the
	 * response arrives, and cleared entirely on any render-data error.
	 */
	static HashMap<String, Boolean> msEventRenderDataInProgress = new HashMap<String, Boolean>();
	/**
	 * Ticket id to the caller waiting for its render data. A null value marks a ticket covered by
	 * an in-flight request that no caller is waiting on yet.
	 */
	static HashMap<String, TmCallerContext<TicketRenderDataListener>> msQueueTicketRenderCalls = new HashMap<String, TmCallerContext<TicketRenderDataListener>>();

	Context mContext;
	TmSalListener mSalListener = null;
	
	/**
	 * clearCache resets this to true, so anything that sets it false must do so again after a
	 * cache reset.
	 */
	private static boolean msAccountLinkRequired = true;
	/**
	 * Only setPostingPolicies writes this, and clearCache does not reset it.
	 */
	private static TmPostingPolicyResultEx msPostingPolicies = null;

	/**
	 * Each listener interface pairs with one tag. The dispatchers cast callerContext.listener to
	 * the matching interface, so a caller whose listener does not implement it gets a
	 * ClassCastException when the result arrives.
	 */
	public static interface EventTicketsDataListener {
		/**
		 * isPartialData is true when getTickets served some events from cache and will deliver the
		 * rest in a later call.
		 */
		public void onEventTicketsData(TmCallerContext callerContext, List<TmTicketGroup> ticketGroups, boolean isPartialData);
		public void onEventTicketsDataError(TmCallerContext callerContext, TmApiErrorResponse error);
	};

	public static interface PendingItemsDataListener {
		public void onPendingItemsData(TmCallerContext callerContext, TmPendingItemsEx pendingItems);
		public void onPendingItemsDataError(TmCallerContext callerContext, TmApiErrorResponse error);
	};

	/**
	 * Serves both the next-events and the upcoming-events paths; the error callback is shared as
	 * well.
	 */
	public static interface NextEventsDataListener {
		public void onNextEventsData(TmCallerContext callerContext, List<TmEvent> events);
		public void onNextEventsDataError(TmCallerContext callerContext, TmApiErrorResponse error);
	};

	public static interface PostDataListener {
		public void onSuccess(TmCallerContext callerContext, Object data);
		public void onError(TmCallerContext callerContext, TmApiErrorResponse error);
	};

	public static interface TicketRenderDataListener {
		public void onTicketRenderData(TmCallerContext callerContext, TmTicketRenderData ticketRenderData);
		public void onTicketRenderDataError(TmCallerContext callerContext, TmApiErrorResponse error);
	};

	private TmUser mUser;
	
	static void processQueuedRenderCalls() {
	}


	public static void setAccountLinkRequired(boolean val) {
		msAccountLinkRequired = val;
	}
	
	/**
	 * Clears the render cache and queue in place. Unlike clearCache, it leaves
	 * msEventRenderDataInProgress alone and notifies no listener.
	 */
	public static void clearTicketRenderDataCache() {
		msTicketRenderData.clear();
		msQueueTicketRenderCalls.clear();
	}


	public static boolean isAccountLinkRequired() {
		return msAccountLinkRequired;
	}

	/**
	 * Keyed by listener.toString(). Two listeners whose toString values are equal share one entry,
	 * and the first one registered keeps it.
	 */
	static Map<String, TmSalListener> msDataListeners = new HashMap<String, TmSalListener>();

	/**
	 * A listener that is not removed here stays in the static map and keeps receiving onDataDirty
	 * from clearCache.
	 */
	public static void removeMeFromListeners(TmSalListener listener) {
		String listenerKey = listener.toString();
		if (msDataListeners.containsKey(listenerKey)) {
			msDataListeners.remove(listenerKey);
		}
	}
	private void addToListeners(TmSalListener listener) {
		String listenerKey = listener.toString(); 
		if (!msDataListeners.containsKey(listenerKey)) {
			msDataListeners.put(listenerKey, listener);
		}
	}

	/**
	 * Context comes from the listener's activity and the user from the listener. Both are fixed
	 * for the life of the manager and used by every request method.
	 */
	public TmEventManagerEx(TmSalListener salListener) {
		mContext = salListener.getTmContext().getActivity();
		mUser = salListener.getTmUser();
		mSalListener = salListener;
		addToListeners(salListener);
	}

	/**
	 * The listener map is cleared before clearCache runs, so the onDataDirty pass inside it finds
	 * no listener to notify.
	 */
	public static void initialize() {
		msDataListeners.clear();
		clearCache(TmApiCall.NA);

		msBaseServiceUrl = AmgrGlobal.getInstance().getConfig().getTmServiceParams().apiUrl;

		try {
			URL url = new URL(msBaseServiceUrl);
			String subPath = url.getPath();
			msBaseServiceUrl = msBaseServiceUrl.substring(0, msBaseServiceUrl.lastIndexOf(subPath));
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
	}

	/**
	 * The event lists and ticket maps are replaced with new instances rather than cleared, so a
	 * map or list fetched before the reset keeps its old contents. The in-progress and queue maps
	 * are cleared in place.
	 */
	public static void clearCache(TmApiCall apiCall) {
		msNextEvents = new ArrayList<TmEventAndSections>();
		msUpcomingEvents = new ArrayList<TmEvent>();
		msTicketRenderData = new HashMap<String, TmTicketRenderData>();

		msNextEventIdsAndTickets = new HashMap<String, ArrayList<TmTicketData>>();
		msUpcomingEventIdsAndTickets = new HashMap<String, ArrayList<TmTicketData>>();

		msEventRenderDataInProgress.clear();
		msQueueTicketRenderCalls.clear();
		msAccountLinkRequired = true;
		
		if (msDataListeners != null) {
			try {
				// Listeners are notified from a copy so that one calling removeMeFromListeners
				// during onDataDirty does not disturb the iteration. Each call is wrapped
				// separately, so one failing listener does not stop the others.
				List<TmSalListener> listeners = new ArrayList<TmSalListener>();
				listeners.addAll(msDataListeners.values());
				for (TmSalListener listener : listeners) {
					try {
						listener.onDataDirty(apiCall);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}


	}

	/**
	 * Produces one TmTicketData per ticket, in section, row and seat order. For example, section A
	 * row 1 with three tickets plus section B row 2 with one ticket gives four entries, each
	 * carrying its event, section and row names and labels.
	 */
	public static ArrayList<TmTicketData> buildTmTicketDataFromSections(TmEvent event, List<TmSection> sections) {
		ArrayList<TmTicketData> eventTickets = new ArrayList<TmTicketData>();

		for (TmSection section : sections) {
			for (TmRow row : section.rows) {
				for (TmTicket ticket : row.tickets) {
					TmTicketData ticketData = new TmTicketData();
					ticketData.event = event;
					ticketData.section_name = section.section_name;
					ticketData.section_label = section.section_label;
					ticketData.row_label = row.row_label;
					ticketData.row_name = row.row_name;
					ticketData.ticket = ticket;
					eventTickets.add(ticketData);

					// The default barcode drawable is set after the object has been added to the
					// list; the list holds the same object, so it sees the change.
					if (ticketData.barcode_url.image_id_internal == 0) {
						ticketData.barcode_url.image_id_internal = R.drawable.tm_barcode_not_available;
					}
				}
			}
		}
		return eventTickets;
	}

	public static ArrayList<TmTicketData> buildTmTicketData(TmEventAndSections eventAndSection) {
		return buildTmTicketDataFromSections(eventAndSection.event, eventAndSection.sections);
	}

	/**
	 * Counts tickets across every section and row. The result equals the size of
	 * buildTmTicketData's list for the same input.
	 */
	public static int getTicketsCount(TmEventAndSections eventAndSection) {
		int ret = 0;
		for (TmSection section : eventAndSection.sections) {
			for (TmRow row : section.rows) {
				for (TmTicket ticket : row.tickets) {
					ret++;
				}
			}
		}
		return ret;
	}

	/**
	 * Reads the next-events cache first and the upcoming cache only when fewer tickets than ids
	 * were found. The comparison counts tickets, not events: for ids [a, b] with three cached
	 * tickets for a, 3 is not less than 2, so the upcoming cache is not read.
	 */
	public static ArrayList<TmTicketData> getEventTickets(List<String> eventIds) {
		ArrayList<TmTicketData> tickets = getCachedTickets(TmEventTicketsType.NextEvent, eventIds);
		if (tickets.size() < eventIds.size()) {
			ArrayList<TmTicketData> moreTickets = getCachedTickets(TmEventTicketsType.Upcoming, eventIds);
			if (moreTickets.size() > 0) {
				tickets.addAll(moreTickets);
			}
		}
		return tickets;
	}

	/**
	 * Ids missing from the cache are skipped without notice. An id listed twice adds its tickets
	 * twice.
	 */
	public static ArrayList<TmTicketData> getCachedTickets(TmEventTicketsType eventTicketsType, List<String> eventIds) {
		ArrayList<TmTicketData> existingTickets = new ArrayList<TmTicketData>();
		HashMap<String, ArrayList<TmTicketData>> cache = getTicketsCache(eventTicketsType);

		for (String eventId : eventIds) {
			// If data already exists
			if (cache.containsKey(eventId)) {
				ArrayList<TmTicketData> partialTickets = cache.get(eventId);
				existingTickets.addAll(partialTickets);
			} 
		}
		return existingTickets;
	}


	/**
	 * Cache rules: an AllEvents caller asking for more than one event skips the cache, and
	 * fetchFresh always skips it. Cached tickets are delivered at once, and the missing ids are
	 * fetched in one EventTickets request. The listener may therefore be called twice: once
	 * synchronously and once when the network answers.
	 */
	public void getTickets(TmCallerContext<EventTicketsDataListener> callerContext, TmEventTicketsType eventTicketsType, List<String> eventIds) {
		boolean useCache = true;
		if (callerContext.caller == TmCaller.AllEvents) {
			if (eventIds.size() > 1) {
				useCache = false;
			} else {
				useCache = true;
			}
		}

		if (callerContext.fetchFresh) {
			useCache = false;
		}

		ArrayList<TmTicketData> existingTickets = new ArrayList<TmTicketData>();
		List<String> noDataForTheseIds = new ArrayList<String>();
		if (useCache) {
			HashMap<String, ArrayList<TmTicketData>> cache = getTicketsCache(eventTicketsType);

			for (String eventId : eventIds) {	
				// If data already exists
				if (cache.containsKey(eventId)) {
					ArrayList<TmTicketData> partialTickets = cache.get(eventId);
					existingTickets.addAll(partialTickets);
				} else {
					noDataForTheseIds.add(eventId);
				}
			}
		} else {
			// Aliases the caller's list, which is then passed to the service as is.
			noDataForTheseIds = eventIds;
		}

		// When nothing was cached, no synchronous callback is made and the caller hears only from
		// the network path.
		if (existingTickets.size() > 0) {
			List<TmTicketGroup> ticketGroups = groupTickets(existingTickets);
			boolean hasMoreData = noDataForTheseIds.size() > 0 ? true : false;
			callerContext.listener.onEventTicketsData(callerContext, ticketGroups, hasMoreData);
		}

		// The EventTickets response is handled by processEventTicketData, which stores tickets in
		// the Upcoming cache whatever eventTicketsType was passed here.
		if (noDataForTheseIds.size() != 0) {
			TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
			TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, EventTickets);
			TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);			
			service.getEventTickets(mUser, noDataForTheseIds);
		}
	}

	/**
	 * Finds the event's cache entry by case-insensitive key comparison and keeps only tickets with
	 * can_render set.
	 */
	private static ArrayList<String> getRenderableTicketIds(TmEventTicketsType eventTicketsType, TmEvent event) {
		ArrayList<String> ticketIds = new ArrayList<String>();
		HashMap<String, ArrayList<TmTicketData>> cache = getTicketsCache(eventTicketsType);
		for (String key : cache.keySet()) {
			if (key.compareToIgnoreCase(event.event_id) == 0) {
				ArrayList<TmTicketData> ticketData = cache.get(key);
				for (TmTicketData td : ticketData) {
					if (td.ticket.can_render) {
						ticketIds.add(td.ticket.ticket_id);
					}
				}
			}
		}
		return ticketIds;
	}

	/**
	 * Same lookup as getRenderableTicketIds, but returns every ticket id regardless of can_render.
	 */
	private static ArrayList<String> getTicketIds(TmEventTicketsType eventTicketsType, TmEvent event) {
		ArrayList<String> ticketIds = new ArrayList<String>();
		HashMap<String, ArrayList<TmTicketData>> cache = getTicketsCache(eventTicketsType);
		for (String key : cache.keySet()) {
			if (key.compareToIgnoreCase(event.event_id) == 0) {
				ArrayList<TmTicketData> ticketData = cache.get(key);
				for (TmTicketData td : ticketData) {
					ticketIds.add(td.ticket.ticket_id);
				}
			}
		}
		return ticketIds;
	}

	@Override
	public void onSalError(TmEventServiceEx.CallerReference callerRef, TmApiErrorResponse error) {
		// Dispatches by tag like onSalData. A tag matching none of the branches is dropped without
		// a callback.
		if (callerRef.mTag.compareToIgnoreCase(PendingItemsTag) == 0) {
			((PendingItemsDataListener) callerRef.mCallerContext.listener).onPendingItemsDataError(callerRef.mCallerContext, error);

		} else if (callerRef.mTag.compareToIgnoreCase(EventTickets) == 0) {
			((EventTicketsDataListener) callerRef.mCallerContext.listener).onEventTicketsDataError(callerRef.mCallerContext, error);

		} else if (callerRef.mTag.compareToIgnoreCase(NextEventsTag) == 0) {
			((NextEventsDataListener) callerRef.mCallerContext.listener).onNextEventsDataError(callerRef.mCallerContext, error);

		} else if (callerRef.mTag.compareToIgnoreCase(UpcomingEventsTag) == 0) {
			((NextEventsDataListener) callerRef.mCallerContext.listener).onNextEventsDataError(callerRef.mCallerContext, error);

		} else if (callerRef.mTag.compareToIgnoreCase(TicketRenderDataTag) == 0) {
			((TicketRenderDataListener) callerRef.mCallerContext.listener).onTicketRenderDataError(callerRef.mCallerContext, error);
			// After a render error the queue is emptied: callers queued on other ticket ids get no
			// callback, and the next getTicketRenderData for them sends a fresh request.
			msEventRenderDataInProgress.clear();
			msQueueTicketRenderCalls.clear();

		} else if (callerRef.mTag.compareToIgnoreCase(PostData) == 0) {
			((PostDataListener) callerRef.mCallerContext.listener).onError(callerRef.mCallerContext, error);
		}

	}

	/**
	 * Returns the live static map for NextEvent and Upcoming. For any other type it returns a new
	 * empty map, so writes made to it are lost and lookups find nothing.
	 */
	private static HashMap<String, ArrayList<TmTicketData>> getTicketsCache(TmEventTicketsType eventTicketsType) {
		HashMap<String, ArrayList<TmTicketData>> cache = new HashMap<String, ArrayList<TmTicketData>>();
		if (eventTicketsType == TmEventTicketsType.NextEvent) {
			cache = msNextEventIdsAndTickets;
		} else if (eventTicketsType == TmEventTicketsType.Upcoming) {
			cache = msUpcomingEventIdsAndTickets;
		} 
		return cache;
	}

	/**
	 * Stores each event's tickets under its event id, replacing any earlier list, and returns all
	 * tickets in response order.
	 */
	private static ArrayList<TmTicketData> cacheTickets(TmEventTicketsType eventTicketsType, TmEventsResult ticketResult) {
		ArrayList<TmTicketData> allTickets = new ArrayList<TmTicketData>();
		HashMap<String, ArrayList<TmTicketData>> cache = getTicketsCache(eventTicketsType);

		for (TmEventAndSections tes : ticketResult.inventory_items) {
			ArrayList<TmTicketData> ticketSet = buildTmTicketData(tes);
			allTickets.addAll(ticketSet);
			cache.put(tes.event.event_id, ticketSet);
		}
		return allTickets;
	}

	class QueuedTicketRenderData {
		TmSalListener salListener;
		TmCallerContext<TicketRenderDataListener> callerContext;
		TmEventTicketsType eventTicketsType;
		TmEvent event;
		String ticketId;
		List<TmTicketData> allTickets;
	}

	/**
	 * Takes one of three paths. Cached data is returned synchronously. A ticket already queued is
	 * covered by an in-flight request, so the caller replaces any earlier waiter for that id and
	 * is served when the response lands. Otherwise a new request is started.
	 */
	public void getTicketRenderData(TmCallerContext<TicketRenderDataListener> callerContext, TmEventTicketsType eventTicketsType, TmEvent event, String ticketId, List<TmTicketData> allTickets) {	
		if (msTicketRenderData.containsKey(ticketId)) {
			TmTicketRenderData ticketRenderData = msTicketRenderData.get(ticketId);
			callerContext.listener.onTicketRenderData(callerContext, ticketRenderData) ;
		} else if (msQueueTicketRenderCalls.containsKey(ticketId)) {
			msQueueTicketRenderCalls.put(ticketId, callerContext);
		} else {
			// Render data is requested for every renderable ticket in allTickets, so one response
			// fills the cache for the rest of the event. If ticketId itself is not renderable, it
			// is not requested but is still queued with its caller.
			ArrayList<String> ticketIds = getRenderableTicketIdsEx(ticketId, allTickets);
			msEventRenderDataInProgress.put(event.event_id, true);

			for (String tid : ticketIds) {
				// Null entries mark these tickets as in flight. A later call for one of them takes
				// the queue branch above instead of starting a duplicate request.
				msQueueTicketRenderCalls.put(tid, null);
			}
			msQueueTicketRenderCalls.put(ticketId, callerContext);
			TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
			TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, TicketRenderDataTag);
			TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
			service.getTicketRenderDataEx(mUser, ticketIds);
		}
	}

	/**
	 * Returns the ids of tickets in allTickets with can_render set, in list order.
	 */
	private static ArrayList<String> getRenderableTicketIdsEx(String ticketId, List<TmTicketData> allTickets) {
		ArrayList<TmTicketData> renderableTickets = new ArrayList<TmTicketData>();
		ArrayList<String> ticketIds = new ArrayList<String>();
		
		for (TmTicketData td : allTickets) {
			if (td.ticket.can_render) {
				renderableTickets.add(td);
			}
		}

		for (int i = 0; i < renderableTickets.size(); i++) {
			ticketIds.add(renderableTickets.get(i).ticket.ticket_id);
		}

		return ticketIds;
	}

	/**
	 * Maps each of the three pending types to its header string. For any other type resId stays 0,
	 * and getString(0) throws Resources.NotFoundException.
	 */
	private String getPendingItemsHeaderText(TmPendingItemsType itemsType) {
		int resId = 0;
		if (itemsType == TmPendingItemsType.IncomingOffers) {
			resId = R.string.tm_pending_incoming;
		} else if (itemsType == TmPendingItemsType.OutgoingOffers) {
			resId = R.string.tm_pending_outgoing;
		} else if (itemsType == TmPendingItemsType.PostedForSale) {
			resId = R.string.tm_pending_posted;
		}

		return mContext.getResources().getString(resId);
	}

	/**
	 * The pending type travels in callerContext.tag1, not in the request arguments. PostedForSale
	 * responses are TmPostingsResultEx; every other type is parsed as TmPendingItemsResult. Items
	 * are grouped by posting or transfer id in first-seen order, and the listener gets the groups
	 * plus a header item.
	 */
	private void processPendingItemsData(TmEventServiceEx.CallerReference callerRef, Object data) {
		TmPendingItemsType pendingItemsType = (TmPendingItemsType) callerRef.mCallerContext.tag1;

		if (pendingItemsType == TmPendingItemsType.PostedForSale) {
			TmPostingsResultEx result = (TmPostingsResultEx)data;

			List<TmTransferIdAndPendingItems> pendingItems = new ArrayList<TmTransferIdAndPendingItems>();

			// Keep only non-empty postings
			for (TmPosting pi : result.postings) {
				// Only the first section and its first row are checked. A posting whose first row
				// is empty is dropped even if later rows hold tickets.
				if ((pi.sections.size() > 0) && (pi.sections.get(0).rows.size() > 0) && (pi.sections.get(0).rows.get(0).tickets.size() > 0)) {

					TmTransferIdAndPendingItems tpi = null;
					for (TmTransferIdAndPendingItems t : pendingItems) {
						// posting_id is an int, so it is turned into a string to act as the group
						// key, compared case-insensitively like transfer ids.
						if (t.transfer_id.compareToIgnoreCase(Integer.toString(pi.posting_id)) == 0) {
							tpi = t;
							break;
						}
					}

					if (tpi == null) {
						tpi = new TmTransferIdAndPendingItems(Integer.toString(pi.posting_id));
						pendingItems.add(tpi);
					}

					tpi.postings.add(pi);
				}
			}

			// Associate all transfer segments with the pending items type
			for (TmTransferIdAndPendingItems t : pendingItems) {
				t.pendingItemsType = pendingItemsType;
			}

			TmPendingItemsEx pItem = new TmPendingItemsEx();
			pItem.data = pendingItems;

			// The header is a TmPendingItems carrying only the type, the localized title in
			// event.name and the Header display type; the UI can place it above the groups.
			TmPendingItems headerItem = new TmPendingItems();
			headerItem.pendingItemsType = pendingItemsType;
			headerItem.event.name = getPendingItemsHeaderText(pendingItemsType);
			headerItem.display_item_type = TmDisplayItemType.Header;
			pItem.headerItem = headerItem;

			// Each posting is used as a TmEventAndSections, so its tickets are expanded into the
			// group's flat ticket list in posting order.
			for (TmTransferIdAndPendingItems itemEx : pendingItems) {
				for (int i = 0; i < itemEx.postings.size(); i++) {
					TmPosting posting = itemEx.postings.get(i);
					TmEventAndSections evtSec = itemEx.postings.get(i);
					itemEx.tickets.addAll(buildTmTicketData(evtSec));
				}
			}

			((PendingItemsDataListener) callerRef.mCallerContext.listener).onPendingItemsData(callerRef.mCallerContext, pItem);

		}  else {
			TmPendingItemsResult result = (TmPendingItemsResult) data;

			List<TmTransferIdAndPendingItems> pendingItems = new ArrayList<TmTransferIdAndPendingItems>();
			// With an empty result the group list stays empty, but a header item is still built
			// and delivered.
			if (result.data.size() > 0) {
				for (TmPendingItems pi : result.data) {

					TmTransferIdAndPendingItems tpi = null;
					for (TmTransferIdAndPendingItems t : pendingItems) {
						if (t.transfer_id.compareToIgnoreCase(pi.transfer_id) == 0) {
							tpi = t;
							break;
						}
					}

					if (tpi == null) {
						tpi = new TmTransferIdAndPendingItems(pi.transfer_id);
						pendingItems.add(tpi);
					}

					tpi.data.add(pi);
				}

				// Associate all transfer segments with the pending items type
				for (TmTransferIdAndPendingItems t : pendingItems) {
					// Both the group and each item inside it get the type, so code holding a
					// single item can tell which list it came from.
					t.pendingItemsType = pendingItemsType;
					for (TmPendingItems pi : t.data) {
						pi.pendingItemsType = pendingItemsType;
					}
				}
			}

			TmPendingItemsEx pItem = new TmPendingItemsEx();
			pItem.data = pendingItems;

			TmPendingItems headerItem = new TmPendingItems();
			headerItem.pendingItemsType = pendingItemsType;
			headerItem.event.name = getPendingItemsHeaderText(pendingItemsType);
			headerItem.display_item_type = TmDisplayItemType.Header;
			pItem.headerItem = headerItem;

			// Each group's tickets are the concatenated TmTicketData of all its items, in item
			// order.
			for (TmTransferIdAndPendingItems itemEx : pendingItems) {
				for (int i = 0; i < itemEx.data.size(); i++) {
					TmEventAndSections evtSec = itemEx.data.get(i);

					int value;
					try {
						value = evtSec.sections.get(0).rows.get(0).tickets.get(0).price.value;
					} catch (Exception ex) {

					}
					itemEx.tickets.addAll(buildTmTicketData(evtSec));
				}
			}

			((PendingItemsDataListener) callerRef.mCallerContext.listener).onPendingItemsData(callerRef.mCallerContext, pItem);
		}
	}

	/**
	 * Rewrites the image url in place through TmUiUtils.patchUrl. Callers run it once, when a
	 * response is processed.
	 */
	private static void patchImageUrl(TmImageInformation image) {
		image.url = TmUiUtils.patchUrl(image.url);
	}

	/**
	 * Fills the NextEvent ticket cache, tags each event as NextEvent, replaces msNextEvents, then
	 * sets per-event flags and delivers the events in response order.
	 */
	private void processNextEventsData(TmEventServiceEx.CallerReference callerRef, Object data) {
		if (msNextEvents == null) {
			msNextEvents = new ArrayList<TmEventAndSections>();
		}

		TmEventsResult nextEventsResult = (TmEventsResult) data;

		cacheTickets(TmEventTicketsType.NextEvent, nextEventsResult);

		ArrayList<TmEventAndSections> nextEvents = new ArrayList<TmEventAndSections>();

		for (TmEventAndSections tes : nextEventsResult.inventory_items) {
			tes.event.eventTicketsType = TmEventTicketsType.NextEvent;
			nextEvents.add(tes);
		}
		msNextEvents = nextEvents;

		ArrayList<TmEvent> events = new ArrayList<TmEvent>();

		for (TmEventAndSections tes : nextEvents) {
			boolean hasTransferableTickets = false;
			boolean hasSaleableTickets = false;
			boolean hasMobileEnableTickets = false;
			boolean hasRenderableTickets = false;
			TmEvent event = tes.event;
			// An internal image id of 0 means no drawable has been assigned yet, so the default
			// event drawable is used.
			if (event.event_image.image_id_internal == 0) {
				event.event_image.image_id_internal = R.drawable.tm_default_event;
			}
			patchImageUrl(event.event_image);
			events.add(event);

			// Each flag is true if any ticket in any section and row has that capability. For
			// example, one transferable ticket among ten gives hasTransferableTickets true.
			for (TmSection sec : tes.sections) {
				for (TmRow row : sec.rows) {
					for (TmTicket ticket : row.tickets) {
						if (ticket.can_transfer) {
							hasTransferableTickets = true;
						}
						if (ticket.can_resale) {
							hasSaleableTickets = true;
						}
						if (ticket.is_mobile_enabled) {
							hasMobileEnableTickets = true;
						}
						if (ticket.can_render) {
							hasRenderableTickets = true;
						}
					}
				}
			}
			event.hasTransferableTickets = hasTransferableTickets;
			event.hasSaleableTickets = hasSaleableTickets;
			event.hasMobileEnabledTickets = hasMobileEnableTickets;
			event.hasRenderableTickets = hasRenderableTickets;
		}
		((NextEventsDataListener) callerRef.mCallerContext.listener).onNextEventsData(callerRef.mCallerContext, events);

	}

	/**
	 * Tags each event as Upcoming, replaces msUpcomingEvents, sets the default drawable and
	 * patches image urls. Unlike the next-events path, it builds no ticket cache.
	 */
	private void processUpcomingData(TmEventServiceEx.CallerReference callerRef, Object data) {
		if (msUpcomingEvents == null) {
			msUpcomingEvents = new ArrayList<TmEvent>();
		}

		ArrayList<TmEvent> upcomingEvents = new ArrayList<TmEvent>();

		TmUpcomingEventsResult upcomingEventsResult = (TmUpcomingEventsResult) data;

		for (TmEvent event : upcomingEventsResult.events) {
			event.eventTicketsType = TmEventTicketsType.Upcoming;
			upcomingEvents.add(event);
		}
		msUpcomingEvents = upcomingEvents;

		for (TmEvent event : upcomingEvents) {
			if (event.event_image.image_id_internal == 0) {
				event.event_image.image_id_internal = R.drawable.tm_default_event;
			}
			patchImageUrl(event.event_image);
		}
		((NextEventsDataListener) callerRef.mCallerContext.listener).onNextEventsData(callerRef.mCallerContext, upcomingEvents);
	}

	/**
	 * A single TmTicketRenderData covers every line item, and each line item's ticket id maps to
	 * that same object in the static cache.
	 */
	private void processTicketRenderData(TmEventServiceEx.CallerReference callerRef, Object data) {
		TmTicketRenderData dataResult = ((TmTicketRenderDataResult) data).data;


		HashMap<String, TmTicketRenderData> receivedTickets = new HashMap<String, TmTicketRenderData>();
		// With no line items nothing is cached, but the requesting listener is still called with
		// the result.
		if (dataResult.ticket_render_data_line_items != null) {
			for (TmTicketRenderDataLineItem lineItem : dataResult.ticket_render_data_line_items) {
				msTicketRenderData.put(lineItem.ticket_id, dataResult);
				receivedTickets.put(lineItem.ticket_id, dataResult);

				if (lineItem._links != null) {
					for (String key :  lineItem._links.data.keySet()) {
						if (key.compareToIgnoreCase("barcode") == 0) {
							TmSubLinks subLinks = lineItem._links.data.get(key);
							String url = subLinks.data.get("href");
							lineItem.barcode_url = msBaseServiceUrl + url;
						}
					}
				}
			}
		}

		((TicketRenderDataListener) callerRef.mCallerContext.listener).onTicketRenderData(callerRef.mCallerContext, dataResult);

		// The event is taken off the in-progress set only after the requesting listener has been
		// called.
		String eventId = dataResult.event.event_id;
		if (msEventRenderDataInProgress.containsKey(eventId)) {
			msEventRenderDataInProgress.remove(eventId);
		}

		// Queued waiters for the received ids are called with the shared result. Null placeholders
		// are skipped, and so is the original caller context, which was already notified above.
		for (String ticketId : receivedTickets.keySet()) {
			TmCallerContext<TicketRenderDataListener> callerListener = msQueueTicketRenderCalls.get(ticketId);
			if (callerListener == null || callerListener == callerRef.mCallerContext) {
				continue;
			}

			callerListener.listener.onTicketRenderData(callerListener, dataResult);
			msQueueTicketRenderCalls.remove(ticketId);
		}
		// The whole queue is cleared, so a waiter queued on a ticket id missing from this response
		// gets no callback.
		msQueueTicketRenderCalls.clear();

		processQueuedRenderCalls();
	}

	/**
	 * Flattens groups back into one list in group order. It is the reverse of groupTickets, apart
	 * from the links that groupTickets adds.
	 */
	public static List<TmTicketData> unGroupTickets(List<TmTicketGroup> groups) {
		List<TmTicketData> tickets = new ArrayList<TmTicketData>();
		for (TmTicketGroup tg : groups) {
			tickets.addAll(tg.mTickets);
		}
		return tickets;
	}

	// Tickets in the same pending posting are grouped together; every other ticket gets its own group
	public static List<TmTicketGroup> groupTickets(List<TmTicketData> tickets) {
		List<TmTicketGroup> groups = new ArrayList<TmTicketGroup>();

		for (TmTicketData td : tickets) {
			td.clearOtherGroupedPendingTransferTickets();
			TmTicketGroup returnGroup = null;
			// IF the ticket has no pending action, add it to its own group
			if (td.ticket.pending_action == null) {
				returnGroup = new TmTicketGroup();
				returnGroup.addTicket(td);
				groups.add(returnGroup);
				continue;
			}

			String groupId = buildTicketGroupId(td);
			// Add incoming ticket to the list of its pending action
			for (TmTicketGroup tg : groups) {
				if ((td.ticket.pending_action.type == TmPendingActionType.posting)) {
					if (!TextUtils.isEmpty(tg.mGroupId) && (tg.mGroupId.compareToIgnoreCase(groupId) == 0)) {
						returnGroup = tg;
						break;
					}
				} 
			}

			// Place the ticket in its own group, if no group was found
			if (returnGroup == null) {
				returnGroup = new TmTicketGroup();
				returnGroup.mGroupId = groupId;
				groups.add(returnGroup);
			}
			returnGroup.addTicket(td);
		}

		// Link tickets sharing the same pending transfer or pending posting
		for (TmTicketGroup tg : groups) {
			for (TmTicketData ticket : tg.mTickets) {
				if (isPendingTransferTicket(ticket)) {
					String groupId = buildTicketGroupId(ticket);
					for (TmTicketData oneTicket : tickets) {
						// Self-exclusion uses section, row and seat rather than identity, so a
						// ticket with the same seat in another event is skipped as well.
						if (!isSameTicket(oneTicket,  ticket)) {
							if (isPendingTransferTicket(oneTicket)) {
								if (groupId.compareToIgnoreCase(buildTicketGroupId(oneTicket)) == 0) {
									ticket.addGroupedPendingTransferTicket(oneTicket);
								}
							}
						}
					}
				} else if (isPendingPostingTicket(ticket)) {
					String groupId = buildTicketGroupId(ticket);
					for (TmTicketData oneTicket : tickets) {
						if (!isSameTicket(oneTicket,  ticket)) {
							if (isPendingPostingTicket(oneTicket)) {
								if (groupId.compareToIgnoreCase(buildTicketGroupId(oneTicket)) == 0) {
									ticket.addCommonTicket(oneTicket);
								}
							}
						}
					}
				} 
			}
		}

		return groups;
	}

	/**
	 * Builds the id as action_id + "." + state. For example, id "42" with a state whose text is
	 * "pending" gives "42.pending". A ticket without a pending action gets an empty id.
	 */
	private static String buildTicketGroupId(TmTicketData td) {

		String groupId = "";
		if (td.ticket.pending_action != null) {
			groupId = td.ticket.pending_action.action_id;
			if (td.ticket.pending_action.state != null) {
				groupId += "." + td.ticket.pending_action.state.toString();
			}

			// Only reached as null when both action_id and state are null; with a state present,
			// string concatenation turns a null id into the text "null".
			if (groupId == null) {
				groupId = "";
			}
		}

		return groupId;
	}

	/**
	 * True only for transfer actions in the pending or pending_multi_events state.
	 */
	private static boolean isPendingTransferTicket(TmTicketData ticketData) {
		boolean ret = false;
		if (ticketData.ticket.pending_action != null) {
			if (ticketData.ticket.pending_action.type == TmPendingActionType.transfer) {
				if ((ticketData.ticket.pending_action.state == TmPendingActionState.pending) || ticketData.ticket.pending_action.state == TmPendingActionState.pending_multi_events) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Same test as isPendingTransferTicket, but for posting actions.
	 */
	private static boolean isPendingPostingTicket(TmTicketData ticketData) {
		boolean ret = false;
		if (ticketData.ticket.pending_action != null) {
			if (ticketData.ticket.pending_action.type == TmPendingActionType.posting) {
				if ((ticketData.ticket.pending_action.state == TmPendingActionState.pending) || ticketData.ticket.pending_action.state == TmPendingActionState.pending_multi_events) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Matches section and row names case-insensitively and seats by value, and requires that
	 * neither ticket has a pending action.
	 */
	private static boolean isSameAndNonPendingTicket(TmTicketData td1, TmTicketData td2) {
		boolean ret = false;
		if ((td1.section_name.compareToIgnoreCase(td2.section_name) == 0) &&
				(td1.row_name.compareToIgnoreCase(td2.row_name) == 0) &&
				(td1.ticket.seat == td2.ticket.seat)) {
			ret = true;
		}
		if (ret) {
			if ((td1.ticket.pending_action != null) || (td2.ticket.pending_action != null)) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Identity by section name, row name and seat only; the ticket id and event are not compared.
	 */
	private static boolean isSameTicket(TmTicketData td1, TmTicketData td2) {
		boolean ret = false;
		if ((td1.section_name.compareToIgnoreCase(td2.section_name) == 0) &&
				(td1.row_name.compareToIgnoreCase(td2.row_name) == 0) &&
				(td1.ticket.seat == td2.ticket.seat)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Holds a matching ticket found in another event while processEventTicketData checks whether a
	 * seat is held in every event.
	 */
	class TempTicketInfo {
		TmTicketData ticketData;
		boolean addMe = false;
	}

	/**
	 * Adds the ticket unless one with the same section, row and seat is already in the list.
	 */
	private void addToCommonTickets(List<TmTicketData> commonTickets,
			TmTicketData newTicket) {
		boolean isExistingTicket = false;
		for (TmTicketData tdInner : commonTickets) {
			if (isSameTicket(tdInner, newTicket)) {
				isExistingTicket = true;
				break;
			}
		}

		if (!isExistingTicket) {
			commonTickets.add(newTicket);
		}
	}

	/**
	 * Caches the response under Upcoming and patches images. When the response spans several
	 * events, only seats held, without pending actions, in every event are kept. A single-event
	 * response keeps all tickets. The result is grouped and delivered as complete data.
	 */
	private void processEventTicketData(TmEventServiceEx.CallerReference callerRef, Object data) {
		TmEventsResult eventTicketsResult = (TmEventsResult) data;

		ArrayList<TmTicketData> allTickets = cacheTickets(TmEventTicketsType.Upcoming, eventTicketsResult);

		for (TmTicketData ticketData : allTickets) {
			patchImageUrl(ticketData.event.event_image);
			// Common-ticket links from an earlier response are cleared before new ones are added
			// below.
			ticketData.clearOtherCommonTickets();
		}

		boolean isMultiEventTicketQuery = false;
		List<TmEventAndTickets> unfilteredEventAndTickets = getEventsAndTicketsFromTickets(allTickets);
		List<TmEventAndTickets> filteredEventsAndTickets = new ArrayList<TmEventAndTickets>();
		if (unfilteredEventAndTickets.size() > 1) {
			isMultiEventTicketQuery = true;
		}

		filteredEventsAndTickets.clear();
		List<TmTicketData> filteredTickets = allTickets; 
		filteredEventsAndTickets = getEventsAndTicketsFromTickets(filteredTickets);
		List<TmTicketData> commonTickets = new ArrayList<TmTicketData>();

		if (isMultiEventTicketQuery) {

			if (filteredEventsAndTickets.size() > 0) {
				TmEventAndTickets firstET = filteredEventsAndTickets.get(0);
				// Seats of the first event are checked against each other event. For example, E1
				// holding seats 2, 3 and 4 and E2 holding seats 2 and 3 in the same section and
				// row leaves E1's seats 2 and 3 as common tickets.
				for (TmTicketData td : firstET.tickets) {
					List<TempTicketInfo> tempTickets = new ArrayList<TempTicketInfo>();
					for (int i = 1; i < filteredEventsAndTickets.size(); i++) {
						TmEventAndTickets innerET = filteredEventsAndTickets.get(i);
						for (TmTicketData tdInner : innerET.tickets) {
							if (isSameAndNonPendingTicket(td, tdInner)) {
								TempTicketInfo ti = new TempTicketInfo();
								ti.addMe = true;
								ti.ticketData = tdInner;
								tempTickets.add(ti);
								break;
							} 
						}
					}

					// The inner loop stops at the first match, so the count equals the number of
					// other events only when every one of them holds the seat.
					if (tempTickets.size() == (filteredEventsAndTickets.size() - 1)) {
						addToCommonTickets(commonTickets, td);
						for (TempTicketInfo tiTemp : tempTickets) {
							// Capabilities are combined across events: if the matching seat in any
							// other event cannot be transferred or resold, the first event's
							// ticket loses that capability as well.
							if (!tiTemp.ticketData.ticket.can_transfer) {
								td.ticket.can_transfer = false;
							}

							if (!tiTemp.ticketData.ticket.can_resale) {
								td.ticket.can_resale = false;
							}

							td.addCommonTicket(tiTemp.ticketData);
						}
					}
				}
			}
		} else {
			commonTickets = allTickets;
		}

		// Group tickets as per their pending action states
		List<TmTicketGroup> ticketGroups = groupTickets(commonTickets);

		boolean moreDataComing = false;

		((EventTicketsDataListener) callerRef.mCallerContext.listener).onEventTicketsData(callerRef.mCallerContext, ticketGroups, moreDataComing);
	}

	/**
	 * The cache is cleared before onSuccess, so registered listeners get onDataDirty before the
	 * caller sees the result.
	 */
	private void processGenericPostData(TmEventServiceEx.CallerReference callerRef, Object data) {
		if (callerRef.mCallerContext.clearCacheAfterCall) {
			clearCache(callerRef.mCallerContext.apiCall);
		}
		
		((PostDataListener) callerRef.mCallerContext.listener).onSuccess(callerRef.mCallerContext, data);
	}

	/**
	 * Routes a successful response by tag; the casts inside each process method assume the data
	 * type that matches the tag. An unknown tag is ignored.
	 */
	@Override
	public void onSalData(TmEventServiceEx.CallerReference callerRef, Object data) {
		if (callerRef.mTag.compareToIgnoreCase(PendingItemsTag) == 0){
			processPendingItemsData(callerRef, data);

		} else if (callerRef.mTag.compareToIgnoreCase(EventTickets) == 0){
			processEventTicketData(callerRef, data);

		} else if (callerRef.mTag.compareToIgnoreCase(NextEventsTag) == 0){
			processNextEventsData(callerRef, data);

		} else if (callerRef.mTag.compareToIgnoreCase(UpcomingEventsTag) == 0){
			processUpcomingData(callerRef, data);

		} else if (callerRef.mTag.compareToIgnoreCase(TicketRenderDataTag) == 0){
			processTicketRenderData(callerRef, data);
		} else if (callerRef.mTag.compareToIgnoreCase(PostData) == 0){
			processGenericPostData(callerRef, data);
		}
	}

	/**
	 * "LLLL" is the stand-alone full month name in the default locale, uppercased, for example
	 * "MARCH" in English.
	 */
	private static String getDisplayMonth(Calendar cal) {
		SimpleDateFormat df = new SimpleDateFormat("LLLL");
		String formattedDate = df.format(cal.getTime());
		return formattedDate.toUpperCase();
	}

	/**
	 * Sorts the list in place by date, treating a pair with a null date as equal. A header item is
	 * inserted before the first event of each new month. Events with a date override are marked
	 * unscheduled and trigger no header.
	 */
	private static ArrayList<TmEvent> processEvents(ArrayList<TmEvent> events) {
		ArrayList<TmEvent> processedEvents = new ArrayList<TmEvent>(); 
		Collections.sort(events, new Comparator(){
			public int compare(Object o1, Object o2) {
				TmEvent p1 = (TmEvent) o1;
				TmEvent p2 = (TmEvent) o2;
				return p1.event_date.date != null && p2.event_date.date != null  ? p1.event_date.date.compareTo( p2.event_date.date) : 0;
			}
		});

		int currMonth = -1;

		for (TmEvent event : events) {
			if (event.event_date.has_date_override) {
				event.is_scheduled = false;
			} else {
				if (event.event_date.date != null) {
					// Insert Header
					Calendar cal = Calendar.getInstance();
					cal.setTime(event.event_date.date);
					// Only the month field is compared, so consecutive events in the same calendar
					// month of different years share one header.
					if (currMonth != cal.get(Calendar.MONTH)) {
						currMonth = cal.get(Calendar.MONTH);
						TmEvent headerEvent = new TmEvent();
						// Header items get a random id so they never match a real event id in id
						// lookups.
						headerEvent.event_id = UUID.randomUUID().toString();
						headerEvent.display_item_type = TmDisplayItemType.Header;
						headerEvent.name = getDisplayMonth(cal);
						processedEvents.add(headerEvent);
					}
				}
			}
			processedEvents.add(event);
		}
		return processedEvents;
	}

	/**
	 * Uses the cache unless it is empty or a fresh fetch is forced. A server reply with no events
	 * leaves the list empty, so every later call fetches again. Cached events are handed over as a
	 * new list holding the same event objects.
	 */
	public void getUpcomingEvents(TmCallerContext<NextEventsDataListener> callerContext, boolean forceFreshData) {
		if ((msUpcomingEvents.size()) == 0 || forceFreshData) {
			TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
			TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, UpcomingEventsTag);
			TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);			
			service.getUpcomingEvents(mUser);
		} else {
			ArrayList<TmEvent> events = new ArrayList<TmEvent>();
			for (TmEvent event : msUpcomingEvents) {
				events.add(event);
			}
			callerContext.listener.onNextEventsData(callerContext, events);
		}
	}

	/**
	 * Same cache rule as getUpcomingEvents. An empty member id is only logged, and the request is
	 * still sent.
	 */
	public void getNextEvents(TmCallerContext<NextEventsDataListener> callerContext, boolean forceFreshData) {
		if (msNextEvents.size() == 0 || forceFreshData) {
			TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
			TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, NextEventsTag);
			TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
			if (TextUtils.isEmpty(mUser.mMemberId)) {
				Log.d(TAG, "CHECK, MEMBER ID IS NULL HERE");
			}
			service.getNextEventsEx(mUser);
		} else {
			ArrayList<TmEvent> events = new ArrayList<TmEvent>();
			for (TmEventAndSections tes : msNextEvents) {
				TmEvent event = tes.event;
				// The image url was already patched when the response was processed, so only the
				// default drawable is checked here.
				if (event.event_image.image_id_internal == 0) {
					event.event_image.image_id_internal = R.drawable.tm_default_event;
				}
				events.add(event);

				for (TmSection sec : tes.sections) {
					for (TmRow row : sec.rows) {
						for (TmTicket ticket : row.tickets) {
							if (ticket.can_transfer) {
							}
							if (ticket.can_resale) {
							}
						}
					}
				}
			}
			callerContext.listener.onNextEventsData(callerContext, events);
		}
	}

	/**
	 * Nothing is cached. processPendingItemsData reads the pending type from callerContext.tag1,
	 * not from itemsType, so the caller must set tag1 to the same type.
	 */
	public void getPendingItems(TmCallerContext callerContext, boolean forceFreshData, TmPendingItemsType itemsType, String userEmail) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PendingItemsTag);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getPendingItems(mUser, itemsType, userEmail);
	}

	/**
	 * Returns the live section list of the first cached next event of parking type, or an empty
	 * list if there is none.
	 */
	public static List<TmSection> getNextEventParkingSections() {
		List<TmSection> sections = new ArrayList<TmSection>();
		for (TmEventAndSections tes : msNextEvents) {
			if (tes.event.event_type_name == TmEventType.parking) {
				sections = tes.sections;
				break;
			}
		}
		return sections;
	}

	// Returns related event ids for all passed events
	public static List<String> getRelatedEventIds(List<TmEvent> events) {
		List<String> ids = new ArrayList<String>();
		for (TmEvent event : events) {
			if (event.related_event_ids.size() > 0) {
				ids.addAll(event.related_event_ids);
			}
		}
		return ids;
	}

	/**
	 * Looks each id up case-insensitively, first in the upcoming events and then in the next
	 * events. Ids found in neither are dropped, and results follow the order of eventIds.
	 */
	public static List<TmEvent> getEvents(List<String> eventIds) {
		List<TmEvent> events = new ArrayList<TmEvent>();
		for (String eventId : eventIds) {
			TmEvent thisEvent = null;
			for (TmEvent event : msUpcomingEvents) {
				if (event.event_id.compareToIgnoreCase(eventId) == 0) {
					thisEvent = event;
					break;
				}
			}
			if (thisEvent == null) {
				for (TmEventAndSections tes : msNextEvents) {
					if (tes.event.event_id.compareToIgnoreCase(eventId) == 0) {
						thisEvent = tes.event;
						break;
					}
				}
			}
			if (thisEvent != null) {
				events.add(thisEvent);
			}
		}
		return events;
	}

	// Returns the cached next events which have related events
	public static List<TmEvent> getRelatedEvents(List<TmEvent> events) {
		List<TmEvent> retEvents = new ArrayList<TmEvent>();
		for (TmEventAndSections tes : msNextEvents) {
			if (tes.event.related_event_ids.size() > 0) {
				retEvents.add(tes.event);
			}
		}
		return retEvents;
	}

	/**
	 * Distinct events in first-seen order, compared case-insensitively by event id.
	 */
	public static List<TmEvent> getEventsFromTickets(List<TmTicketData> tickets) {
		List<TmEvent> events = new ArrayList<TmEvent>();
		for (TmTicketData td : tickets) {
			TmEvent existingEvent = null;

			for (TmEvent evt : events) {
				if (evt.event_id.compareToIgnoreCase(td.event.event_id) == 0) {
					existingEvent = evt;
					break;
				}
			}
			if (existingEvent == null) {
				events.add(td.event);
			}
		}

		return events;
	}

	/**
	 * Buckets tickets by event id, case-insensitively, keeping first-seen order for both events
	 * and tickets. processEventTicketData and getEventsAndTicketsDataForSale rely on this
	 * grouping.
	 */
	public static List<TmEventAndTickets> getEventsAndTicketsFromTickets(List<TmTicketData> tickets) {
		List<TmEventAndTickets> eventsAndTickets = new ArrayList<TmEventAndTickets>();

		for (TmTicketData td : tickets) {
			// Find event entry, if existing
			TmEventAndTickets eventAndTickets = null;
			for (TmEventAndTickets tt : eventsAndTickets) {
				if (tt.event.event_id.compareToIgnoreCase(td.event.event_id) == 0) {
					eventAndTickets = tt;
					break;
				}
			}

			// If event entry not found
			if (eventAndTickets == null) {
				List<TmTicketData> eventTickets = new ArrayList<TmTicketData>();
				eventAndTickets = new TmEventAndTickets(td.event, eventTickets);
				eventsAndTickets.add(eventAndTickets);
			}

			// By this time, an event entry is inserted so add the incoming ticket in it
			eventAndTickets.tickets.add(td);
		}
		return eventsAndTickets;
	}

	/**
	 * Rebuilds a section, row and ticket tree keyed by section and row names. For example, tickets
	 * A/1/5, A/1/6 and B/2/1 give section A with row 1 holding seats 5 and 6, and section B with
	 * row 2 holding seat 1. Each ticket is reduced to its id, seat and general-admission flag.
	 */
	public static TmTransfer buildTransferFromTickets(List<TmTicketData> tickets) {
		TmTransfer transfer = new TmTransfer();

		for (TmTicketData td : tickets) {
			// Find section, if existing
			TmSectionBaseEx section = null;
			for (TmSectionBaseEx sec : transfer.sections) {
				if (sec.section_name.compareToIgnoreCase(td.section_name) == 0) {
					section = sec;
					break;
				}
			}

			// If section not found, create one
			if (section == null) {
				section = new TmSectionBaseEx();
				section.section_name = td.section_name;
				section.section_label = td.section_label;
				transfer.sections.add(section);
			}

			// Find row, if exists
			TmRowBaseEx row = null;
			for (TmRowBaseEx r : section.rows) {
				if (r.row_name.compareToIgnoreCase(td.row_name) == 0) {
					row = r;
					break;
				}
			}

			// If row not found, create one
			if (row == null) {
				row = new TmRowBaseEx();
				row.row_label = td.row_label;
				row.row_name = td.row_name;
				section.rows.add(row);
			}

			// By this time, a row is inserted so add the incoming ticket in it
			TmTicketBase ticket = new TmTicketBase();
			ticket.ticket_id = td.ticket.ticket_id;
			ticket.is_general_admission = td.ticket.is_general_admission;
			ticket.seat_label = td.ticket.seat_label;
			ticket.seat = td.ticket.seat;
			row.tickets.add(ticket);
		}

		return transfer;
	}

	static TmVolleyWrapper getVolleyForPatch(Context context) {
		TmVolleyWrapper volleyWrapper;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			volleyWrapper = TmVolleyWrapper.getInstance(context);
		} else {
			volleyWrapper = TmVolleyWrapper.getInstance(context);
		}
		return volleyWrapper;
	}

	/**
	 * Like the other request methods below, this reports through PostDataListener with the raw
	 * response object. The cache is cleared only if the caller context sets clearCacheAfterCall.
	 */
	public void patchTransferInvite(TmCallerContext<PostDataListener> callerContext, String transferId, TmAcceptDecline acceptDecline) {
		TmVolleyWrapper volleyWrapper = getVolleyForPatch(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.acceptDeclineInvite(mUser, transferId, acceptDecline);
	}

	public void postTransfer(TmCallerContext<PostDataListener> callerContext, TmTransfer transfer) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.postTransfer(mUser, transfer);
	}

	public void getTransferPolicy(TmCallerContext<PostDataListener> callerContext, List<String> eventIds) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getTransferPolicies(mUser, eventIds);
	}

	public void getPostingPolicy(TmCallerContext<PostDataListener> callerContext, List<String> ticketIds) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getPostingPolicy(mUser, ticketIds);
	}

	public void deleteTransfer(TmCallerContext<PostDataListener> callerContext, String transferId) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.deleteTransfer(mUser, transferId);
	}

	/**
	 * Splits seats into runs of consecutive seats across all tickets, then wraps each run with its
	 * event id for pricing.
	 */
	public static List<TmFlattenedSectionRowSeatAndPrice> getFlattened(List<TmTicketData> tickets) {
		List<TmFlattenedSectionRowSeatAndPrice> ret = new ArrayList<TmFlattenedSectionRowSeatAndPrice>();
		List<TmFlattenedSectionRowSeat> flattenedSeats = getFlattenedSections(tickets);
		for (TmFlattenedSectionRowSeat ff : flattenedSeats) {
			TmFlattenedSectionRowSeatAndPrice ffEx = new TmFlattenedSectionRowSeatAndPrice(ff);
			ffEx.mEventId = ff.eventId;
			ret.add(ffEx);
		}

		return ret;
	}
	
	/**
	 * Groups the tickets by event first, so seat runs never mix events, then wraps each run with
	 * that event's id.
	 */
	public static List<TmEventFlatSectionsAndPrice> getEventsAndTicketsDataForSale(List<TmTicketData> tickets) {
		List<TmEventFlatSectionsAndPrice> ret = new ArrayList<TmEventFlatSectionsAndPrice>();
		List<TmEventAndTickets> eventAndSeats = getEventsAndTicketsFromTickets(tickets);
		for (TmEventAndTickets eventAndTicket : eventAndSeats) {
			TmEventFlatSectionsAndPrice thisEventSection = new TmEventFlatSectionsAndPrice();		
			thisEventSection.mEvent = eventAndTicket.event;
			List<TmFlattenedSectionRowSeat> flattenedSeats = getFlattenedSections(eventAndTicket.tickets);
			
			for (TmFlattenedSectionRowSeat ff : flattenedSeats) {
				TmFlattenedSectionRowSeatAndPrice ffEx = new TmFlattenedSectionRowSeatAndPrice(ff);
				ffEx.mEventId = eventAndTicket.event.event_id;
				thisEventSection.mSectionsAndPrice.add(ffEx);
			}
			
			ret.add(thisEventSection);
		}
		
		return ret;
	}

	/**
	 * Builds runs of adjacent seats per section and row. For example, section 101 row A with seats
	 * 5, 6, 8 and 9 gives two entries: seats 5 and 6, and seats 8 and 9.
	 */
	public static List<TmFlattenedSectionRowSeat> getFlattenedSections(List<TmTicketData> tickets) {
		List<TmFlattenedSectionRowSeat> flattenedSections = new ArrayList<TmFlattenedSectionRowSeat>();
		TmFlattenedSectionRowSeat lastMatchedSection = null;
		for (TmTicketData td : tickets) {
			lastMatchedSection = null;
			TmFlattenedSectionRowSeat flattenedSec = null;
			// An existing entry is chosen if it has the same section and either no row yet, or the
			// same row with its last seat one above or below this seat. Otherwise the last
			// same-section entry is kept as a fallback.
			for (TmFlattenedSectionRowSeat sec : flattenedSections) {
				if (sec.section_name.compareToIgnoreCase(td.section_name) == 0) {
					lastMatchedSection = sec;
					if (TextUtils.isEmpty(sec.row_name)) {
						flattenedSec = sec;
						break;
					} else {
						lastMatchedSection = sec;
						if (sec.row_name.compareToIgnoreCase(td.row_name) == 0) {
							int lastExistingSeat = sec.seats.get(sec.seats.size() - 1);
							// Only the last seat added is compared, so runs work in both ascending
							// and descending order, but a seat next to the start of a run does not
							// join it.
							if ((td.ticket.seat + 1 == lastExistingSeat) || (td.ticket.seat - 1 == lastExistingSeat)) {
								flattenedSec = sec;
								break;
							}
						}
					}
				}
			}

			// If new section, create a section and add the row and seat
			if (flattenedSec == null) {
				flattenedSec = lastMatchedSection;
				if (flattenedSec == null) {
					flattenedSec = new TmFlattenedSectionRowSeat(td.section_label, td.section_name);
					flattenedSec.eventId = td.event.event_id;
					flattenedSections.add(flattenedSec);
				}
			}

			if (TextUtils.isEmpty(flattenedSec.row_name)) {
				flattenedSec.row_label = td.row_label;
				flattenedSec.row_name = td.row_name;
			} else {
				// If new row, create a section and add the row and seat
				if (flattenedSec.row_name.compareToIgnoreCase(td.row_name) != 0) {
					flattenedSec = new TmFlattenedSectionRowSeat(td.section_label, td.section_name);
					flattenedSec.eventId = td.event.event_id;
					flattenedSec.row_label = td.row_label;
					flattenedSec.row_name = td.row_name;
					flattenedSections.add(flattenedSec);
				}
			}

			// Add seats which are in order
			if (flattenedSec.seats.size() == 0) {
				flattenedSec.addSeat(td.ticket.seat, td.ticket.ticket_id);
				flattenedSec.seat_label = td.ticket.seat_label;
			} else {
				int lastExistingSeat = flattenedSec.seats.get(flattenedSec.seats.size() - 1);
				// A seat not adjacent to the last one starts a new single-seat entry. For example,
				// after 5 and 6, seat 8 gives a new entry instead of extending 5 and 6.
				if ((td.ticket.seat  + 1 != lastExistingSeat) && 
						(td.ticket.seat - 1 != lastExistingSeat)) {
					TmFlattenedSectionRowSeat flattenedSec1 = new TmFlattenedSectionRowSeat(td.section_label, td.section_name);
					flattenedSec1.eventId = td.event.event_id;
					flattenedSec1.row_label = td.row_label;
					flattenedSec1.row_name = td.row_name;
					flattenedSec1.addSeat(td.ticket.seat, td.ticket.ticket_id);
					flattenedSec1.seat_label = td.ticket.seat_label;
					flattenedSections.add(flattenedSec1);
				} else {
					flattenedSec.addSeat(td.ticket.seat, td.ticket.ticket_id);
				}
			}
		}

		return flattenedSections;
	}

	/**
	 * Returns null for an empty list. Otherwise it returns the smallest expiration_datetime, where
	 * the first item's value is the starting candidate.
	 */
	public static Date getEarliestExpiry(List<TmPendingItems> items) {
		Date earliestExpiration = null; 
		if (items.size() > 0) {
			earliestExpiration = items.get(0).expiration_datetime;
			for (TmPendingItems tpi : items) {
				if (tpi.expiration_datetime.before(earliestExpiration)) {
					earliestExpiration = tpi.expiration_datetime;
				}
			}
		}
		return earliestExpiration;		
	}

	public void getPayoutPreference(TmCallerContext<PostDataListener> callerContext ) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getPayoutPreference(mUser);
	}

	public void updatePayoutPreference(TmCallerContext<PostDataListener> callerContext, TmPayoutPreference payoutPreference) {
		TmVolleyWrapper volleyWrapper = getVolleyForPatch(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.updatePayoutPreference(mUser, payoutPreference);
	}

	public void doAccountLink(TmCallerContext<PostDataListener> callerContext, String validationCode) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.doAccountLink(mUser, validationCode);
	}

	public void getPostingGuideLineItems(TmCallerContext<PostDataListener> callerContext, String eventId, String section, boolean isRecentlySold) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getPostingGuideLineItems(mUser, eventId, section, isRecentlySold);
	}

	public void doPostTickets(TmCallerContext<PostDataListener> callerContext, TmPostingBase postingData) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.doPostTickets(mUser, postingData);
	}
	
	private static boolean isWizardFinished() {
		return false;
	}

	/**
	 * Static store for posting policies that survives clearCache; callers set it and read it back
	 * through getPostingPolicies.
	 */
	public static void setPostingPolicies(TmPostingPolicyResultEx policies) {
		msPostingPolicies = policies;
	}
	
	public static TmPostingPolicyResultEx getPostingPolicies() {
		return msPostingPolicies;
	}

	/**
	 * Concatenates each posting's tickets, expanded with the posting's own event, in posting
	 * order.
	 */
	public static List<TmTicketData> getTicketsFromPostings(
			List<TmPosting> postings) {
		List<TmTicketData> tickets = new ArrayList<TmTicketData>();
		for (TmPosting posting : postings) {
			tickets.addAll(TmEventManagerEx.buildTmTicketDataFromSections(posting.event, posting.sections));
		} 
	
		return tickets;
	}

	public void deletePosting(TmCallerContext<PostDataListener> callerContext, String postingId) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.deletePosting(mUser, postingId);
	}

	public void getPosting(TmCallerContext<PostDataListener> callerContext, String postingId) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getPosting(mUser, postingId);
	}

	/**
	 * The request is built from mUser alone.
	 */
	public void getMember(TmCallerContext<PostDataListener> callerContext, String sessionId, String memberId) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getMember(mUser);
	}

	public void setTermsOfUseAgreed(TmCallerContext<PostDataListener> callerContext, String termsOfUseVersion) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.setTermsOfUseAgreed(mUser, termsOfUseVersion);
	}

	/**
	 * Sends only the session id, with no user.
	 */
	public void getTermsOfUse(TmCallerContext<PostDataListener> callerContext, String sessionId) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getTermsOfUse(sessionId);
	}

	public void requestAccountLinkEmail(TmCallerContext<PostDataListener> callerContext) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.requestAccountLinkEmail(mUser);
	}

	public void requestChangePassword(TmCallerContext<PostDataListener> callerContext, String sessionId, TmCreatePasswordInfo passwordInfo) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.requestChangePassword(sessionId, passwordInfo);
	}

	public void updateProfile(TmCallerContext<PostDataListener> callerContext, String sessionId, TmEditProfileInfo epInfo) {
		TmVolleyWrapper volleyWrapper = getVolleyForPatch(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.updateProfile(sessionId, epInfo);
	}

	public void getEvent(TmCallerContext<PostDataListener> callerContext, String eventId) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getEvent(mUser, eventId);
	}

	/**
	 * Sends only the login info, since no user session exists yet.
	 */
	public void loginUser(TmCallerContext<PostDataListener> callerContext, TmLoginInfo loginInfo) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.loginUser(loginInfo);
	}

	/**
	 * Uses the user passed in rather than mUser; getPasswordPolicy below does the same.
	 */
	public void getMergeTags(TmCallerContext<PostDataListener> callerContext, TmUser user) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getMergeTags(user);
	}

	public void getPasswordPolicy(TmCallerContext<PostDataListener> callerContext, TmUser user) {
		TmVolleyWrapper volleyWrapper = TmVolleyWrapper.getInstance(mContext);
		TmEventServiceEx.CallerReference caller = new TmEventServiceEx.CallerReference(callerContext, PostData);
		TmEventServiceEx service = new TmEventServiceEx(mContext, volleyWrapper, this, caller);
		service.getPasswordPolicy(user);
	}

}
