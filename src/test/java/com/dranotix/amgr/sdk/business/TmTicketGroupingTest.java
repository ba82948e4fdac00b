/*
 * Tests how the event manager turns parsed inventory JSON into ticket groups. The first test
 * covers a single event, where pending postings with the same action and state share a group and
 * transfers stay apart but are linked to each other. The second test feeds a query over several
 * events through onSalData and checks which seats survive and how their flags merge. JSON is
 * assembled by string helpers and parsed with Gson into TmEventsResult, so each case states its
 * seats and pending actions inline.
 */
package com.dranotix.amgr.sdk.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.fragment.TmSalListener;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmEventsResult;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;
import com.dranotix.amgr.sdk.objects.TmUser;
import com.dranotix.amgr.sdk.sal.TmEventServiceEx;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmTicketGroupingTest {

    /**
     * Produces ticket JSON whose id is eventId.101.A.seat, for example 289.101.A.6; pending_action
     * is left out entirely when pending is null.
     */
    private static String ticket(String eventId, int seat, String pending, boolean canResale) {
        return "{\"ticket_id\":\"" + eventId + ".101.A." + seat + "\",\"seat\":" + seat
                + ",\"can_transfer\":true,\"can_resale\":" + canResale + ",\"can_render\":true"
                + ",\"is_mobile_enabled\":true,\"is_attended\":false"
                + (pending != null ? ",\"pending_action\":" + pending : "") + "}";
    }

    /**
     * Wraps the tickets in one event with a single section 101 and row A, joining them with
     * commas.
     */
    private static String inventoryItem(String eventId, String... tickets) {
        StringBuilder sb = new StringBuilder();
        for (String t : tickets) {
            sb.append(sb.length() > 0 ? "," : "").append(t);
        }
        return "{\"event\":{\"event_id\":\"" + eventId + "\",\"name\":\"Event " + eventId + "\"},"
                + "\"sections\":[{\"section_name\":\"101\",\"rows\":[{\"row_name\":\"A\",\"tickets\":[" + sb + "]}]}]}";
    }

    private static TmEventsResult eventsResult(String... items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append(sb.length() > 0 ? "," : "").append(item);
        }
        return new Gson().fromJson("{\"inventory_items\":[" + sb + "]}", TmEventsResult.class);
    }

    /**
     * Both postings share action id 7001 and differ only in state, and the asserts show the group
     * id as action id, dot, state.
     */
    private static final String POSTING = "{\"action_id\":\"7001\",\"type\":\"posting\",\"state\":\"pending\"}";
    private static final String SOLD_POSTING = "{\"action_id\":\"7001\",\"type\":\"posting\",\"state\":\"sold\"}";
    private static final String TRANSFER = "{\"action_id\":\"5001\",\"type\":\"transfer\",\"state\":\"pending\"}";

    @Test
    public void pendingPostingsShareAGroupWhileTransfersOnlyLinkTheirTickets() {
        // Seat 5 is free, 6 and 7 are pending postings, 8 and 9 are pending transfers, and 10 is a
        // sold posting.
        TmEventsResult result = eventsResult(inventoryItem("289",
                ticket("289", 5, null, true), ticket("289", 6, POSTING, true), ticket("289", 7, POSTING, true),
                ticket("289", 8, TRANSFER, true), ticket("289", 9, TRANSFER, true), ticket("289", 10, SOLD_POSTING, true)));
        List<TmTicketData> tickets = TmEventManagerEx.buildTmTicketData(result.inventory_items.iterator().next());

        List<TmTicketGroup> groups = TmEventManagerEx.groupTickets(tickets);

        // Five groups: seat 5; seats 6 and 7 as 7001.pending; seat 8; seat 9; and seat 10 as
        // 7001.sold.
        assertEquals(5, groups.size());
        assertEquals(1, groups.get(0).mTickets.size());
        assertEquals(2, groups.get(1).mTickets.size());
        assertEquals("7001.pending", groups.get(1).mGroupId);
        assertEquals(1, groups.get(2).mTickets.size());
        assertEquals(1, groups.get(3).mTickets.size());
        assertEquals("7001.sold", groups.get(4).mGroupId);

        // Each transfer stays in its own group yet lists the other, while the posted pair list
        // each other as common tickets.
        assertSame(tickets.get(4), tickets.get(3).mOtherGroupedPendingTransferTickets.get(0));
        assertSame(tickets.get(2), tickets.get(1).mOtherCommonTickets.get(0));
        assertTrue(tickets.get(0).mOtherCommonTickets.isEmpty());
        // Ungrouping returns all six tickets, so grouping drops none.
        assertEquals(6, TmEventManagerEx.unGroupTickets(groups).size());
    }

    @Test
    public void aMultiEventQueryKeepsOnlySeatsHeldInEveryEvent() {
        // Each listener call appends its groups and its partial flag, so index 0 and index 1 hold
        // the two onSalData results.
        final List<List<TmTicketGroup>> delivered = new ArrayList<>();
        final List<Boolean> partial = new ArrayList<>();
        TmCallerContext<TmEventManagerEx.EventTicketsDataListener> callerContext = new TmCallerContext<>();
        callerContext.listener = new TmEventManagerEx.EventTicketsDataListener() {
            @Override
            public void onEventTicketsData(TmCallerContext callerContext, List<TmTicketGroup> ticketGroups, boolean isPartialData) {
                delivered.add(ticketGroups);
                partial.add(isPartialData);
            }

            @Override
            public void onEventTicketsDataError(TmCallerContext callerContext, TmApiErrorResponse error) {
            }
        };
        // A listener whose callbacks do nothing and whose context and user are fresh objects.
        TmEventManagerEx manager = new TmEventManagerEx(new TmSalListener() {
            public void onDataDirty(TmApiCall api) {
            }

            public void onSalError(TmCallerContext callerContext, TmApiErrorResponse error) {
            }

            public TmBaseContext getTmContext() {
                return new TmBaseContext(null);
            }

            public TmUser getTmUser() {
                return new TmUser();
            }
        });
        // The reference ties both results to callerContext, whose listener records them.
        TmEventServiceEx.CallerReference reference = new TmEventServiceEx.CallerReference(callerContext, "EventTickets");

        // Event 289 holds seats 5, 6 and 7, with 7 posted; event 290 holds seats 5, 6 and 7, with
        // 6 not resalable.
        manager.onSalData(reference, eventsResult(
                inventoryItem("289", ticket("289", 5, null, true), ticket("289", 6, null, true), ticket("289", 7, POSTING, true)),
                inventoryItem("290", ticket("290", 5, null, true), ticket("290", 6, null, false), ticket("290", 7, null, true))));

        List<TmTicketData> common = TmEventManagerEx.unGroupTickets(delivered.get(0));
        assertFalse(partial.get(0));
        // Only seats 5 and 6 come back; seat 7, posted in event 289, is not among them.
        assertEquals(2, common.size());
        assertEquals("289.101.A.5", common.get(0).ticket.ticket_id);
        assertEquals("290.101.A.5", common.get(0).mOtherCommonTickets.get(0).ticket.ticket_id);
        assertEquals("289.101.A.6", common.get(1).ticket.ticket_id);
        // Seat 6 is resalable in 289 but not in 290, and the merged ticket reports it as not
        // resalable while keeping transfer allowed.
        assertFalse(common.get(1).ticket.can_resale);
        assertTrue(common.get(1).ticket.can_transfer);

        // A single-event result: seat 5 alone, plus seats 6 and 7 grouped by their posting, giving
        // two groups that hold three tickets.
        manager.onSalData(reference, eventsResult(
                inventoryItem("289", ticket("289", 5, null, true), ticket("289", 6, POSTING, true), ticket("289", 7, POSTING, true))));
        assertEquals(2, delivered.get(1).size());
        assertEquals(3, TmEventManagerEx.unGroupTickets(delivered.get(1)).size());
    }
}
