/*
 * Shows the confirmation after tickets are offered to a recipient. It lists the recipient, the
 * offer expiry, an optional message, and a count of events and seats. The setters must be called
 * before bindWidgets runs, because it reads the tickets, recipient, message and expiry at that
 * point. Both the View Events button and the action bar action call gotoNext. gotoNext clears the
 * selected events, pops the back stack three times and goes home.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmEventsAndSeats;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmEventAndTickets;
import com.dranotix.amgr.sdk.objects.TmPerson;
import com.dranotix.amgr.sdk.objects.TmTicketData;

import java.util.List;

public class TmTicketsTransferredFragment extends TmBaseFragment{
    private static final String TAG = MiscUtils.makeLogTag(TmTicketsTransferredFragment.class);



    @Override
    public void onTmActionBarModeClicked(int actionMode) {
        // The action bar action behaves the same as the View Events button.
        gotoNext();
    }


    /**
     * Must be called before the view is built, since bindWidgets calls mTickets.size() and would
     * throw on null.
     */
    public void setTickets(List<TmTicketData> tickets) {
		this.mTickets = tickets;
	}
    public void setRecipient(TmPerson recipient, String recipientMessage) {
        this.mRecipient = recipient;
        this.mRecipientMessage = recipientMessage;
    }

    /**
     * Starts as an empty TmPerson, so toString works even without setRecipient.
     */
    TmPerson                mRecipient        = new TmPerson();
    String                  mRecipientMessage;
    private List<TmTicketData>    mTickets;
    private TextView        mEventAndSeatsText;
    TmEventsAndSeats        mEventsAndSeats;
    String                  mTransferExpiration;
    View                    mLLMessage;
    Button                  mViewEvents;

    private TextView mMsgFromPerson;
    private TextView mMsg;

    /**
     * Formatted through TmUiUtils.getExpiresStringEx when the view is bound.
     */
    public void setExpiration(String expiration) { mTransferExpiration = expiration; }

    @Override
    int getLayout() { return R.layout.tm_tickets_transferred; }

    @Override
    protected void bindWidgets(View rootView) {
        mViewEvents = (Button)rootView.findViewById(R.id.tmViewEvent);
        mLLMessage = rootView.findViewById(R.id.tmLLMessage);
        mViewEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNext();
            }
        });

        mMsgFromPerson = (TextView) rootView.findViewById(R.id.tmMsgFromPerson);
        mMsg = (TextView) rootView.findViewById(R.id.tmMsg);

        TmEventManagerEx.getEventsFromTickets(mTickets);

        TmUiUtils.fillInKeyValues(rootView, R.id.tmOfferedTo, mTmContext.getActivity().getString(R.string.tm_offered_to), mRecipient.toString());
        TmUiUtils.fillInKeyValues(rootView, R.id.tmOfferExpires, mTmContext.getActivity().getString(R.string.tm_offer_expires), TmUiUtils.getExpiresStringEx(mTransferExpiration));
        // A null or empty message hides the whole message block; otherwise a heading naming the
        // recipient and the message text are filled in.
        if (TextUtils.isEmpty(mRecipientMessage)) {
            mLLMessage.setVisibility(View.GONE);
        } else {
            mMsgFromPerson.setText(TmUiUtils.getPersonText(getResources(), R.string.tm_message_to_person, mRecipient));
            mMsg.setText(mRecipientMessage);
        }

        mEventAndSeatsText =  (TextView) rootView.findViewById(R.id.tmEventAndSeatsText);
        mEventsAndSeats = (TmEventsAndSeats)mRootView.findViewById(R.id.tmEventsAndSeats);
        mEventsAndSeats.updateView(mTmContext, mTickets);


        // For example, 4 tickets spread over 2 events give eventCount 2 and ticketsCount 4. Each
        // count picks the plural form and also fills its own string, and both strings go into
        // tm_events_and_seats.
        int  ticketsCount = mTickets.size();
        List<TmEventAndTickets> eventAndSeats = TmEventManagerEx.getEventsAndTicketsFromTickets(mTickets);
        int  eventCount = eventAndSeats.size();

        Resources res = getResources();
        String eventsHeaderText = res.getQuantityString(R.plurals.tm_number_events_header, eventCount, eventCount);
        String seatsHeaderText = res.getQuantityString(R.plurals.tm_number_seats_header, ticketsCount, ticketsCount);

        mEventAndSeatsText.setText(res.getString(R.string.tm_events_and_seats,
                eventsHeaderText,
                seatsHeaderText
        ));

    }

    @Override
    protected void  setupActionBar() {
        updateActionBar(View.GONE, getString(R.string.tm_close));
    }


    /**
     * Handle back button
     * @return	true if handled here
     */
    @Override
    public boolean onTmBackPressed() {
        // Back is always reported as handled, so this screen is left through gotoNext.
        return true;  // return false if not handling here
    }



    /**
     * Marks this fragment as a full screen fragment
     * @return the result of setIsFullScreenFragment(true)
     */
    @Override
    public boolean		isFullScreenFragment() {
        return setIsFullScreenFragment(true);
    }

    private void gotoNext() {
        // The selection is cleared before navigating, so the next screens start with nothing
        // selected.
        TmLocal.clearSelectedEvents();
        // Pop everything up to the main top level
        int depth = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        // Depth is only logged. Exactly three pops are tried whatever the depth, and
        // popBackStackImmediate returns false once the stack is empty.
        Log.v(TAG, "Depth is: " + depth);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        getActivity().getSupportFragmentManager().popBackStackImmediate();

        goHome("next");
    }
}
