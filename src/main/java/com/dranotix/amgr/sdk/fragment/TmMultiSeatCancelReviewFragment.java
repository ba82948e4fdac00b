/*
 * Shows the seats of one ticket group whose transfer or posting is pending and lets the user
 * cancel that offer. The caller must supply the group through setTicketGroup before data loading,
 * because beginDataLoading reads its first ticket for the linked tickets, recipient, expiry and
 * message. The cancel button calls cancelOffer, which picks either a transfer or a posting
 * deletion from the first ticket's pending action type and sends it through TmEventManagerEx, with
 * the group carried in the caller context. On success the page navigates home to the all-events
 * page; on error it re-enables the button.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmEventsAndSeats;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmPendingAction;
import com.dranotix.amgr.sdk.objects.TmPendingActionType;
import com.dranotix.amgr.sdk.objects.TmPerson;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Review offer before cancelling - multiple seats.
 *
 */
public class TmMultiSeatCancelReviewFragment extends TmBaseFragment
{
    /**
     * Disabled while a cancel request is in flight, so a second tap cannot send a duplicate
     * deletion; re-enabled only by onTmSalError.
     */
    Button mBtnCancel;
    TmEventsAndSeats mEventsAndSeats;
    TextView mEventAndSeatsText;

    // Wrapper layout for the message
    View mLLMessage;

    // the message sent to the recipient
    TextView mMsgFromPerson; // person message header
    TextView mMsg; // message

    /**
     * Must be set and non-empty before beginDataLoading or cancelOffer run, since both call get(0)
     * on it.
     */
    TmTicketGroup mTicketGroup;
    public void setTicketGroup(TmTicketGroup ticketGroup)
    {
        mTicketGroup = ticketGroup;
    }

    public TmMultiSeatCancelReviewFragment()
    {
        TAG = MiscUtils.makeLogTag(TmMultiSeatCancelReviewFragment.class);
    }

    @Override
    int getLayout()
    {
        return R.layout.tm_multi_seat_cancel_review;
    }

    @Override
    protected void setupActionBar()
    {
        updateActionBar(View.VISIBLE, getString(R.string.tm_close));
    }

    @Override
    protected void bindWidgets(View rootView)
    {
        mEventsAndSeats = (TmEventsAndSeats)mRootView.findViewById(R.id.tmEventsAndSeats);
        mBtnCancel = (Button)mRootView.findViewById(R.id.tmBtnCancel);
        mEventAndSeatsText = (TextView)rootView.findViewById(R.id.tmEventAndSeatsText);
        mLLMessage = rootView.findViewById(R.id.tmLLMessage);
        mMsgFromPerson = (TextView)rootView.findViewById(R.id.tmMsgFromPerson);
        mMsg = (TextView)rootView.findViewById(R.id.tmMsg);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOffer();
            }
        });
    }

    @Override
    protected void beginDataLoading()
    {
        Resources res = mTmContext.getActivity().getResources();

        // get all tickets and any linked ones that exist
        List<TmTicketData> allTickets = new ArrayList<TmTicketData>();
        // Combines the group's own tickets with the other pending-transfer tickets linked to its
        // first ticket. For example, a group of 2 seats with 3 linked tickets shows 5 seats.
        allTickets.addAll(mTicketGroup.mTickets);
        TmTicketData ticket0 = mTicketGroup.get(0);

        if (ticket0.mOtherGroupedPendingTransferTickets != null &&
            ticket0.mOtherGroupedPendingTransferTickets.size() > 0)
        {
            allTickets.addAll(ticket0.mOtherGroupedPendingTransferTickets);
        }

        // The header always reports a single event, whatever the tickets contain.
        int eventCount = 1;
        int ticketsCount = allTickets.size();

        // getQuantityString picks the plural form by the count and also passes that count as the
        // format argument, so 5 tickets choose the plural seats text filled with 5.
        String eventsHeaderText = res.getQuantityString(R.plurals.tm_number_events_header, eventCount, eventCount);
        String seatsHeaderText = res.getQuantityString(R.plurals.tm_number_seats_header, ticketsCount, ticketsCount);
        mEventAndSeatsText.setText(res.getString(R.string.tm_events_and_seats, eventsHeaderText, seatsHeaderText));

        mEventsAndSeats.updateView(mTmContext, allTickets);

        // build the recipient from the pending action fields
        TmPerson recipient = new TmPerson();
        // Recipient, expiry and message come only from the first ticket's pending action and are
        // shown for the whole group.
        recipient.first_name = ticket0.ticket.pending_action.recipient_first_name;
        recipient.last_name = ticket0.ticket.pending_action.recipient_last_name;
        recipient.email = ticket0.ticket.pending_action.recipient_email;

        Date offerExpiresAt = ticket0.ticket.pending_action.expiration_datetime;

        // The offered-to row is hidden whenever the first name is empty, even if a last name or
        // email is present.
        if (TextUtils.isEmpty(recipient.first_name))
        {
            mRootView.findViewById(R.id.tmOfferedTo).setVisibility(View.GONE);
        }
        else
        {
            TmUiUtils.fillInKeyValues(mRootView, R.id.tmOfferedTo, mTmContext.getActivity().getString(R.string.tm_offered_to), recipient.toString());
        }
        // The expiry row is always filled in, unlike the offered-to row.
        TmUiUtils.fillInKeyValues(mRootView, R.id.tmOfferExpires, mTmContext.getActivity().getString(R.string.tm_offer_expires), TmUiUtils.getExpiresString(offerExpiresAt));

        String recipientMessage = ticket0.ticket.message;
        // An empty or null message hides the whole message block; otherwise a header naming the
        // recipient precedes the text.
        if (TextUtils.isEmpty(recipientMessage))
        {
            mLLMessage.setVisibility(View.GONE);
        }
        else
        {
            mMsgFromPerson.setText(TmUiUtils.getPersonText(getResources(), R.string.tm_message_to_person, recipient));
            mMsg.setText(recipientMessage);
        }
    }

    /**
     * Disables the button first, so repeated taps during the request do nothing. The first
     * ticket's pending action type decides the request: transfer deletes the transfer, and any
     * other type removes a posting.
     */
    private void cancelOffer()
    {
        mBtnCancel.setEnabled(false);
        TmTicketGroup ticketGroup = mTicketGroup;
        TmPendingAction pendingAction = ticketGroup.get(0).ticket.pending_action;
        if (pendingAction.type == TmPendingActionType.transfer)
        {
            fireDeleteTransfer(ticketGroup);
        }
        else
        {
            fireDeletePosting(ticketGroup);
        }
    }

    private void fireDeleteTransfer(TmTicketGroup ticketGroup)
    {
        showPleaseWait("Canceling Transfer");
        // The ticket group rides along in data1 and the api call is tagged, so the shared listener
        // can tell which request returned.
        TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), true);
        callerContext.apiCall = TmApiCall.CancelTransfer;
        callerContext.data1 = ticketGroup;
        // The first ticket's action_id identifies the pending action for the whole group.
        new TmEventManagerEx(this).deleteTransfer(callerContext, ticketGroup.get(0).ticket.pending_action.action_id);
    }

    private void fireDeletePosting(TmTicketGroup ticketGroup)
    {
        showPleaseWait("Removing Posting");
        TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), true);
        callerContext.data1 = ticketGroup;
        callerContext.apiCall = TmApiCall.RemovePosting;
        new TmEventManagerEx(this).deletePosting(callerContext, ticketGroup.get(0).ticket.pending_action.action_id);
    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data)
    {
        // On success, navigation leaves the page, and the cancel button is left disabled.
        goHome("all_events");
    }

    @Override
    protected void onTmSalError(TmCallerContext callerContext, TmApiErrorResponse error)
    {
        // Runs the base error handling first, then re-enables the button so the user can retry.
        super.onTmSalError(callerContext, error);
        mBtnCancel.setEnabled(true);
    }
}
