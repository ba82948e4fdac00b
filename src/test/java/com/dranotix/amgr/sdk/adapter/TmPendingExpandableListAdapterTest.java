/*
 * Tests the pending-items list adapter under Robolectric by building four groups of hand-made
 * posting and offer items and reading back the group and child rows it returns. setUp makes a
 * fresh activity, adapter and click log for each test. The helpers at the bottom fill the model
 * objects field by field, so each row's status text, button visibility and button tags can be
 * checked against known names and prices. Clicks from every action button reach the one listener
 * handed to the adapter, which records them in clicked.
 */
package com.dranotix.amgr.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.objects.TmDisplayItemType;
import com.dranotix.amgr.sdk.objects.TmPendingActionState;
import com.dranotix.amgr.sdk.objects.TmPendingItems;
import com.dranotix.amgr.sdk.objects.TmPendingItemsEx;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPosting;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTransferIdAndPendingItems;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmPendingExpandableListAdapterTest {

    private FragmentActivity activity;
    /**
     * Every view the adapter's click listener receives, in order; assertAction reads the last
     * entry to confirm that a button reached this listener.
     */
    private final List<View> clicked = new ArrayList<>();
    private TmPendingExpandableListAdapter adapter;

    @Before
    public void setUp() {
        // A set-up FragmentActivity gives the adapter a real context to inflate rows and the rows
        // a parent to measure against.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<TmPendingItemsEx> groups = new ArrayList<>();
        // One posting with a payout of 2550 cents, which the first row shows as $25.50.
        groups.add(group(TmPendingItemsType.PostedForSale, "Posted for sale", posting(2550)));
        groups.add(group(TmPendingItemsType.IncomingOffers, "Incoming offers",
                offer(TmPendingItemsType.IncomingOffers, "T1", TmPendingActionState.pending)));
        // Three outgoing offers in the pending, accepted and declined states, so one group covers
        // the row for each state.
        groups.add(group(TmPendingItemsType.OutgoingOffers, "Outgoing offers",
                offer(TmPendingItemsType.OutgoingOffers, "T2", TmPendingActionState.pending),
                offer(TmPendingItemsType.OutgoingOffers, "T3", TmPendingActionState.accepted),
                offer(TmPendingItemsType.OutgoingOffers, "T4", TmPendingActionState.declined)));
        // A header with no items, checking that an empty group still counts as a group, with zero
        // children.
        groups.add(group(TmPendingItemsType.IncomingOffers, "Nothing here"));
        // The ExpandableListView is only passed in; the tests fetch rows straight from
        // getGroupView and getChildView instead of letting the list lay them out.
        adapter = new TmPendingExpandableListAdapter(new TmBaseContext(activity), new ExpandableListView(activity), groups,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked.add(v);
                    }
                });
    }

    @Test
    public void groupsFollowThePendingTypesWithTheirHeaders() {
        // The counts follow the groups built in setUp: 1, 1, 3 and 0 children.
        assertEquals(4, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(3, adapter.getChildrenCount(2));
        assertEquals(0, adapter.getChildrenCount(3));
        // The header text comes from headerItem.event.name, as set by group.
        View header = adapter.getGroupView(1, true, null, new FrameLayout(activity));
        assertEquals("Incoming offers", ((TextView) header.findViewById(R.id.tmBlockHeader)).getText().toString());
    }

    @Test
    public void eachRowOffersTheActionsOfItsTypeAndState() {
        View posted = child(0, 0);
        assertEquals("Listed for sale at $25.50", text(posted, R.id.tmPendingStatus));
        assertAction(posted, R.id.tmLeftBtn, TmBaseAdapter.TmClickType.Edit, adapter.getChild(0, 0));
        assertAction(posted, R.id.tmRightBtn, TmBaseAdapter.TmClickType.Cancel, adapter.getChild(0, 0));
        // The posting hides the expiry line, while the incoming offer, which carries
        // expiration_datetime, shows it.
        assertEquals(View.GONE, posted.findViewById(R.id.tmExpires).getVisibility());

        View incoming = child(1, 0);
        assertEquals("Offer from Ann Lee", text(incoming, R.id.tmPendingStatus));
        assertAction(incoming, R.id.tmLeftBtn, TmBaseAdapter.TmClickType.Decline, adapter.getChild(1, 0));
        assertAction(incoming, R.id.tmRightBtn, TmBaseAdapter.TmClickType.Accept, adapter.getChild(1, 0));
        assertEquals(View.VISIBLE, incoming.findViewById(R.id.tmExpires).getVisibility());

        View outgoing = child(2, 0);
        // A pending outgoing offer shows only Cancel on the right; the left button is hidden.
        assertEquals(View.GONE, outgoing.findViewById(R.id.tmLeftBtn).getVisibility());
        assertAction(outgoing, R.id.tmRightBtn, TmBaseAdapter.TmClickType.Cancel, adapter.getChild(2, 0));

        // A recycled row shows the accepted transfer as done, without buttons.
        View accepted = adapter.getChildView(2, 1, true, outgoing, new FrameLayout(activity));
        // Passing the pending row as convertView checks that a reused view drops the buttons it
        // showed before.
        assertEquals("Transferred to Bob Ray", text(accepted, R.id.tmPendingStatus));
        assertEquals(View.GONE, accepted.findViewById(R.id.tmLeftBtn).getVisibility());
        assertEquals(View.GONE, accepted.findViewById(R.id.tmRightBtn).getVisibility());
        View declined = child(2, 2);
        assertEquals("Offer Declined", text(declined, R.id.tmPendingStatus));
        assertEquals(View.GONE, declined.findViewById(R.id.tmRightBtn).getVisibility());
    }

    /**
     * Checks that the button is visible, that its tag holds the expected click type and the very
     * item object the adapter returns, and that tapping it reaches the adapter's listener.
     */
    private void assertAction(View row, int buttonId, TmBaseAdapter.TmClickType type, TmTransferIdAndPendingItems item) {
        View button = row.findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        TmOnItemClickHolder holder = (TmOnItemClickHolder) button.getTag();
        assertEquals(type, holder.mClickType);
        assertSame(item, holder.mItem);
        button.performClick();
        assertSame(button, clicked.get(clicked.size() - 1));
    }

    /**
     * Builds a child row with no view to reuse, so each call inflates a fresh row.
     */
    private View child(int group, int child) {
        return adapter.getChildView(group, child, false, null, new FrameLayout(activity));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The header item carries the group's type and its display text; items are added in the order
     * given, which sets their child positions.
     */
    private static TmPendingItemsEx group(TmPendingItemsType type, String header, TmTransferIdAndPendingItems... items) {
        TmPendingItemsEx group = new TmPendingItemsEx();
        group.headerItem = new TmPendingItems();
        group.headerItem.pendingItemsType = type;
        group.headerItem.display_item_type = TmDisplayItemType.Header;
        group.headerItem.event.name = header;
        for (TmTransferIdAndPendingItems item : items) {
            group.data.add(item);
        }
        return group;
    }

    /**
     * A posting with id 41 covering seats 7 and 8; the price is given in cents.
     */
    private static TmTransferIdAndPendingItems posting(int payoutCents) {
        TmTransferIdAndPendingItems item = new TmTransferIdAndPendingItems("41");
        item.pendingItemsType = TmPendingItemsType.PostedForSale;
        TmPosting posting = new TmPosting();
        posting.posting_id = 41;
        posting.payout_price.value = payoutCents;
        item.postings.add(posting);
        item.tickets.add(ticket(7));
        item.tickets.add(ticket(8));
        return item;
    }

    /**
     * Every offer has Ann Lee as sender and Bob Ray as recipient, so incoming rows name the sender
     * and accepted outgoing rows name the recipient, as the test expects.
     */
    private static TmTransferIdAndPendingItems offer(TmPendingItemsType type, String transferId, TmPendingActionState state) {
        TmTransferIdAndPendingItems item = new TmTransferIdAndPendingItems(transferId);
        item.pendingItemsType = type;
        TmPendingItems pending = new TmPendingItems();
        pending.transfer_id = transferId;
        pending.pendingItemsType = type;
        pending.state = state;
        pending.sender.first_name = "Ann";
        pending.sender.last_name = "Lee";
        pending.recipient.first_name = "Bob";
        pending.recipient.last_name = "Ray";
        pending.expiration_datetime = new Date(1947193500000L);
        item.data.add(pending);
        item.tickets.add(ticket(3));
        return item;
    }

    /**
     * A ticket for event E1, section 101, row C; the seat number also forms the ticket id, giving
     * E1.7 for seat 7.
     */
    private static TmTicketData ticket(int seat) {
        TmTicketData ticket = new TmTicketData();
        ticket.event.event_id = "E1";
        ticket.event.name = "Home Opener";
        ticket.event.venue.name = "Riverside Stadium";
        ticket.event.event_date.date = new Date(1947193500000L);
        ticket.event.event_date.time = "19:05:00";
        ticket.section_name = "101";
        ticket.section_label = "SECTION";
        ticket.row_name = "C";
        ticket.row_label = "ROW";
        ticket.ticket.seat = seat;
        ticket.ticket.seat_label = "SEAT";
        ticket.ticket.ticket_id = "E1." + seat;
        return ticket;
    }
}
