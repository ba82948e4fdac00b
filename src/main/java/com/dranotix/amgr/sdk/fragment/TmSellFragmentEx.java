/*
 * Runs the sell screen for one or more tickets: it loads the data it needs, checks the user's
 * posting preferences against the server's posting policies, shows the tickets grouped by event,
 * and submits one posting per ticket block. Loading is a fixed chain. beginDataLoading calls
 * ensurePostingEx, which fetches the existing posting when editing. continueSell then requests the
 * posting policy, prepareDisplay requests the payout preference, and setupUi builds the list. Each
 * step is started from the success callback of the step before it, through onTmSalSuccess. Shared
 * state includes mPostingPreferences, the validity flags on mExistingPreferences and
 * mHasPolicyConflicts. The policy result is also cached on TmEventManagerEx, and preferences pass
 * through TmAccountManagerProxy. mPostingsMap tracks postings still in flight until the
 * confirmation screen is launched.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmSellExpandableListAdapter;
import com.dranotix.amgr.sdk.adapter.TmSellMainAdapter;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmPostingPreferencesControl;
import com.dranotix.amgr.sdk.dialog.TmTermsOfUsePromptDialog;
import com.dranotix.amgr.sdk.helpers.LogUtils;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.FragmentType;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventAndTicketGroupsForSale;
import com.dranotix.amgr.sdk.objects.TmGetPostingResult;
import com.dranotix.amgr.sdk.objects.TmPayoutMethod;
import com.dranotix.amgr.sdk.objects.TmPayoutPreferenceResultEx;
import com.dranotix.amgr.sdk.objects.TmPosting;
import com.dranotix.amgr.sdk.objects.TmPostingBase;
import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResultEx;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmPreferenceItem;
import com.dranotix.amgr.sdk.objects.TmPreferenceItemType;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmSeatDescription;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;
import com.dranotix.amgr.sdk.objects.base.TmEventBase;
import com.dranotix.amgr.sdk.objects.base.TmRowBaseEx;
import com.dranotix.amgr.sdk.objects.base.TmSectionBaseEx;
import com.dranotix.amgr.sdk.objects.base.TmTicketBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Callers set the tickets or postings through setTicket, setSelectedTickets, setPostings or
 * setPostingId before data loading starts, since ensurePostingEx and continueSell read
 * mSelectedTickets, mPostingId and the editing flag when the chain begins.
 */
public class TmSellFragmentEx extends TmBaseFragment {
    ExpandableListView mSellList;
    TextView mTermsOfSale;
    Button mListTicketsBtn;
    /**
     * Tickets being sold. Their ids form the policy request, and getTicket looks them up when
     * blocks are built. setSelectedTickets stores the caller's list itself, so a later setTicket
     * clears and refills that same list object.
     */
    private List<TmTicketData> mSelectedTickets = new ArrayList<>();
    TextView mUpdatePreferenceText;
    ImageView mUpdatePreferencesImage;
    View mUpdatePreferenceView ;
    TmPostingPreferencesControl mPostingPreferencesCtrl;
    /**
     * Postings sent but not yet confirmed, keyed by the ticket id of the first ticket in the first
     * row of the first section. onReceivedPostingResult removes entries and launches the
     * confirmation screen once the map is empty.
     */
    HashMap<String, TmPostingBase> mPostingsMap = new HashMap<>();

    /**
     * One entry per event, in the order events are first seen, each holding its ticket blocks.
     * continueSell clears it so a rerun does not add blocks twice. The adapter and the
     * confirmation screen both receive this list.
     */
    List<TmEventAndTicketGroupsForSale> mEventAndTicketGroupsForSale = new ArrayList<>();
    /**
     * Set in prepareDisplay. Once it is non-null, continueSell skips the network call and reuses
     * the policy result cached on TmEventManagerEx.
     */
    TmPostingPolicyResultEx mPostingPolicyResult;
    /**
     * Null until setPostings runs, either from a caller or from the GetPosting result. When it is
     * non-empty, its first element supplies the prices and, when editing, the preferences.
     */
    List<TmPosting> mPostings = null;
    /**
     * Display items built from mPostingPreferences. validatePostingPolicies writes their mIsValid
     * flags, and doPostTicket and the preferences panel read them.
     */
    List<TmPreferenceItem> mExistingPreferences;
    /**
     * Stays null until setupUi fills it. When editing it comes from the current posting; otherwise
     * it comes from TmAccountManagerProxy. onWizardComplete replaces it after the wizard finishes.
     */
    TmPostingPreferences mPostingPreferences = null;
    boolean mIsEditingExistingPostings = false;
    boolean mHasPolicyConflicts = false;
    private String mPostingId = "";
    /**
     * Payout price in cents from the GetPosting result. It is used only when mPostings is null or
     * empty.
     */
    int mPayoutPrice = 0;

    public TmSellFragmentEx() {
        TAG = MiscUtils.makeLogTag(TmSellFragmentEx.class);
    }

    /**
     * Switches to editing mode. doPostTicket later passes the id to Integer.parseInt, so it must
     * be a decimal integer string or posting throws NumberFormatException.
     */
    public void setPostingId(String postingId) {
        mIsEditingExistingPostings = true;
        mPostingId = postingId;
    }

    /**
     * Derives the tickets from the postings and enters editing mode. The loop always reads element
     * 0 and breaks on its first pass, so mPostingId becomes the first posting's id. With an empty
     * list the loop body never runs and the previous id is kept.
     */
    public void setPostings(List<TmPosting> postings){
        mSelectedTickets = TmEventManagerEx.getTicketsFromPostings(postings);
        for (TmPosting posting : postings) {
            {
               mPostingId = Integer.toString(postings.get(0).posting_id);
               break;
            }
        }
        mIsEditingExistingPostings = true;
        mPostings = postings;
    }

    @Override
    int getLayout() {
        return R.layout.tm_sell_expandable;
    }

    @Override
    protected void setupActionBar() {
        updateActionBar(View.VISIBLE, getString(R.string.tm_cancel));
    }

    /**
     * Binds views and listeners. The post button starts disabled; the adapter's validity events,
     * updateDisplayForConflicts or enablePostIfOk turn it on later.
     */
    @Override
    public void bindWidgets(View rootView) {
        mSellList = (ExpandableListView)rootView.findViewById(R.id.tmSellList);
        mTermsOfSale = (TextView) rootView.findViewById(R.id.tmAgreeText);
        mListTicketsBtn = (Button)rootView.findViewById(R.id.tmListTicketsBtn);
        mListTicketsBtn.setEnabled(false);

        mListTicketsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPostTicket();
            }
        });
        // The preferences panel is inflated without a parent and is attached as the list footer
        // only in setupUi. Its header text and arrow both toggle the panel.
        mUpdatePreferenceView = LayoutInflater.from(mTmContext.getActivity()).inflate(R.layout.tm_sell_update_preferences,null);
        mUpdatePreferenceText = (TextView)mUpdatePreferenceView.findViewById(R.id.tmExpandableHeaderText);
        mUpdatePreferencesImage = (ImageView)mUpdatePreferenceView.findViewById(R.id.tmExpandableHeaderImage);
        mPostingPreferencesCtrl = (TmPostingPreferencesControl)mUpdatePreferenceView.findViewById(R.id.tmPostingPreferences);

        mUpdatePreferenceText.setText(getString(R.string.tm_set_your_price_btn_update_preferences));
        mUpdatePreferenceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUpdatePreferencesView();
            }
        });
        mUpdatePreferencesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUpdatePreferencesView();
            }
        });

        // The arrow starts pointing down. toggleUpdatePreferencesView swaps it to the up arrow
        // while the panel is open, each time recoloring the placeholder red to the primary color.
        TmUiUtils.drawSvg(mTmContext.getActivity(), mUpdatePreferencesImage,R.raw.tm_ic_down_arrow,
                TmUiUtils.DEFAULT_RED_TO_REPLACE, mTmContext.getPrimaryColor());

        // TmUiUtils.makeClickableText attaches this span, built from the agreement and terms
        // strings, to mTermsOfSale. A tap opens the terms dialog in its USER_IS_CURIOUS mode.
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                launchTermsOfUseDialog(mTermsOfSale,TmTermsOfUsePromptDialog.USER_IS_CURIOUS);
            }
        };
        String youAgree = getString(R.string.tm_agree_to_terms_of_sale);
        String termsOfUse = getString(R.string.tm_terms_of_user);
        TmUiUtils.makeClickableText(mTermsOfSale,myClickableSpan,youAgree,termsOfUse,"");
    }

    /**
     * Cancel action. The keyboard is hidden only when some view has focus, because the window
     * token comes from the focused view. The fragment is then popped, and the proxy's posting
     * preferences are reset to null, the same as in handleBack.
     */
    @Override
    public void onTmActionBarModeClicked(int id) {
        if ( mTmContext.getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager)mTmContext.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTmContext.getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        FragmentManager fm = mTmContext.getSupportFragmentManager();
        fm.popBackStackImmediate();
        TmAccountManagerProxy.setPostingPreferences(null);
    }

    @Override
    public boolean onTmBackPressed(){
        // Clean-up runs on every back press before false is returned.
        handleBack();
        return false;
    }

    /**
     * Pops the top back-stack entry only when its name matches TmAccountLinkFragment. On an empty
     * back stack the index is -1 and getBackStackEntryAt throws; a null entry name throws too.
     * Both are caught, so the proxy preferences are cleared in every case.
     */
    private void handleBack(){
        FragmentManager fm = mTmContext.getSupportFragmentManager();
        try {
            FragmentManager.BackStackEntry bse = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
            if (bse.getName().compareToIgnoreCase(TmAccountLinkFragment.class.getSimpleName()) == 0) {
                fm.popBackStackImmediate();
            }
        }
        catch(Exception ex){
           ex.printStackTrace();
        }
        TmAccountManagerProxy.setPostingPreferences(null);
    }


    /**
     * Keeps the caller's list reference. Any ticket with a pending_action switches to editing
     * mode; this method never sets the flag back to false.
     */
    public void setSelectedTickets(List<TmTicketData> selectedTickets){
        mSelectedTickets = selectedTickets;
        for (TmTicketData td : mSelectedTickets) {
            if (td.ticket.pending_action != null) {
                mIsEditingExistingPostings = true;
                break;
            }
        }
    }

    /**
     * Replaces the contents of the current list with a single ticket, then runs the same
     * editing-mode check as setSelectedTickets.
     */
    public void setTicket(TmTicketData ticket){
        mSelectedTickets.clear();
        mSelectedTickets.add(ticket);
        for (TmTicketData td : mSelectedTickets) {
            if (td.ticket.pending_action != null) {
                mIsEditingExistingPostings = true;
                break;
            }
        }
    }

    /**
     * Starts the chain with the wait indicator shown. In editing mode without a posting id, the id
     * comes from tickets with a pending_action. The loop does not break, so the last one wins:
     * tickets with action ids 11 and then 12 give "12". hidePleaseWaitAfterCall is false so the
     * indicator stays up through the following calls until setupUi hides it.
     */
    private void ensurePostingEx(){
        showPleaseWait("");
        if (mIsEditingExistingPostings) {
            if (TextUtils.isEmpty(mPostingId)) {
                for (TmTicketData td : mSelectedTickets) {
                    if (td.ticket.pending_action != null) {
                        mPostingId = td.ticket.pending_action.action_id;
                    }
                }
            }
            if (!TextUtils.isEmpty(mPostingId)) {
                TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(),false);
                callerContext.hidePleaseWaitAfterCall = false;
                callerContext.apiCall = TmApiCall.GetPosting;
                new TmEventManagerEx(this).getPosting(callerContext, mPostingId);
            }
        }
        else{
           continueSell();
        }
    }

    /**
     * Stores the payout price in cents. If no postings were supplied, the fetched posting is
     * passed to setPostings, which replaces mSelectedTickets with tickets derived from it and
     * takes its posting_id. Then the policy step runs.
     */
    private void onReceivedGetPostingResultEx(TmGetPostingResult data){
       mPayoutPrice = data.posting.payout_price.value;
       if (mPostings == null){
           TmPosting posting = data.posting;
           List<TmPosting> postings = new ArrayList<>();
           postings.add(posting);
           setPostings(postings);
       }
       continueSell();
    }

    /**
     * Gathers the ticket ids for the policy request. The grouping list is cleared before either
     * branch, so both the fresh request and the cached result rebuild it from nothing.
     */
    private void continueSell(){
        // call posting policy.
        List<String> ticketIds = new ArrayList<>();
        for (TmTicketData td : mSelectedTickets) {
            ticketIds.add(td.ticket.ticket_id);
        }
        mEventAndTicketGroupsForSale.clear();
        if (mPostingPolicyResult == null) {
            TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), false);
            callerContext.hidePleaseWaitAfterCall = false;
            callerContext.apiCall = TmApiCall.PostingPolicy;
            new TmEventManagerEx(this).getPostingPolicy(callerContext, ticketIds);
        }
        else{
            onReceivedPostingPolicy(TmEventManagerEx.getPostingPolicies());
        }
    }

    @Override
    protected void beginDataLoading() {
        // The global transaction flag is raised before any request starts.
        AmgrGlobal.setIsInTransaction(true);
        ensurePostingEx();
    }

    /**
     * Routes each successful call to the next step of the chain by its apiCall. Results for any
     * other call type are ignored here.
     */
    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
        if (callerContext.apiCall == TmApiCall.PostingPolicy) {
            onReceivedPostingPolicy((TmPostingPolicyResultEx)data);
        }
        else if (callerContext.apiCall == TmApiCall.Posting){
            onReceivedPostingResult(callerContext);
        }
        else if (callerContext.apiCall == TmApiCall.GetPosting){
            onReceivedGetPostingResultEx((TmGetPostingResult)data);
        }
        else if (callerContext.apiCall == TmApiCall.GetPayoutPreference){
            onSuccessPayoutPreference(callerContext, (TmPayoutPreferenceResultEx)data);
        }
    }

    /**
     * PostingPolicy and Posting failures get their own titles; every other call gets "Error".
     */
    @Override
    protected String getSalErrorTitle(TmCallerContext callerContext) {
        return (callerContext.apiCall == TmApiCall.PostingPolicy) ? "Couldn't get Posting Policy" :
                (callerContext.apiCall == TmApiCall.Posting) ? "Posting Error" : "Error";
    }

    /**
     * A failed PostingPolicy or GetPosting call closes the screen on the UI thread, since nothing
     * can be shown without them. Failures of other calls get no handling here, so their entries
     * stay in mPostingsMap.
     */
    @Override
    protected void onTmSalError(TmCallerContext callerContext, final TmApiErrorResponse error) {
        if (callerContext.apiCall == TmApiCall.PostingPolicy) {
            mTmContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPostingPolicyError(error);
                }
            });
        }
        else if (callerContext.apiCall == TmApiCall.GetPosting){
            mTmContext.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeMe();
                }
            });
        }
    }

    private void onPostingPolicyError(TmApiErrorResponse error){
        closeMe();
    }

    /**
     * Finds the group for an event by case-insensitive event_id, or appends a new one. Groups
     * therefore appear in the order their first ticket is met in setupUi.
     */
    private TmEventAndTicketGroupsForSale getEventGroup(TmEvent event){
        TmEventAndTicketGroupsForSale ret = null;
        for (TmEventAndTicketGroupsForSale evtGrp : mEventAndTicketGroupsForSale) {
            if (evtGrp.mEvent.event_id.compareToIgnoreCase(event.event_id) == 0){
                ret = evtGrp;
                break;
            }
        }
        if (ret == null){
            ret = new TmEventAndTicketGroupsForSale();
            ret.mEvent = event;
            mEventAndTicketGroupsForSale.add(ret);
        }
        return ret;
    }

    /**
     * Case-insensitive lookup among the selected tickets. Returns null when no ticket matches.
     */
    private TmTicketData getTicket(String ticketId){
        TmTicketData ret = null;
        for (TmTicketData ticket : mSelectedTickets) {
            if (ticket.ticket.ticket_id.compareToIgnoreCase(ticketId) == 0){
                ret = ticket;
                break;
            }
        }
        return ret;
    }

    /**
     * Converts cents to dollars through a float division. With postings present, the first
     * posting's price applies to every ticket whatever its id: a value of 2550 gives 25.5.
     * Otherwise only a matching ticket with a pending_action gets mPayoutPrice / 100; all other
     * tickets get 0.
     */
    private double getTicketPrice(String ticketId){
        double ret = 0;
        if (mPostings != null &&  mPostings.size() > 0)
        {
          ret = ((float)mPostings.get(0).payout_price.value)/100;
        }
        else{
            for (TmTicketData td : mSelectedTickets) {
              if ((td.ticket.ticket_id.compareToIgnoreCase(ticketId) == 0)&&
                      (td.ticket.pending_action != null )){
                  ret = ((float)mPayoutPrice)/100;
              }
            }
        }
        return ret;
    }

    /**
     * Same shape as getTicketPrice. The first posting's minimum_declining_price is used when
     * present, else 0. The fallback path returns mPayoutPrice, so there the minimum equals the
     * starting price.
     */
    private double getMinimumTicketPrice(String ticketId){
        double ret = 0;
        if (mPostings != null &&  mPostings.size() > 0)
        {
            if (mPostings.get(0).minimum_declining_price != null) {
                ret = ((float) mPostings.get(0).minimum_declining_price.value) / 100;
            }
        }
        else{
           for (TmTicketData td : mSelectedTickets) {
               if ((td.ticket.ticket_id.compareToIgnoreCase(ticketId) == 0)&&
                       (td.ticket.pending_action != null )){
                  ret = ((float)mPayoutPrice)/100;
               }
           }
        }
        return ret;
    }

    /**
     * Checks the saved preferences against the policy in four parts: payout method, required seat
     * descriptions, pricing method and sale end. A failed check marks the matching display item
     * invalid. The result is true if the payout method did not match or any item ends up with
     * mIsValid false. Requires mPostingPreferences to be non-null.
     */
    private boolean validatePostingPolicies(TmPostingPolicyResultEx thisSalePolicy, List<TmPreferenceItem> allPreferences){
        boolean hasConflicts = false;
        TmPostingPreferences existingPostingPreferences = mPostingPreferences;

        // payout method...should also be there in the allowed payout methods in the policies.
        TmPayoutMethod savedPayoutMethod = existingPostingPreferences.getPayoutMethod();
        boolean payoutMethodMatches = false;
        // The saved payout method must equal, by ==, one of the allowed methods; no allowed
        // methods means a mismatch.
        for (TmPayoutMethod pm : thisSalePolicy.allowed_payout_methods){
            if (pm == savedPayoutMethod){
                payoutMethodMatches = true;
                break;
            }
        }

        if (payoutMethodMatches == false){
            hasConflicts = true;
        }

        // Only the first PaymentMethod item is marked invalid.
        if (hasConflicts){
           for (TmPreferenceItem pi : allPreferences) {
                if (pi.mType == TmPreferenceItemType.PaymentMethod){
                    pi.mIsValid = false;
                    break;
                }
            }
        }

        // seat descriptions.
        HashMap<String, TmSeatDescription> reqdSDs = new HashMap<>();
        // Required descriptions are collected across all group policies and de-duplicated by exact
        // description text. The match against saved descriptions below ignores case.
        for (TmPostingGroupPolicy pgp : thisSalePolicy.posting_group_policies) {
            for (TmSeatDescription sd : pgp.seat_descriptions) {
                if (sd.is_required){
                    if (!reqdSDs.containsKey(sd.description)){
                       reqdSDs.put(sd.description, sd);
                    }
                }
            }
        }

        // Each required description must appear among the saved ones. The first one missing marks
        // SeatDetails invalid and ends the scan, so later descriptions are not checked.
        for (TmSeatDescription sd : reqdSDs.values()) {
            boolean thisSeatDescriptionMatches = false;
            for (TmSeatDescription existingSd : existingPostingPreferences.mSeatDescriptions) {
                if (sd.description.compareToIgnoreCase(existingSd.description) == 0){
                    thisSeatDescriptionMatches = true;
                    break;
                }
            }
            if (thisSeatDescriptionMatches == false){
                for (TmPreferenceItem pi : allPreferences) {
                    if (pi.mType == TmPreferenceItemType.SeatDetails){
                        pi.mIsValid = false;
                        break;
                    }
                }
            }
            if (thisSeatDescriptionMatches == false){
                break;
            }
        }

        // now look at pricing methods.
        TmPricingMethod myPricingMethod = existingPostingPreferences.mPricingMethod;
        List<TmPricingMethod> allowedPricingMethods = new ArrayList<>();
        // Allowed pricing methods are the union across all group policies. If one group allows
        // declining and another allows fixed, either saved method passes.
        for (TmPostingGroupPolicy pgp : thisSalePolicy.posting_group_policies) {
            for (String method : pgp.posting_policy.pricing_methods) {
                 TmPricingMethod pricingMethod = TmUiUtils.getPricingMethodFromValue(method);
                 allowedPricingMethods.add(pricingMethod);
            }
        }

        boolean pricingMethodMatches = false;
        for (TmPricingMethod pm : allowedPricingMethods) {
              if (pm == myPricingMethod){
                   pricingMethodMatches = true;
                   break;
              }
        }
        // Unlike the other checks, this one writes the result either way, so it can also set the
        // PricingMethod item back to valid.
        for (TmPreferenceItem pi : allPreferences) {
            if (pi.mType == TmPreferenceItemType.PricingMethod) {
                pi.mIsValid = pricingMethodMatches;
                break;
            }
        }

        // lastly expire time.
        int saleEndsCutOff = 100800;
        // The cutoff is the smallest expiration_cutoff among the group policies; the starting
        // value is replaced by any smaller one. For example, cutoffs of 120 and 60 give 60.
        for (TmPostingGroupPolicy pgp : thisSalePolicy.posting_group_policies) {
            if (pgp.expiration_cutoff < saleEndsCutOff){
                saleEndsCutOff = pgp.expiration_cutoff;
            }
        }
        // The saved end of sale is checked against the cutoff. Offsets are minutes from the
        // event start, and a sale must end at or before the cutoff.
        int mySaleEndsIn = TmUiUtils.getSaleEndsInMinutes(existingPostingPreferences.mWhenToEndSaleId);
        if (mySaleEndsIn > saleEndsCutOff){
            for (TmPreferenceItem pi : allPreferences) {
                if (pi.mType == TmPreferenceItemType.SaleEnds){
                    pi.mIsValid = false;
                    break;
                }
            }
        }

        // The final scan catches any item marked invalid by the checks above.
        for (TmPreferenceItem pi : allPreferences) {
            if (pi.mIsValid  == false){
                hasConflicts = true;
                break;
            }
        }

        return hasConflicts;
    }

    /**
     * Rebuilds the display items from the current preferences, validates them, and updates the
     * button, terms text and panel. Used both at setup and after the wizard.
     */
    private void reEvaluateConflicts(TmPostingPolicyResultEx result){
        mHasPolicyConflicts = false;
        TmPostingPreferences prefs = mPostingPreferences;
        mExistingPreferences = TmUiUtils.getPostingPreferencesForDisplayEx(mTmContext, prefs);
        mHasPolicyConflicts = validatePostingPolicies(result, mExistingPreferences);
        updateDisplayForConflicts(mHasPolicyConflicts);

    }

    /**
     * Final step of the loading chain. When editing, preferences are derived from the posting and
     * published to TmAccountManagerProxy; otherwise they are read from the proxy. This happens
     * only while mPostingPreferences is still null. After conflict checking it builds the ticket
     * blocks and the adapter.
     */
    private void setupUi(TmPayoutPreferenceResultEx payoutPreferenceResult){
        hidePleaseWait();
        if (mPostingPreferences == null) {
            if (mIsEditingExistingPostings) {
                mPostingPreferences = getPostingPreferencesFromCurrentPosting();
                TmAccountManagerProxy.setPostingPreferences(mPostingPreferences);
            } else {
                mPostingPreferences = TmAccountManagerProxy.getPostingPreferences(mTmContext);
            }
        }

        reEvaluateConflicts(mPostingPolicyResult);

        TmPricingMethod pricingMethod = mPostingPreferences.mPricingMethod;
        // prepare data to send to the adapter.
        for (TmPostingGroupPolicy pgp : mPostingPolicyResult.posting_group_policies) {
            TmEventAndTicketGroupsForSale eventGroup = null;
            TmTicketGroupForSale ticketGroup = new TmTicketGroupForSale();
            for (String ticketId : pgp.ticket_ids) {
                TmTicketData ticketData = getTicket(ticketId);
                eventGroup = getEventGroup(ticketData.event);
                ticketGroup.mTickets.add(ticketData);
                ticketGroup.mPostingGroupPolicy = pgp;
                ticketGroup.mStartingPayout = getTicketPrice(ticketId);
                ticketGroup.mMinimumPayout = getMinimumTicketPrice(ticketId);
                ticketGroup.mPricingMethod = pricingMethod;
            }
            if (eventGroup != null) {
                eventGroup.mTicketBlocks.add(ticketGroup);
            }
        }
        // The count passed to the adapter is the number of group policies, including any whose
        // block was dropped.
        int totalTicketBlockCount = mPostingPolicyResult.posting_group_policies.size();
        // setupUi adds the footer each time it runs.
        mSellList.addFooterView(mUpdatePreferenceView);
        String memberId = TmAccountManager.getMemberId();
        final TmSellExpandableListAdapter sellAdapter = new TmSellExpandableListAdapter(mTmContext, memberId, this,
                mEventAndTicketGroupsForSale, totalTicketBlockCount, mSellList);
        sellAdapter.setSellAdapterEventListener(mSeatSellAdapterListener);
        mSellList.setAdapter(sellAdapter);
        mSellList.setGroupIndicator(null);
        mSellList.setChildIndicator(null);

        mSellList.setChildDivider(getResources().getDrawable(R.color.tm_white));
        mSellList.setDivider(getResources().getDrawable(R.color.tm_white));
        // All groups start expanded. The click listeners below return true to consume taps, so
        // groups cannot be collapsed and rows do not react.
        for (int i=0; i<mEventAndTicketGroupsForSale.size(); i++) {
            mSellList.expandGroup(i);
        }
        mSellList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                return true;
            }
        });

        mSellList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                return true;
            }
        });
        // Covers returning after a wizard rerun, where the button would otherwise stay disabled.
        enablePostIfOk();
        applyTmStyle(mUpdatePreferenceView);
    }

    /**
     * Keeps the policy here and in the TmEventManagerEx cache, where continueSell and
     * onWizardComplete pick it up. Then it requests the payout preference, whose success leads to
     * setupUi.
     */
    private void prepareDisplay(TmPostingPolicyResultEx result){
        mPostingPolicyResult = result;
        TmEventManagerEx.setPostingPolicies(result);
        getPayoutPreference();
    }

    /**
     * With conflicts, the button opens the wizard for every invalid item. Otherwise it builds one
     * TmPostingBase per ticket block from the current preferences and prices, and sends them all.
     */
    private void doPostTicket(){
        if (mHasPolicyConflicts) {
            List<TmPreferenceItemType> preferenceItemsToEdit = new ArrayList<>();
            for (TmPreferenceItem pi : mExistingPreferences) {
                if (pi.mIsValid == false) {
                    preferenceItemsToEdit.add(pi.mType);
                }
            }
            launchMiniWizard(preferenceItemsToEdit);
        }
        else {

           // Disabled so the same postings cannot be submitted twice while the calls are in
           // flight.
           mListTicketsBtn.setEnabled(false);

           TmPostingPreferences postingPrefs = mPostingPreferences;
           List<TmPostingBase> postings = new ArrayList<>();

           for (TmEventAndTicketGroupsForSale eventAndTicketGroup : mEventAndTicketGroupsForSale) {
              for (TmTicketGroupForSale ticketGroup : eventAndTicketGroup.mTicketBlocks) {
                 TmPostingBase posting = new TmPostingBase();
                 TmEventBase event = new TmEventBase();
                 event.event_id = eventAndTicketGroup.mEvent.event_id;
                 posting.event = event;
                 // A posting id marks an update of an existing posting. mPostingId takes
                 // precedence over the first ticket's pending action id; a new listing keeps the
                 // default. parseInt throws on a non-numeric id.
                 if (ticketGroup.mTickets.size() > 0) {
                    if (!TextUtils.isEmpty(mPostingId)) {
                      posting.posting_id = Integer.parseInt(mPostingId);
                    }
                    else{
                      TmTicketData td0 = ticketGroup.mTickets.get(0);
                      if (td0.ticket.pending_action != null) {
                          posting.posting_id = Integer.parseInt(td0.ticket.pending_action.action_id);
                      }
                    }
                 }
                 posting.is_allow_splits = postingPrefs.mAllowSplits;
                 posting.expiration_offset = TmUiUtils.getSaleEndsInMinutes(postingPrefs.mWhenToEndSaleId);
                 posting.pricing_model = postingPrefs.mPricingMethod;
                 posting.payout_method = postingPrefs.getPayoutMethod();
                 posting.seat_descriptions.addAll(postingPrefs.mSeatDescriptions);
                 // Tickets are nested by section and then row, matched case-insensitively, so
                 // tickets sharing a section and row end up in one row.
                 for (TmTicketData ticket : ticketGroup.mTickets)
                 {
                   TmSectionBaseEx section = getSection(posting, ticket.section_name);
                   TmRowBaseEx row = getRow(section, ticket.row_name);
                   TmTicketBase tb = new TmTicketBase();
                   tb.ticket_id = ticket.ticket.ticket_id;
                   row.tickets.add(tb);
                 }

                 // Converts back to cents by rounding, e.g. 25.5 becomes 2550.
                 posting.payout_price.value =  (int)Math.round(ticketGroup.mStartingPayout * 100);
                 // A minimum price is sent only for declining pricing.
                 if (ticketGroup.mPricingMethod == TmPricingMethod.declining){
                     posting.minimum_declining_price.value = (int)Math.round(ticketGroup.mMinimumPayout * 100);
                 }
                 postings.add(posting);
              }
           }

           // Every block here holds at least one ticket, because setupUi adds a block only after a
           // ticket set its event group, so the tracking key lookup finds a ticket. The map entry
           // is added before each request is sent.
           if (postings.size() > 0) {
              showPleaseWait(String.format("Posting %d Ticket Groups", postings.size()));
              for (TmPostingBase posting : postings) {
                 String postingTrackingId = posting.sections.get(0).rows.get(0).tickets.get(0).ticket_id;
                 mPostingsMap.put(postingTrackingId, posting);
                 beginPosting(posting);
              }
           }
        }
    }

    /**
     * Last validity reported by the adapter. It starts true, so enablePostIfOk can pass before any
     * report arrives.
     */
    boolean mLastCheckIsAllValid = true;
    private void handleDataAdapterEvent(boolean isAllValid){
        mListTicketsBtn.setEnabled(isAllValid);
        mLastCheckIsAllValid = isAllValid;
    }

    /**
     * The posting rides in data1 so onReceivedPostingResult can recover its tracking key.
     */
    private void beginPosting(TmPostingBase posting){
        TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), false);
        callerContext.apiCall = TmApiCall.Posting;
        callerContext.data1 = posting;
        new TmEventManagerEx(this).doPostTickets(callerContext, posting);
    }

    /**
     * Find-or-create by case-insensitive row name; a new row is appended to the section.
     */
    private TmRowBaseEx getRow(TmSectionBaseEx section, String rowName){
        TmRowBaseEx ret = null;
        for (TmRowBaseEx row : section.rows) {
            if (row.row_name.compareToIgnoreCase(rowName) == 0){
                ret = row;
                break;
            }
        }
        if (ret == null){
           ret = new TmRowBaseEx();
           ret.row_name = rowName;
           section.rows.add(ret);
        }
        return ret;
    }
    /**
     * Find-or-create by case-insensitive section name; a new section is appended to the posting.
     */
    private TmSectionBaseEx getSection(TmPostingBase posting, String sectionName){
        TmSectionBaseEx ret = null;
        for(TmSectionBaseEx sec : posting.sections)
        {
            if (sec.section_name.compareToIgnoreCase(sectionName)==0){
              ret = sec;
              break;
            }
        }
        if (ret == null){
            ret = new TmSectionBaseEx();
            posting.sections.add(ret);
            ret.section_name = sectionName;
        }
        return ret;
    }

    /**
     * Removes the finished posting from the tracking map; a posting with null sections clears the
     * whole map. With three postings sent, the confirmation screen opens only after the third
     * success empties the map. It then receives the groups and preferences, and the Posting cache
     * is cleared.
     */
    void onReceivedPostingResult(TmCallerContext callerContext){
          TmPostingBase posting = (TmPostingBase)callerContext.data1;
          if (posting.sections == null){
              mPostingsMap.clear();
          }
          else {
              String postingTrackingId = posting.sections.get(0).rows.get(0).tickets.get(0).ticket_id;
              try {
                  mPostingsMap.remove(postingTrackingId);
              } catch (Exception ex) {
                  ex.printStackTrace();
              }
          }
          if (mPostingsMap.size() == 0){
              hidePleaseWait();
              TmPostingConfirmationFragment fragment = new TmPostingConfirmationFragment();
              fragment.setEventsAndTicketGroups(mEventAndTicketGroupsForSale, mPostingPreferences);
              launchFragmentEx2(fragment, FragmentType.SET_YOUR_PRICE.toString(), false);
              TmEventManagerEx.clearCache(TmApiCall.Posting);
          }
    }

    @Override
    public boolean isFullScreenFragment(){
        return setIsFullScreenFragment(true);
    }

    /**
     * Maps each preference type to its wizard page class, keeping the order given. Duplicates
     * repeat pages, and unknown types are logged and skipped.
     */
    private List<Class<?>> getWizardFragmentsToLaunch(List<TmPreferenceItemType> preferenceItems){
        List<Class<?>> miniFragments = new ArrayList<>();
        for (TmPreferenceItemType itemType : preferenceItems) {
           if (itemType == TmPreferenceItemType.PricingMethod){
              miniFragments.add(TmWizardPricingMethod.class);
           }
           else if (itemType == TmPreferenceItemType.SaleEnds){
              miniFragments.add(TmWizardEndSaleFragment.class);
           }
           else if (itemType == TmPreferenceItemType.PaymentMethod){
              miniFragments.add(TmWizardPaymentMethodFragment.class);
           }
           else if (itemType == TmPreferenceItemType.SplitsAllowed){
              miniFragments.add(TmWizardSeatSplitsFragment.class);
           }
           else if (itemType == TmPreferenceItemType.SeatDetails){
              miniFragments.add(TmWizardSeatDetailsFragment.class);
           }
           else{
              LogUtils.LOGW(TAG,"Check Selected Mini Wizard Options...Shouldn't Come here");
           }
        }
        return miniFragments;
    }
    /**
     * Clears the rerun flag before launching; the flag is read again in enablePostIfOk. When the
     * wizard reports done, onWizardComplete reloads the preferences and checks them again.
     */
    private void launchMiniWizard(List<TmPreferenceItemType> preferenceItems){
        TmWaitingListener wizardOverListener = new TmWaitingListener() {
            @Override
            public void onWorkDone(TmCallerContext context) {
                onWizardComplete();
            }
        };
        TmLocal.setWizardRerun(false);
        List<Class<?>> miniFragments = getWizardFragmentsToLaunch(preferenceItems);
        boolean wizardFinishRequired = false;
        TmWizardStartFragment fragment = new TmWizardStartFragment();
        fragment.setWizardFinishRequired(wizardFinishRequired);
        fragment.setMiniFragments(miniFragments);
        fragment.setTickets(mSelectedTickets);
        fragment.setWaitingListener(wizardOverListener, null);
        launchFragment(fragment, FragmentType.SET_YOUR_PRICE.toString());
    }

    /**
     * Enables posting only for edits with no conflicts, a valid adapter state, and the rerun flag
     * set. It then clears the flag so the enablement happens once.
     */
    private void enablePostIfOk(){
        if ((mHasPolicyConflicts == false) && (mIsEditingExistingPostings) && (mLastCheckIsAllValid)
          && (TmLocal.getWizardRerun()))
        {
          mListTicketsBtn.setEnabled(true);
          TmLocal.setWizardRerun(false);
        }
    }

    /**
     * With conflicts, the button reads "update preferences" and stays enabled, which routes
     * doPostTicket into the wizard, and the panel is toggled. The toggle flips the current state,
     * so an open panel closes. Without conflicts, the button waits for the adapter to report valid
     * input.
     */
    private void updateDisplayForConflicts(boolean hasConflict){
        if (hasConflict){
           mTermsOfSale.setVisibility(View.GONE);
           mUpdatePreferenceText.setText(getString(R.string.tm_preferences_error));
           mUpdatePreferenceText.setGravity(Gravity.LEFT);
           mListTicketsBtn.setText(getString(R.string.tm_update_preferences));
           mListTicketsBtn.setEnabled(true);
           mUpdatePreferencesImage.setVisibility(View.INVISIBLE);
           toggleUpdatePreferencesView();
        }
        else{
           mTermsOfSale.setVisibility(View.VISIBLE);
           mUpdatePreferenceText.setText(getString(R.string.tm_set_your_price_btn_update_preferences));
           mUpdatePreferenceText.setGravity(Gravity.RIGHT);
           mListTicketsBtn.setText(getString(R.string.tm_set_your_price_btn_post_tickets_for_sale));
           mListTicketsBtn.setEnabled(false);
           mUpdatePreferencesImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opening the panel fills the control with every preference item, all selectable. The edit
     * action is hidden while conflicts exist. The list is scrolled to the end after layout through
     * post, so the footer is in view.
     */
    private void toggleUpdatePreferencesView(){
        if (mPostingPreferencesCtrl.getVisibility() == View.GONE){
            mPostingPreferencesCtrl.setVisibility(View.VISIBLE);
            boolean showCheckBoxes = true;
            boolean showEdit = true;
            if (mHasPolicyConflicts){
                showEdit = false;
            }
            int maxSelectable = mExistingPreferences.size();
            boolean adjustHeight = true;
            mPostingPreferencesCtrl.updateView(mTmContext, showCheckBoxes,
                    showEdit, mPreferencesClickListener, mExistingPreferences,
                    maxSelectable, adjustHeight);
            TmUiUtils.drawSvg(mTmContext.getActivity(), mUpdatePreferencesImage,R.raw.tm_ic_up_arrow,
                    TmUiUtils.DEFAULT_RED_TO_REPLACE,mTmContext.getPrimaryColor());
            mSellList.post(new Runnable() {
                @Override
                public void run() {
                    mSellList.setSelection(mSellList.getCount());
                }
            });
        }
        else{
            mPostingPreferencesCtrl.setVisibility(View.GONE);
            TmUiUtils.drawSvg(mTmContext.getActivity(), mUpdatePreferencesImage,R.raw.tm_ic_down_arrow,
                    TmUiUtils.DEFAULT_RED_TO_REPLACE,mTmContext.getPrimaryColor());

        }
    }

    /**
     * The wizard saves its changes through TmAccountManagerProxy, so preferences are reloaded from
     * there. They are checked against the policy result cached on TmEventManagerEx rather than
     * fetched again.
     */
    private void onWizardComplete(){
        mPostingPreferences = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        reEvaluateConflicts(TmEventManagerEx.getPostingPolicies());
    }

    /**
     * Needs mPostings to be non-null. The seat description list is assigned by reference, so
     * marking each one required also changes the posting's own objects. An empty list yields
     * default preferences.
     */
    private TmPostingPreferences getPostingPreferencesFromCurrentPosting(){
        TmPostingPreferences prefs = new TmPostingPreferences();
        if (mPostings.size() > 0){
            TmPosting posting = mPostings.get(0);

            prefs.mPricingMethod = posting.pricing_model;
            prefs.mSeatDescriptions = posting.seat_descriptions;
            for (TmSeatDescription sd : prefs.mSeatDescriptions ){
                sd.is_required = true;
            }
            prefs.mAllowSplits = posting.is_allow_splits;
            prefs.mPaymentPreference = TmUiUtils.buildPaymentPreference(posting.payout_method);
            prefs.mIsDefault = false;
            prefs.mWhenToEndSaleId = TmUiUtils.getSaleEndsIdFromOffset(posting.expiration_offset);
        }
        return prefs;
    }

    private void onReceivedPostingPolicy(TmPostingPolicyResultEx result){
        prepareDisplay(result);
    }

    /**
     * The adapter reports whether all input is valid, and that result drives the post button.
     */
    TmSellMainAdapter.ITmSellAdapterEvents mSeatSellAdapterListener = new TmSellMainAdapter.ITmSellAdapterEvents() {
        @Override
        public void onSellAdapterEvent(boolean isAllValid) {
            handleDataAdapterEvent(isAllValid);
        }
    };

    /**
     * Success goes through onTmSalSuccess to onSuccessPayoutPreference and then setupUi.
     */
    private void getPayoutPreference(){
        TmCallerContext callerContext = new TmCallerContext(getGenericSalListener(), false);
        callerContext.apiCall = TmApiCall.GetPayoutPreference;
        new TmEventManagerEx(this).getPayoutPreference(callerContext);
    }

    private void onSuccessPayoutPreference(TmCallerContext callerContext, TmPayoutPreferenceResultEx payoutPreferenceResult){
        setupUi(payoutPreferenceResult);
    }

    /**
     * Edit from the preferences panel opens the wizard for the checked items, or shows a dialog
     * when none are checked.
     */
    TmPostingPreferencesControl.ITmEditPostingPreferencesClickListener mPreferencesClickListener
            = new TmPostingPreferencesControl.ITmEditPostingPreferencesClickListener() {
        @Override
        public void onClickEdit(int id, List<TmPreferenceItemType> preferenceItems) {

            if (preferenceItems.size() > 0) {
                launchMiniWizard(preferenceItems);
            }
            else{
                showAppDialog2(getString(R.string.tm_select),getString(R.string.tm_no_options_selected));
            }
        }

        @Override
        public void onCheckChanged() {

        }
    };

}
