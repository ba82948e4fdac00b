/*
 * Lets the user accept or decline ticket offers sent by another member. The caller sets the
 * pending items and the page mode before the view is bound and loaded; the mode sets the button
 * labels, whether the notes field and agreement text appear, and which state is sent. The positive
 * button builds a TmAcceptDecline for the signed-in account and patches the transfer invite. On
 * success the page passes the mode, the items and the typed notes to
 * TmPendingOfferAcceptedFragment and launches it, while the negative button simply goes back.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmEventsAndSeats;
import com.dranotix.amgr.sdk.controls.TmNotesCheckboxButtons;
import com.dranotix.amgr.sdk.controls.TmOfferExpiresIn;
import com.dranotix.amgr.sdk.dialog.TmTermsOfUsePromptDialog;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmAcceptDecline;
import com.dranotix.amgr.sdk.objects.TmMemberBase;
import com.dranotix.amgr.sdk.objects.TmPendingItems;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTransferIdAndPendingItems;

import java.util.ArrayList;
import java.util.List;

public class TmPendingAcceptDeclineFragment extends TmBaseFragment
{
    private static final String TAG = MiscUtils.makeLogTag(TmPendingAcceptDeclineFragment.class);

    /**
     * Selects between the two behaviours of this page; every branch tests only for Accept.
     */
    public enum TmPendingAcceptPageMode
    {
        Accept,
        Decline
    }

    @Override
    int getLayout()
    {
        return R.layout.tm_pending_accept_decline;
    }

    /**
     * Must be set before beginDataLoading and must hold at least one item, since data.get(0)
     * supplies the sender and note.
     */
    private TmTransferIdAndPendingItems mPendingItems;
    public void setPendingItems(TmTransferIdAndPendingItems pendingItems)
    {
        mPendingItems = pendingItems;
    }

    /**
     * Any value other than Accept, including an unset null, takes the decline branches for labels,
     * notes, state and wait text.
     */
    private TmPendingAcceptPageMode pendingAcceptPageMode;
    public void setPendingAcceptPageMode(TmPendingAcceptPageMode pageMode)
    {
        pendingAcceptPageMode = pageMode;
    }

    // the person that offered us ticket(s)
    private TextView mPerson;

    // potential message
    private TextView mOfferNotes;

    // widgets
    ImageView mBubble;
    View mLLNotes;

    TmEventsAndSeats mEventsAndSeats;

    // Offer expires in this many days
    TmOfferExpiresIn mExpiresIn;

    // bottom part of the screen -- this decides if we
    // accept or decline the offer and has
    // -- the message/note section
    // -- the buttons
    // -- the terms of use action
    TmNotesCheckboxButtons mNotesCheckboxButtons;

    @Override
    void bindWidgets(View rootView)
    {
        mRootView = rootView;

        mPerson = (TextView)mRootView.findViewById(R.id.tmTimeVenue);
        mOfferNotes = (TextView)mRootView.findViewById(R.id.tmOfferNotes);
        mBubble = (ImageView)mRootView.findViewById(R.id.tmBubble);
        mLLNotes = mRootView.findViewById(R.id.tmLLNotes);
        mEventsAndSeats = (TmEventsAndSeats)mRootView.findViewById(R.id.tmEventsAndSeats);
        mExpiresIn = (TmOfferExpiresIn)rootView.findViewById(R.id.tmExpires);
        mNotesCheckboxButtons = (TmNotesCheckboxButtons) rootView.findViewById(R.id.tmNotesCheckboxButtons);

        if (pendingAcceptPageMode == TmPendingAcceptPageMode.Accept)
        {
        }
        applyTmStyle(rootView);

        // Negative goes back without sending anything, positive submits the accept or decline, and
        // terms of use opens the prompt dialog for the tapped view.
        TmNotesCheckboxButtons.ITmButtonClickListener btnClickListener = new TmNotesCheckboxButtons.ITmButtonClickListener()
        {
            @Override
            public void onClickNegativeButton()
            {
                goBack();
            }

            @Override
            public void onClickPositiveButton(Button button)
            {
                doAcceptDecline();
            }

            @Override
            public void onClickTermsOfUse(View view)
            {
                launchTermsOfUseDialog(view, TmTermsOfUsePromptDialog.USER_IS_CURIOUS);
            }
        };
        mNotesCheckboxButtons.setTmClickListener(btnClickListener);

        // Stays empty when declining, so the agreement wording appears only before the terms link
        // when accepting.
        String youAgree = "";

        if (pendingAcceptPageMode == TmPendingAcceptPageMode.Accept)
        {
            youAgree = getString(R.string.tm_agree_text_accepting);
        }
        String termsOfUse = getString(R.string.tm_terms_of_user);
        mNotesCheckboxButtons.setTermsOfUseText(youAgree, termsOfUse, "");
    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data)
    {
        onAcceptDeclineSuccess();
    }

    private void onAcceptDeclineSuccess()
    {
        // The wait indicator is hidden before the result page is launched so it does not remain
        // over the next screen.
        hidePleaseWait();

        TmPendingOfferAcceptedFragment newFragment = new TmPendingOfferAcceptedFragment();
        newFragment.setPendingAcceptPageMode(pendingAcceptPageMode);
        newFragment.setPendingItems(mPendingItems);

        // Notes are read from the control in both modes and passed on to the result page.
        String notesFromMe = mNotesCheckboxButtons.getNotes();

        newFragment.setNotesToSender(notesFromMe);
        launchFragment(newFragment, null);
    }

    private void doAcceptDecline()
    {
        // The invite is answered on behalf of the signed-in account, identified by its member id
        // and email.
        TmAcceptDecline acceptDecline = new TmAcceptDecline();
        TmMemberBase member = new TmMemberBase();
        member.member_id = TmAccountManager.getMemberId();
        member.email = TmAccountManager.getEmail();
        acceptDecline.recipient = member;

        // Accepting sends no note; declining sends whatever the user typed into the notes field.
        if (pendingAcceptPageMode == TmPendingAcceptPageMode.Accept)
        {
            acceptDecline.note = null;
            acceptDecline.state = TmAcceptDecline.TmAcceptDeclineState.accepted;
        }
        else
        {
            acceptDecline.note = mNotesCheckboxButtons.getNotes();
            acceptDecline.state = TmAcceptDecline.TmAcceptDeclineState.declined;
        }

        if (pendingAcceptPageMode == TmPendingAcceptPageMode.Accept)
        {
            showPleaseWait("Accepting Ticket(s)");
        }
        else
        {
            showPleaseWait("Declining Ticket(s)");
        }

        // No api call or data is attached, because onTmSalSuccess ignores the caller context and
        // always goes to the result page.
        TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), true);
        // transfer_id identifies the single invite that all pending items belong to, so one patch
        // answers all of them.
        new TmEventManagerEx(this).patchTransferInvite(callerContext, mPendingItems.transfer_id, acceptDecline);
    }

    @Override
    protected void beginDataLoading()
    {
        Resources res = mTmContext.getActivity().getResources();
        mNotesCheckboxButtons.setNegativeButton(View.VISIBLE, res.getString(R.string.tm_cancel));

        // The sender and note shown come only from the first pending item, even when several items
        // are present.
        TmPendingItems pendingItem = mPendingItems.data.get(0);
        mNotesCheckboxButtons.enablePositiveButton(true);
        // Accept hides the notes field, since no note is sent; decline shows it, empty, for the
        // reason to be typed.
        if (pendingAcceptPageMode == TmPendingAcceptPageMode.Accept)
        {
            mNotesCheckboxButtons.setNotes(View.GONE, "");
            mNotesCheckboxButtons.setPositiveButton(View.VISIBLE, res.getString(R.string.tm_accept_offer));
        }
        else
        {
            mNotesCheckboxButtons.setPositiveButton(View.VISIBLE, res.getString(R.string.tm_decline_offer));
            mNotesCheckboxButtons.setNotes(View.VISIBLE, "");
        }

        mPerson.setText(TmUiUtils.getPersonText(res, R.string.tm_offer_from_person, pendingItem.sender));

        // build up tickets list to pass to Events + Seats control
        List<TmTicketData> allTickets = new ArrayList<TmTicketData>();
        // Flattens the tickets of every pending item into one list. For example, two items holding
        // 2 and 3 tickets show 5 seats.
        for (TmPendingItems tpi : mPendingItems.data)
        {
            ArrayList<TmTicketData> tickets = TmEventManagerEx.buildTmTicketData(tpi);
            allTickets.addAll(tickets);
        }
        mEventsAndSeats.updateView(mTmContext, allTickets);

        // With no note, both the speech bubble and the notes block are hidden, so no empty bubble
        // appears.
        if (TextUtils.isEmpty(pendingItem.note))
        {
            mBubble.setVisibility(View.GONE);
            mLLNotes.setVisibility(View.GONE);
        }
        else
        {
            mOfferNotes.setText(pendingItem.note);
        }
        // The countdown uses the earliest expiry across all pending items, drawn in the context's
        // primary colour.
        mExpiresIn.updateView(TmEventManagerEx.getEarliestExpiry(mPendingItems.data), "", mTmContext.getPrimaryColor());
    }

    @Override
    public boolean isFullScreenFragment()
    {
        // Marks this page as full screen through setIsFullScreenFragment(true) and returns that
        // call's result.
        return setIsFullScreenFragment(true);
    }

    @Override
    protected void setupActionBar()
    {
        // The action bar is hidden on this page; the label passed with it is not visible while the
        // bar is gone.
        updateActionBar(View.GONE, getString(R.string.tm_cancel));
    }
}
