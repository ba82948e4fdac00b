/*
 * Builds the list of posting groups to submit for a set-your-price sale, and checks each seller
 * price against the minimum and maximum set by its group's posting policy. Most inputs are read
 * from static state in TmPostingManager: policies, sections, seller prices, end-of-sale offsets,
 * events and seat descriptions. Posting group i is paired by position with policy i, section i and
 * the i-th seller price. Within each posting, the section, event and seat descriptions are then
 * looked up by that group's initial ticket ID. mTicketIdSectionMap links the two steps, and the
 * ordered price array is built once on first use and then reused.
 */
package com.dranotix.amgr.sdk.helpers;

import com.dranotix.amgr.sdk.business.TmPostingManager;
import com.dranotix.amgr.sdk.objects.TmAmount;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmPayoutMethod;
import com.dranotix.amgr.sdk.objects.TmPosting;
import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmSeatDescription;
import com.dranotix.amgr.sdk.objects.TmSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TmSetYourPricePostingHelper {

    private static final String TAG = MiscUtils.makeLogTag(TmSetYourPricePostingHelper.class);

    /**
     * Filled by getInitialTicketId and read by extractSections, so a section must be registered
     * under its initial ticket ID before the posting that uses it is built; a duplicate ID
     * replaces the earlier section.
     */
    private Map<String, TmSection> mTicketIdSectionMap = new HashMap<>();
    /**
     * Built from the manager's seller prices on the first getPayoutPrice call and kept for later
     * calls on this instance.
     */
    private TmAmount[] mSellerPricesInSequence;

    /**
     * Verifies that each of the prices, as defined by a seller at a particular
     * groupPosition, is within acceptable minimum and maximum limits.
     *
     * @param sellerPrices  Maps a groupPosition value to a price
     * @return A verification status that maps a groupPosition value to a pair of booleans;
     *         the first boolean indicates whether the proposed price is greater than or
     *         equal to the minimum-price limit, while the second boolean shows whether the
     *         proposed price is less than or equal to the maximum-price limit.
     */
    public Map<Integer, List<Boolean>> verifyMinMaxPrice(TreeMap<Integer, TmAmount> sellerPrices) {

        // One price per policy is required, because the loop below pairs the i-th key with the
        // i-th policy by position.
        if (sellerPrices.size() != TmPostingManager.getPostingPolicies().size()) {
            throw new IllegalStateException(getClass().getName() + ": verifyMinMaxPrice() requires that" +
                    " sellerPrices.size() == sPostingPolicies.size()");
        }

        // Runs before the loop so that putMinMaxPrice below has a map to record each group's
        // limits in.
        TmPostingManager.initializeMinMaxPriceMap();

        Map<Integer, List<Boolean>> isVerifiedPrice = new HashMap<>();
        TmSetYourPriceStateHelper stateHelper = TmSetYourPriceStateHelper.getInitializedInstance();
        Set<Integer> groupPositions = sellerPrices.keySet();

        // Index into the policy list; TreeMap keys iterate in ascending order, so the lowest group
        // position is checked against policy 0.
        int i = 0;
        for (Integer iGroupPosition : groupPositions) {
            int groupPosition = iGroupPosition;

            List<Boolean> validPrices = new ArrayList<>(2);

            TmPostingGroupPolicy policy = TmPostingManager.getPostingPoliciesValue(i);
            // The price checked is the string held by the state helper for this position,
            // converted to cents; sellerPrices supplies only the positions and their count.
            int proposedPrice = TmPriceConversionUtils.priceStringToCents(
                    stateHelper.getSellerPrice(groupPosition));

            int specifiedMinPrice = policy.posting_policy.minimum_price.value;
            int specifiedMaxPrice = policy.posting_policy.maximum_price.value;

            // Both bounds are inclusive. For example, with limits 2000 and 10000 cents, a proposed
            // 1500 gives [false, true] and a proposed 10000 gives [true, true].
            boolean validMinPrice = verifyMinPrice(proposedPrice, specifiedMinPrice);
            boolean validMaxPrice = verifyMaxPrice(proposedPrice, specifiedMaxPrice);

            validPrices.add(validMinPrice);
            validPrices.add(validMaxPrice);
            isVerifiedPrice.put(groupPosition, validPrices);

            List<Integer> minMaxPrices = new ArrayList<>(2);
            minMaxPrices.add(specifiedMinPrice);
            minMaxPrices.add(specifiedMaxPrice);
            // Records the limits under the group position so the manager holds the bounds that
            // each result was checked against.
            TmPostingManager.putMinMaxPrice(groupPosition, minMaxPrices);
            i++;
        }

        return isVerifiedPrice;
    }

    private boolean verifyMinPrice(int proposedPrice, int specifiedMinPrice) {
        return proposedPrice >= specifiedMinPrice;
    }

    private boolean verifyMaxPrice(int proposedPrice, int specifiedMaxPrice) {
        return proposedPrice <= specifiedMaxPrice;
    }

    /**
     * Place-holder method; always returns an empty member ID.
     *
     * @return a TmMember ID value
     */
    public String getMemberId() {
        return "";
    }

    /**
     * Get the payout method specified by the seller.
     *
     * @return the payout method specified by the seller
     */
    public TmPayoutMethod getPayoutMethod() {
        return TmPostingManager.getPayoutMethod();
    }

    /**
     * Create and return a list of TmPostings--also known as posting groups.
     *
     * @return a list of TmPostings
     */
    public List<TmPosting> preparePostingGroups() {
        // The count comes from the policies, so the section list and the seller prices must hold
        // at least this many entries or the lookups below fail with an index error.
        int postingGroupCount = getPostingGroupCount();
        List<TmPosting> postingGroups = new ArrayList<>();
        List<TmSection> sections = TmPostingManager.getPostingSections();

        for (int i = 0; i < postingGroupCount; i++) {
            // Must run before preparePosting for the same index, since it registers the section
            // that preparePosting later looks up by ticket ID.
            String initialTicketId = getInitialTicketId(i, sections);
            TmPosting posting = preparePosting(i, initialTicketId);
            postingGroups.add(posting);
        }

        return postingGroups;
    }

    private int getPostingGroupCount() {
        return TmPostingManager.getPostingPolicies().size();

    }

    /**
     * Collects the ticket IDs from the section's first row only, and lets the manager choose which
     * of them identifies the group. A section with no rows throws on the get(0) call.
     */
    private String getInitialTicketId(int postingPosition, List<TmSection> sections) {
        TmSection section = sections.get(postingPosition);

        List<String> ticketIds = new ArrayList<>();
        int sectionTicketCount = section.rows.get(0).tickets.size();

        for (int i = 0; i < sectionTicketCount; i++) {
            ticketIds.add(section.rows.get(0).tickets.get(i).ticket_id);
        }

        String initialTicketId = TmPostingManager.getInitialTicketId(ticketIds);
        mTicketIdSectionMap.put(initialTicketId, section);
        return initialTicketId;
    }

    private TmPosting preparePosting(int postingPosition, String initialTicketId) {
        TmPosting posting = new TmPosting();

        // Each field is filled from the manager's current settings; only the price and the
        // ticket-keyed lookups differ between groups.
        posting.payout_price = getPayoutPrice(postingPosition);
        posting.expiration_offset = calculateExpirationOffset();
        posting.is_allow_splits = isAllowSplits();
        posting.pricing_model = getPricingModel();
        posting.sections = extractSections(initialTicketId);
        posting.event = getEvent(initialTicketId);
        posting.seat_descriptions = getSeatDescriptions(initialTicketId);

        return posting;
    }

    /**
     * sequencePosition is the posting index, so it must be below the number of seller prices held
     * when the array was first built.
     */
    private TmAmount getPayoutPrice(int sequencePosition) {
        if (mSellerPricesInSequence == null) mSellerPricesInSequence = createSellerPricesInSequence();
        return mSellerPricesInSequence[sequencePosition];
    }

    /**
     * Copies the prices into an array in the map's key iteration order, so that position i lines
     * up with posting group i.
     */
    private TmAmount[] createSellerPricesInSequence() {
        Map<Integer, TmAmount> sellerPrices = TmPostingManager.getAllSellerPrices();
        TmAmount[] sellerPricesInSequence = new TmAmount[sellerPrices.size()];

        Set<Integer> groupPositions = sellerPrices.keySet();

        int i = 0;
        for (Integer groupPosition : groupPositions) {
            sellerPricesInSequence[i] = sellerPrices.get(groupPosition);
            i++;
        }

        return sellerPricesInSequence;
    }

    /**
     * Calculate the expiration time offset (in minutes) for this posting
     * from the seller's end-of-sale day and time offsets.
     *
     * @return the expiration time offset for this posting
     */
    private int calculateExpirationOffset() {
        int dayToEndSale = TmPostingManager.getDayToEndSale();
        int timeToEndSale = TmPostingManager.getTimeToEndSale();
        // Adds the two offsets as they are, for example 1440 + 120 gives 1560.
        return dayToEndSale + timeToEndSale;
    }

    private boolean isAllowSplits() {
        return TmPostingManager.isAllowSplits();
    }

    private TmPricingMethod getPricingModel() {
        return TmPostingManager.getPricingMethod();
    }

    /**
     * Returns a one-element list; if no section was registered under the ID, that element is null.
     */
    private List<TmSection> extractSections(String initialTicketId) {
        List<TmSection> relevantSections = new ArrayList<>();
        relevantSections.add(mTicketIdSectionMap.get(initialTicketId));
        return relevantSections;
    }

    private TmEvent getEvent(String initialTicketId) {
        // The manager's event map is keyed by initial ticket ID, the same key used for sections
        // and seat descriptions.
        return TmPostingManager.getTicketIdEventMap().get(initialTicketId);
    }

    private List<TmSeatDescription> getSeatDescriptions(String initialTicketId) {
        return TmPostingManager.getSeatDescriptions().get(initialTicketId);
    }




    /*
     * Conversion helper methods
     * =========================
     */

    /**
     * Convert a String representation of a price to a TmAmount
     * object with a USD currency value.
     *
     * @param price a String representation of the price
     * @return a TmAmount object with a USD currency value
     */
    public TmAmount convertToTmAmount(String price) {
        TmAmount amount = new TmAmount();
        // The currency is fixed, and the value is stored in integer cents as returned by the
        // conversion utility.
        amount.currency = "USD";

        int priceInCents = TmPriceConversionUtils.priceStringToCents(price);
        amount.value = priceInCents;

        return amount;
    }

    /**
     * Same conversion as above, but the currency string is stored exactly as given.
     */
    public TmAmount convertToTmAmount(String price, String currency) {
        TmAmount amount = new TmAmount();
        amount.currency = currency;

        int priceInCents = TmPriceConversionUtils.priceStringToCents(price);
        amount.value = priceInCents;

        return amount;
    }


    /*
     * Methods for testing and verifying this implementation.
     * ===============================================================
     */

    private String printValidPrices(List<Boolean> validPrices) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");

        int i = 0;
        for (Boolean validPrice : validPrices) {
            builder.append(validPrice);

            if (i < validPrices.size() - 1) {
                builder.append(", ");
            } else {
                builder.append("}");
            }
            i++;
        }
        return builder.toString();
    }

    /**
     * Writes one line per group position, in the map's iteration order, each followed by its
     * formatted min/max flags.
     */
    private String printIsVerifiedPrice(Map<Integer, List<Boolean>> isVerifiedPrice) {
        StringBuilder builder = new StringBuilder();
        Set<Integer> groupPositions = isVerifiedPrice.keySet();

        Iterator<Integer> it = groupPositions.iterator();

        while (it.hasNext()) {
            Integer groupPosition = it.next();
            builder.append("\ngroupPosition ").append(groupPosition).append(": ");
            builder.append(printValidPrices(isVerifiedPrice.get(groupPosition)));
        }

        return builder.toString();
    }

    /**
     * Reads posting.event and both lists without null checks, so it expects a fully prepared
     * posting.
     */
    private String printPosting(TmPosting posting) {
        StringBuilder builder = new StringBuilder();

        builder.append("payout_price: ").append(posting.payout_price).append(",\n")
                .append("expiration_offset (in minutes): ").append(posting.expiration_offset).append(",\n")
                .append("is_allow_splits: ").append(posting.is_allow_splits).append(",\n")
                .append("pricing_model: ").append(posting.pricing_model).append(",\n")
                .append("sections { ");

        int i = 0;
        for (TmSection section : posting.sections) {
            builder.append("s").append(i).append(": ").append(section);

            // The closing " }," is written only after the last section, so a posting with no
            // sections leaves the brace open.
            if (i < posting.sections.size() - 1) {
                builder.append(", ");
            } else {
                builder.append(" },\n");
            }
            i++;
        }

        builder.append("single_event: ").append(posting.event.name).append(", ").append(posting.event.venue)
                .append(", ").append(posting.event.event_date).append(",\n")
                .append("seat_descriptions - \n");

        int j = 0;
        for (TmSeatDescription seatDescription : posting.seat_descriptions) {
            builder.append("sd").append(j).append(": ").append(seatDescription);

            if (j < posting.seat_descriptions.size() - 1) {
                builder.append(",\n ");
            } else {
                builder.append("\n");
            }
            j++;
        }

        builder.append("]");

        return builder.toString();
    }

    private String printPostingGroups(List<TmPosting> postingGroups) {
        StringBuilder builder = new StringBuilder();

        int i = 0;
        for (TmPosting posting : postingGroups) {
            builder.append("posting ").append(i).append(": ").append(printPosting(posting));
            // A newline separates postings but is not added after the last one.
            if (i < postingGroups.size() - 1) builder.append("\n");
            i++;
        }

        return builder.toString();
    }

    /**
     * Reads value and currency from each entry, so every key must map to a non-null amount.
     */
    private String printSellerPrices(Map<Integer, TmAmount> sellerPrices) {
        StringBuilder builder = new StringBuilder();
        Set<Integer> groupPositions = sellerPrices.keySet();

        int i = 0;
        for (Integer groupPosition : groupPositions) {
            builder.append("sellerPrice - groupPosition: ").append(groupPosition).append(": ")
                    .append(", value: ").append(sellerPrices.get(groupPosition).value)
                    .append(", currency: ").append(sellerPrices.get(groupPosition).currency);

            if (i < groupPositions.size() - 1) {
                builder.append(",\n");
            } else {
                builder.append("\n");
            }

            i++;
        }

        return builder.toString();
    }

    /**
     * Lists the cached price array by index, one entry per line, with the last entry ending in a
     * newline instead of a comma.
     */
    private String printSellerPricesInSequence(TmAmount[] sellerPricesInSequence) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < sellerPricesInSequence.length; i++) {
            builder.append("sellerPriceInSeq").append(i).append(": ").append(sellerPricesInSequence[i]);

            if (i < sellerPricesInSequence.length - 1) {
                builder.append(",\n");
            } else {
                builder.append("\n");
            }
        }

        return builder.toString();
    }
}
