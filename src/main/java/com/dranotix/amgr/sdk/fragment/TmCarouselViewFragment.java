/*
 * Renders one ticket as a card in a carousel. It fills in the seat text, picks what the barcode
 * area shows and which transfer, sell or credit buttons appear, and posts bus events for clicks,
 * long presses, info taps and upgrade views. When widgets are bound, showPreRenderData resets the
 * pending flags from pending_action, fills the text and styles, then either reuses cached render
 * data or requests it through TmEventManagerEx, and finally sets up the buttons. Render data comes
 * back through eventDataListener into onReceivedTicketRenderData, which finds the line item whose
 * ticket_id matches and shows a QR code, or a deferred-delivery countdown driven by a Handler and
 * a weakly held runnable. onCreateView registers with the bus and onDestroyView unregisters and
 * stops the countdown. Cancel confirmations go through mAlertDialogOnClickListener to
 * delete-transfer or delete-posting requests, and their success is handed to
 * mTicketActionListener.
 */
package com.dranotix.amgr.sdk.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.helpers.ColorHelper;
import com.dranotix.amgr.sdk.helpers.DateFormatHelper;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.QrGenerator;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmPendingAction;
import com.dranotix.amgr.sdk.objects.TmPendingActionState;
import com.dranotix.amgr.sdk.objects.TmPendingActionType;
import com.dranotix.amgr.sdk.objects.TmTicket;
import com.dranotix.amgr.sdk.objects.TmTicketActionListener;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;
import com.dranotix.amgr.sdk.objects.TmTicketRenderData;
import com.dranotix.amgr.sdk.objects.TmTicketRenderDataLineItem;
import com.dranotix.amgr.sdk.widgets.AutoResizeTextView;
import com.dranotix.hologram.HologramHelper;
import com.dranotix.hologram.HologramView;
import com.twotoasters.servos.util.DensityUtils;
import com.twotoasters.servos.util.otto.BusProvider;
import com.zenritor.android.core.ExperienceSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * mRootView, mBusy, mTmContext, mCommonFragment, the please-wait dialog and the shared SAL error
 * and success helpers are not declared here and come from TmBaseFragment or its ancestors.
 */
public class TmCarouselViewFragment extends TmBaseFragment {
    private static final String TAG = MiscUtils.makeLogTag(TmCarouselViewFragment.class);

    /**
     * Recomputed on every render by initPreRenderData. It is true when pending_action has type
     * transfer, posting, in_progress or posting_legacy, and it drives both applyLocalStyle and the
     * branch chosen in showPreRenderData.
     */
    boolean mIsPendingTicket = false;
    /**
     * Set together with mIsPendingTicket, and only for a posting_legacy action; it is reset to
     * false at the start of each render.
     */
    boolean mIsPendingLegacy = false;
    /**
     * Chooses the countdown over the barcode in showAppropriateBarcodeStatus. setTicketEx sets it
     * to true first, and it is then overwritten with the line item's is_deferred_delivery once
     * render data with a matching line item arrives.
     */
    boolean mIsDeferredDelivery = false;
    /**
     * A ticket without render data starts a fetch only while this is true; otherwise the cached
     * value, which may be null, is passed straight on.
     */
    boolean mVisible = true;
    /**
     * The whole ticket list is passed with the current ticket's id when render data is requested.
     */
    List<TmTicketData> mAllTickets;
    /**
     * Written into the page indicator only when widgets are bound, so it must be set before that.
     */
    String mFooterText;
    TmEventTicketsType mEventTicketsType;
    TmTicketData mTicket;
    Button btnLeft;
    Button btnRight;

    /**
     * Set by a long click and cleared by the click that follows it, so releasing a long press does
     * not also post a TicketClickEvent.
     */
    boolean isLongPressing;
    /**
     * Stored so onCreateView can reapply it to a freshly created view; when true the selection
     * container shows and the action buttons are hidden.
     */
    boolean actionMode;
    /**
     * Shows the view-purchases button and also makes isCreditEligible return false whatever
     * canCredit says.
     */
    boolean hasUpgrades;
    /**
     * Only one input to isCreditEligible; it also needs no upgrades and no blocking pending
     * action.
     */
    boolean canCredit;

    TextView mTicketViewPageXofY;
    TextView mDeferredBarcodeText;
    TextView mDeferredCountDownText;
    ImageView mTicketViewBarcodeImg;

    View leftAndRightBtnsContainer;
    View mBarcodeContainer;

    /**
     * Receives the ticket and the api call after a cancel-transfer or remove-posting request
     * succeeds; it must be set before such a request completes.
     */
    TmTicketActionListener mTicketActionListener = null;

    TextView textTicketType;
    TextView textParkingInstructions;

    View viewVIPStatus;
    TextView textVIPStatus;
    TextView textLoadingBarcode;

    AutoResizeTextView textSeatingSection;
    TextView textSeatingRow;
    TextView textSeatingSeat;

    TextView textSectionLabel;
    TextView textRowLabel;
    TextView textSeatLabel;

    /**
     * Supplied from outside through setHologramHelper. bindWidgets adds the hologram view to it
     * and onDestroyView removes it, so it must be set before binding whenever the layout has a
     * hologram view.
     */
    private HologramHelper hologramHelper;
    private HologramView hologramView;

    /**
     * Created once, lazily, and reused across view recreations; each render-data request carries
     * it in its caller context.
     */
    private TmEventManagerEx.TicketRenderDataListener eventDataListener;
    private TmUiUtils.ITmAlertDialogOnClickListener mAlertDialogOnClickListener;

    private DateFormatHelper dateFormatHelper;
    /**
     * The current countdown tick. startCountDownTimer replaces it and onDestroyView removes its
     * pending callbacks.
     */
    private CountDownTimerRunnable timerRunnable;
    private Handler timeUpdateHandler;

    private View noBulkActionsView;
    private View circleCheckView;
    private View outlineView;
    private View infoView;

    /**
     * Tinted with a translucent primary color and shown only while the ticket is selected.
     */
    private View hologramAlphaLayer;
    CardView cardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView");

        // Both listeners are created before super.onCreateView, so they already exist if widget
        // binding, which can start a render-data request, runs inside it.
        setAlertDialogOnClickListener();
        setTicketRenderDataListener();

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Setters called before the view existed only stored their flags, so the stored actionMode
        // and hasUpgrades are applied to the new view here.
        setActionMode(actionMode, view);
        setViewUpgrades(hasUpgrades, view);
        updateSelectionIndicators();

        // Registered once the view is built, so @Subscribe handlers such as
        // onCheckExperienceUpgrades find bound widgets; onDestroyView unregisters it.
        BusProvider.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the hologram view that bindWidgets added; the helper can be null because it is
        // injected from outside.
        if (hologramHelper != null) {
            hologramHelper.removeHologramView(hologramView);
        }

        // Stops the countdown, which otherwise keeps reposting itself every second against views
        // that are gone.
        if (timeUpdateHandler != null) {
            timeUpdateHandler.removeCallbacks(timerRunnable);
        }

        BusProvider.unregister(this);
    }

    // General

    @Override
    int getLayout() {
        return R.layout.tm_ticket_carousel_view;
    }

    public void setTmEventTicketsType (TmEventTicketsType tmEventTicketsType) {
        mEventTicketsType = tmEventTicketsType;
    }

    /**
     * Only stored; the list is used the next time render data is requested.
     */
    public void setTickets(List<TmTicketData> allTickets) {
        this.mAllTickets = allTickets;
    }

    /**
     * Only replaces the ticket; the views keep showing the old one until setTicketEx is called
     * with refreshView true or the widgets are bound again.
     */
    public void setTicket(TmTicketData ticket) {
        this.mTicket = ticket;
    }

    /**
     * Sets ticket.
     * If refreshView is true, updates views for the current ticket
     */
    public void setTicketEx(TmTicketData ticket, List<TmTicketData> allTickets, boolean refreshView) {
        this.mTicket = ticket;
        setTickets(allTickets);
        if (refreshView) {
            // A provisional value that onReceivedTicketRenderData replaces once a matching line
            // item is found.
            mIsDeferredDelivery = true;
            // Writes to the bound widgets, so refreshView should be true only after the view
            // exists.
            showPreRenderData();
        }
    }

    public void setFooterText(String footerText) {
        this.mFooterText = footerText;
    }

    /**
     * The flag is stored even when view is null, as it is before onCreateView, and onCreateView
     * applies it later.
     */
    private void setActionMode(boolean actionMode, View view) {
        this.actionMode = actionMode;
        if (view != null) {
            if (actionMode) {
                showActionMode(view);
            } else {
                hideActionMode(view);
            }
        }
    }

    /**
     * getView() is null until the view has been created, in which case the call only stores the
     * flag.
     */
    public void setActionMode(boolean actionMode) {
        setActionMode(actionMode, getView());
    }

    private void setViewUpgrades(boolean hasUpgrades, View view) {
        this.hasUpgrades = hasUpgrades;
        if (view != null) {
            if (hasUpgrades) {
                showViewPurchases(view);
            } else {
                hideViewPurchases(view);
            }
        }
    }

    public void setViewUpgrades(boolean hasUpgrades) {
        setViewUpgrades(hasUpgrades, getView());
    }

    public void setCanCredit(boolean canCredit) {
        this.canCredit = canCredit;
        // Relabels the right button when crediting is allowed; the call below can then override
        // this label or hide the buttons.
        if (btnRight != null && isCreditEligible()) {
            btnRight.setText(R.string.sell_or_credit);
        }
        // Does nothing until both buttons are bound, because it checks them for null itself.
        hideTransferAndSellButtonsIfNeeded();
    }

    public void refreshSelection() {
        updateSelectionIndicators();
    }

    public void refreshExperienceOptions() {
        // Posts RefreshExperienceEvent(true) when there is no pending action, and false when the
        // action is sold or of a pending type. A pending action that is neither posts nothing.
        TmPendingAction pendingAction = mTicket.ticket.pending_action;

        if (pendingAction != null) {
            if (pendingAction.state == TmPendingActionState.sold || isPendingTicket()) {
                BusProvider.post(new TmCarouselViewContainerFragment.RefreshExperienceEvent(false));
            }

        } else {
            BusProvider.post(new TmCarouselViewContainerFragment.RefreshExperienceEvent(true));
        }
    }

    /**
     * Setup pre-render data, renders data for ticket state (pending or not), and triggers fetching of render data.
     * Called to render data without fetching if already available or refreshing with new data.
     */
    private void showPreRenderData() {
        // Order matters. initPreRenderData resets the flags that the later branches read and shows
        // the placeholder barcode, so cached render data handled afterwards replaces it. The
        // buttons are reset before the pending or non-pending rules adjust them, and the attended
        // check runs last so it can hide everything.
        initPreRenderData();
        fetchRenderDataOrRefresh();
        resetLeftAndRightButtons();
        // With cached data, onReceivedTicketRenderData has already hidden the loading text;
        // preRenderPendingTicket shows it again with the pending-action message.
        if (mIsPendingTicket) {
            preRenderPendingTicket();
        } else {
            if (!mIsPendingLegacy) {
                preRenderNonLegacyTicket();
                hideTransferAndSellButtonsIfNeeded();
            } else {
                addClickListenerNonPendingTicket();
                hideTransferAndSellButtonsIfNeeded();
            }
        }

        updateButtonsForIsAttended();
    }

    // Click Listeners

    /**
     * Sets button text back to defaults.
     */
    private void resetLeftAndRightButtons() {
        // Restores the default visibility and labels, because an earlier render of another ticket
        // state may have hidden a button or relabeled it. The container's own visibility is not
        // reset here.
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setText(R.string.tm_transfer);
        btnRight.setVisibility(View.VISIBLE);
        if (isCreditEligible()) {
            btnRight.setText(R.string.sell_or_credit);
        } else {
            btnRight.setText(R.string.tm_sell);
        }
    }

    /**
     * Adjusts the default buttons for tickets without a blocking pending action. For Archtics or
     * undetermined tickets it hides whichever action is not allowed; other tickets get a single
     * combined transfer-or-sell button on the left.
     */
    private void hideTransferAndSellButtonsIfNeeded() {
        if (btnRight != null && btnLeft != null) {

            TmTicket tmTicket = mTicket.ticket;

            // Short-circuit order matters: isPendingTicket reads pending_action without a null
            // check, so the null test must come first.
            if (tmTicket.pending_action == null || !isPendingTicket()) {
                if ((tmTicket.isArchtics() || tmTicket.isUndetermined())) {
                    // With neither transfer nor resale allowed, a credit-eligible ticket keeps
                    // only a return-for-credit right button and all other tickets lose the whole
                    // button row.
                    if (!tmTicket.can_transfer && !tmTicket.can_resale) {

                        if(isCreditEligible()) {
                            btnRight.setText(R.string.return_for_credit);
                            btnLeft.setVisibility(View.GONE);
                        } else {
                            leftAndRightBtnsContainer.setVisibility(View.GONE);
                        }
                    } else if (!tmTicket.can_transfer) {
                        btnLeft.setVisibility(View.GONE);
                    } else if (!tmTicket.can_resale) {
                        btnRight.setVisibility(View.GONE);
                    }

                } else {

                    // The single left button covers both actions; for these tickets launchTransfer
                    // opens the web transfer/sell page.
                    btnRight.setVisibility(View.GONE);
                    String text = getActivity().getResources().getString(R.string.transfer_or_sell);

                    // Only tickets whose source system is named "host" may use the configured
                    // label, and only when the config returns non-null.
                    if (tmTicket.source_system.name.equals("host")) {
                        if (AmgrGlobal.getInstance().getConfig().getEDPTicketTransforOrSellText(getActivity()) != null) {
                            text = AmgrGlobal.getInstance().getConfig().getEDPTicketTransforOrSellText(getActivity());
                        }
                    }

                    btnLeft.setText(text);
                }
            }
        }
    }

    private void preRenderNonLegacyTicket() {
        // A ticket that can be neither resold nor transferred shows the barcode-unavailable
        // message and image straight away instead of waiting for render data.
        if (mTicket.ticket.can_resale || mTicket.ticket.can_transfer) {
            textLoadingBarcode.setVisibility(View.GONE);
        } else {
            textLoadingBarcode.setVisibility(View.VISIBLE);
            // Each space becomes a line break, so a message of three words renders as three lines
            // once parsed as HTML.
            String barcodeUnavailableText = getString(R.string.tm_barcode_unavailable).replace(" ", "<br/>");
            textLoadingBarcode.setText(Html.fromHtml(barcodeUnavailableText));
            mTicketViewBarcodeImg.setImageDrawable(getResources().getDrawable(R.drawable.tm_barcode_not_available));
        }

        addClickListenerNonPendingTicket();
    }

    /**
     * Hides left and right buttons when the ticket is flagged as attended.
     */
    private void updateButtonsForIsAttended() {
        // is_attended is a Boolean that tickets may omit.
        if(Boolean.TRUE.equals(mTicket.ticket.is_attended)) {
            // Runs last in showPreRenderData, so an attended ticket hides the buttons whatever the
            // earlier steps decided.
            hideLeftAndRightBtnsContainer();
        }
    }

    private void preRenderPendingTicket() {
        // The barcode area shows the pending-action message and the info button is hidden while a
        // pending action exists.
        textLoadingBarcode.setVisibility(View.VISIBLE);
        textLoadingBarcode.setText(getCarouselPendingActionText());
        infoView.setVisibility(View.GONE);

        // Posting_legacy tickets get no buttons; transfers get the cancel-transfer layout; posting
        // and in_progress tickets get Edit and Cancel.
        if (isPostingLegacyTicket()) {
            hideLeftAndRightBtnsContainer();

        } else if (isTransferedTicket()) {
            renderTransferTicket();

        } else {
            showLeftAndRightBtnsContainer();
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnLeft.setText(getText(R.string.tm_edit));
            btnRight.setText(getText(R.string.tm_cancel));
        }

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit relists a posting through launchSell, which sends the action_id. For a
                // transfer it starts the transfer flow, and for in_progress it does nothing.
                if (isPostingTicket()) {
                    launchSell();
                }

                if (isTransferedTicket()) {
                    launchTransfer();
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation wraps the ticket in a TmTicketGroup; a positive answer reaches
                // onClickPositive, which deletes the transfer or the posting.
                TmUiUtils.showCancelConfirmForPendingTicket(mTmContext, new TmTicketGroup(mTicket), mAlertDialogOnClickListener, true);
            }
        });

        // A sold action hides the buttons even after they were set up above.
        if (mTicket.ticket.pending_action.state == TmPendingActionState.sold) {
            hideLeftAndRightBtnsContainer();
        }
    }

    private void showLeftAndRightBtnsContainer() {
        leftAndRightBtnsContainer.setVisibility(View.VISIBLE);
    }

    private void hideLeftAndRightBtnsContainer() {
        leftAndRightBtnsContainer.setVisibility(View.GONE);
    }

    private void renderTransferTicket() {
        // Once the recipient has accepted nothing can be undone, so there are no buttons;
        // otherwise only a Cancel Transfer button remains on the right.
        if (isTicketTranserAccepted()) {
            hideLeftAndRightBtnsContainer();
        } else {
            btnLeft.setVisibility(View.GONE);
            btnRight.setText(getText(R.string.tm_cancel_transfer));
        }
    }

    private void addClickListenerNonPendingTicket() {
        // Both credit and resale open a menu to choose; a single option launches directly; with
        // neither, the tap does nothing.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreditEligible() && isResaleEligible()) {
                    showPopupForSaleOrCredit(btnRight);
                } else if (isCreditEligible()) {
                    launchCredit();
                } else if (isResaleEligible()) {
                    launchSell();
                }
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTransfer();
            }
        });
    }

    /**
     * These predicates read pending_action without a null check; callers here test it first or run
     * only when mIsPendingTicket is set, which requires it.
     */
    private boolean isPostingTicket() {
        return mTicket.ticket.pending_action.type == TmPendingActionType.posting;
    }

    private boolean isTicketTranserAccepted() {
        return mTicket.ticket.pending_action.state == TmPendingActionState.accepted;
    }

    private boolean isTransferedTicket() {
        return mTicket.ticket.pending_action.type == TmPendingActionType.transfer;
    }

    private boolean isInProgress() {
        return mTicket.ticket.pending_action.type == TmPendingActionType.in_progress;
    }

    private boolean isPostingLegacyTicket() {
        return mTicket.ticket.pending_action.type == TmPendingActionType.posting_legacy;
    }

    /**
     * A pending action of any type outside these four leaves the ticket treated as not pending.
     */
    private boolean isPendingTicket () {
        return isTransferedTicket() || isPostingTicket() || isInProgress() || isPostingLegacyTicket();
    }

    private void showPopupForSaleOrCredit(View anchor) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.inflate(R.menu.tm_sell_or_credit);
        // Returns false for an unknown item id so the menu does not report the click as handled.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                boolean ret = true;

                if (id == R.id.popup_sell) {
                    launchSell();
                } else if (id == R.id.popup_credit) {
                    launchCredit();
                } else {
                    ret = false;
                }

                return ret;
            }
        });
        popupMenu.show();
    }

    /**
     * Rendering data
     */
    private void fetchRenderDataOrRefresh() {
        // When the fragment is not visible and nothing is cached, null is passed on;
        // onReceivedTicketRenderData stores it, finds no line item and leaves the placeholder
        // barcode.
        if (mTicket.mTicketRenderData == null && mVisible) {
            // Tickets whose can_render is false show the not-available image and send no request.
            loadTicketRenderDataOrShowUnavailable();

        } else  {
            onReceivedTicketRenderData(mTicket.mTicketRenderData);
        }
    }

    private void initPreRenderData() {
        // Reset before every render so a ticket whose pending action was cleared does not keep its
        // previous pending state.
        mIsPendingTicket = false;
        mIsPendingLegacy = false;

        if (mTicket.ticket.pending_action != null) {
            updatePendingTicketState();
        }

        setTicketTextFields();
        // The base styling runs first so applyLocalStyle's barcode border and visibility win.
        applyTmStyle(mRootView);
        applyLocalStyle();
    }

    private void setTicketTextFields () {
        // The VIP box is hidden until render data with vip_text arrives through updateVIPStatus.
        textParkingInstructions.setText(mTicket.ticket.entry_gate);
        textSeatingSection.setText(mTicket.section_name);
        textSectionLabel.setText(mTicket.section_label);
        textSeatingRow.setText(mTicket.row_name);
        textRowLabel.setText(mTicket.row_label);
        // The int seat is converted first because setText(int) would treat it as a string resource
        // id.
        textSeatingSeat.setText(Integer.toString(mTicket.ticket.seat));
        textSeatLabel.setText(mTicket.ticket.seat_label);
        textTicketType.setText(mTicket.ticket.type);
        viewVIPStatus.setVisibility(View.GONE);
    }

    private void updateVIPStatus(TmTicketRenderDataLineItem lineItem) {
        // Shows the VIP badge only for non-empty vip_text. vip_color is expected without a leading
        // '#': "FF0000" becomes "#FF0000", and Color.parseColor throws IllegalArgumentException
        // for text it cannot parse.
        if (lineItem.vip_text != null && lineItem.vip_text.length() > 0) {
            viewVIPStatus.setVisibility(View.VISIBLE);
            textVIPStatus.setText(lineItem.vip_text);

            if (lineItem.vip_color != null && lineItem.vip_color.length() > 1) {
                textVIPStatus.setBackgroundColor(Color.parseColor("#" + lineItem.vip_color));
            } else {
                // A missing or one-character color falls back to the primary color.
                textVIPStatus.setBackgroundColor(getTmContext().getPrimaryColor());
            }
        } else {
            viewVIPStatus.setVisibility(View.GONE);
        }
    }

    private void updatePendingTicketState () {
        if (isPendingTicket()) {
            mIsPendingTicket = true;

            if (isPostingLegacyTicket()) {
                mIsPendingLegacy = true;
            }
        }
    }

    // Init
    @Override
    void bindWidgets(View view) {
        textTicketType = (TextView) view.findViewById(R.id.text_ticket_type);
        textParkingInstructions = (TextView) view.findViewById(R.id.text_parking_instruction);
        viewVIPStatus = view.findViewById(R.id.vip_status_box);
        textVIPStatus = (TextView) view.findViewById(R.id.vip_status_text);

        textSeatingSection= (AutoResizeTextView) view.findViewById(R.id.txt_section);
        textSeatingRow = (TextView) view.findViewById(R.id.txt_row);
        textSeatingSeat = (TextView) view.findViewById(R.id.txt_seat);

        textSectionLabel = (TextView) view.findViewById(R.id.text_section_label);
        textRowLabel = (TextView) view.findViewById(R.id.text_row_label);
        textSeatLabel = (TextView) view.findViewById(R.id.text_seat_label);

        mBarcodeContainer = view.findViewById(R.id.tmBarcodeContainer);
        leftAndRightBtnsContainer = view.findViewById(R.id.left_right_btns_container);
        mTicketViewPageXofY = (TextView) view.findViewById(R.id.tmTicketViewPageXofY);
        mTicketViewBarcodeImg = (ImageView) view.findViewById(R.id.tmTicketViewBarcodeImg);

        // The configured dimension is cast to int, so a value of 200.7 gives a square image of 200
        // by 200 pixels.
        setQRCodeLayoutParams(mTicketViewBarcodeImg);

        mDeferredBarcodeText = (TextView) view.findViewById(R.id.tmDeferredBarcodeText);
        mDeferredCountDownText = (TextView) view.findViewById(R.id.tmDeferredCountDownTxt);

        textLoadingBarcode = (TextView) view.findViewById(R.id.tmLoadingBarcodeText);

        mTicketViewPageXofY.setText(mFooterText);

        btnLeft = (Button) view.findViewById(R.id.btn_left);
        // Both action buttons take the primary color from the caller context.
        btnLeft.setTextColor(getTmContext().getPrimaryColor());

        btnRight = (Button) view.findViewById(R.id.btn_right);
        btnRight.setTextColor(getTmContext().getPrimaryColor());

        hologramView = (HologramView) view.findViewById(R.id.hologram);
        // A layout without a hologram view skips registration; with one, hologramHelper must
        // already be set.
        if (hologramView != null)
            hologramHelper.addHologramView(hologramView);

        // Selection views
        circleCheckView = view.findViewById(R.id.circleCheck);
        noBulkActionsView = view.findViewById(R.id.txt_no_bulk_actions);

        hologramAlphaLayer = view.findViewById(R.id.hologram_alpha_layer);
        outlineView = view.findViewById(R.id.ticket_selection_outline);
        cardView = (CardView) view.findViewById(R.id.ticket_card_view);
        infoView = view.findViewById(R.id.ticket_info);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The line item is null when render data has not arrived or has no entry for this
                // ticket.
                BusProvider.post(new InfoClickedEvent(mTicket, findMatchingLineItem()));
            }
        });

        Button btnViewPurchases = (Button) view.findViewById(R.id.btn_view_purchases);
        btnViewPurchases.setBackgroundColor(getTmContext().getPrimaryColor());
        btnViewPurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.post(new TmCarouselViewContainerFragment.ViewUpgradesEvent());
            }
        });

        // Runs only after every widget above is bound, because it writes to nearly all of them and
        // may hide the button row.
        showPreRenderData();
        addClickHandlers(view, mTicket);
        setSelectionOutlineToPrimaryColor();
        setHologramAlphaLayerToPrimaryColor();

        // Request focus so key events reach the fragment's view
        View fragView = getView();
        // Skipped while getView() is still null, which it is until onCreateView returns.
        if (null != fragView) {
            fragView.setFocusableInTouchMode(true);
            fragView.requestFocus();
        }
    }

    @Subscribe
    public void onCheckExperienceUpgrades(CheckExperienceUpgrades event) {
        // Only this exact request and result code pair turns on upgrades, which also disables
        // crediting.
        if (event.requestCode == ExperienceSDK.EXP_ACTIVITY_REQUEST_CODE && event.resultCode == ExperienceSDK.EXP_ACTIVITY_RESULT_CODES.FAN_HAS_UPDATES) {
            setViewUpgrades(true);
        }
    }

    private void onReceivedTicketRenderDataError(TmCallerContext callerContext, TmApiErrorResponse errorResponse) {
        // Cleared so a later render can request data again.
        mBusy = false;
        // A first error of TICKET_CANNOT_BE_RENDERED, or an empty error list, is only logged; all
        // other errors go to the shared handler.
        if (errorResponse.errors.size() > 0 && errorResponse.errors.get(0).error_code != TmErrorCode.TICKET_CANNOT_BE_RENDERED) {
            handleSalErrorCommon(callerContext, errorResponse);
        } else {
            Log.e(TAG, "Unhandled error: " + errorResponse.description);
        }
    }

    private void loadTicketRenderDataOrShowUnavailable() {
        if (mTicket.ticket.can_render) {
            fetchTicketRenderData();
        } else {
            mTicketViewBarcodeImg.setImageDrawable(getResources().getDrawable(R.drawable.tm_barcode_not_available));
        }
    }

    private void setQRCodeLayoutParams(ImageView imageView) {
        ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
        int dimensionsInPx = (int) AmgrGlobal.getInstance().getConfig().getQRCodeDimension();
        imageViewLayoutParams.height = dimensionsInPx;
        imageViewLayoutParams.width = dimensionsInPx;
        imageView.setLayoutParams(imageViewLayoutParams);
    }

    private void fetchTicketRenderData() {
        // mBusy prevents overlapping requests; the success and error callbacks clear it.
        if (!mBusy) {
            mBusy = true;
            TmEventManagerEx mgr = new TmEventManagerEx(this);
            TmCallerContext<TmEventManagerEx.TicketRenderDataListener> callerContext = new TmCallerContext<>(eventDataListener, false);

            // The request carries the tickets type, event, ticket id and full list; the answer
            // returns through eventDataListener.
            mgr.getTicketRenderData(callerContext, mEventTicketsType, mTicket.event, mTicket.ticket.ticket_id, mAllTickets);
        }
    }

    private void applyLocalStyle() {
        // A pending ticket shows the message in a gray-bordered box with the image INVISIBLE,
        // which keeps its space; others show the not-available placeholder until a barcode
        // arrives.
        if (mIsPendingTicket) {
            mBarcodeContainer.setVisibility(View.VISIBLE);
            textLoadingBarcode.setVisibility(View.VISIBLE);
            mTicketViewBarcodeImg.setVisibility(View.INVISIBLE);
            mBarcodeContainer.setBackgroundResource(R.drawable.tm_common_rect_border_gray);
        } else {
            // Regular ticket i.e not pending.
            mBarcodeContainer.setVisibility(View.VISIBLE);
            mBarcodeContainer.setBackgroundResource(R.drawable.tm_ticket_view_barcode_border);
            mTicketViewBarcodeImg.setVisibility(View.VISIBLE);
            mTicketViewBarcodeImg.setImageDrawable(getResources().getDrawable(R.drawable.tm_barcode_not_available));
        }
    }

    private void onReceivedTicketRenderData(TmTicketRenderData renderData) {
        mBusy = false;
        // Caches the data on the ticket object, so later renders of it take the no-fetch path in
        // fetchRenderDataOrRefresh.
        mTicket.mTicketRenderData = renderData;

        hidePleaseWait();

        // The callback can arrive after the fragment is detached, and getResources() and
        // getString() need it attached.
        if (isAdded()) {
            TmTicketRenderDataLineItem lineItemData = findMatchingLineItem();

            if (lineItemData != null) {
                // Built before showing anything because the deferred text and the countdown both
                // read it.
                dateFormatHelper = new DateFormatHelper(lineItemData.deferred_delivery_offset_datetime);
                mIsDeferredDelivery = lineItemData.is_deferred_delivery;
                showAppropriateBarcodeStatus(lineItemData);
                updateVIPStatus(lineItemData);
            }
        }
    }

    private void showAppropriateBarcodeStatus(TmTicketRenderDataLineItem lineItemData) {
        // Hides the loading text before choosing between the countdown and the barcode.
        textLoadingBarcode.setVisibility(View.GONE);
        if (mIsDeferredDelivery) {
            showDeferredDelivery();
        } else {
            showBarcode(lineItemData);
        }
    }

    private void showBarcode (TmTicketRenderDataLineItem lineItem) {
        // Regular barcode display
        if (!TextUtils.isEmpty(lineItem.barcode)) {
            Bitmap qrcode = QrGenerator.makeQrCode(lineItem.barcode);

            if (qrcode != null) {
                mTicketViewBarcodeImg.setImageBitmap(qrcode);
            } else {
                mTicketViewBarcodeImg.setImageDrawable(getResources().getDrawable(R.drawable.tm_barcode_not_available));
            }
        } else {
            mTicketViewBarcodeImg.setImageDrawable(getResources().getDrawable(R.drawable.tm_barcode_not_available));
        }
    }

    private void showDeferredDelivery() {
        // Shows the delivery time formatted by dateFormatHelper inside the string resource, then
        // starts the per-second countdown.
        mDeferredBarcodeText.setVisibility(View.VISIBLE);
        textLoadingBarcode.setVisibility(View.GONE);
        mDeferredBarcodeText.setText(getString(R.string.defferred_time_text, dateFormatHelper.getFormattedDate()));

        mDeferredCountDownText.setVisibility(View.VISIBLE);
        startCountDownTimer();
    }

    private TmTicketRenderDataLineItem findMatchingLineItem() {
        // Ids are compared ignoring case, so "ab12" matches "AB12"; the first match wins and null
        // means no data or no match.
        if (hasTicketRenderDataLineItems()) {
            for (TmTicketRenderDataLineItem itemData : mTicket.mTicketRenderData.ticket_render_data_line_items) {
                if (itemData.ticket_id.compareToIgnoreCase(mTicket.ticket.ticket_id) == 0) {
                    return itemData;
                }
            }
        }
        return null;
    }

    private boolean hasTicketRenderDataLineItems() {
        // Guards against missing data, a missing array and an empty array before
        // findMatchingLineItem iterates.
        return mTicket.mTicketRenderData != null
                && mTicket.mTicketRenderData.ticket_render_data_line_items != null
                && mTicket.mTicketRenderData.ticket_render_data_line_items.length > 0;
    }

    private void startCountDownTimer() {
        mDeferredCountDownText.setVisibility(View.VISIBLE);
        // Handler() binds to the calling thread's looper, so ticks run on the thread that rendered
        // the data. An earlier countdown is removed first, so onDestroyView stops the only one.
        if (timeUpdateHandler != null) {
            timeUpdateHandler.removeCallbacks(timerRunnable);
        }
        timeUpdateHandler = new Handler();

        // The runnable holds the fragment weakly, so queued ticks do not keep a destroyed fragment
        // reachable.
        timerRunnable = new CountDownTimerRunnable(this);
        // The first tick runs at once without delay; each later tick is scheduled one second after
        // the previous one.
        timeUpdateHandler.post(timerRunnable);

        Date date = new Date();
        date.setTime(System.currentTimeMillis());
    }

    // Setters/Getters
    public void setHologramHelper(HologramHelper hologramHelper) {
        this.hologramHelper = hologramHelper;
    }

    /**
     * Experience actions
     */
    private void launchSell() {
        TmCallerContext ctx = new TmCallerContext<>();
        List<TmTicketData> tickets = new ArrayList<>();

        tickets.add(mTicket);

        // Editing an existing posting sends its action_id; a new sale sends a one-ticket list.
        if (mTicket.ticket.pending_action != null) {
            ctx.data1 = mTicket.ticket.pending_action.action_id;
        } else {
            ctx.data1 = tickets;
        }

        mCommonFragment.handleSellRequest(ctx);
    }

    private void launchCredit() {
        BusProvider.post(new TmCarouselViewContainerFragment.LaunchCreditExperience());
    }

    @Override
    protected void onTmSalSuccess(TmCallerContext callerContext, Object object) {
        // Both requests sent from this class put the TmTicketData in data1, which
        // refreshDataAndView casts back.
        hidePleaseWait();
        refreshDataAndView(callerContext);
    }

    private void refreshDataAndView (TmCallerContext callerContext) {
        TmTicketData ticketData = (TmTicketData) callerContext.data1;
        // Hands the ticket and the api call, CancelTransfer or RemovePosting, to the listener so
        // it can reload.
        mTicketActionListener.onAction(ticketData, callerContext.apiCall);
    }

    private void fireDeleteTransfer(TmTicketData ticketData) {
        showPleaseWait("Canceling Transfer");
        TmEventManagerEx mgr = new TmEventManagerEx(this);
        // Tagged with the api call and the ticket so onTmSalSuccess can report which action
        // finished; the pending action's id names the transfer to delete.
        TmCallerContext<TmEventManagerEx.PostDataListener> callerContext = new TmCallerContext<>(getGenericSalListener(), true);
        callerContext.apiCall = TmApiCall.CancelTransfer;
        callerContext.data1 = ticketData;
        mgr.deleteTransfer(callerContext, ticketData.ticket.pending_action.action_id);
    }

    private void fireDeletePost(TmTicketData ticketData) {
        showPleaseWait("Removing Posting");
        TmEventManagerEx mgr = new TmEventManagerEx(this);
        // Same pattern as fireDeleteTransfer, but removes the posting named by the pending
        // action's id.
        TmCallerContext<TmEventManagerEx.PostDataListener> callerContext = new TmCallerContext<>(getGenericSalListener(), true);
        callerContext.apiCall = TmApiCall.RemovePosting;
        callerContext.data1 = ticketData;
        mgr.deletePosting(callerContext, ticketData.ticket.pending_action.action_id);
    }

    public void setTicketActionListener(TmTicketActionListener tmTicketActionListener) {
        mTicketActionListener = tmTicketActionListener;
    }

    private void launchTransfer() {
        // Tickets that are neither Archtics nor undetermined cannot use the in-app flow and open
        // the web page from the string resource instead.
        if (!mTicket.ticket.isArchtics() && !mTicket.ticket.isUndetermined()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_mweb_xfer_sell)));
            startActivity(browserIntent);
        } else {
            List<TmTicketData> selectedTickets = new ArrayList<>();
            selectedTickets.add(mTicket);
            // The in-app transfer flow receives a one-ticket selection.
            mCommonFragment.beginTransferFlowEx(selectedTickets);
        }
    }

    @Override
    public boolean isFullScreenFragment() {
        return setIsFullScreenFragment(true);
    }

    private void addClickHandlers(View convertView, final TmTicketData ticketData) {
        // A long press also ends in a click when onLongClick returns false, and isLongPressing
        // swallows that click.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLongPressing) {
                    isLongPressing = false;
                } else {
                    BusProvider.post(new TicketClickEvent(ticketData));
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongPressing = true;
                BusProvider.post(new TicketLongPressEvent(ticketData));
                return false;
            }
        });
    }

    /**
     * Selection APIs
     */
    private void updateSelectionIndicators() {
        // Only tickets that allow bulk transfer or resale show the check circle; the rest show the
        // no-bulk-actions note.
        if (mTicket.ticket.canDoBulkTransferOrResell()) {

            circleCheckView.setVisibility(View.VISIBLE);
            noBulkActionsView.setVisibility(View.GONE);

            if (mTicket.isSelected) {
                // Starts from a fixed 4 or 10 dp rather than the card's current elevation, so a
                // repeated call replays the same animation.
                animateCardElevation(DensityUtils.dpToPx(4f), DensityUtils.dpToPx(10f));
                setCircleToCheckWithPrimaryColor();
                outlineView.setVisibility(View.VISIBLE);
                hologramAlphaLayer.setVisibility(View.VISIBLE);
            } else {
                animateCardElevation(DensityUtils.dpToPx(10f), DensityUtils.dpToPx(4f));
                setCircleToEmptyCircle();
                outlineView.setVisibility(View.GONE);
                hologramAlphaLayer.setVisibility(View.GONE);
            }
        } else {
            circleCheckView.setVisibility(View.GONE);
            noBulkActionsView.setVisibility(View.VISIBLE);
        }
    }

    private void animateCardElevation(float from, float to) {
        // ObjectAnimator drives CardView.setCardElevation through the property name
        // "cardElevation", eased with FastOutSlowIn.
        ObjectAnimator animator = ObjectAnimator.ofFloat(cardView, "cardElevation", from, to);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.start();
    }

    private void setCircleToEmptyCircle() {
        try {
            // Builds an empty ring: a primary-color stroke of the outline width around a
            // transparent fill.
            GradientDrawable background = (GradientDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.circle, null);

            // Default values represent empty circle
            background.setStroke(
                    (getResources().getDimensionPixelSize(R.dimen.ticket_outline_stroke)),
                    getTmContext().getPrimaryColor());
            background.setColor(getResources().getColor(android.R.color.transparent));
            circleCheckView.setBackground(background);

        } catch (Exception ex) {
            // The drawable may not be castable to GradientDrawable; fail softly
            Log.v(TAG, "Cannot cast from Drawable to GradientDrawable.");
        }
    }

    private void setSelectionOutlineToPrimaryColor() {
        // Recolors the outline's existing background with the same stroke width and color as the
        // empty circle, and a transparent fill.
        GradientDrawable background = (GradientDrawable) outlineView.getBackground();
        background.setStroke(
                (getResources().getDimensionPixelSize(R.dimen.ticket_outline_stroke)),
                getTmContext().getPrimaryColor());
        background.setColor(getResources().getColor(android.R.color.transparent));
    }

    private void setCircleToCheckWithPrimaryColor() {
        // Layer 0 of the check drawable is tinted with the primary color; the check on the other
        // layers keeps its own color.
        circleCheckView.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_with_check));
        LayerDrawable layerDrawable = (LayerDrawable) circleCheckView.getBackground();
        GradientDrawable background = (GradientDrawable) layerDrawable.getDrawable(0);
        background.setColor(getTmContext().getPrimaryColor());
    }

    private void setHologramAlphaLayerToPrimaryColor() {
        hologramAlphaLayer.setBackgroundColor(ColorHelper.getTransparentColor(getTmContext().getPrimaryColor()));
    }

    private void showViewPurchases(View convertView) {
        // Looked up by id on each call because the view passed in may not be the one bound
        // earlier.
        Button ticketViewPurchases = (Button) convertView.findViewById(R.id.btn_view_purchases);
        ticketViewPurchases.setVisibility(View.VISIBLE);
    }

    private void hideViewPurchases(View convertView) {
        Button ticketViewPurchases = (Button) convertView.findViewById(R.id.btn_view_purchases);
        ticketViewPurchases.setVisibility(View.GONE);
    }

    private boolean isCreditEligible() {
        // For example, canCredit true, hasUpgrades false and no pending action gives true; a
        // pending transfer, a sold action or any upgrades give false.
        boolean isCreditEligible = false;

        if (canCredit && !hasUpgrades) {

            TmPendingAction pendingAction = mTicket.ticket.pending_action;

            if (pendingAction == null) {
                isCreditEligible = true;
            } else if (pendingAction.state != TmPendingActionState.sold && !isPendingTicket()) {
                isCreditEligible = true;
            }
        }

        return isCreditEligible;
    }

    private boolean isResaleEligible() {
        // Needs can_resale and no action of a pending type; a sold or other non-pending action
        // does not block it.
        boolean isResaleEligible = true;

        if (mTicket.ticket.can_resale) {
            if (mTicket.ticket.pending_action != null && isPendingTicket()) {
                isResaleEligible = false;
            }
        } else {
            isResaleEligible = false;
        }

        return isResaleEligible;
    }

    private void showActionMode(View convertView) {
        // The selection container takes the place of the action buttons while selecting.
        convertView.findViewById(R.id.ticket_selection_container).setVisibility(View.VISIBLE);
        hideLeftAndRightBtnsContainer();
    }

    private void hideActionMode(View convertView) {
        convertView.findViewById(R.id.ticket_selection_container).setVisibility(View.INVISIBLE);

        TmPendingAction pendingAction = mTicket.ticket.pending_action;

        // && binds tighter than ||, so the buttons return when there is no action, or when its
        // state is neither sold nor accepted.
        if(pendingAction == null
                || pendingAction.state != TmPendingActionState.sold
                && pendingAction.state != TmPendingActionState.accepted) {
            showLeftAndRightBtnsContainer();
            hideTransferAndSellButtonsIfNeeded();
        }
    }

    private void setTicketRenderDataListener () {
        if (eventDataListener == null) {
            // Forwards both outcomes to this fragment's handlers, which clear mBusy.
            eventDataListener = new TmEventManagerEx.TicketRenderDataListener() {

                @Override
                public void onTicketRenderData(TmCallerContext callerContext, TmTicketRenderData ticketRenderData) {
                    onReceivedTicketRenderData(ticketRenderData);
                }

                @Override
                public void onTicketRenderDataError(TmCallerContext callerContext, TmApiErrorResponse errorResponse) {
                    onReceivedTicketRenderDataError(callerContext, errorResponse);
                }
            };
        }
    }

    private void setAlertDialogOnClickListener () {
        if (mAlertDialogOnClickListener == null) {
            mAlertDialogOnClickListener = new TmUiUtils.ITmAlertDialogOnClickListener() {

                @Override
                public void onClickPositive(Object object) {
                   // The argument is the TmTicketGroup built in preRenderPendingTicket; its first
                   // ticket is the one shown.
                   TmTicketData ticketData = ((TmTicketGroup) object).get(0);
                    TmPendingAction pendingAction = ticketData.ticket.pending_action;

                    // A transfer is deleted as a transfer; every other pending type is removed as
                    // a posting.
                    if (pendingAction.type == TmPendingActionType.transfer) {
                        fireDeleteTransfer(ticketData);
                    } else {
                        fireDeletePost(ticketData);
                    }
                }

                @Override
                public void onClickNegative(Object object) {

                }
            };
        }
    }

    // Inner classes

    private static class CountDownTimerRunnable implements Runnable {
        /**
         * Weak, so the fragment can be collected while ticks are still queued; a collected
         * fragment ends the loop.
         */
        WeakReference<TmCarouselViewFragment> fragmentWeakReference;
        /**
         * One Date is reused and reset to the current time on each tick.
         */
        Date date;

        public CountDownTimerRunnable(TmCarouselViewFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
            date = new Date();
        }

        @Override
        public void run() {
            if (fragmentWeakReference.get() != null) {
                TmCarouselViewFragment frag = fragmentWeakReference.get();
                date.setTime(System.currentTimeMillis());
                // While time remains, the text is updated and the tick repeats after 1000 ms; once
                // the deadline passes, the barcode is shown and no further tick is scheduled.
                if (frag.dateFormatHelper.isTimeRemaining(date)) {
                    frag.updateTimerText();
                    frag.getTimerUpdateHandler().postDelayed(this, 1000);
                } else {
                    TmTicketRenderDataLineItem lineItem = frag.findMatchingLineItem();
                    frag.showBarcode(lineItem);
                }

            }
        }
    }

    private Handler getTimerUpdateHandler() {
        return timeUpdateHandler;
    }

    private void updateTimerText() {
        // Uses a fresh Date, so the shown time left is measured when the text is written.
        mDeferredCountDownText.setText(dateFormatHelper.getFormattedTimeRemaining(new Date()));
    }

    /**
     * Pending actions text APIS
     */
    private String getCarouselPendingActionText () {
        TmPendingAction pendingAction = mTicket.ticket.pending_action;

        if (pendingAction != null) {
            switch (pendingAction.type) {
                case posting_legacy:
                    return getResources().getString(R.string.tm_manage_on_desktop);

                case posting:
                    return getResalePendingActionText(pendingAction);

                case transfer:
                    return getTransferPendingActionText(pendingAction);

                case in_progress:
                    return getResources().getString(R.string.tm_posting_in_progress);

                default:
                    break;
            }
        }
        return "";
    }

    private String getResalePendingActionText (TmPendingAction pendingAction) {
        TmPendingActionState state = pendingAction.state;
        Resources res = getResources();
        // The posted price is passed to the cents formatter and inserted into the sold or listed
        // text.
        String formattedPrice = TmUiUtils.getFormattedAmountFromCents(pendingAction.posted_price.value);

        // An accepted posting and a sold one both show the sold text; any other state shows listed
        // for sale.
        if (state == TmPendingActionState.accepted || state == TmPendingActionState.sold) {
            return res.getString(R.string.tm_carousel_ticket_sold, formattedPrice);
        } else {
            return res.getString(R.string.tm_carousel_listed_for_sale, formattedPrice);
        }
    }

    private String getTransferPendingActionText (TmPendingAction pendingAction) {
        TmPendingActionState state = pendingAction.state;
        Resources res = getResources();
        String recipientName = TmUiUtils.getPersonDisplayName(
                pendingAction.recipient_first_name, pendingAction.recipient_last_name);

        // Accepted shows transferred-to with the recipient's name; any other state shows the
        // pending-transfer text.
        if (state == TmPendingActionState.accepted) {
            return res.getString(R.string.tm_carousel_transferred_to, recipientName);
        } else {
            return res.getString(R.string.tm_carousel_pending_transfer, recipientName);
        }
    }

    // Model classes

    public static class CheckExperienceUpgrades {
        private int requestCode;
        private int resultCode; // View upgrades

        public CheckExperienceUpgrades(int requestCode, int resultCode) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }
    }

    /**
     * Posted when the info view is tapped; the line item may be null when no render data matches
     * the ticket.
     */
    public static class InfoClickedEvent {
        private TmTicketData ticket;
        private TmTicketRenderDataLineItem lineItemData;

        public InfoClickedEvent(TmTicketData ticket, TmTicketRenderDataLineItem lineItemData) {
            this.ticket = ticket;
            this.lineItemData = lineItemData;
        }

        public TmTicketData getTicketData() {
            return ticket;
        }

        public TmTicketRenderDataLineItem getLineItem() {
            return lineItemData;
        }
    }

    /**
     * Posted on the bus from the long-click handler with the ticket bound in addClickHandlers.
     */
    public static class TicketLongPressEvent {
        private TmTicketData ticket;

        public  TicketLongPressEvent(TmTicketData ticket) {
            this.ticket = ticket;
        }

        public TmTicketData getTicketData() {
            return ticket;
        }
    }

    /**
     * Posted on the bus for a plain click, but not for the click that ends a long press.
     */
    public static class TicketClickEvent {
        private TmTicketData ticket;

        public TicketClickEvent(TmTicketData ticket) {
            this.ticket = ticket;
        }

        public TmTicketData getTicketData() {
            return ticket;
        }
    }
}
