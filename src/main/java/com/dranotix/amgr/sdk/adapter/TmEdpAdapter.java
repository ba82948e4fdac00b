/*
 * Renders each ticket group as one list row showing section, row, seats, entry gate and
 * eligibility. Every layout decision is read from the group's first ticket. getView inflates a row
 * and caches its views in a ViewHolder the first time, then on every bind resets visibility, text
 * and tags, so a recycled row keeps nothing from the group it showed before. A ticket with no
 * pending action gets the regular block, and its checkbox is shown according to mClickType and the
 * resale and transfer flags. A ticket with a pending action gets the pending block, with Edit and
 * Cancel buttons chosen by the action's type and state. Each clickable view is tagged with a
 * TmOnItemClickHolder that carries the group, a click type and the position.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPendingActionState;
import com.dranotix.amgr.sdk.objects.TmPendingActionType;
import com.dranotix.amgr.sdk.objects.TmSvgBitmapWorkerData;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;
import com.dranotix.amgr.sdk.objects.TmTicketViewType;

import java.util.ArrayList;
import java.util.List;

public class TmEdpAdapter extends TmBaseAdapter<TmTicketGroup> {

    /**
     * When false, the view-tickets link is hidden on every row that is not attended; attended rows
     * show the link regardless of this flag.
     */
    boolean mShowViewTicketsLink = true;
    /**
     * With Sell or Transfer, the checkbox appears only on tickets allowed that action; with any
     * other value, it appears on tickets allowed either action.
     */
    TmClickType mClickType;

    public TmEdpAdapter(TmBaseContext context, int textViewResourceId, List<TmTicketGroup> items, View.OnClickListener clickListener, boolean showViewTicketsLink, TmClickType clickType) {
        super(context,  textViewResourceId, items, clickListener);
        mShowViewTicketsLink = showViewTicketsLink;
        mClickType = clickType;
    }

    @Override
    public int getViewTypeCount() {
        // All rows use a single layout, so any recycled view can be reused at any position.
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TmTicketGroup ticketGroup = mItems.get(position);

        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the list's layout params are not applied to the
            // row's root.
            view = vi.inflate(R.layout.tm_upcoming_ticket_block, null);

            viewHolder = new ViewHolder();
            viewHolder.mTicketViewRoot = view.findViewById(R.id.tmTicketViewRoot);
            viewHolder.mTicketViewCheckBlock = view.findViewById(R.id.tmTicketViewCheckBlock);
            viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.tmCheckBox);
            viewHolder.mSectionLabel = (TextView) view.findViewById(R.id.tmTicketViewSectionLabel);
            viewHolder.mSectionValue = (TextView) view.findViewById(R.id.tmTicketViewSectionNumber);
            viewHolder.mRowLabel = (TextView) view.findViewById(R.id.tmTicketViewRowLabel);
            viewHolder.mRowValue = (TextView) view.findViewById(R.id.tmTicketViewRowNumber);
            viewHolder.mSeatLabel = (TextView) view.findViewById(R.id.tmTicketViewSeatLabel);
            viewHolder.mSeatValue = (TextView) view.findViewById(R.id.tmTicketViewSeatNumber);
            viewHolder.mEntryGate = (TextView) view.findViewById(R.id.tmTicketViewEntryGate);
            viewHolder.mAdultTicket = (TextView) view.findViewById(R.id.tmTicketViewAdultTicket);
            viewHolder.mTransferSell = (TextView) view.findViewById(R.id.tmTicketViewTransferSell);
            viewHolder.mViewTicketsLink = view.findViewById(R.id.tmTicketViewLink);
            viewHolder.mScannedImg = (ImageView) view.findViewById(R.id.tmScannedImg);

            //for pending action state
            viewHolder.mTicketViewRegularBlock = view.findViewById(R.id.tmTicketViewRegularBlock);
            viewHolder.mTicketViewPendingActions = view.findViewById(R.id.tmTicketViewPendingActions);

            viewHolder.mTicketViewCancel = (Button) view.findViewById(R.id.tmRightBtn);
            viewHolder.mTicketViewEdit = (Button) view.findViewById(R.id.tmLeftBtn);
            viewHolder.mTicketViewPendingActionsText = (TextView) view.findViewById(R.id.tmTicketViewPendingActionText);

            // The checkbox and the link report to mItemClickListener, and Cancel and Edit report
            // to mClickListener; both listener fields are inherited.
            viewHolder.mCheckBox.setOnClickListener(mItemClickListener);
            viewHolder.mViewTicketsLink.setOnClickListener(mItemClickListener);

            viewHolder.mTicketViewCancel.setOnClickListener(mClickListener);
            viewHolder.mTicketViewEdit.setOnClickListener(mClickListener);

            // Listeners are attached only once per inflated view; on later binds only the tags
            // change.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // populate form elements
        TmTicketData ticket0 = ticketGroup.get(0);

        // Any non-null pending_action switches the row to the pending layout, whatever its type.
        boolean hasPendingActions = (ticket0.ticket.pending_action!=null);
        //attended image overlay
        viewHolder.mScannedImg.setVisibility(View.GONE);

        if (!hasPendingActions) {
            viewHolder.mTicketViewRegularBlock.setVisibility(View.VISIBLE);
            viewHolder.mTicketViewRoot.setBackgroundResource(R.drawable.tm_listview_border);
            viewHolder.mTicketViewPendingActions.setVisibility(View.GONE);
            viewHolder.mTicketViewEdit.setVisibility(View.VISIBLE);

            if (ticket0.ticket.is_attended) {

                // Starts a worker task that draws the scanned icon into the overlay; a new task is
                // started on every bind of an attended row.
                TmSvgBitmapWorkerTask workerTaskToday = new TmSvgBitmapWorkerTask(
                        new TmSvgBitmapWorkerData(mContext, viewHolder.mScannedImg, R.raw.tm_ic_scanned, 0, 0xe8e8e8));
                workerTaskToday.execute();

                viewHolder.mScannedImg.setVisibility(View.VISIBLE);
                viewHolder.mViewTicketsLink.setVisibility(View.VISIBLE);
                // INVISIBLE, unlike GONE, keeps the checkbox's space, so the row's layout does not
                // shift.
                viewHolder.mCheckBox.setVisibility(View.INVISIBLE);
            } else {

                //show Mobile Tickets link?
                if (mShowViewTicketsLink) {
                    if (ticket0.ticket.is_mobile_enabled) {
                        viewHolder.mViewTicketsLink.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mViewTicketsLink.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.mViewTicketsLink.setVisibility(View.GONE);
                }

                // Example: a ticket with can_resale false and can_transfer true gets no checkbox
                // under Sell, but does get one under Transfer or under any other click type.
                if (mClickType == TmClickType.Sell || mClickType == TmClickType.Transfer) {
                    viewHolder.mCheckBox.setVisibility(View.INVISIBLE);

                    if ( (mClickType == TmClickType.Sell && ticket0.ticket.can_resale) ||
                            (mClickType == TmClickType.Transfer && ticket0.ticket.can_transfer)) {
                        viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ticket0.ticket.can_resale || ticket0.ticket.can_transfer) {
                        viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mCheckBox.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            //we have pending actions to take care of
            viewHolder.mCheckBox.setVisibility(View.INVISIBLE);

            viewHolder.mTicketViewRegularBlock.setVisibility(View.GONE);
            viewHolder.mViewTicketsLink.setVisibility(View.GONE);
            viewHolder.mTicketViewPendingActions.setVisibility(View.VISIBLE);
            String pendingActionText = TmUiUtils.getPendingActionText (mTmContext, TmTicketViewType.Edp, ticket0);
            viewHolder.mTicketViewPendingActionsText.setText(pendingActionText);

            // A transfer counts as finished once it is accepted, and a posting of either kind once
            // it is sold; no other type is treated as finished here.
            boolean isOver = false;
            if (ticket0.ticket.pending_action.type == TmPendingActionType.transfer){
                if (ticket0.ticket.pending_action.state == TmPendingActionState.accepted) {
                    isOver = true;
                }
            }  else if (ticket0.ticket.pending_action.type == TmPendingActionType.posting || ticket0.ticket.pending_action.type == TmPendingActionType.posting_legacy) {
                if (ticket0.ticket.pending_action.state == TmPendingActionState.sold) {
                    isOver = true;
                }
            }

            // A finished action hides both buttons but keeps their space.
            if (isOver) {
                viewHolder.mTicketViewEdit.setVisibility(View.INVISIBLE);
                viewHolder.mTicketViewCancel.setVisibility(View.INVISIBLE);
            } else{
                // A legacy posting that is not yet sold gets no buttons at all.
                if (ticket0.ticket.pending_action.type == TmPendingActionType.posting_legacy) {
                    viewHolder.mTicketViewEdit.setVisibility(View.GONE);
                    viewHolder.mTicketViewCancel.setVisibility(View.GONE);
                }
                else if (ticket0.ticket.pending_action.type == TmPendingActionType.in_progress){
                        viewHolder.mTicketViewEdit.setVisibility(View.GONE);
                        // While in progress, Cancel becomes a disabled label that shows the
                        // progress text.
                        viewHolder.mTicketViewCancel.setEnabled(false);
                        viewHolder.mTicketViewCancel.setText(TmUiUtils.getInProgressText(mTmContext, TmTicketViewType.Edp, ticket0));
                        viewHolder.mTicketViewCancel.setVisibility(View.VISIBLE);
                }else{
                    // The text and enabled state are restored here because a recycled row may
                    // still carry the disabled in-progress label.
                    viewHolder.mTicketViewCancel.setText(mTmContext.getActivity().getString(R.string.tm_cancel));

                    viewHolder.mTicketViewEdit.setVisibility(View.VISIBLE);
                    viewHolder.mTicketViewCancel.setEnabled(true);

                    // A transfer can only be cancelled; other pending types can be either edited
                    // or cancelled.
                    if (ticket0.ticket.pending_action.type == TmPendingActionType.transfer) {
                        viewHolder.mTicketViewEdit.setVisibility(View.GONE);
                        viewHolder.mTicketViewCancel.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mTicketViewEdit.setVisibility(View.VISIBLE);
                        viewHolder.mTicketViewCancel.setVisibility(View.VISIBLE);
                    }
                }
            }
            viewHolder.mTicketViewRoot.setBackgroundResource(R.drawable.tm_listview_border_dotted);
        }

        // Runs after both branches, so the check block's colour follows hasPendingActions on every
        // bind.
        drawCheckBoxBlockBorder(viewHolder, hasPendingActions);

        // Tags are rebuilt on each bind, so a click reports this row's group and position rather
        // than those of the row the view was first made for.
        viewHolder.mCheckBox.setTag(new TmOnItemClickHolder(ticketGroup, TmClickType.Select, position));
        viewHolder.mViewTicketsLink.setTag(new TmOnItemClickHolder(ticketGroup, TmClickType.ViewTicket, position));

        viewHolder.mTicketViewCancel.setTag(new TmOnItemClickHolder(ticketGroup, TmClickType.Cancel, position));
        viewHolder.mTicketViewEdit.setTag(new TmOnItemClickHolder(ticketGroup, TmClickType.Edit, position));

        // The checked state comes from the adapter's selection tracking rather than from the view,
        // so recycling does not carry it over.
        viewHolder.mCheckBox.setChecked(isPositionChecked(position));
        viewHolder.mSectionLabel.setText(ticket0.section_label);
        viewHolder.mSectionValue.setText(ticket0.section_name);
        viewHolder.mRowLabel.setText(ticket0.row_label);
        viewHolder.mRowValue.setText(ticket0.row_name);
        viewHolder.mSeatLabel.setText(ticket0.ticket.seat_label);
        viewHolder.mSeatValue.setText(TmUiUtils.getSeatsString(ticketGroup));
        // For entry gate "A" and source system "host", this reads "A (HOST)".
        viewHolder.mEntryGate.setText(ticket0.ticket.entry_gate + " (" + ticket0.ticket.source_system.name.toUpperCase() + ")");
        viewHolder.mAdultTicket.setText(ticket0.ticket.type);

        // If not eligible for transfer or Resale. We are going to print not available message.
        String transferSellText = mContext.getString(R.string.tm_eligible_for);
        ArrayList<Integer> textIds = new ArrayList();

        if (ticket0.ticket.can_transfer) {
            textIds.add(Integer.valueOf(R.string.tm_ticket_transfer));
        }

        if (ticket0.ticket.can_resale) {
            textIds.add(Integer.valueOf(R.string.tm_ticket_sell));
        }

        Log.v("HOSTNAME", "Ticket Section " + ticket0.section_name + " Source: " + ticket0.ticket.source_system.name);

        // Example: with both flags true, the text becomes prefix + transfer name + " & " + sell
        // name; with one flag true, it is the prefix followed by that single name.
        if (textIds.size() > 0) {
            for (int i = 0; i < textIds.size(); i++) {
                transferSellText += mContext.getResources().getString(textIds.get(i));
                if (i != (textIds.size() - 1) ) {
                    transferSellText += " & ";
                }

            }
            if (ticket0.ticket.is_attended == false) {
                viewHolder.mTransferSell.setVisibility(View.VISIBLE);

                // When the source system is "host", the configured text replaces the built one,
                // provided the config returns a non-null value.
                if(ticket0.ticket.source_system.name.equals("host")){
                    if (AmgrGlobal.getInstance().getConfig().getEDPTicketTransforOrSellText(view.getContext()) != null) {
                        transferSellText = AmgrGlobal.getInstance().getConfig().getEDPTicketTransforOrSellText(view.getContext());
                    }
                }

                viewHolder.mTransferSell.setText(transferSellText);
            } else {
                //don't show message for attended
                viewHolder.mTransferSell.setVisibility(View.GONE);
            }
        } else {
            // With neither flag set, the barcode-unavailable message is shown, even on attended
            // tickets.
            viewHolder.mTransferSell.setVisibility(View.VISIBLE);
            viewHolder.mTransferSell.setText(mContext.getString(R.string.tm_barcode_unavailable));
        }

        applyTmStyle(view);
        return view;
    }

    /**
     * Colours the first layer of the check block's background: the greyed colour for pending rows,
     * the primary colour otherwise. mutate() keeps the change from spreading to other views that
     * share the drawable's state. A missing background or a layer of an unexpected type throws,
     * which is caught and printed, and the colour is left unchanged.
     */
    private void drawCheckBoxBlockBorder (ViewHolder viewHolder, boolean hasPendingAction){

        int borderColor = 0;
        if (hasPendingAction){
            borderColor = mContext.getResources().getColor(R.color.tm_list_view_vertical_grayed_border);

        }else{
            borderColor = mPrimaryColor;
        }


        try {
            Drawable verticalBorder = viewHolder.mTicketViewCheckBlock.getBackground().mutate();
            Drawable vertBorderInner = ((LayerDrawable) verticalBorder).getDrawable(0);
            ((GradientDrawable) vertBorderInner).setColor(borderColor);
        }catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Caches the views found once at inflation; it is stored as the row's tag and read back when
     * the row is recycled.
     */
    class ViewHolder {
        public View mTicketViewRoot;
        public View mTicketViewCheckBlock;
        public View mViewTicketsLink;
        public CheckBox mCheckBox;
        public TextView mSectionLabel;
        public TextView mSectionValue;
        public TextView mRowLabel;
        public TextView mRowValue;
        public TextView mSeatLabel;
        public TextView mSeatValue;
        public TextView mEntryGate;
        public TextView mAdultTicket;
        public TextView mTransferSell;

        public ImageView mScannedImg;

        //for pending action state
        public Button mTicketViewCancel;
        public Button mTicketViewEdit;
        public TextView mTicketViewPendingActionsText;
        public View mTicketViewRegularBlock;
        public View mTicketViewPendingActions;
    }
}
