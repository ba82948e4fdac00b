/*
 * Holds the state of a ticket posting flow in static fields, so every caller in the process shares
 * it, and fills part of that state from TmPostingService responses. Each request method creates a
 * fresh service, calls it with an empty second argument and caches parts of the result here.
 * Seller's guide data is cached only on success. Much of the lookup logic reads through the
 * current TmSetYourPriceData, so setSetYourPriceData must run before requestPostingPolicy,
 * getPriceFormula or any group-position lookup. resetRelevantSetYourPriceData clears most of the
 * cached state between flows.
 */
package com.dranotix.amgr.sdk.business;

import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmSetYourPriceStateHelper;
import com.dranotix.amgr.sdk.objects.TmAmount;
import com.dranotix.amgr.sdk.objects.TmBankAccount;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmGetPostingsInfo;
import com.dranotix.amgr.sdk.objects.TmGetPostingsResult;
import com.dranotix.amgr.sdk.objects.TmPayoutMethod;
import com.dranotix.amgr.sdk.objects.TmPayoutPreference;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceInfo;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceResult;
import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingInfo;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyInfo;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResult;
import com.dranotix.amgr.sdk.objects.TmPostingPriceGuide;
import com.dranotix.amgr.sdk.objects.TmPostingPriceGuideLineItem;
import com.dranotix.amgr.sdk.objects.TmPostingResult;
import com.dranotix.amgr.sdk.objects.TmPriceFormula;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmSeatDescription;
import com.dranotix.amgr.sdk.objects.TmSection;
import com.dranotix.amgr.sdk.objects.TmSellersGuideListedInfo;
import com.dranotix.amgr.sdk.objects.TmSellersGuideListedResult;
import com.dranotix.amgr.sdk.objects.TmSellersGuideSoldInfo;
import com.dranotix.amgr.sdk.objects.TmSellersGuideSoldResult;
import com.dranotix.amgr.sdk.objects.TmSetYourPriceData;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.sal.TmPostingService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SuppressWarnings({"unused", "unchecked", "WeakerAccess", "ConstantConditions"}) public class TmPostingManager {
    private static final String TAG = MiscUtils.makeLogTag(TmPostingManager.class);

    //// POSTING ////
    //// Request     ////
    public static TmPayoutPreferenceResult requestPayoutPreference(TmPayoutPreferenceInfo payoutPreferenceInfo) {
        // The service result must be non-null because its payout_preference is read at once; that
        // value replaces any cached preference, even when it is null.
        TmPostingService postingService = new TmPostingService();
        TmPayoutPreferenceResult result = postingService.getPayoutPreference(payoutPreferenceInfo, "");
        setPayoutPreference(result.payout_preference);
        return result;
    }

    // Caches four views of the policy response in this order: allowed payout methods, the raw
    // policy list, seat descriptions keyed by lowest-seat ticket id, and policies keyed by group
    // position. The last step looks each policy's first ticket up in the current
    // TmSetYourPriceData. If none is set, that step throws NullPointerException before its map is
    // stored, and the first three caches stay updated.
    public static TmPostingPolicyResult requestPostingPolicy(TmPostingPolicyInfo postingPolicyInfo) {
        TmPostingService postingService = new TmPostingService();
        TmPostingPolicyResult result = postingService.getPostingPolicies(postingPolicyInfo, "");
        setAllowedPayoutMethods(result.allowed_payout_methods);
        setPostingPolicies(result.posting_group_policies);
        setSeatDescriptions(mapSeatDescriptions(result.posting_group_policies));
        sGroupPositionPostingPolicyMap = mapPostingPolicies(result.posting_group_policies);
        return result;
    }

    // Keys each policy by the group position of the first entry in its ticket_ids, not by the
    // lowest seat that mapSeatDescriptions uses. Each policy needs at least one ticket id. A
    // ticket missing from the ticket-id map gives a null key, which HashMap accepts. When two
    // policies resolve to the same position, the later one in the list wins.
    private static Map<Integer, TmPostingGroupPolicy> mapPostingPolicies(List<TmPostingGroupPolicy> postingPolicies) {
        Map<Integer, TmPostingGroupPolicy> policyMap = new HashMap<Integer, TmPostingGroupPolicy>();
        for (int i = 0; i < postingPolicies.size(); i++) {
            //Keyed by the group position of the policy's first ticket id
            String initialTicketId = postingPolicies.get(i).ticket_ids.get(0);
            Integer groupPosition = getTicketIdGroupPositionValue(initialTicketId);
            policyMap.put(groupPosition, postingPolicies.get(i));
        }
        return policyMap;
    }

    // Keys each policy's seat_descriptions by the ticket id that getInitialTicketId picks. An
    // empty ticket_ids list yields a null key, and policies that resolve to the same id overwrite
    // earlier ones.
    private static Map<String, List<TmSeatDescription>> mapSeatDescriptions(List<TmPostingGroupPolicy> postingPolicies) {
        Map<String, List<TmSeatDescription>> seatDescriptionsMap = new HashMap<String, List<TmSeatDescription>>();
        for (int i = 0; i < postingPolicies.size(); i++) {
            String initialTicketId = getInitialTicketId(postingPolicies.get(i).ticket_ids);
            List<TmSeatDescription> seatDescriptions = postingPolicies.get(i).seat_descriptions;
            seatDescriptionsMap.put(initialTicketId, seatDescriptions);
        }
        return seatDescriptionsMap;
    }

    // Returns the id whose seat part, the text after the last '.', parses to the smallest int,
    // keeping the earliest id on ties. For ["12.8", "12.3"] the seats are 8 and 3, so "12.3" is
    // returned. Null or non-numeric ids count as -1 and so beat any seat of zero or more. An empty
    // list returns null, and so does a list whose seats all equal Integer.MAX_VALUE, because the
    // comparison is strict.
    public static String getInitialTicketId(List<String> ticketIds) {
        String initialTicketId = null;
        int seatAsInt;
        int initialSeatAsInt = Integer.MAX_VALUE;
        for (String ticketId : ticketIds) {
            seatAsInt = getSeatAsInt(ticketId);
            if (seatAsInt < initialSeatAsInt) {
                initialSeatAsInt = seatAsInt;
                initialTicketId = ticketId;
            }
        }
        return initialTicketId;
    }

    private static int getSeatAsInt(String stringTicketId) {
        int seatAsInt = -1;
        if (stringTicketId == null)
            return seatAsInt;

        String seat = getSeatFromTicketId(stringTicketId);
        try {
            seatAsInt = Integer.parseInt(seat);
        } catch (NumberFormatException e) {
            //Seat is not numeric; keep -1
        }
        return seatAsInt;
    }

    private static String getSeatFromTicketId(String ticketId) {
        if (ticketId == null)
            return null;

        // With no '.', the index is -1, so the substring starts at 0 and the whole id is taken as
        // the seat: "7" gives seat "7".
        int indexOfDot = getSeatIndex(ticketId);
        return ticketId.substring(indexOfDot + 1, ticketId.length());
    }

    private static int getSeatIndex(String ticketId) {
        if (ticketId == null)
            return -1;

        return ticketId.lastIndexOf('.');
    }


    public static TmSellersGuideListedResult requestSellersGuideListedData(TmSellersGuideListedInfo info) {
        TmPostingService postingService = new TmPostingService();
        TmSellersGuideListedResult result = postingService.getSellersGuideListedData(info, "");
        // The group position is copied into the result whether or not the call succeeded, so
        // callers can tell which group a reply belongs to.
        if (result.success) {
            putSellersGuideListedData(info.groupPosition, result.posting_price_guide);
        }
        result.groupPosition = info.groupPosition;
        return result;
    }

    public static TmSellersGuideSoldResult requestSellersGuideSoldData(TmSellersGuideSoldInfo info) {
        TmPostingService postingService = new TmPostingService();
        TmSellersGuideSoldResult result = postingService.getSellersGuideSoldData(info, "");
        // Same pattern as the listed guide, but it fills the sold-data cache instead.
        if (result.success) {
            putSellersGuideSoldData(info.groupPosition, result.posting_price_guide);
        }
        result.groupPosition = info.groupPosition;
        return result;
    }


    public static TmPostingResult postTickets(TmPostingInfo info) {
        TmPostingResult tmPostingResult = new TmPostingResult();
        tmPostingResult.success = true;
        return tmPostingResult;
    }

    // Passes straight through to the service; nothing is cached.
    public static TmGetPostingsResult getPostings(TmGetPostingsInfo getPostingsInfo) {
        TmPostingService postingService = new TmPostingService();
        return postingService.getPostings(getPostingsInfo, "");
    }


    //// POSTING ////
    //// Model         ////
    //// Core Data   /////
    private static TmPricingMethod sPricingMethod;
    // Both stay at 0 until set, and resetRelevantSetYourPriceData does not touch them.
    private static int sDayToEndSale;
    private static int sTimeToEndSale;

    private static TmPayoutMethod sPayoutMethod;
    private static TmBankAccount sAccountInfo;
    private static boolean sAllowSplits;

    // Filled only through setSeatDetails. It is separate from sSeatDescriptions, which comes from
    // the policy response.
    private static List<TmSeatDescription> sSeatDetails;
    private static TmSetYourPriceData sSetYourPriceData;
    // Key set of the ticket-position event map. It is built lazily by getTicketGroupPositions and
    // cleared along with the model data.
    private static Collection<Integer> sTicketGroupPositions;

    public static TmPricingMethod getPricingMethod() {
        return sPricingMethod;
    }

    public static void setPricingMethod(TmPricingMethod pricingMethod) {
        TmPostingManager.sPricingMethod = pricingMethod;
    }

    public static int getDayToEndSale() {
        return sDayToEndSale;
    }

    public static void setDayToEndSale(int dayToEndSale) {
        TmPostingManager.sDayToEndSale = dayToEndSale;
    }

    public static int getTimeToEndSale() {
        return sTimeToEndSale;
    }

    public static void setTimeToEndSale(int timeToEndSale) {
        TmPostingManager.sTimeToEndSale = timeToEndSale;
    }

    public static TmPayoutMethod getPayoutMethod() {
        return sPayoutMethod;
    }

    public static void setPayoutMethod(TmPayoutMethod payoutMethod) {
        TmPostingManager.sPayoutMethod = payoutMethod;
    }

    public static TmBankAccount getAccountInfo() {
        return sAccountInfo;
    }

    public static void setAccountInfo(TmBankAccount accountInfo) {
        TmPostingManager.sAccountInfo = accountInfo;
    }

    public static boolean isAllowSplits() {
        return sAllowSplits;
    }

    public static void setAllowSplits(boolean allowSplits) {
        TmPostingManager.sAllowSplits = allowSplits;
    }

    public static List<TmSeatDescription> getSeatDetails() {
        return sSeatDetails;
    }

    public static void setSeatDetails(List<TmSeatDescription> seatDetails) {
        TmPostingManager.sSeatDetails = seatDetails;
    }

    public static TmSetYourPriceData getSetYourPriceData() {
        return sSetYourPriceData;
    }

    public static void setSetYourPriceData(TmSetYourPriceData setYourPriceData) {
        TmPostingManager.sSetYourPriceData = setYourPriceData;
    }

    private static void resetSetYourPriceData() {
        sSetYourPriceData = null;
    }

    //// Core Data - Extensions of SetYourPriceData  ////
    public static List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> getTicketsAndEvents() {
        // This accessor and the ones below go through the current TmSetYourPriceData. They throw
        // NullPointerException when none is set, for example right after
        // resetRelevantSetYourPriceData.
        return getSetYourPriceData().getTicketsAndEvents();
    }

    public static Map<Integer, TmEvent> getTicketPositionEventMap() {
        return getSetYourPriceData().getTicketPositionEventMap();
    }

    public static java.util.Set<TmEvent> getEventSet() {
        return getSetYourPriceData().getEventSet();
    }

    public static int[] getEventPositions() {
        return getSetYourPriceData().getEventPositions();
    }

    public static List<Map.Entry<String, List<String>>> getPreferences() {
        return getSetYourPriceData().getPreferences();
    }

    public static Map<String, TmEvent> getTicketIdEventMap() {
        return getSetYourPriceData().getTicketIdEventMap();
    }

    public static Map<Integer, List<String>> getGroupPositionTicketIdMap() {
        return getSetYourPriceData().getGroupPositionTicketIdMap();
    }

    public static List<String> getGroupPositionTicketIdValue(int groupPosition) {
        // Returns null for a group position that has no entry.
        return getGroupPositionTicketIdMap().get(groupPosition);
    }

    public static Map<String, Integer> getTicketIdGroupPositionMap() {
        return getSetYourPriceData().getTicketIdGroupPositionMap();
    }

    public static Integer getTicketIdGroupPositionValue(String stringTicketId) {
        // Returns null for a ticket id that is not in the map.
        return getTicketIdGroupPositionMap().get(stringTicketId);
    }

    public static List<TmSection> getPostingSections() {
        return getSetYourPriceData().getPostingSections();
    }

    public static Collection<Integer> getTicketGroupPositions() {
        // The first call stores the key set of the current event map, which the Map contract makes
        // a view backed by that map. The stored reference stays even if setSetYourPriceData
        // installs new data, until resetModelData clears it.
        if (sTicketGroupPositions == null)
            sTicketGroupPositions = extractTicketGroupPositions();
        return sTicketGroupPositions;
    }

    private static Collection<Integer> extractTicketGroupPositions() {
        return getTicketPositionEventMap().keySet();
    }

    private static void resetTicketGroupPositions() {
        sTicketGroupPositions = null;
    }

    // Clears the data and the cached group positions together, so the positions cannot outlive the
    // data they came from.
    private static void resetModelData() {
        resetSetYourPriceData();
        resetTicketGroupPositions();
    }


    //// POSTING ////
    ////    Seller Prices            ////
    private static Map<Integer, TmAmount> sSellerPrices;

    public static TmAmount getSellerPrice(int groupPosition) {
        // Returns null both before the first putSellerPrice and for a group that has no price.
        return (sSellerPrices != null ? sSellerPrices.get(groupPosition) : null);
    }

    public static Map<Integer, TmAmount> getAllSellerPrices() {
        // Null until the first put; after that it is a TreeMap, so iteration runs in ascending
        // group position.
        return sSellerPrices;
    }

    public static void putSellerPrice(int groupPosition, TmAmount sellerPrice) {
        if (sSellerPrices == null) {
            sSellerPrices = new TreeMap<Integer, TmAmount>();
        }
        sSellerPrices.put(groupPosition, sellerPrice);
    }

    private static void resetSellerPriceData() {
        sSellerPrices = null;
    }


    //// POSTING ////
    ////    Payout Preference                ////
    private static TmPayoutPreference sPayoutPreference;

    // resetRelevantSetYourPriceData leaves this value in place. Only requestPayoutPreference
    // writes it.
    public static TmPayoutPreference getPayoutPreference() {
        return sPayoutPreference;
    }

    private static void setPayoutPreference(TmPayoutPreference payoutPreference) {
        sPayoutPreference = payoutPreference;
    }

    private static void resetPayoutPreference() {
        sPayoutPreference = null;
    }

    //// POSTING ////
    ////    Posting Policies                ////
    private static List<TmPostingGroupPolicy> sPostingPolicies;
    // These three fields and sPostingPolicies are written together by requestPostingPolicy and
    // cleared together by resetPostingPolicyData.
    private static List<TmPayoutMethod> sAllowedPayoutMethods;
    private static Map<String, List<TmSeatDescription>> sSeatDescriptions;
    private static Map<Integer, TmPostingGroupPolicy> sGroupPositionPostingPolicyMap;

    public static List<TmPostingGroupPolicy> getPostingPolicies() {
        return sPostingPolicies;
    }

    public static TmPostingGroupPolicy getPostingPoliciesValue(int groupPosition) {
        // Indexes the raw policy list in response order, not through
        // sGroupPositionPostingPolicyMap. It throws if policies were never requested or the index
        // is out of range.
        return sPostingPolicies.get(groupPosition);
    }


    private static void setPostingPolicies(List<TmPostingGroupPolicy> postingPolicies) {
        sPostingPolicies = postingPolicies;
    }

    private static void resetPostingPolicies() {
        sPostingPolicies = null;
    }

    public static List<TmPayoutMethod> getAllowedPayoutMethods() {
        return sAllowedPayoutMethods;
    }

    private static void setAllowedPayoutMethods(List<TmPayoutMethod> allowedPayoutMethods) {
        sAllowedPayoutMethods = allowedPayoutMethods;
    }

    private static void resetAllowedPayoutMethods() {
        sAllowedPayoutMethods = null;
    }

    public static Map<String, List<TmSeatDescription>> getSeatDescriptions() {
        return sSeatDescriptions;
    }

    private static void setSeatDescriptions(Map<String, List<TmSeatDescription>> seatDescriptions) {
        sSeatDescriptions = seatDescriptions;
    }

    private static void resetSeatDescriptions() {
        sSeatDescriptions = null;
    }


    public static Map<Integer, TmPostingGroupPolicy> getGroupPositionPostingPolicyMap() {
        return sGroupPositionPostingPolicyMap;
    }

    public static TmPostingGroupPolicy getGroupPositionPostingPolicyValue(Integer groupPosition) {
        // Throws NullPointerException before requestPostingPolicy has built the map or after a
        // reset. Otherwise it returns null for an unknown position.
        return sGroupPositionPostingPolicyMap.get(groupPosition);
    }

    private static void putGroupPositionPostingPolicy(Integer groupPosition, TmPostingGroupPolicy postingPolicy) {
        // Has the same precondition as the getter: the map must already exist.
        sGroupPositionPostingPolicyMap.put(groupPosition, postingPolicy);
    }

    private static void resetGroupPositionPostingPolicyMap() {
        sGroupPositionPostingPolicyMap = null;
    }

    public static TmPriceFormula getPriceFormula(int groupPosition) {
        // Takes the first ticket id stored for the group in TmSetYourPriceData. The group must
        // have an entry, or get(0) is called on null.
        String stringTicketId = getGroupPositionTicketIdValue(groupPosition).get(0);
        return getAssociatedPriceFormula(stringTicketId);
    }

    private static TmPriceFormula getAssociatedPriceFormula(String stringTicketId) {
        // Linear scan over every policy and its ticket ids; the first policy that lists the id
        // wins. It returns null when policies were never loaded or none lists the id. With
        // policies [[a, b], [c]] and id c, the scan checks a, then b, then c, and returns the
        // second policy's formula.
        String ticketId;
        if (sPostingPolicies != null)
            for (int i = 0; i < sPostingPolicies.size(); i++) {
                for (int j = 0; j < sPostingPolicies.get(i).ticket_ids.size(); j++) {
                    ticketId = sPostingPolicies.get(i).ticket_ids.get(j);
                    if (ticketId.equals(stringTicketId)) {
                        return sPostingPolicies.get(i).posting_policy.price_formula;
                    }
                }
            }
        return null;
    }

    private static void resetPostingPolicyData() {
        // Clears every cache that requestPostingPolicy fills.
        resetPostingPolicies();
        resetAllowedPayoutMethods();
        resetSeatDescriptions();
        resetGroupPositionPostingPolicyMap();
    }


    //// POSTING ////
    ////    Posting Verification    ////
    private static Map<Integer, List<Integer>> sMinMaxPriceMap;

    public static void initializeMinMaxPriceMap() {
        // Must run before getMinMaxPriceMap, getMinMaxPriceValue or putMinMaxPrice is used, since
        // they dereference the map without a null check. Calling it again discards all earlier
        // entries.
        sMinMaxPriceMap = new HashMap<Integer, List<Integer>>();
    }

    public static Map<Integer, List<Integer>> getMinMaxPriceMap() {
        return sMinMaxPriceMap;
    }

    public static List<Integer> getMinMaxPriceValue(Integer groupPosition) {
        return getMinMaxPriceMap().get(groupPosition);
    }

    public static void putMinMaxPrice(Integer groupPosition, List<Integer> minMaxPrices) {
        getMinMaxPriceMap().put(groupPosition, minMaxPrices);
    }

    private static void resetMinMaxPriceMap() {
        // Leaves the map null until initializeMinMaxPriceMap runs again.
        sMinMaxPriceMap = null;
    }

    private static void resetPostingVerificationData() {
        resetMinMaxPriceMap();
    }


    //// POSTING ////
    ////    Seller's Guide     ////
    private static Map<Integer, TmPostingPriceGuide> sSellersGuideListedData = new HashMap<Integer, TmPostingPriceGuide>();
    // Unlike the other caches, both seller's guide maps start non-null, and reset replaces them
    // with new empty maps. Their getters therefore never return null, and the put methods need no
    // initialisation step.
    private static Map<Integer, TmPostingPriceGuide> sSellersGuideSoldData = new HashMap<Integer, TmPostingPriceGuide>();

    public static Map<Integer, TmPostingPriceGuide> getSellersGuideListedMap() {
        return sSellersGuideListedData;
    }

    public static TmPostingPriceGuide getSellersGuideListedData(int groupPosition) {
        return getSellersGuideListedMap().get(groupPosition);
    }

    private static void putSellersGuideListedData(int groupPosition,
                                                  TmPostingPriceGuide sellersGuideListedData) {
        getSellersGuideListedMap().put(groupPosition, sellersGuideListedData);
    }

    private static void resetSellersGuideListedData() {
        // Swaps in a new map instead of clearing the old one, so a map a caller got earlier from
        // getSellersGuideListedMap keeps its old entries.
        sSellersGuideListedData = null;
        sSellersGuideListedData = new HashMap<Integer, TmPostingPriceGuide>();
    }


    public static Map<Integer, TmPostingPriceGuide> getSellersGuideSoldMap() {
        return sSellersGuideSoldData;
    }

    public static TmPostingPriceGuide getSellersGuideSoldData(int groupPosition) {
        return getSellersGuideSoldMap().get(groupPosition);
    }

    private static void putSellersGuideSoldData(int groupPosition,
                                                TmPostingPriceGuide sellersGuideSoldData) {
        getSellersGuideSoldMap().put(groupPosition, sellersGuideSoldData);
    }

    private static void resetSellersGuideSoldData() {
        // Swaps in a new map, with the same effect on earlier references as the listed reset.
        sSellersGuideSoldData = null;
        sSellersGuideSoldData = new HashMap<Integer, TmPostingPriceGuide>();
    }

    private static void resetSellersGuideData() {
        resetSellersGuideListedData();
        resetSellersGuideSoldData();
    }


    //// POSTING ////
    ////    Reset        ////
    public static void resetRelevantSetYourPriceData() {
        // Resets the model data, seller prices, posting policies, min/max prices and both seller's
        // guide maps, then the state helper. The pricing method, end-of-sale values, payout
        // method, account, split flag, seat details and payout preference are left as they are.
        resetModelData();
        resetSellerPriceData();
        resetPostingPolicyData();
        resetPostingVerificationData();
        resetSellersGuideData();
        TmSetYourPriceStateHelper.resetSetYourPriceStateHelper();
    }


    //// POSTING ////
    //// Utility     ////
    private static String printSelectPostingPolicyResults(List<TmPostingGroupPolicy> postingPolicies) {
        // Builds one string covering all policies. For example, two policies give "policy 0 -
        // ticketId: a, ticketId: b. minPrice: 10, maxPrice: 50, pricingFormula addend: 0,
        // pricingFormula multiplier: 1, policy 1 - ticketId: c. minPrice: ...;    ". Each policy
        // must have a posting_policy with a price_formula.
        StringBuilder stringBuilder = new StringBuilder();
        int count = 0;
        for (TmPostingGroupPolicy postingPolicy : postingPolicies) {
            stringBuilder.append("policy ").append(count).append(" - ");
            for (int i = 0; i < postingPolicy.ticket_ids.size(); i++) {
                stringBuilder.append("ticketId: ").append(postingPolicy.ticket_ids.get(i));
                if (i < postingPolicy.ticket_ids.size() - 1)
                    stringBuilder.append(", ");
                else
                    stringBuilder.append(".");
            }

            stringBuilder.append(" minPrice: ").append(postingPolicy.posting_policy.minimum_price)
                    .append(", maxPrice: ").append(postingPolicy.posting_policy.maximum_price)
                    .append(", pricingFormula addend: ").append(postingPolicy.posting_policy.price_formula.addend)
                    .append(", pricingFormula multiplier: ").append(postingPolicy.posting_policy.price_formula.multiplier);

            // Separates policies with ", " and ends the last one with a semicolon followed by four
            // spaces.
            if (count < postingPolicies.size() - 1)
                stringBuilder.append(", ");
            else
                stringBuilder.append(";    ");
            count += 1;
        }
        return stringBuilder.toString();
    }

    private static String printGroupPositionPostingPolicyMap(
        Map<Integer, TmPostingGroupPolicy> groupPositionPostingPolicyMap) {
        // Writes one entry per group position, each on its own line, using the policy's toString.
        // The order follows the map's key set.
        StringBuilder stringBuilder = new StringBuilder();
        Set<Integer> groupPositions;
        groupPositions = groupPositionPostingPolicyMap.keySet();
        Iterator<Integer> it = groupPositions.iterator();
        while (it.hasNext()) {
            Integer element = it.next();
            stringBuilder.append("\n{ groupPosition ").append(element).append(", posting group policy - ")
                    .append(groupPositionPostingPolicyMap.get(element)).append(" }");
        }
        return stringBuilder.toString();
    }

    private static String printSellersGuideListedData() {
        // Joins entries with ", " and adds no trailing separator. Two groups give "groupPosition:
        // 1, sellersGuideListedData: X, groupPosition: 2, sellersGuideListedData: Y".
        StringBuilder stringBuilder = new StringBuilder();
        Set<Integer> groupPositions;
        groupPositions = sSellersGuideListedData.keySet();
        int count = 0;
        for (Integer element : groupPositions) {
            stringBuilder.append("groupPosition: ").append(element)
                    .append(", sellersGuideListedData: ").append(sSellersGuideListedData.get(element));
            if (count < groupPositions.size() - 1) {
                stringBuilder.append(", ");
            }
            count += 1;
        }
        return stringBuilder.toString();
    }

    public static String printSellersGuideSoldData() {
        // Uses the same format as the listed version, but over the sold-data map.
        StringBuilder stringBuilder = new StringBuilder();
        Set<Integer> groupPositions;
        groupPositions = sSellersGuideSoldData.keySet();
        int count = 0;
        for (Integer element : groupPositions) {
            stringBuilder.append("groupPosition: ").append(element)
                    .append(", sellersGuideSoldData: ").append(sSellersGuideSoldData.get(element));
            if (count < groupPositions.size() - 1) {
                stringBuilder.append(", ");
            }
            count += 1;
        }
        return stringBuilder.toString();
    }

}
