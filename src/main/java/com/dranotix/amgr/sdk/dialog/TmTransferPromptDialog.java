/*
 * Shows a yes/no dialog that lists the events of the tickets being transferred, plus a checkable
 * list of related tickets, and reports which related tickets the user checked. Callers get an
 * instance from getInstance, pass the lists through setMainTickets and setRelatedTickets, then
 * call show. The nested dialog reads those lists when it builds its body. The context, the
 * related-ticket adapter and both ticket lists are static, so the outer object and the nested
 * dialog share them, and the latest setter call wins for every instance.
 */
package com.dranotix.amgr.sdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmEventListAdapter;
import com.dranotix.amgr.sdk.adapter.TmRelatedAdapter;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.fragment.TmSalListener;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmTicketData;

import java.util.ArrayList;
import java.util.List;

public class TmTransferPromptDialog {
    private final static String TAG = MiscUtils.makeLogTag(TmTransferPromptDialog.class);

    TmAlertDialogWrapper mWrapperDlg;
    int mPrimaryColor;
    TmSalListener mSalListener;

    /**
     * Static so the static nested dialog can hand it to its adapter; each getInstance call
     * replaces it.
     */
    static TmBaseContext mTmContext;
    /**
     * Created by the nested dialog in doDataBind and read by getAdditionalSelectedTickets; null
     * until a dialog body has been bound.
     */
    static TmRelatedAdapter mRelatedEventsAdapter = null;
    List<TmEvent> mRelatedEvents = new ArrayList<>();

    // tickets shown in the dialog, set before show() is called
    static List<TmTicketData> mMainTickets = null;
    static List<TmTicketData> mRelatedTickets = null;

    public static TmTransferPromptDialog getInstance(TmBaseContext context, TmSalListener salListener)
    {
        TmTransferPromptDialog frag = new TmTransferPromptDialog();
        mTmContext = context;
        frag.mSalListener = salListener;
        return frag;
    }

    public void setRelatedTickets(List<TmTicketData> tickets) { mRelatedTickets = tickets; }
    public void setMainTickets(List<TmTicketData> tickets) {
        mMainTickets = tickets;
    }

    /**
     * Maps each checked row position back to the ticket at that position in the adapter. Positions
     * index the filtered list built in doDataBind, so a ticket with a pending action is never
     * returned. Call this only after the body is bound, because the adapter is null before that;
     * with nothing checked the result is empty.
     */
    public ArrayList<TmTicketData> getAdditionalSelectedTickets() {
        List<String> selectedEventIds = new ArrayList<>();
        List<Integer> selectedItems = mRelatedEventsAdapter.getCurrentCheckedPositions();
        ArrayList<TmTicketData> tickets = new ArrayList<>();
        for (Integer i : selectedItems) {
            tickets.add(mRelatedEventsAdapter.getItem(i));
        }
        return tickets;
    }

    private ArrayList<TmTicketData> getAdditionalSelectedTickets_deleteMe() {
        List<String> selectedEventIds = new ArrayList<>();
        List<Integer> selectedItems = mRelatedEventsAdapter.getCurrentCheckedPositions();
        for (Integer i : selectedItems) {
            selectedEventIds.add(mRelatedEvents.get(i).event_id);
        }
        ArrayList<TmTicketData> tickets = TmEventManagerEx.getCachedTickets(TmEventTicketsType.NextEvent, selectedEventIds);
        // not all tickets found among the next events, so look in the upcoming ones as well
        if (tickets.size() < selectedEventIds.size()) {
            ArrayList<TmTicketData> moreTickets = TmEventManagerEx.getCachedTickets(TmEventTicketsType.Upcoming, selectedEventIds);
            if (moreTickets.size() > 0)
                tickets.addAll(moreTickets);
        }
        return tickets;
    }

    /**
     * Resolves the title and button labels from resources and shows the wrapper under the fragment
     * tag transferPrompt.
     */
    public void show(FragmentManager fragmentManager, Context context, TmUiUtils.ITmAlertDialogOnClickListener dlgListener, int primaryColor) {
        mPrimaryColor = primaryColor;
        String titleText = context.getString(R.string.tm_transfer_add_parking_prompt);
        String yesText = context.getString(R.string.tm_yes);
        String noText = context.getString(R.string.tm_no);
        mWrapperDlg = new TmAlertDialogWrapper(context, dlgListener,  titleText, yesText, noText, primaryColor);
        mWrapperDlg.show(fragmentManager, "transferPrompt");
    }


    @SuppressLint("ValidFragment")
    public static class TmAlertDialogWrapper extends TmUiUtils.TmAlertDialog {

        ListView mSelectedEvents = null;
        TmEventListAdapter mEventAdapter = null;
        ListView mParkingsView = null;
        View mRootView;

        /**
         * Android recreates fragments through a public no-argument constructor.
         */
        public TmAlertDialogWrapper() {
        }

        @SuppressLint("ValidFragment")
        public TmAlertDialogWrapper(Context context, TmUiUtils.ITmAlertDialogOnClickListener cl, String title, String positiveButton, String negativeButton, int primaryColor) {
            super(context, cl, title, "", positiveButton, negativeButton, primaryColor, false);
        }

        @Override
        public int getLayoutId() {
            return R.layout.tm_transfer_prompt;
        }

        /**
         * Binds the upper list to the events derived from the static main tickets, then binds the
         * related list from the static related tickets, so both lists must be set before show.
         */
        @Override
        public void populateBody(View rootView) {
            mRootView = rootView;

            // form tickets
            mSelectedEvents = (ListView) rootView.findViewById(R.id.tmSelectedEvents);

            List<TmEvent> events = TmEventManagerEx.getEventsFromTickets(mMainTickets);
            mEventAdapter = new TmEventListAdapter(mContext, events);
            mSelectedEvents.setAdapter(mEventAdapter);

            onReceivedEventData(mRelatedTickets);
        }

        private void doDataBind(View rootView, List<TmTicketData> tickets) {
            mParkingsView = (ListView) rootView.findViewById(R.id.tmRelatedEvents);

            // filter out any with pending actions
            ArrayList<TmTicketData> filteredTickets = new ArrayList<>();
            // For example, three related tickets, one with a pending action, give two checkable
            // rows, and positions 0 and 1 refer to this filtered list.
            for (TmTicketData td : tickets) {
                if (td.ticket.pending_action == null)
                    filteredTickets.add(td);
            }
            // Replaces the shared static adapter, so getAdditionalSelectedTickets reads this
            // dialog's checkboxes.
            mRelatedEventsAdapter = new TmRelatedAdapter(mTmContext, 0, filteredTickets, null);
            mRelatedEventsAdapter.setShowCheckBoxes(true);
            // mPrimaryColor and mContext here are members inherited from TmAlertDialog, because
            // this static nested class cannot reach the outer instance's fields.
            mRelatedEventsAdapter.setPrimaryColor(mPrimaryColor);
            mParkingsView.setAdapter(mRelatedEventsAdapter);

            // enable the positive button shortly after the list has been bound
            if (getActivity() != null) {
                // If getActivity() is null at bind time, the button is not enabled here at all;
                // otherwise the Runnable runs 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableButton(DialogInterface.BUTTON_POSITIVE, true);
                    }
                }, 100);
            }
        }

        private void onReceivedEventData(List<TmTicketData> tickets) {
            doDataBind(mRootView, tickets);
        }
    }
}
