/*
 * Feeds an ExpandableListView from a list of groups held by reference, so changes to that list
 * show only after notifyDataSetChanged. The group view shows the header item's event name. Each
 * child view is built from one TmTransferIdAndPendingItems. For each child, getChildView works out
 * from the item's pending type, its first posting or first pending entry, the status text, whether
 * the expiry line shows and which of the two row buttons appear. bindButton then tags each visible
 * button so the one shared click listener can tell which row and action was tapped.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.controls.TmEventsAndSeats;
import com.dranotix.amgr.sdk.controls.TmOfferExpiresIn;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPendingActionState;
import com.dranotix.amgr.sdk.objects.TmPendingItems;
import com.dranotix.amgr.sdk.objects.TmPendingItemsEx;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPosting;
import com.dranotix.amgr.sdk.objects.TmStatus;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTransferIdAndPendingItems;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity page: one group per pending type (posted for sale, incoming offers, outgoing
 * offers) under its header, one row per posting or transfer with its events, seats, state and
 * action buttons. The buttons carry a TmOnItemClickHolder (the row's item and the action) and go
 * to the host's click listener:
 * posted for sale - Edit and Cancel; incoming offer - Decline and Accept; outgoing offer - Cancel.
 * A finished transfer (accepted or declined) or a posting in progress has no buttons.
 */
public class TmPendingExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Source of the activity (inflater, resources, strings), of the primary color for the expiry
     * line, and of applyTmStyle, which runs on every view this adapter returns.
     */
    private final TmBaseContext mTmContext;
    private final ExpandableListView mListView;
    private final List<TmPendingItemsEx> mGroups;
    /**
     * One listener serves both buttons of every row; it can only tell taps apart through the tag
     * that bindButton puts on each button.
     */
    private final View.OnClickListener mClickListener;

    public TmPendingExpandableListAdapter(TmBaseContext tmContext, ExpandableListView listView,
                                          List<TmPendingItemsEx> groups, View.OnClickListener clickListener) {
        mTmContext = tmContext;
        mListView = listView;
        mGroups = groups;
        mClickListener = clickListener;
    }

    /**
     * Expands only the groups present at call time on the list view given to the constructor;
     * groups added afterwards are not expanded by this call.
     */
    public void expandAll() {
        for (int i = 0; i < getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).data.size();
    }

    @Override
    public TmPendingItemsEx getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public TmTransferIdAndPendingItems getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).data.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Group and child ids are bare positions, so an id does not follow its item when the list
     * changes; hence false.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only the first bind inflates; a recycled header view is reused and just gets new text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mTmContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tm_upcoming_block_header, parent, false);
        }
        TextView header = (TextView) convertView.findViewById(R.id.tmBlockHeader);
        TmPendingItems headerItem = getGroup(groupPosition).headerItem;
        // A missing header item, event or name each give an empty header instead of passing null
        // to setText.
        header.setText(headerItem != null && headerItem.event != null && headerItem.event.name != null ? headerItem.event.name : "");

        mTmContext.applyTmStyle(convertView);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first bind inflates the row, looks its views up once into a ViewHolder kept as the
        // view's tag, and wires both buttons to the shared listener; a recycled row reads the
        // holder back and skips all of that.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mTmContext.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tm_pending_item, parent, false);
            holder = new ViewHolder();
            holder.mStatus = (TextView) convertView.findViewById(R.id.tmPendingStatus);
            holder.mEvents = (LinearLayout) convertView.findViewById(R.id.tmPendingEvents);
            holder.mExpires = (TmOfferExpiresIn) convertView.findViewById(R.id.tmExpires);
            holder.mLeftBtn = (TmButton) convertView.findViewById(R.id.tmLeftBtn);
            holder.mRightBtn = (TmButton) convertView.findViewById(R.id.tmRightBtn);
            holder.mLeftBtn.setOnClickListener(mClickListener);
            holder.mRightBtn.setOnClickListener(mClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TmTransferIdAndPendingItems item = getChild(groupPosition, childPosition);
        Resources res = mTmContext.getActivity().getResources();

        // Rebuilt on every bind, so a recycled row never keeps another item's events.
        holder.mEvents.removeAllViews();
        // A null ticket list counts as empty, so no events block is added and the container stays
        // empty after the removeAllViews above.
        List<TmTicketData> tickets = item.tickets != null ? item.tickets : new ArrayList<TmTicketData>();
        if (!tickets.isEmpty()) {
            TmEventsAndSeats eventsAndSeats = new TmEventsAndSeats(mTmContext.getActivity());
            eventsAndSeats.updateView(mTmContext, tickets);
            holder.mEvents.addView(eventsAndSeats);
        }

        // Defaults: a null type hides that button, an empty status hides the status line, and a
        // null expiry hides the expiry line; any branch below that does not set them leaves the
        // row in that state.
        TmBaseAdapter.TmClickType leftType = null;
        TmBaseAdapter.TmClickType rightType = null;
        String status = "";
        Date expiresAt = null;

        // Only the first posting is read. In progress: status text and no buttons. Any other
        // status, or no posting at all: Edit and Cancel, with the listed-for-sale text only when a
        // payout price exists.
        if (item.pendingItemsType == TmPendingItemsType.PostedForSale) {
            TmPosting posting = item.postings != null && !item.postings.isEmpty() ? item.postings.get(0) : null;
            if (posting != null && posting.status == TmStatus.in_progress) {
                status = res.getString(R.string.tm_posting_in_progress);
            } else {
                if (posting != null && posting.payout_price != null) {
                    // The payout value goes through getFormattedAmountFromCents before it fills
                    // the string's placeholder.
                    status = res.getString(R.string.tm_listed_for_sale, TmUiUtils.getFormattedAmountFromCents(posting.payout_price.value));
                }
                leftType = TmBaseAdapter.TmClickType.Edit;
                rightType = TmBaseAdapter.TmClickType.Cancel;
            }
        } else if (!item.data.isEmpty()) {
            TmPendingItems pendingItem = item.data.get(0);
            // Whether the transfer is over is judged from the first entry only, while the expiry
            // below is taken across all entries.
            boolean isOver = pendingItem.state == TmPendingActionState.accepted || pendingItem.state == TmPendingActionState.declined;
            // Example: entries expiring at 10:00, none and 09:00 give 09:00; if no entry has an
            // expiry the line stays hidden.
            expiresAt = getEarliestExpiry(item.data);
            if (item.pendingItemsType == TmPendingItemsType.IncomingOffers) {
                // The sender text shows in every state; Decline goes left and Accept right only
                // while the first entry is neither accepted nor declined.
                status = TmUiUtils.getPersonText(res, R.string.tm_offer_from_person, pendingItem.sender);
                if (!isOver) {
                    leftType = TmBaseAdapter.TmClickType.Decline;
                    rightType = TmBaseAdapter.TmClickType.Accept;
                }
            } else if (item.pendingItemsType == TmPendingItemsType.OutgoingOffers) {
                // A missing recipient becomes an empty name, so the status string still formats.
                String recipient = pendingItem.recipient != null ? pendingItem.recipient.getDisplayName() : "";
                if (pendingItem.state == TmPendingActionState.accepted) {
                    status = res.getString(R.string.tm_transfer_complete_to, recipient);
                } else if (pendingItem.state == TmPendingActionState.declined) {
                    status = res.getString(R.string.tm_offer_declined);
                } else {
                    status = res.getString(R.string.tm_transfer_pending_to, recipient);
                }
                // Outgoing offers get only a right-hand Cancel while pending; the left button
                // stays hidden.
                if (!isOver) {
                    rightType = TmBaseAdapter.TmClickType.Cancel;
                }
            }
        }

        holder.mStatus.setText(status);
        // An empty status hides the line with GONE, so it takes no space in the row.
        holder.mStatus.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);

        if (expiresAt != null) {
            holder.mExpires.setVisibility(View.VISIBLE);
            holder.mExpires.updateView(expiresAt, "", mTmContext.getPrimaryColor());
        } else {
            holder.mExpires.setVisibility(View.GONE);
        }

        // Both buttons are bound on every row, so a recycled row loses buttons and tags its new
        // item does not need.
        bindButton(holder.mLeftBtn, leftType, item, childPosition);
        bindButton(holder.mRightBtn, rightType, item, childPosition);

        mTmContext.applyTmStyle(convertView);
        return convertView;
    }

    /**
     * A hidden button has its tag cleared as well. A visible one gets a fresh holder with the
     * item, the action and the child position. The position alone does not say which group the row
     * is in; the item carries that.
     */
    private void bindButton(TmButton button, TmBaseAdapter.TmClickType clickType, TmTransferIdAndPendingItems item, int position) {
        if (clickType == null) {
            button.setVisibility(View.GONE);
            button.setTag(null);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(getButtonText(clickType));
        button.setTag(new TmOnItemClickHolder<TmTransferIdAndPendingItems>(item, clickType, position));
    }

    /**
     * Edit, Accept and Decline have their own labels; every other click type, Cancel included,
     * falls to tm_cancel.
     */
    private String getButtonText(TmBaseAdapter.TmClickType clickType) {
        int resId;
        switch (clickType) {
            case Edit:
                resId = R.string.tm_edit;
                break;
            case Accept:
                resId = R.string.tm_accept;
                break;
            case Decline:
                resId = R.string.tm_decline;
                break;
            default:
                resId = R.string.tm_cancel;
                break;
        }
        return mTmContext.getActivity().getString(resId);
    }

    /**
     * Items without an expiry are skipped; null when none has one.
     */
    private static Date getEarliestExpiry(List<TmPendingItems> items) {
        Date earliest = null;
        for (TmPendingItems pi : items) {
            // Uses before(), so when two entries expire at the same instant the first one in the
            // list is kept.
            if (pi.expiration_datetime != null && (earliest == null || pi.expiration_datetime.before(earliest))) {
                earliest = pi.expiration_datetime;
            }
        }
        return earliest;
    }

    /**
     * Filled once per inflated row and stored as its tag, so later binds skip findViewById.
     */
    static class ViewHolder {
        TextView mStatus;
        LinearLayout mEvents;
        TmOfferExpiresIn mExpires;
        TmButton mLeftBtn;
        TmButton mRightBtn;
    }
}
