/*
 * Converts JSON response bodies into typed result objects with Gson and hands each one to the
 * listener given at construction, together with the stored caller reference. Each parse method
 * builds a Gson, either through getGson or through its own GsonBuilder. It then calls
 * mListener.onSalData once when it completes. Errors reach onSalError through handleError. The
 * inner deserializers walk a JSON object's entries, match keys case-insensitively and reuse
 * deserializeTmLinks for "links". Most parse methods catch parse exceptions, print them and still
 * deliver a null or partly filled result, while a few let the exception propagate.
 */
package com.dranotix.amgr.sdk.sal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmVolleyWrapper;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.VolleyErrorHelper;
import com.dranotix.amgr.sdk.objects.TmAccountLinkResult;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventAndSections;
import com.dranotix.amgr.sdk.objects.TmEventResult;
import com.dranotix.amgr.sdk.objects.TmEventsResult;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmGetPostingResult;
import com.dranotix.amgr.sdk.objects.TmGetTermsOfUseResult;
import com.dranotix.amgr.sdk.objects.TmLinks;
import com.dranotix.amgr.sdk.objects.TmLinksEx;
import com.dranotix.amgr.sdk.objects.TmMember;
import com.dranotix.amgr.sdk.objects.TmMergeTagsResult;
import com.dranotix.amgr.sdk.objects.TmPasswordPolicyResult;
import com.dranotix.amgr.sdk.objects.TmPayoutPreference;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceResultEx;
import com.dranotix.amgr.sdk.objects.TmPendingItems;
import com.dranotix.amgr.sdk.objects.TmPendingItemsResult;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPosting;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResultEx;
import com.dranotix.amgr.sdk.objects.TmPostingsResultEx;
import com.dranotix.amgr.sdk.objects.TmResultBase;
import com.dranotix.amgr.sdk.objects.TmSellersGuideResultEx;
import com.dranotix.amgr.sdk.objects.TmServiceParams;
import com.dranotix.amgr.sdk.objects.TmSubLinks;
import com.dranotix.amgr.sdk.objects.TmTicketRenderData;
import com.dranotix.amgr.sdk.objects.TmTicketRenderDataResult;
import com.dranotix.amgr.sdk.objects.TmTransferPolicyResult;
import com.dranotix.amgr.sdk.objects.TmUpcomingEventsResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * @hide
 */
abstract class TmBaseDataProvider<T> implements ITmDataProvider {

	private final static String TAG = MiscUtils.makeLogTag(TmBaseDataProvider.class);

	/***
	 * Default Timeout
	 */
	protected static int msTimeOutMilliSecs = 20000;
	
	protected Context mContext;
	protected TmServiceParams mServiceParams;

	TmVolleyWrapper mVolley;

	/**
	 * Receives every parsed result and every error; no method here checks it for null, so it must
	 * be set before any parse or raise method runs.
	 */
	TmEventServiceEx.ISalDataListener<T> mListener = null;
	/**
	 * Passed back unchanged as the first argument of every onSalData and onSalError call.
	 */
	TmEventServiceEx.CallerReference mCallbackReference = null;

	public TmBaseDataProvider(Context context, TmServiceParams serviceParams, TmVolleyWrapper volley,
			TmEventServiceEx.ISalDataListener<T> listener, TmEventServiceEx.CallerReference callerRef) {
		mContext = context;
		mServiceParams = serviceParams;
		mVolley = volley;
		mListener = listener;
		mCallbackReference = callerRef;
		
		// msTimeOutMilliSecs is static, so a positive connectionTimeout from any one provider
		// replaces the value for every provider in the process. Zero or a negative value keeps the
		// current value, which starts at 20000 ms. For example, building one provider with 5000
		// and then another with 0 leaves 5000 in effect.
		if ( mServiceParams.connectionTimeout > 0)
		{
			msTimeOutMilliSecs = mServiceParams.connectionTimeout;
		}
	}

	/**
	 * Returns a new builder on each call, with MiscUtils.JsonIsoDateDeSerializer registered for
	 * java.util.Date, so every Gson made through getGson parses Date fields the same way.
	 */
	private static GsonBuilder getGsonBuilder() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new MiscUtils.JsonIsoDateDeSerializer());

		return gsonBuilder;
	}

	/**
	 * Builds a new Gson on every call, with no caching. When type is null only the Date adapter is
	 * registered and typeAdapter is ignored; that is how the getGson(null, null) calls below get a
	 * default parser.
	 */
	public static Gson getGson(Type type, Object typeAdapter) {
		GsonBuilder gsonBuilder = getGsonBuilder();

		if (type != null) {
			gsonBuilder.registerTypeAdapter(type, typeAdapter);
		}

		Gson gson = gsonBuilder.create();

		return gson;
	}

	/**
	 * Non-static inner class because it calls the instance method deserializeTmLinks. It reads
	 * only "links" and "inventory_items" and ignores other keys. Each key is parsed inside its own
	 * try, so a bad "links" value is logged and "inventory_items" is still filled in; only the
	 * failed field stays at its default.
	 */
	public class TmEventsResultDeserializer implements JsonDeserializer<TmEventsResult> {
		@Override
		public TmEventsResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			TmEventsResult result = new TmEventsResult();
			JsonObject jsonObject = json.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
			for (Map.Entry<String, JsonElement> elm : entries) {
				JsonElement element = elm.getValue();
				try {
					if (elm.getKey().compareToIgnoreCase("links") == 0) {
						// Re-serializes the element to text and parses it again, so that
						// TmLinksDeserializer, which is registered only inside deserializeTmLinks,
						// handles it.
						TmLinks links = deserializeTmLinks(element.toString());
						result.links = links;
					}

					if (elm.getKey().compareToIgnoreCase("inventory_items") == 0) {
						Gson gson = getGson(null, null);
						// The anonymous TypeToken subclass keeps the generic element type, so Gson
						// builds TmEventAndSections objects rather than untyped maps.
						Type collectionType = new TypeToken<Collection<TmEventAndSections>>() {
						}.getType();
						Collection<TmEventAndSections> inventory_items = gson.fromJson(element.toString(), collectionType);
						result.inventory_items = inventory_items;
					}
				} catch (Exception ex) {
					Log.d(TAG, ex.toString());
					ex.printStackTrace();
				}
			}
			return result;
		}
	}

	/**
	 * Handles "links" and "events" the same way the events deserializer handles its keys, but
	 * without a try. A failure in either value therefore propagates out of fromJson to the caller
	 * of parseTmUpcomingEventsResult.
	 */
	public class TmUpcomingEventsResultDeserializer implements JsonDeserializer<TmUpcomingEventsResult> {

		@Override
		public TmUpcomingEventsResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			TmUpcomingEventsResult result = new TmUpcomingEventsResult();
			JsonObject jsonObject = json.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
			for (Map.Entry<String, JsonElement> elm : entries) {
				JsonElement element = elm.getValue();
				if (elm.getKey().compareToIgnoreCase("links") == 0) {
					TmLinks links = deserializeTmLinks(element.toString());
					result.links = links;
				}

				if (elm.getKey().compareToIgnoreCase("events") == 0) {
					Gson gson = getGson(null, null);
					Type collectionType = new TypeToken<Collection<TmEvent>>() {
					}.getType();
					Collection<TmEvent> events = gson.fromJson(element.toString(), collectionType);
					result.events = events;
				}

			}
			return result;
		}
	}

	/**
	 * Merges the "invites", "transfers" and "postings" arrays into the single result.data
	 * collection, in the order the keys appear. For example, {"invites":[a],"postings":[b,c]}
	 * gives data holding a, b and c. A failing array is printed and skipped, while the other
	 * arrays are still added.
	 */
	public class TmPendingItemsResultDeserializer implements JsonDeserializer<TmPendingItemsResult> {
		@Override
		public TmPendingItemsResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			TmPendingItemsResult result = new TmPendingItemsResult();
			JsonObject jsonObject = json.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
			for (Map.Entry<String, JsonElement> elm : entries) {
				JsonElement element = elm.getValue();
				if (elm.getKey().compareToIgnoreCase("invites") == 0 || elm.getKey().compareToIgnoreCase("transfers") == 0
						|| elm.getKey().compareToIgnoreCase("postings") == 0) {
					Gson gson = getGson(null, null);
					Type collectionType = new TypeToken<Collection<TmPendingItems>>() {
					}.getType();
					try {
						Collection<TmPendingItems> pendingItems = gson.fromJson(element.toString(), collectionType);

						result.data.addAll(pendingItems);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
			return result;
		}
	}

	/**
	 * Flattens one level: each entry is stored as a string, with primitives stored by value and
	 * objects or arrays stored as their JSON text. For example,
	 * {"self":"/e/1","next":{"href":"/e/2"}} stores self as /e/1 and next as {"href":"/e/2"}.
	 */
	public class TmLinksDeserializer implements JsonDeserializer<TmLinks> {

		@Override
		public TmLinks deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			TmLinks links = new TmLinks();
			JsonObject jsonObject = json.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
			for (Map.Entry<String, JsonElement> innerElement : entries) {
				try {
					Map<String, String> x = new LinkedHashMap<String, String>();
					JsonElement value = innerElement.getValue();
					// getAsString drops the quotes around a JSON string, which toString would
					// keep.
					links.data.put(innerElement.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return links;
		}
	}

	/**
	 * Unlike TmLinksDeserializer, this calls getAsString on every value. An entry whose value is a
	 * nested object or JSON null therefore throws and is left out, while the remaining entries are
	 * kept.
	 */
	public class TmSubLinksDeserializer implements JsonDeserializer<TmSubLinks> {

		@Override
		public TmSubLinks deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			TmSubLinks links = new TmSubLinks();
			JsonObject jsonObject = json.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
			for (Map.Entry<String, JsonElement> innerElement : entries) {
				try {
					links.data.put(innerElement.getKey(), innerElement.getValue().getAsString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return links;
		}
	}

	/**
	 * Parses two levels. Each top-level value must be a JSON object, and its entries become
	 * strings in a TmSubLinks stored under the top-level key. For example,
	 * {"tickets":{"href":"/t/9"}} yields data["tickets"].data["href"] = "/t/9".
	 */
	public class TmLinksExDeserializer implements JsonDeserializer<TmLinksEx> {

		@Override
		public TmLinksEx deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			TmLinksEx links = new TmLinksEx();
			JsonObject jsonObject = json.getAsJsonObject();
			Set<Map.Entry<String, JsonElement>> entries = jsonObject.entrySet();
			for (Map.Entry<String, JsonElement> innerElement : entries) {
				try {
					Gson gson2 = getGson(null, null);
					// The cast throws for an array, primitive or null value. The catch below then
					// drops that whole top-level entry, as it also does when any inner value
					// cannot be read as a string.
					JsonObject jsonObj = (JsonObject) innerElement.getValue();
					TmSubLinks href = new TmSubLinks();
					for (Map.Entry<String, JsonElement> entry : jsonObj.entrySet()) {
						href.data.put(entry.getKey(), entry.getValue().getAsString());
					}
					links.data.put(innerElement.getKey(), href);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return links;
		}
	}

	/**
	 * Parse errors are not caught here; they reach the caller, which decides whether the listener
	 * is told.
	 * An empty data string makes Gson return null, which is passed on as the result.
	 */
	protected void parseTmEventsResult(String data) {
		TmEventsResult result = null;

		Gson gson = getGson(TmEventsResult.class, new TmEventsResultDeserializer());

		result = gson.fromJson(data, TmEventsResult.class);

		// The (T) cast is unchecked and erased at run time, so a listener declared for another
		// type fails only where it uses the value.
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * The single route to onSalError in this class; both raise methods below end here.
	 */
	protected void handleError(TmApiErrorResponse apiError) {
		mListener.onSalError(mCallbackReference, apiError);
	}

	/**
	 * Has no catch, so a parse failure propagates to the caller and neither listener is called.
	 */
	protected void parseTmUpcomingEventsResult(String data) {
		TmUpcomingEventsResult result = null;

		Gson gson = getGson(TmUpcomingEventsResult.class, new TmUpcomingEventsResultDeserializer());
		 
		result = gson.fromJson(data, TmUpcomingEventsResult.class);
		
		// Runs only when the global config supplies an inventory provider listener. That listener
		// is called before mListener, and it gets an empty list when the result or its events are
		// null.
		if ( AmgrGlobal.getInstance().getConfig().getInventoryProviderListener() != null ) {
			
			ArrayList<HashMap<String, Object> > inventoryData = new ArrayList<HashMap<String,Object> > ();

			// turn the TmEvent into a Hashmap
			for (TmEvent event : (result != null && result.events != null) ? result.events : new ArrayList<TmEvent>()) {
				HashMap<String, Object> item = simpleEvent(event);
			
				// add the simpleEvent to the inventory object
				inventoryData.add(item);
			}
			
			// Provide the inventory data to the interface
			AmgrGlobal.getInstance().getConfig().getInventoryProviderListener().inventoryProvided(null, inventoryData);
		}

		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * 
	 * Create a simple event record from TmEvent
	 */
	private HashMap<String, Object> simpleEvent(TmEvent event) {
		// Flattens an event into a map keyed "event_id", "description" and "event_date", where the
		// last is a nested map of seven date and override entries. event.event_date must be
		// non-null, because its fields are read without a check.
		HashMap<String,Object> item = new HashMap<String,Object>();			

		// add a few smaller fields
		item.put("event_id", event.event_id);
		item.put("description", event.description);

		// add the event date object
		HashMap<String,Object> eventDate = new HashMap<String,Object>();
		eventDate.put("date", event.event_date.date);
		eventDate.put("date_override_text", event.event_date.date_override_text);
		eventDate.put("datetime", event.event_date.datetime);
		eventDate.put("has_date_override", event.event_date.has_date_override);
		eventDate.put("has_time_override", event.event_date.has_time_override);			
		eventDate.put("time", event.event_date.time);
		eventDate.put("time_override_text", event.event_date.time_override_text);
		item.put("event_date", eventDate);		

		return item;
	}
	

	/**
	 * Builds its own Gson with the Date and TmLinksEx adapters. The wrapper is created first, so
	 * on a parse failure the listener still gets a non-null TmTicketRenderDataResult whose data is
	 * null.
	 */
	protected void parseTicketRenderDataResult(String data) {
		TmTicketRenderData ticketData = null;
		TmTicketRenderDataResult result = new TmTicketRenderDataResult();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new MiscUtils.JsonIsoDateDeSerializer());
		gsonBuilder.registerTypeAdapter(TmLinksEx.class, new TmLinksExDeserializer());

		Gson gson = gsonBuilder.create();
		try {
		ticketData = gson.fromJson(data, TmTicketRenderData.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		result.data = ticketData;

		mListener.onSalData(mCallbackReference, (T) result);

	}

	/**
	 * Uses a Gson whose only extra adapter is TmLinksDeserializer. Exceptions are not caught here;
	 * they are caught by the calling deserializer where that deserializer has a try.
	 */
	private TmLinks deserializeTmLinks(String data) {
		TmLinks links = null;

		Gson gson = getGson(TmLinks.class, new TmLinksDeserializer());

		links = gson.fromJson(data, TmLinks.class);

		return links;
	}

	protected void parsePendingItemsResult(TmPendingItemsType pendingItemsType, String data) {
		// PostedForSale responses are parsed directly into TmPostingsResultEx with the default
		// Gson, bypassing TmPendingItemsResultDeserializer; a failure delivers null.
		if (pendingItemsType == TmPendingItemsType.PostedForSale) {
			TmPostingsResultEx result = null;
			try {
				Gson gson2 = getGson(null, null);
				result = gson2.fromJson(data, TmPostingsResultEx.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			mListener.onSalData(mCallbackReference, (T) result);
		} else {
			TmPendingItemsResult result = null;
			Gson gson = getGson(TmPendingItemsResult.class, new TmPendingItemsResultDeserializer());
			// TextUtils.isEmpty is true for both null and "", so a missing body yields an empty
			// TmPendingItemsResult instead of null; only a parse exception delivers null.
			if ( TextUtils.isEmpty(data) ) {
				result = new TmPendingItemsResult();
			}
			else
			{
				try {
					result = gson.fromJson(data, TmPendingItemsResult.class);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			mListener.onSalData(mCallbackReference, (T) result);
		}
	}

	/**
	 * On a parse failure the exception is printed and a null result is still delivered, so the
	 * listener must accept null.
	 */
	protected void parsePostTransfer(String data) {
		TmResultBase result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmResultBase.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * Parsed the same way as parsePostTransfer, into a plain TmResultBase.
	 */
	protected void parseDeleteTransfer(String data) {
		TmResultBase result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmResultBase.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	protected void parseAcceptDeclineInvite(String data) {
		TmResultBase result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmResultBase.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	protected void parseTransferPolicyResult(String data) {
		TmTransferPolicyResult result = null;
		Gson gson = getGson(null, null);
		// An empty or null body gives a default TmTransferPolicyResult rather than null.
		if ( TextUtils.isEmpty(data)) {
			result = new TmTransferPolicyResult();
		}
		else
		{
			try {
				result = gson.fromJson(data, TmTransferPolicyResult.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * Serializes a TmResultBase with a plain Gson that has no Date adapter. For statusCode 204,
	 * the text parses back to a TmResultBase with success true and httpStatusCode 204.
	 */
	protected String getDummySuccessResult(int statusCode)
	{
		TmResultBase rb = new TmResultBase();
		rb.success = true;
		rb.httpStatusCode = statusCode;
		
		String jsonStr = new Gson().toJson(rb);
		
		return jsonStr;
	}

	/**
	 * No catch here, so a malformed body propagates to the caller. success is forced to true after
	 * parsing, whatever the body held.
	 */
	protected void parsePostingPolicyResult(String data) {
		TmPostingPolicyResultEx result = null;
		Gson gson = getGson(null, null);

		result = gson.fromJson(data, TmPostingPolicyResultEx.class);
		result.success = true;
		mListener.onSalData(mCallbackReference, (T) result);
	}

	protected void parseUpdatePayoutPreference(String data) {
		TmResultBase result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmResultBase.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	protected void parseAccountLinkResult(String data) {
		TmAccountLinkResult result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmAccountLinkResult.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * The body is the bare preference object, and it is wrapped here. success is set only after
	 * fromJson returns, so a failure delivers a wrapper with a null preference and success at its
	 * default. An empty body makes fromJson return null without throwing, which still sets
	 * success.
	 */
	protected void parseGetPayoutPreferenceResult(String data) {
		TmPayoutPreferenceResultEx result = new TmPayoutPreferenceResultEx();
		TmPayoutPreference prefs;
		try {
			Gson gson = getGson(null, null);
			prefs = gson.fromJson(data, TmPayoutPreference.class);
			result.payout_preference = prefs;
			result.success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * A failure delivers null rather than an empty guide result.
	 */
	protected void parsePostingGuideLineItemsResult(String data) {
		TmSellersGuideResultEx result = null;
		try {
			Gson gson = getGson(null, null);
			result = gson.fromJson(data, TmSellersGuideResultEx.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	protected void parsePostTicketsResult(String data) {
		TmResultBase result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmResultBase.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	protected void parseDeletePosting(String data) {
		TmResultBase result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmResultBase.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * The body is a bare posting, and it is wrapped here. Unlike the member and payout parsers,
	 * this method does not set success.
	 */
	protected void parseGetPostingResult(String data) {
		TmGetPostingResult result = new TmGetPostingResult();
		TmPosting posting;
		Gson gson = getGson(null, null);
		try {
			posting = gson.fromJson(data, TmPosting.class);
			result.posting = posting;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * success is set only when fromJson returns; on failure the listener gets a wrapper with a
	 * null member.
	 */
	protected void parseGetMemberResult(String data) {
		TmGetMemberResult result = new TmGetMemberResult();
		TmMember member;
		Gson gson = getGson(null, null);
		try {
			member = gson.fromJson(data, TmMember.class);
			result.member = member;
			result.success = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	protected void parseSetTermsOfUseAgreedResult(String data) {
		TmResultBase result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmResultBase.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	protected void parseGetTermsOfUseResult(String data) {
		// Has no Date adapter; only the TmLinksEx and TmSubLinks adapters are registered.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(TmLinksEx.class, new TmLinksExDeserializer());
		gsonBuilder.registerTypeAdapter(TmSubLinks.class, new TmSubLinksDeserializer());
		Gson gson = gsonBuilder.create();

		// This empty object is what gets delivered if fromJson throws, because the assignment then
		// never happens. An empty body instead replaces it with null.
		TmGetTermsOfUseResult result = new TmGetTermsOfUseResult();
		try {
			result = gson.fromJson(data, TmGetTermsOfUseResult.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * Builds a fixed error body locally and parses it with VolleyErrorHelper.parseResponse. The
	 * listener then receives it through onSalError just like a server error, with no request made.
	 */
	protected void raiseMustUseTermsOfUseError() {
		String data = "{\"errors\":[{\"fields\":[\"username\", \"password\"],\"error_code\":4003,\"description\":\"Member Must Accept Terms of Use\"}],\"status_code\":500,\"description\":\"Internal Server Error\"}";

		TmApiErrorResponse error = VolleyErrorHelper.parseResponse(data);
		handleError(error);
	}

	/**
	 * Works like raiseMustUseTermsOfUseError but with a caller-chosen error_code, written as a
	 * decimal number into the JSON. For example, errorReference 42 produces an error entry with
	 * error_code 42.
	 */
	protected void raiseGenericSalError(int errorReference) {
		String data = "{\"errors\":[{\"fields\":[\"username\", \"password\"],\"error_code\":" + Integer.toString(errorReference)
				+ ",\"description\":\"Generic Test Error Message\"}],\"status_code\":500,\"description\":\"Internal Server Error\"}";

		TmApiErrorResponse error = VolleyErrorHelper.parseResponse(data);
		handleError(error);
	}

	protected void parseChangePasswordResult(String data) {
		TmResultBase result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmResultBase.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * Parses any TmResultBase text, such as the string from getDummySuccessResult; a failure
	 * delivers null.
	 */
	protected void parse204Result(String data) {
		TmResultBase result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmResultBase.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * Uses the same adapters as parseTicketRenderDataResult. The wrapper is always delivered, and
	 * it holds a null event when parsing fails.
	 */
	protected void parseEventResult(String data) {
		TmEvent event = null;
		TmEventResult result = new TmEventResult();
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Date.class, new MiscUtils.JsonIsoDateDeSerializer());
		gsonBuilder.registerTypeAdapter(TmLinksEx.class, new TmLinksExDeserializer());

		Gson gson = gsonBuilder.create();
		try {
			event = gson.fromJson(data, TmEvent.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		result.event = event;

		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * Parsed with the default Gson; a failure delivers null instead of an auth result.
	 */
	protected void parseLoginResult(String data) {
		TmAuthResultEx result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmAuthResultEx.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	protected void parseMergeTagsResult(String data) {
		TmMergeTagsResult result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmMergeTagsResult.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}

	/**
	 * Parsed with the default Gson; a failure delivers null.
	 */
	protected void parsePasswordPolicyResult(String data) {
		TmPasswordPolicyResult result = null;
		Gson gson = getGson(null, null);
		try {
			result = gson.fromJson(data, TmPasswordPolicyResult.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mListener.onSalData(mCallbackReference, (T) result);
	}
}
