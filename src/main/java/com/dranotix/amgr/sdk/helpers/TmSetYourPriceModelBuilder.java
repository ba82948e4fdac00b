package com.dranotix.amgr.sdk.helpers;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.business.TmPostingManager;
import com.dranotix.amgr.sdk.objects.TmBankAccount;
import com.dranotix.amgr.sdk.objects.TmContiguousTicketData;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmPayoutMethod;
import com.dranotix.amgr.sdk.objects.TmPostingPriceGuideLineItem;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmRow;
import com.dranotix.amgr.sdk.objects.TmSeatDescription;
import com.dranotix.amgr.sdk.objects.TmSection;
import com.dranotix.amgr.sdk.objects.TmSetYourPriceData;
import com.dranotix.amgr.sdk.objects.TmTicket;
import com.dranotix.amgr.sdk.objects.TmTicketData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The {@code TmSetYourPriceModelBuilder} class is a collection of methods that build up
 * the data structures for the Set Your Price view model.
 */
public class TmSetYourPriceModelBuilder {
    private static final String TAG = MiscUtils.makeLogTag(TmSetYourPriceModelBuilder.class);

    public static final int CHILD_POSITION_INITIAL_OFFSET = 2;
    public static final int CHILD_POSITION_TERMINAL_OFFSET = 1;
    public static final int CHILD_POSITION_CAP = 20;
    private List<TmSection> mPostingSections;
    private List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> mTicketsAndEvents;
    private Map<Integer, TmEvent> mTicketPositionEventMap;
    private Set<TmEvent> mEventSet;
    private int[] mEventPositions;
    private List<Map.Entry<String, List<String>>> mPreferences;
    private Map<String, TmEvent> mTicketIdEventMap;
    private Map<Integer, List<String>> mGroupPositionTicketIdMap;
    private Map<String, Integer> mTicketIdGroupPositionMap;


    /**
     * Hands the data built up by this builder to the {@link TmPostingManager}.
     * @return whether all data was available and has been set.
     */
    public boolean setSetYourPriceData() {
        // Both createTicketsAndEvents and createPreferenceData must have run. If any part is
        // missing, nothing is passed to TmPostingManager.
        if (mTicketsAndEvents == null || mTicketPositionEventMap == null || mEventSet == null || mEventPositions == null
                || mPreferences == null || mTicketIdEventMap == null || mGroupPositionTicketIdMap == null
                || mTicketIdGroupPositionMap == null || mPostingSections == null) {
            return false;
        }

        TmSetYourPriceData s = new TmSetYourPriceData(mTicketsAndEvents, mTicketPositionEventMap, mEventSet, mEventPositions,
                mPreferences, mTicketIdEventMap, mGroupPositionTicketIdMap, mTicketIdGroupPositionMap, mPostingSections);
        TmPostingManager.setSetYourPriceData(s);
        return true;
    }


    /**
     * Creates the main data structures for the Set Your Price view model.
     * @param ticketList The list of seats that the user selected.
     * @return the list of tickets and events to present to the user, or null if no tickets were given
     */
    public List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> createTicketsAndEvents(List<TmTicketData> ticketList) {
        // Null is returned with every field left as it was, so setSetYourPriceData can still hand
        // over data from an earlier call.
        if (ticketList == null || ticketList.size()==0) return null;

        // mEventSet is recreated here and filled by calculateTicketsPerEvent, so the calls below
        // must keep this order: counts and the event set feed the positions, and the positions
        // drive the interleaving.
        mEventSet = new LinkedHashSet<>();
        List<TmPostingPriceGuideLineItem> sellersGuideData = getSellersGuideData();                         // List of pricing suggestions for Set Your Price
        List<TmContiguousTicketData> ticketBlocks = createContiguousTicketBlocks(ticketList);               // blocks of ticket objects that are contiguous to the original list of ticket objects
        ticketBlocks = groupBlocksByEvent(ticketBlocks);
        List<TmTicketData> ticketCards = convertBlocksToTicketCards(ticketBlocks);                          // list of ticket objects, with each ticket object position representing a block of contiguous seats
        List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> tickets = getTicketData(ticketCards, sellersGuideData);
        Map<TmEvent, Integer> ticketsPerEvent = calculateTicketsPerEvent(tickets);
        // Positions assume each event's cards sit next to each other, in the order the events were
        // first seen. The blocks, and so the cards and posting sections, are grouped that way
        // above, so interleaving in list order keeps each card under its own event heading.
        mEventPositions = calculateEventGroupPositions(getEventSet(), ticketsPerEvent);
        List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> ticketsAndEvents = interleaveTicketAndEventGroups(tickets, getEventPositions(), getEventSet());
        mTicketsAndEvents = ticketsAndEvents;
        mPostingSections = calculatePostingSections(ticketBlocks);

        return ticketsAndEvents;
    }



    /**
     * Reorders the blocks so that each event's blocks are adjacent, keeping the order in which
     * the events were first seen and the order of blocks within each event.
     */
    private List<TmContiguousTicketData> groupBlocksByEvent(List<TmContiguousTicketData> blocks){
        Map<TmEvent, List<TmContiguousTicketData>> groups = new LinkedHashMap<>();
        for (TmContiguousTicketData block : blocks) {
            TmEvent e = block.contiguousTickets.get(0).event;
            List<TmContiguousTicketData> group = groups.get(e);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(e, group);
            }
            group.add(block);
        }
        List<TmContiguousTicketData> grouped = new ArrayList<>();
        for (List<TmContiguousTicketData> group : groups.values()) {
            grouped.addAll(group);
        }
        return grouped;
    }


    /**
     * Returns the seller's guide price suggestions shared by all tickets.
     * Currently these are two empty placeholder entries.
     * @return the list of price guide line items.
     */
    private List<TmPostingPriceGuideLineItem> getSellersGuideData(){
        List<TmPostingPriceGuideLineItem> sellersGuideTickets = new ArrayList<TmPostingPriceGuideLineItem>();
        // Both entries are null, so code reading a ticket card's guide list has to accept null
        // items.
        for (int i = 0; i < 2; i++) {
            sellersGuideTickets.add(null);
        }

        return sellersGuideTickets;
    }


    /**
     * Converts the list of tickets to a list of contiguous ticket blocks.
     * Consecutive tickets that are contiguous with each other are collected
     * into a block. A list of ticket blocks is returned.
     * @param ticketList list of tickets to examine
     * @return a list of contiguous ticket blocks.
     */
    private List<TmContiguousTicketData> createContiguousTicketBlocks(List<TmTicketData> ticketList){
        List<TmContiguousTicketData> allTicketBlocks = new ArrayList<>();

        // This block is reused for every run. addBlockToCombinedBlocks stores a copy of its list,
        // so clearing it afterwards does not empty blocks already saved.
        TmContiguousTicketData ticketBlock = new TmContiguousTicketData();               // reusable object
        TmTicket tLast = null;
        TmTicketData t = null;
        boolean isNewFirst = true;
        int count = 0;
        for (TmTicketData tmTicketData : ticketList) {
            // Each ticket is compared with the one before it. When it continues the run, the
            // previous ticket (held in t) is added, not the current one, so a block always lags
            // one ticket behind and is completed by addBlockToCombinedBlocks. Example: A, B, C
            // contiguous, then D: B adds A, C adds B, D closes [A, B, C], and the call after the
            // loop closes [D].
            if (tmTicketData.ticket.isContiguous(tLast)) {           // found a seat that is contiguous with the last one
                ticketBlock.contiguousTickets.add(t);                          // add the last seat
                tLast = tmTicketData.ticket;
                t = tmTicketData;
            }
            else {                                                      // found discontiguous seat
                // count is always below ticketList.size() inside the loop, so this branch depends
                // on isNewFirst alone. It runs once, for the first discontiguous ticket, and only
                // records that ticket without saving a block.
                if(isNewFirst && count < ticketList.size()){    // at first position, nothing to compare, so remember this seat without adding a block
                    tLast = tmTicketData.ticket;
                    t = tmTicketData;
                    isNewFirst = false;
                }
                else{                                           // save the previous block, clear the list, and change first
                    addBlockToCombinedBlocks(ticketBlock, t, allTicketBlocks);
                    ticketBlock.contiguousTickets.clear();
                    tLast = tmTicketData.ticket;
                    t = tmTicketData;
                }
            }
            count++;


        }
        // The ticket held in t has not been added to any block yet, so this call both adds it and
        // saves the final block. With empty input rejected by the caller, at least one block is
        // always produced.
        addBlockToCombinedBlocks(ticketBlock, t, allTicketBlocks);                     // add the last block, last one processes too soon, so add after
        return allTicketBlocks;
    }

    private void addBlockToCombinedBlocks(TmContiguousTicketData ticketBlock, TmTicketData t, List<TmContiguousTicketData> allTicketBlocks){
        ticketBlock.contiguousTickets.add(t);
        allTicketBlocks.add(new TmContiguousTicketData(new ArrayList<>(ticketBlock.contiguousTickets)));
    }


    /**
     * Converts a list of contiguous ticket blocks to a list of presentation
     * ticket objects.  Each entry in the ticket cards object list represents
     * the collective ticket objects in an entry in the contiguous block list.
     * The first ticket of each block carries the block's seat names and ticket ids.
     */
    private List<TmTicketData> convertBlocksToTicketCards(List<TmContiguousTicketData> blocks){
        List<TmTicketData> cards = new ArrayList<>();
        for (TmContiguousTicketData b : blocks) {
            // The first ticket of each block stands for the whole block and is modified in place,
            // so the caller's TmTicketData objects gain the block fields and isBlock. Later steps
            // read block_ticket_ids from these cards.
            TmTicketData t = b.contiguousTickets.get(0);     // first position in the block
            t.block_seat_names = getSeatNames(b.contiguousTickets);
            t.block_ticket_ids = getTicketIds(b.contiguousTickets);
            t.isBlock = true;
            cards.add(t);
        }
        return cards;
    }


    /**
     * Combines all seat numbers in a ticket block to a comma-separated string.
     */
    private String getSeatNames(List<TmTicketData> block) {
        String seatNames = "";
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (TmTicketData ticket : block) {
            sb.append(ticket.ticket.seat);
            // Example: seats 4, 5, 6 give "4, 5, 6", with no separator after the last seat.
            if(count < block.size()-1){
                sb.append(", ");
            }
            count ++;
        }
        seatNames = sb.toString();
        return seatNames;
    }


    /**
     * Captures the ticket ids of the tickets in the block into a list.
     */
    private List<String> getTicketIds(List<TmTicketData> block){
        List<String> ticketIds = new ArrayList<>();
        for (TmTicketData ticket : block) {
            ticketIds.add(ticket.ticket.ticket_id);
        }
        return ticketIds;
    }


    /**
     * Pairs each ticket with pricing data.
     * @param ticketList the list of tickets to add pricing data to.
     * @param sellersGuideData the pricing data shared by all tickets.
     * @return tickets with pricing
     */
    private List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> getTicketData(List<TmTicketData> ticketList, List<TmPostingPriceGuideLineItem> sellersGuideData){

        List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> tickets = new ArrayList<>();
        Map<TmTicketData, List<TmPostingPriceGuideLineItem>> ticketMap = new HashMap<>();
        Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> data;

        for (TmTicketData ticket : ticketList) {
            // The one-entry map is used only to obtain a Map.Entry for the pair; after put, the
            // iterator yields exactly that entry.
            ticketMap.put(ticket, sellersGuideData);                                    // add Sellers Guide pricing model here
            Set<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> entrySet = ticketMap.entrySet();    // convert the map to an entry set, this is a singular map entry
            Iterator<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> iterator = entrySet.iterator();
            data = iterator.next();
            tickets.add(data);
            // Every ticket entry shares the same sellersGuideData list instance, so a change to
            // one entry's list shows in all of them.
            ticketMap.clear();                                              // only the map is cleared; the shared sellersGuideData is reused on the next iteration
        }


        return tickets;
    }


    /**
     * Enumerates the number of tickets in the input grouped by event object.
     * The results are represented as a map, where each key is the event and the value is the number of tickets.
     * The method also seeds the mEventSet.
     * @param tickets The ticket list to enumerate.
     * @return a map containing a count of tickets in each event group represented in the ticket list.
     */
    private Map<TmEvent, Integer> calculateTicketsPerEvent(List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> tickets){
        Map<TmEvent, Integer> ticketsPerEvent = new HashMap<>();

        for (Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> ticket : tickets) {
            // Entries with a null key are neither counted nor added to the event set. Events are
            // grouped by the equality TmEvent uses as a map key.
            if(ticket.getKey() != null){
                TmEvent e = ticket.getKey().event;
                Integer count = ticketsPerEvent.get(e);
                if(count == null){                  // find existing entry
                    ticketsPerEvent.put(e, 1);      // never seen this event before, use it as a key and add a 1
                }
                else{
                    ++count;                        // found event, update the count
                    ticketsPerEvent.put(e, count);
                }
                // mEventSet is a LinkedHashSet, so events keep their order of first appearance;
                // that order fixes the heading positions.
                addToEventSet(e);
            }
        }

        return ticketsPerEvent;
    }


    /**
     * Finds the positions of each event group
     * @param eventSet the set of events to find positions for.
     * @param ticketsPerEvent a map containing a count of tickets each event group represents.
     * @return a sorted array of event group positions.
     */
    private int[] calculateEventGroupPositions(Set<TmEvent> eventSet, Map<TmEvent, Integer> ticketsPerEvent ) {
        ArrayList<Integer> eventPositionsList = new ArrayList<Integer>();
        if (eventSet.isEmpty()) {
            throw new IllegalStateException("mEventSet is empty in " + this.getClass().getName());
        }
        Integer eventCount = 0;
        Integer position = 0;
        Iterator<TmEvent> iterator = eventSet.iterator();
        // The do-while reads at least one event, which the empty check above guarantees.
        do {
            eventPositionsList.add(position);                                                   // the current position is added before the next one is calculated
            eventCount = ticketsPerEvent.get(iterator.next());
            // Example: events A with 2 cards and B with 3 give positions [0, 3]; the 7 computed
            // after B is not stored. Every event in the set must have a count, or unboxing the
            // null count throws.
            position += eventCount + 1;                                                         // skip the event's tickets, and add 1 for the event entry itself
        } while (iterator.hasNext());
    int[] eventPositions = new int[eventPositionsList.size()];
        int i = 0;
        for (Integer p : eventPositionsList) {
            eventPositions[i] = p;
            ++i;
        }
        return eventPositions;
    }


    /**
     * Creates an ordered list of tickets and events, with each event entry placed
     * at its event group position followed by its tickets.
     */
    private List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> interleaveTicketAndEventGroups(List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> tickets, int[] eventPositionsList, Set<TmEvent> eventSet){
        int ticketCount = tickets.size();
        int eventCount = eventPositionsList.length;
        TmEvent currentEvent = null;

        // One slot per ticket card, one per event heading and one trailing entry. Example: 5 cards
        // under headings at [0, 3] give 8 slots: heading at 0, cards at 1 and 2, heading at 3,
        // cards at 4 to 6, and the trailing entry at 7.
        int ticketsEventsSize = ticketCount + eventCount + 1;
        List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> ticketsAndEvents = new ArrayList<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>>(ticketsEventsSize);

        Iterator<TmEvent> iterator = eventSet.iterator();
        if(eventPositionsList.length != eventSet.size()){                                  // every event position needs a matching event from the iterator
            throw new IllegalStateException("eventPositionsList.size() (" + eventCount + ") must equal eventSet.size() (" + eventSet.size() + ") to avoid iterator NoSuchElementException.");
        }

        mTicketIdEventMap = new HashMap<>();
        mGroupPositionTicketIdMap = new HashMap<>();
        mTicketIdGroupPositionMap = new HashMap<>();
        mTicketPositionEventMap = new HashMap<>();

        int e = 0, t = 0;
        // Keys in the position maps built below are indexes into the combined list, headings
        // included, not indexes into tickets.
        for (int i = 0; i < ticketsEventsSize; ++i) {
            // The bound on e stops eventPositionsList from being read past its end once all
            // headings are placed.
            if(e <= eventCount - 1 && i == eventPositionsList[e]){
                Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> event = constructGenericEvent();             // generate generic event
                currentEvent = iterator.next();
                // The heading's key is a fresh TmTicketData whose event field marks the event of
                // the following cards; currentEvent stays set until the next heading.
                event.getKey().event = currentEvent;
                ticketsAndEvents.add(event);
                ++e;
            }
            else if(t <= ticketCount - 1){                                                  // ticket list and event list may have a different sizes, so prevent array out of bounds
                ticketsAndEvents.add(tickets.get(t));
                // This map is keyed by the card's own ticket id only, while the two group-position
                // maps below record every id in block_ticket_ids.
                addToTicketIdEventMap(tickets.get(t), currentEvent);
                addToGroupPositionTicketIdMap(i, tickets.get(t));
                addToTicketIdGroupPositionMap(tickets.get(t), i);
                addToTicketPositionEventMap(i, currentEvent);
                ++t;
            }
            else{                                                                                           // trailing entry after all tickets and events
                // The trailing entry gets no event from this method, unlike the headings.
                Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> event = constructGenericEvent();
                ticketsAndEvents.add(event);
            }
        }
        return ticketsAndEvents;
    }


    /**
     * Captures the ticket id of the ticket in the input into the mTicketIdEventMap.
     */
    private void addToTicketIdEventMap(Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> entry, TmEvent e){
        String ticketId = entry.getKey().ticket.ticket_id;
        mTicketIdEventMap.put(ticketId, e);
    }

    /**
     * Captures the block ticket ids of the ticket in the input into the mGroupPositionTicketIdMap.
     */
    private void addToGroupPositionTicketIdMap(int groupPosition, Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> entry){
        // All ids of the block are appended under the same position; a position already in the map
        // keeps its earlier ids.
        for (int i = 0; i < entry.getKey().block_ticket_ids.size(); ++i) {
            String ticketId = entry.getKey().block_ticket_ids.get(i);
            List<String> ticketIds = mGroupPositionTicketIdMap.get(groupPosition);
            if(ticketIds == null){
                ticketIds = new ArrayList<String>();
            }
            ticketIds.add(ticketId);
            mGroupPositionTicketIdMap.put(groupPosition, ticketIds);
        }

    }

    /**
     * Captures the block ticket ids of the ticket in the input into the mTicketIdGroupPositionMap.
     */
    private void addToTicketIdGroupPositionMap(Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> entry, int groupPosition){
        for (int i = 0; i < entry.getKey().block_ticket_ids.size(); ++i) {
            String ticketId = entry.getKey().block_ticket_ids.get(i);
            mTicketIdGroupPositionMap.put(ticketId, groupPosition);
        }
    }


    private void addToTicketPositionEventMap(int i, TmEvent e){
        mTicketPositionEventMap.put(i, e);
    }


    /**
     * Creates an object to represent a non-TmTicketData list item in the combined list
     */
    private Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> constructGenericEvent(){
        // Headings and the trailing entry carry a one-item guide list with a non-null item, while
        // ticket cards share the list of two nulls from getSellersGuideData.
        TmPostingPriceGuideLineItem sellersGuideData = new TmPostingPriceGuideLineItem();
        List<TmPostingPriceGuideLineItem> data = new ArrayList<>();
        data.add(sellersGuideData);
        TmTicketData f = new TmTicketData();
        Map<TmTicketData, List<TmPostingPriceGuideLineItem>> event = new HashMap<>();
        event.put(f, data);
        Set<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> entrySet = event.entrySet();    // convert the map to an entry set, this is a singular map entry
        Iterator<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> iterator = entrySet.iterator();
        Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> e = null;
        try {
            e = iterator.next();        // there should be one and only one element in the entry set, and that's the object we need
        } catch (NoSuchElementException nsee) {
            nsee.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return e;
    }


    /**
     * Constructs a {@code Map} from event group positions to events.
     */
    private Map<Integer, TmEvent> createEventMap(int[] eventPositions, Set<TmEvent> eventSet){
        Map<Integer, TmEvent> eventsMap;
        if(eventPositions.length != eventSet.size()){
            throw new IllegalStateException(" mEventPositions.length != mEventSet.size() in " + this.getClass().getName());
        }
        else{
            eventsMap = new HashMap<Integer, TmEvent>(eventPositions.length);
            int i = 0;
            Iterator<TmEvent> iterator = eventSet.iterator();
            while (i < eventPositions.length && iterator.hasNext()) {
                // Position i is paired with the i-th event in the set's iteration order, the same
                // order used to compute the positions.
                eventsMap.put(eventPositions[i], iterator.next());  // represents the group position of an event in the combined ticketsAndEvents list
                ++i;
            }
        }
        return eventsMap;
    }

    /**
     * Populates the list of posting sections, one per ticket block.
     */
    private List<TmSection> calculatePostingSections(List<TmContiguousTicketData> allBlocks) {
        List<TmSection> sections = new ArrayList<>();
        for (TmContiguousTicketData block : allBlocks) {
            if(block.contiguousTickets == null || block.contiguousTickets.size() == 0) {
                // break ends the loop, so an empty block also drops every block after it, not only
                // itself.
                break;      // this should never happen
            }
            TmSection s = new TmSection();
            // Section and row names come from the block's first ticket; every ticket in the block
            // lands under that one section and row.
            s.section_name = block.contiguousTickets.get(0).section_name;
            List<TmRow> rows = new ArrayList<TmRow>();
            TmRow r = new TmRow();
            r.row_name = block.contiguousTickets.get(0).row_name;
            List<TmTicket> tickets = new ArrayList<TmTicket>();
            for (int i = 0; i < block.contiguousTickets.size(); ++i) {
                tickets.add(block.contiguousTickets.get(i).ticket);
            }
            r.tickets = tickets;
            rows.add(r);
            s.rows = rows;

            sections.add(s);
        }

        return sections;
    }




    /**
     * Builds the preferences list shown with Set Your Price.
     * @param options the list that receives the posting option strings.
     * @return the preference entries.
     */
    public List<Map.Entry<String, List<String>>> createPreferenceData(List<String> options){
        // collect user preference data; this hard coded data is preset

        Map<String, List<String>> mapObject = new LinkedHashMap<String, List<String>>();
        return createPreferenceData(options, mapObject);
    }


    private List<Map.Entry<String, List<String>>> createPreferenceData(List<String> options, Map<String, List<String>> mapObject) {
        TmPricingMethod presetPricingMethod = TmPricingMethod.fixed;
        // Sale end values are stored scaled by 60 (5 gives 300), while the option label below is
        // built from the unscaled values, giving "5 Hours Before Event".
        int presetEndSaleDays = 0, presetDayToEndSale = presetEndSaleDays * 60;
        int presetEndSaleHours = 5, presetTimeToEndSale = presetEndSaleHours * 60;
        TmPayoutMethod presetPayoutMethod = TmPayoutMethod.bank_account;
        TmBankAccount presetBankAccount = new TmBankAccount();
        presetBankAccount.account_type = "checking";
        presetBankAccount.account_number = "1234567-89";
        presetBankAccount.routing_number = "000-007700-55";
        boolean presetAllowSplits = true;
        List<TmSeatDescription> presetSeatDetails = new ArrayList<>();
        TmSeatDescription endZoneSeats = new TmSeatDescription("End Zone seats", false),
                          foodIncluded = new TmSeatDescription("Food included", false),
                          vipEntry = new TmSeatDescription("VIP entry", false);

        presetSeatDetails.add(endZoneSeats);
        presetSeatDetails.add(foodIncluded);
        presetSeatDetails.add(vipEntry);

        StringBuilder sb = new StringBuilder();
        sb.append(endZoneSeats.description).append(", ");
        sb.append(foodIncluded.description).append(", ");
        sb.append(vipEntry.description);
        String seatDetailsText = sb.toString();

        // store the preset preferences in the posting manager
        TmPostingManager.setPricingMethod(presetPricingMethod);
        TmPostingManager.setDayToEndSale(presetDayToEndSale);
        TmPostingManager.setTimeToEndSale(presetTimeToEndSale);
        TmPostingManager.setPayoutMethod(presetPayoutMethod);
        TmPostingManager.setAccountInfo(presetBankAccount);
        TmPostingManager.setAllowSplits(presetAllowSplits);
        TmPostingManager.setSeatDetails(presetSeatDetails);

        // the values set as preferences are populated in the results for the Posting List View
        String pricingS = createCapitalizedString(presetPricingMethod.toString());
        String dayToEndSaleS = createEndSaleString(presetEndSaleDays, presetEndSaleHours);
        String payoutS = createCapitalizedString(presetPayoutMethod.toString());
        // The caller's options list is appended to, not replaced, in this order: pricing method,
        // sale end, payout, splits, seat details. Calling twice with one list adds the five
        // entries again.
        options.add(pricingS);
        options.add(dayToEndSaleS);
        options.add(payoutS);
        options.add(presetAllowSplits == true? "Allowed" : "Not Allowed");         // allow splits
        options.add(seatDetailsText);

        // Needs the AmgrGlobal application context. The resource string is the single key of the
        // preference map.
        String key = AmgrGlobal.getInstance().getApplicationContext().getResources().getString(R.string.tm_update_preferences_link);
        mapObject.put(key, options);

        List<Map.Entry<String, List<String>>> exList = new ArrayList<>();
        for (Map.Entry<String, List<String>> o : mapObject.entrySet()) {
            exList.add(o);
        }
        // setSetYourPriceData needs this field, so createPreferenceData must run as well as
        // createTicketsAndEvents.
        mPreferences = exList;
        return exList;
    }


    /**
     * @param s the underscore-separated string to capitalize.
     * @return the words of the input separated by spaces, each with a capitalized first character and the rest lower cased.
     */
    private String createCapitalizedString(String s){
        StringBuilder sb = new StringBuilder();

        // Example: "bank_account" becomes "Bank Account". Every word before the last
        // underscore-separated part must be non-empty, or charAt(0) throws
        // StringIndexOutOfBoundsException; an empty or blank input throws the same way.
        String[] words = s.trim().toLowerCase().split("_");
        for (int i = 0; i < words.length; ++i) {
            sb.append(Character.toUpperCase(words[i].charAt(0)));
            String substring = words[i].substring(1);
            if(substring == null){
                substring = "";
            }
            sb.append(substring);
            if(i < words.length - 1){
                sb.append(" ");
            }
        }

        return sb.toString();
    }


    private String createEndSaleString(int dayToEndSale, int timeToEndSale){
        String s;
        // Only exactly 1 takes the singular "Hour"; 0 hours reads "0 Hours Before Event". Example:
        // 2 days and 1 hour give "2 Days and 1 Hour Before Event".
        if(dayToEndSale == 0){
            String format;
            if(timeToEndSale == 1){
                format = "%d Hour Before Event";
            }
            else{
                format = "%d Hours Before Event";
            }
            s = String.format(format, timeToEndSale);
        }
        else if(dayToEndSale == 1){
            String format;
            if(timeToEndSale == 1){
                format = "1 Day and %d Hour Before Event";
            }
            else{
                format = "1 Day and %d Hours Before Event";
            }

            s = String.format(format, timeToEndSale);
        }
        else{
            String format;
            if(timeToEndSale == 1){
                format = "%d Days and %d Hour Before Event";
            }
            else{
                format = "%d Days and %d Hours Before Event";
            }
            s = String.format(format, dayToEndSale, timeToEndSale);
        }
        return s;
    }



    private int[] getEventPositions() {
        return mEventPositions;
    }

    private Set<TmEvent> getEventSet() {
        return mEventSet;
    }



    private void addToEventSet(TmEvent event) {
        mEventSet.add(event);
    }




    /**
     * Returns a comma-separated list of the input contiguous seats.
     */
    private String printContiguousSeats(List<String> contiguousSeats){
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(getClass().getSimpleName()).append(" - ").append("contiguousSeats: ");
        int i = 0;
        for (String seat : contiguousSeats) {
            sb.append("seat ").append(i).append(": ").append(seat);
            if(i < contiguousSeats.size() - 1){
                sb.append(", ");
            }
            i++;
        }
        sb.append(" ").append("]");
        return sb.toString();
    }




    private String printEventSet(){
        StringBuilder sb = new StringBuilder();
        Set<TmEvent> eventSet = getEventSet();
        for (TmEvent event : eventSet) {
            sb.append("\n").append(event.event_id).append("\t").append(event.name);
        }
        return sb.toString();
    }

    private String printEventPositionsList(List<Integer> eventPositionsList){
        StringBuilder sb = new StringBuilder();
        for (Integer eventPosition : eventPositionsList) {
            sb.append(eventPosition).append(" ");
        }
        return sb.toString();
    }

    private String printEventPositions(int[] eventPositions){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < eventPositions.length; i++) {
            sb.append(eventPositions[i]).append(" ");
        }
        return sb.toString();
    }


    /**
     * Prints the map object composed of group position, ticketId pairs.
     * @param groupPositionTicketIdMap the map to print.
     * @return a string representing the key-values in the input map.
     */
    private String printGroupPositionTicketIdMap(Map<Integer, List<String>> groupPositionTicketIdMap){
        StringBuilder sb = new StringBuilder();
        Set<Integer> groupPositions = groupPositionTicketIdMap.keySet();
        Iterator<Integer> iterator = groupPositions.iterator();
        while (iterator.hasNext()) {
            Integer groupPosition = iterator.next();
            sb.append("\ngroupPosition ").append(groupPosition).append(" - ticketIds: ");
            for (int i = 0; i < groupPositionTicketIdMap.get(groupPosition).size(); i++) {
                sb.append(groupPositionTicketIdMap.get(groupPosition).get(i));
                if(i < groupPositionTicketIdMap.get(groupPosition).size() - 1){
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }


    /**
     * Prints the map object composed of ticketId, group position pairs.
     * @param ticketIdGroupPositionMap the map to print.
     * @return a string representing the key-values in the input map.
     */
    private String printTicketIdGroupPositionMap(Map<String, Integer> ticketIdGroupPositionMap){
        StringBuilder sb = new StringBuilder();
        Set<String> ticketIds = ticketIdGroupPositionMap.keySet();
        Iterator<String> iterator = ticketIds.iterator();
        while (iterator.hasNext()) {
            String ticketId = iterator.next();
            sb.append("\nticketId ").append(ticketId).append(" - groupPosition ").append(ticketIdGroupPositionMap.get(ticketId));
        }
        return sb.toString();
    }


    private String printTicketsAndEvents(List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> ticketsAndEvents, int[] eventPositions){
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int e = 0;

        for (Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>> entry : ticketsAndEvents) {
            // Headings are recognized by position alone, so eventPositions must come from the same
            // build as ticketsAndEvents.
            if(e <= eventPositions.length - 1 && i == eventPositions[e]){
                sb.append("\nEvent - ").append(entry.getKey().event.name);
                ++e;
            }
            else{
                sb.append("\nTicket - ")
                        .append(entry.getKey().section_label).append(" ")
                        .append(entry.getKey().section_name).append(" ")
                        .append(entry.getKey().row_label).append(" ")
                        .append(entry.getKey().row_name).append(" ").append(entry.getKey().event.name);
            }
            ++i;
        }
        return sb.toString();
    }


    /**
     * Returns a pretty string representation of eventMap in the passed parameter.
     * @param eventMap is the map to print.
     * @return the string representation of the input eventMap.
     */
    private String printEventMap(Map<Integer, TmEvent> eventMap){
        StringBuilder sb = new StringBuilder();
        Set<Integer> keys = eventMap.keySet();
        for (Integer key : keys) {
            sb.append("groupPosition: ").append(key).append(", eventId: ").append(eventMap.get(key).event_id).append("\n");
        }
        return sb.toString();
    }



    /**
     * Returns a pretty print representation of the input list.
     * @param allBlocks the list of blocks to print.
     * @return string representation of the input list
     */
    private String printTicketBlocks(List<TmContiguousTicketData> allBlocks) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (TmContiguousTicketData block : allBlocks) {
            sb.append("ticket block ").append(count).append(": ").append(block);
            if(count < allBlocks.size() - 1){
                sb.append("\n");
            }
            count ++;
        }
        return sb.toString();
    }

    /**
     * Returns a pretty print representation of the input block.
     * @param block the ticket block to print.
     * @return string representation of the input block
     */
    private String printTicketBlock(List<TmTicketData> block) {
        StringBuilder sb = new StringBuilder();
        int count = 0;

        sb.append("{");
        for (TmTicketData t : block) {
            sb.append("ticket ").append(count).append(": ").append(t.ticket.ticket_id);
            if(count < block.size() - 1){
                sb.append(", ");
            }
            count ++;
        }
        sb.append("}");
        return sb.toString();
    }

    private String printTicketCards(List<TmTicketData> ticketCards) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (TmTicketData card : ticketCards) {
            sb.append("entry ").append(count).append(": ")
                    .append(", ticket_id: ").append(card.ticket.ticket_id)
                    .append(", section_name: ").append(card.section_name)
                    .append(", row_name: ").append(card.row_name)
                    .append(", block_seat_names: ").append(card.block_seat_names)
                    .append("\n");
            count ++;
        }
        return sb.toString();
    }


    private String printPostingSections(List<TmSection> allBlocks) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (TmSection section : allBlocks) {
            sb.append("section count ").append(count).append(": ").append(section);
            if(count < allBlocks.size() - 1){
                sb.append(", ");
            }
            count ++;
        }
        return sb.toString();
    }



}
