/*
 * Robolectric tests that drive the host app's main activity into the ticket SDK and through its
 * sign-in, event list, ticket card, transfer, sale, pending and account screens. Each test checks
 * what the screen shows and also the JSON records that run.store and run.member return. Every test
 * gets its run from setUp and releases it in tearDown; run.main is the activity under test and is
 * replaced when the activity is recreated. Flows move on through run.app taps and timed
 * run.app.run calls, and run.await hands back the named fragment for further checks. Some tests
 * edit the stored JSON first to set up their case, such as expired sessions, extra transfers or a
 * newer terms version. The helpers at the end read bars, event names and QR codes off the views.
 */
package com.dranotix.amgr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.dranotix.amgr.sdk.controls.TmActionModeBar;
import com.dranotix.amgr.sdk.fragment.AmgrSdkGatewayFragment;
import com.dranotix.amgr.sdk.fragment.TicketInfoFragment;
import com.dranotix.amgr.sdk.fragment.TmAccountCreateNewPasswordFragment;
import com.dranotix.amgr.sdk.fragment.TmAccountManagerProxy;
import com.dranotix.amgr.sdk.fragment.TmCarouselViewContainerFragment;
import com.dranotix.amgr.sdk.fragment.TmEdpFragment;
import com.dranotix.amgr.sdk.fragment.TmMultiSeatCancelReviewFragment;
import com.dranotix.amgr.sdk.fragment.TmNextEventFragment;
import com.dranotix.amgr.sdk.fragment.TmAccountEditProfileFragment;
import com.dranotix.amgr.sdk.fragment.TmAccountNavigationFragment;
import com.dranotix.amgr.sdk.fragment.TmPendingFragmentEx;
import com.dranotix.amgr.sdk.fragment.TmPendingAcceptDeclineFragment;
import com.dranotix.amgr.sdk.fragment.TmPendingOfferAcceptedFragment;
import com.dranotix.amgr.sdk.fragment.TmAccountLinkFragment;
import com.dranotix.amgr.sdk.fragment.TmPostingConfirmationFragment;
import com.dranotix.amgr.sdk.fragment.TmSellFragmentEx;
import com.dranotix.amgr.sdk.fragment.TmWizardStartFragment;
import com.dranotix.amgr.sdk.fragment.TmTicketsTransferredFragment;
import com.dranotix.amgr.sdk.fragment.TmUpcomingFragment;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.fragment.TmTransferRecipientFragment;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmPayoutMethod;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;
import com.elvaria.android.gameday.model.TabSection;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.zenritor.android.core.ExperienceSDK;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The ticket SDK's jobs from the app's More tab, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SdkJobsTest {
    /**
     * The harness for one test: run.main is the activity being driven, run.app taps views and is
     * given time with run(n) before results are checked, and run.store and run.member expose the
     * JSON records that assertions read and that some tests edit before a flow.
     */
    private SdkRun run;

    @Before
    public void setUp() throws Exception {
        // SdkRun.serve() builds the run before each test. Tests then edit its store freely, and
        // stop() below ends it after each test.
        run = SdkRun.serve();
    }

    @After
    public void tearDown() {
        // JUnit calls this after each test whether it passed or failed, so the run from setUp is
        // stopped before the next test serves another.
        run.stop();
    }

    @Test
    public void theTicketRowHostsTheSdkWhichTellsTheAppWhatToShowAndWhenItLeaves() {
        // openTickets returns the fragment it shows. Comparing by reference with getInstance()
        // checks that the row hosts the very object the gateway hands out, not a second instance.
        assertTrue(run.openTickets() == AmgrSdkGatewayFragment.getInstance());
        // Before sign-in the SDK's login button is part of the activity's view tree.
        assertNotNull(run.main.findViewById(R.id.btn_login));
        run.pastLanding();
        // bars() lists each shown bar as its title followed by " | item" for each visible menu
        // item. "[Sign In]" therefore means one bar, titled Sign In, with no visible items.
        assertEquals("[Sign In]", bars().toString());
        run.logIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        run.await(TmNextEventFragment.class);

        // Asking the gateway for the "activity" view turns the SDK's main pager to page 1, which
        // the next assertion reads. The "all_events" request below comes before an event row is
        // tapped.
        AmgrSdkGatewayFragment.getInstance().showViewEx("activity", null);
        run.app.run(500);
        assertEquals(1, ((ViewPager) run.main.findViewById(R.id.tmMainPager)).getCurrentItem());
        AmgrSdkGatewayFragment.getInstance().showViewEx("all_events", null);
        run.app.run(500);

        // The unqualified R in this class resolves to the SDK package's resources. The host app's
        // own ids, such as its tab layout and content container, come from the gameday R and are
        // written out in full.
        View hostTabs = run.main.findViewById(com.elvaria.android.gameday.R.id.activity_main_tablayout);
        // Opening an event's ticket cards hides the host tab strip and shows the support action
        // bar. Pressing back must make the tabs visible again.
        run.tapText("Tigers vs. River Hawks");
        run.await(TmCarouselViewContainerFragment.class);
        assertTrue(run.main.getSupportActionBar().isShowing());
        assertEquals(View.GONE, hostTabs.getVisibility());
        run.main.onBackPressed();
        run.app.run(1000);
        assertEquals(View.VISIBLE, hostTabs.getVisibility());

        // With "9999" the test expects to land on the event list, while "2001" below opens that
        // event's page. Both calls place the SDK in the host's content container.
        AmgrSdkGatewayFragment.gotoBulkTransfer(run.main, "9999", com.elvaria.android.gameday.R.id.activity_main_content_container);
        run.app.run(1000);
        run.await(TmNextEventFragment.class);
        AmgrSdkGatewayFragment.gotoBulkTransfer(run.main, "2001", com.elvaria.android.gameday.R.id.activity_main_content_container);
        run.await(TmEdpFragment.class);
        // Tapping the text of the SDK's in-screen bar leaves the SDK: the host content falls back
        // to its More fragment, with the action bar shown.
        run.app.tap(run.main.findViewById(R.id.tmActionModeText));
        run.app.run(1000);
        assertTrue(run.app.contentFragment() instanceof GameDayMoreFragment);
        assertTrue(run.main.getSupportActionBar().isShowing());
        ((TabLayout) hostTabs).getTabAt(new ArrayList<>(run.main.getSectionTabMap().values()).indexOf(TabSection.Page.GAME_CENTER)).select();
        run.app.run(1000);
        // The game-center toolbar has no title, so getTitle gives null and String.valueOf turns it
        // into the text "null". The expected entry is therefore "null | Refresh".
        assertEquals("[null | Refresh]", bars().toString());
        // Back from the SDK the toolbar shows the sport icon and one title view.
        Toolbar toolbar = (Toolbar) run.main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getNavigationIcon() instanceof BitmapDrawable);
        int titles = 0;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // findViewById searches the child and all its descendants, so each direct child counts
            // at most once, even when the title view sits deep inside it.
            titles += toolbar.getChildAt(i).findViewById(R.id.actionbar_title_text) != null ? 1 : 0;
        }
        assertEquals(1, titles);
    }

    @Test
    public void loginShowsTheLandingThenTheOfflineBannerAndThePasswordPromptBeforeItSignsIn() {
        run.openTickets();
        // The landing page comes first: the get-started button is shown and its heading is on
        // screen before any sign-in form appears.
        View getStarted = run.main.findViewById(R.id.btn_get_started);
        assertTrue(getStarted.isShown());
        // Each expected text ends in a newline, as visibleTexts separates texts, so the check
        // matches a whole text rather than a piece of a longer one.
        assertTrue(run.app.visibleTexts().contains("My Northfield Account\n"));
        run.app.tap(getStarted);
        assertTrue(run.app.visibleTexts().contains("With your Northfield or ticketing account\n"));

        ConnectivityManager connectivity = (ConnectivityManager) run.main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared so it can be put back after the offline
        // check. While getActiveNetworkInfo returns null, sign-in shows the no-connection layout
        // instead of going on.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        run.logIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        assertTrue(run.main.findViewById(R.id.layout_no_connection).isShown());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // A wrong password opens the forgot-password dialog and counts one failed sign-in on the
        // member record. The dialog is dismissed so the next attempt starts from the form.
        run.logIn(SdkRun.ALEX, "Gameday2015!");
        assertNotNull(run.dialog("forgetDialog"));
        assertEquals(1, run.member(SdkRun.ALEX).get("failed_logins").getAsInt());
        run.dialog("forgetDialog").dismiss();

        // A correct sign-in resets the failure count to 0, and the first session in the store
        // carries the signed-in member's id.
        run.logIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        run.await(TmNextEventFragment.class);
        assertEquals(0, run.member(SdkRun.ALEX).get("failed_logins").getAsInt());
        assertTrue(TmAccountManagerProxy.isLoggedIn());
        assertEquals("gameday.100201.1", run.store("tm_sessions").getAsJsonArray("sessions").get(0).getAsJsonObject().get("member_id").getAsString());
    }

    @Test
    public void aTeamTemporaryPasswordMustBeChangedBeforeTheTicketsShow() {
        run.openTickets();
        run.pastLanding();
        // The forgot-password flow enters the address, sends, and picks the team-account choice in
        // the reset dialog. The temporary password is then read from the member record so the test
        // can sign in with it.
        run.tapText(run.main.getString(R.string.tm_login_forgot_password));
        ((EditText) run.main.findViewById(R.id.login_email)).setText(SdkRun.ALEX);
        run.app.tap(run.main.findViewById(R.id.btn_send_email));
        run.app.tap(run.dialog("reset").findViewById(R.id.btn_team_account));
        String temporary = run.member(SdkRun.ALEX).get("temporary_password").getAsString();
        run.tapDialogButton("dialog", DialogInterface.BUTTON_POSITIVE);

        // Signing in with the temporary password leads to the create-new-password page instead of
        // the events.
        run.logIn(SdkRun.ALEX, temporary);
        run.await(TmAccountCreateNewPasswordFragment.class);
        ((EditText) run.main.findViewById(R.id.txt_new_password)).setText("Touchdown2016!");
        ((EditText) run.main.findViewById(R.id.txt_confirm_password)).setText("Touchdown2017!");
        run.app.tap(run.main.findViewById(R.id.btn_set_password));
        assertTrue(run.main.findViewById(R.id.txt_invalid_new_combo).isShown());
        ((EditText) run.main.findViewById(R.id.txt_confirm_password)).setText("Touchdown2016!");
        run.app.tap(run.main.findViewById(R.id.btn_set_password));
        // With matching fields the new password is stored and temporary_password is removed from
        // the record. A further tap on the same button then moves on to the event list.
        assertEquals("Touchdown2016!", run.member(SdkRun.ALEX).get("password").getAsString());
        assertFalse(run.member(SdkRun.ALEX).has("temporary_password"));
        run.app.tap(run.main.findViewById(R.id.btn_set_password));
        run.await(TmNextEventFragment.class);
    }

    @Test
    public void newTermsOfUseAreAcceptedOnTheServerOrDecliningSignsOut() {
        // Giving the record terms version "2" before sign-in makes sign-in stop at the dialog
        // found under "Accept".
        run.member(SdkRun.ALEX).addProperty("terms_of_use_version", "2");
        run.openTickets();
        run.logIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        // The negative button declines the terms: the user is signed out, the session list is
        // emptied and the login button is back.
        run.tapDialogButton("Accept", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(TmAccountManagerProxy.isLoggedIn());
        assertEquals(0, run.store("tm_sessions").getAsJsonArray("sessions").size());
        assertNotNull(run.main.findViewById(R.id.btn_login));

        run.logIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        // Accepting on the second sign-in reaches the events, and the record's terms version
        // becomes "3".
        run.tapDialogButton("Accept", DialogInterface.BUTTON_POSITIVE);
        run.await(TmNextEventFragment.class);
        assertEquals("3", run.member(SdkRun.ALEX).get("terms_of_use_version").getAsString());
    }

    @Test
    public void eventsAreListedByMonthWithQuickActionsAndASelectionMode() throws Exception {
        run.openTicketsAndLogIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        // getHeaderView is asked for at every position, not only where the month changes, so each
        // row gets its month. The expected list has two September rows and one October row, in
        // adapter order.
        TmNextEventFragment events = run.await(TmNextEventFragment.class);
        StickyListHeadersListView list = (StickyListHeadersListView) events.getView().findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView month = (TextView) list.getAdapter().getHeaderView(i, null, list).findViewById(R.id.textMonth);
            rows.add(month.getText() + ": " + ((TmEvent) list.getAdapter().getItem(i)).name);
        }
        assertEquals("[September: Tigers vs. River Hawks, September: Parking - Tigers vs. River Hawks, "
                + "October: Tigers vs. Mountain Rams]", rows.toString());
        Toolbar bar = (Toolbar) run.main.findViewById(R.id.toolbar);
        // The Manage item turns on selection mode, which shows the transfer button. Cancel leaves
        // that mode before the row checks below.
        assertTrue(bar.isShown() && bar.getMenu().findItem(R.id.manage_item).isVisible());
        assertEquals("[Account Manager | Manage]", bars().toString());
        bar.getMenu().performIdentifierAction(R.id.manage_item, 0);
        run.app.run(500);
        assertTrue(run.main.findViewById(R.id.btn_transfer).isShown());
        run.app.tap(run.main.findViewById(R.id.btn_cancel));

        // The quick-action button on the parking row opens a popup. The test takes the latest
        // popup from its shadow and calls its click listener with the transfer item, which must
        // reach the recipient page.
        View row = run.clickableWithText("Parking - Tigers vs. River Hawks");
        run.app.tap(row.findViewById(R.id.btn_event_quick_action));
        PopupMenu quickActions = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(quickActions).getOnMenuItemClickListener().onMenuItemClick(quickActions.getMenu().findItem(R.id.quick_action_transfer));
        run.app.run(1500);
        run.await(TmTransferRecipientFragment.class);
        // Back returns to the event list, and the row is then looked up again from the list as it
        // now stands rather than reused.
        run.main.onBackPressed();
        run.app.run(1500);

        row = run.clickableWithText("Parking - Tigers vs. River Hawks");
        // After the long press and one tap, the toast shows that no ticket is selected: the long
        // press selects the row and the tap clears it. The second tap selects it again, so
        // transfer opens the event page.
        row.performLongClick();
        run.app.run(1000);
        run.app.tap(row);
        run.app.tap(run.main.findViewById(R.id.btn_resell));
        assertEquals(run.main.getString(R.string.resell_flow_without_selected_ticket), ShadowToast.getTextOfLatestToast());
        run.app.tap(row);
        run.app.tap(run.main.findViewById(R.id.btn_transfer));
        run.await(TmEdpFragment.class);

        // With navigation turned off in the SDK config, the ticket row opens the upcoming list
        // instead of the month list, and that list holds the same three events.
        AmgrGlobal.getInstance().getConfig().setShowNavigation(false);
        run.openTicketRow();
        TmUpcomingFragment upcoming = run.await(TmUpcomingFragment.class);
        run.app.run(1500);
        assertEquals(3, upcoming.getListAdapter().getCount());
    }

    @Test
    public void ticketCardsShowTheBarcodeAsQrOrTheDeliveryDateAndTheExperienceOffersOpenNow() throws Exception {
        run.openTicketsAndLogIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        TmNextEventFragment events = run.await(TmNextEventFragment.class);
        // Opening the first event's cards, whose bar shows the event name.
        run.tapText("Tigers vs. River Hawks");
        TmCarouselViewContainerFragment carousel = run.await(TmCarouselViewContainerFragment.class);
        run.app.run(2000);
        assertEquals("[Tigers vs. River Hawks]", bars().toString());
        Set<String> barcodes = new TreeSet<>();
        // Each barcode image is decoded as a QR code. A TreeSet makes the check independent of
        // card order and folds repeats, so three numbers also show that the three cards carry
        // distinct codes.
        for (View image : run.views(carousel.getView(), R.id.tmTicketViewBarcodeImg)) {
            barcodes.add(qrText(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap()));
        }
        assertEquals("[4820193847561001, 4820193847561002, 4820193847561003]", barcodes.toString());
        String texts = run.app.visibleTexts();
        // This event shows all three experience offer buttons.
        assertTrue(texts.contains("Add Tickets\n") && texts.contains("Buy Upgrades\n") && texts.contains("View Purchases\n"));
        run.tapText("Ticket Info");
        run.await(TicketInfoFragment.class);
        assertEquals("[Ticket Info]", bars().toString());
        // Ticket Info shows the first card's barcode number as plain text under its label.
        assertTrue(run.app.visibleTexts().contains("Barcode Number\n4820193847561001\n"));
        // Two backs are needed: one from Ticket Info to the carousel, and one from the carousel to
        // the event list.
        run.main.onBackPressed();
        run.app.run(1000);
        run.main.onBackPressed();
        run.app.run(1000);

        StickyListHeadersListView list = (StickyListHeadersListView) events.getView().findViewById(android.R.id.list);
        // setSelection(2) scrolls the list to its third row, so the second game's row is on screen
        // for tapText.
        list.setSelection(2);
        run.app.run(500);
        run.tapText("Tigers vs. Mountain Rams");
        run.await(TmCarouselViewContainerFragment.class);
        run.app.run(2000);
        texts = run.app.visibleTexts();
        // This game's card shows when the ticket becomes available, and none of the offer buttons
        // appear.
        assertTrue(texts.contains("Your ticket will be available at 7:30 PM Oct 3rd, 2030\n"));
        assertFalse(texts.contains("Add Tickets\n") || texts.contains("Buy Upgrades\n") || texts.contains("View Purchases\n"));
        run.tapText(run.main.getString(R.string.sell_or_credit));
        PopupMenu sellOrCredit = ShadowPopupMenu.getLatestPopupMenu();
        // Picking credit from the popup starts the experience activity for a result, with
        // URL_TO_LOAD ending in the not-going page for game 2002.
        shadowOf(sellOrCredit).getOnMenuItemClickListener().onMenuItemClick(sellOrCredit.getMenu().findItem(R.id.popup_credit));
        // peekNextStartedActivityForResult leaves the intent queued. The same intent is then
        // expected from the application's started-activity queue.
        Intent experience = shadowOf(run.main).peekNextStartedActivityForResult().intent;
        assertTrue(experience.getStringExtra("URL_TO_LOAD").startsWith("https://northfield.expapp.com/"));
        assertTrue(experience.getStringExtra("URL_TO_LOAD").endsWith("#notGoing/game-2002"));
        assertEquals(experience, shadowOf(run.main.getApplication()).getNextStartedActivity());
        // After this result code, the View Purchases offer shows on the card.
        shadowOf(run.main).receiveResult(experience, ExperienceSDK.EXP_ACTIVITY_RESULT_CODES.FAN_HAS_UPDATES, null);
        run.app.run(1000);
        assertTrue(run.app.visibleTexts().contains("View Purchases\n"));
    }

    @Test
    public void ticketsAndTheirParkingAreTransferredToTheRecipientOnTheServer() {
        run.openTicketsAndLogIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        run.await(TmNextEventFragment.class);
        run.tapText("Tigers vs. River Hawks");
        run.await(TmCarouselViewContainerFragment.class);
        run.app.run(1000);
        // Transfer opens a prompt listing related events. Ticking the first row, the parking
        // event, adds it to the same transfer.
        run.tapText(run.main.getString(R.string.tm_transfer));
        android.app.Dialog prompt = run.dialog("transferPrompt");
        ListView parking = (ListView) prompt.findViewById(R.id.tmRelatedEvents);
        run.app.tap(parking.getChildAt(0).findViewById(R.id.tmCheckEvent));
        run.tapDialogButton("transferPrompt", DialogInterface.BUTTON_POSITIVE);
        run.await(TmTransferRecipientFragment.class);
        // The recipient page shows only a Cancel bar.
        assertEquals("[Cancel]", bars().toString());

        Button send = (Button) run.main.findViewById(R.id.tmRightBtn);
        run.app.tap(run.main.findViewById(R.id.tmChooseRecipient));
        // Confirming an empty new-recipient form leaves the dialog open and the send button
        // disabled.
        run.tapDialogButton("newRecipient", DialogInterface.BUTTON_POSITIVE);
        assertTrue(run.dialog("newRecipient").isShowing());
        assertFalse(send.isEnabled());
        android.app.Dialog recipient = run.dialog("newRecipient");
        ((EditText) recipient.findViewById(R.id.tmFirstName)).setText("Jamie");
        ((EditText) recipient.findViewById(R.id.tmLastName)).setText("Rivera");
        ((EditText) recipient.findViewById(R.id.tmEmail)).setText(SdkRun.JAMIE);
        run.tapDialogButton("newRecipient", DialogInterface.BUTTON_POSITIVE);
        // Once a recipient is filled in, tapping send leads to the transferred page.
        run.app.tap(send);
        run.await(TmTicketsTransferredFragment.class);

        Set<String> sent = new TreeSet<>();
        // Transfers from other senders are skipped. Each entry is the recipient email, the
        // ticket_ids JSON array and the state, and the TreeSet orders the two entries so the check
        // does not rest on store order. The game ticket and the parking ticket are expected as two
        // separate pending transfers.
        for (JsonElement transfer : run.store("tm_transfers").getAsJsonArray("transfers")) {
            JsonObject t = transfer.getAsJsonObject();
            if (t.get("sender_member_id").getAsString().equals("gameday.100201.1")) {
                sent.add(t.getAsJsonObject("recipient").get("email").getAsString() + " " + t.get("ticket_ids") + " " + t.get("state").getAsString());
            }
        }
        assertEquals("[jamie.rivera@example.com [\"2001.112.C.5\"] pending, jamie.rivera@example.com [\"2003.LOT-B.GA.1\"] pending]", sent.toString());
    }

    @Test
    public void aLinkedAccountPostsTicketsForSaleAtAPriceInsideThePolicy() {
        // The second account signs in here, and choosing sell first asks to link the account by
        // code.
        run.openTicketsAndLogIn(SdkRun.JAMIE, SdkRun.JAMIE_PASSWORD);
        run.await(TmNextEventFragment.class);
        run.tapText("Tigers vs. River Hawks");
        run.await(TmCarouselViewContainerFragment.class);
        run.app.run(1000);
        run.tapText(run.main.getString(R.string.sell_or_credit));
        PopupMenu sellOrCredit = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(sellOrCredit).getOnMenuItemClickListener().onMenuItemClick(sellOrCredit.getMenu().findItem(R.id.popup_sell));
        run.await(TmAccountLinkFragment.class);
        ((TextView) run.main.findViewById(R.id.tmCode)).setText("111111");
        // The first code leaves account_linked false on the record; the second sets it true and
        // moves on to the seller wizard.
        run.app.tap(run.main.findViewById(R.id.tmRightBtn));
        assertFalse(run.member(SdkRun.JAMIE).get("account_linked").getAsBoolean());
        ((TextView) run.main.findViewById(R.id.tmCode)).setText("482913");
        run.app.tap(run.main.findViewById(R.id.tmRightBtn));
        assertTrue(run.member(SdkRun.JAMIE).get("account_linked").getAsBoolean());

        run.await(TmWizardStartFragment.class);
        // The wizard pages are tapped through in order, and seller credit is picked as the payout
        // method between pages 2 and 3.
        for (int step : new int[]{R.id.begin, R.id.page_1_btn, R.id.page_2_btn}) {
            run.app.tap(run.main.findViewById(step));
        }
        run.tapText(run.main.getString(R.string.tm_payment_method_seller_credit));
        run.app.tap(run.main.findViewById(R.id.page_3_btn));
        for (int step : new int[]{R.id.page_4_btn, R.id.page_5_btn, R.id.page_6_btn}) {
            run.app.tap(run.main.findViewById(step));
        }
        run.await(TmSellFragmentEx.class);
        run.app.run(1000);
        run.tapText(run.main.getString(R.string.tm_get_help_pricing));
        run.app.run(1500);
        // The pricing help shows an empty recently-listed note and a recently-sold table with one
        // row.
        assertTrue(run.app.visibleTexts().contains("Recently Sold\nNo tickets in this section have been listed recently.\n"
                + "Section\nRow\nQty\nSold For\nDate\n204\nK\n1\n$42.00\n"));
        EditText payout = (EditText) run.main.findViewById(R.id.tmAmount1);
        Button list = (Button) run.main.findViewById(R.id.tmListTicketsBtn);
        // A payout of 120 leaves the list button disabled. At 80 the button is tapped, and the
        // second amount field shows $91.00.
        payout.setText("120");
        run.app.run(500);
        assertFalse(list.isEnabled());
        payout.setText("80");
        run.app.run(500);
        assertEquals("$91.00", ((TextView) run.main.findViewById(R.id.tmAmount2)).getText().toString());
        run.app.tap(list);
        run.await(TmPostingConfirmationFragment.class);
        // Prices are stored in hundredths: the payout of 80 is saved as 8000, with the
        // account_credit method and fixed pricing, for the second account's single ticket.
        JsonObject posting = run.store("tm_postings").getAsJsonArray("postings").get(1).getAsJsonObject();
        assertEquals("gameday.100202.1 [\"2001.204.K.11\"] account_credit 8000 fixed", posting.get("member_id").getAsString() + " "
                + posting.get("ticket_ids") + " " + posting.get("payout_method").getAsString() + " "
                + posting.getAsJsonObject("payout_price").get("value") + " " + posting.get("pricing_model").getAsString());
    }

    @Test
    public void anOfferIsAcceptedAndPostingsAndTransfersCancelledOnTheServer() {
        // The array is the store's own object and is read again by the checks below, so the flows'
        // changes to these records show through it. Two pending transfers from the first account
        // to the second are appended: one for a parking ticket and one for two seats at event
        // 2002.
        JsonArray transfers = run.store("tm_transfers").getAsJsonArray("transfers");
        for (String[] offer : new String[][]{{"5002", "2003", "\"2003.LOT-B.GA.1\""}, {"5003", "2002", "\"2002.112.C.5\", \"2002.112.C.6\""}}) {
            // offer[2] is already a comma-separated list of quoted ticket ids, so it goes between
            // the brackets as it is.
            transfers.add(JsonParser.parseString("{\"transfer_id\": \"" + offer[0] + "\", \"event_id\": \"" + offer[1] + "\", \"ticket_ids\": [" + offer[2]
                    + "], \"sender_member_id\": \"gameday.100201.1\", \"sender\": {\"first_name\": \"Alex\", \"last_name\": \"Fan\", \"email\": \"alex.fan@example.com\"},"
                    + " \"recipient\": {\"first_name\": \"Jamie\", \"last_name\": \"Rivera\", \"email\": \"jamie.rivera@example.com\"}, \"note\": \"\","
                    + " \"display_price\": 0, \"state\": \"pending\", \"add_datetime\": \"2030-08-27T10:00:00-0400\"}"));
        }
        run.openTicketsAndLogIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        StickyListHeadersListView events = (StickyListHeadersListView) run.await(TmNextEventFragment.class).getView().findViewById(android.R.id.list);
        events.setSelection(2);
        run.app.run(500);
        // A long press selects the second game. Transfer then opens its event page, whose cancel
        // action goes to the multi-seat review.
        run.clickableWithText("Tigers vs. Mountain Rams").performLongClick();
        run.app.run(1000);
        run.app.tap(run.main.findViewById(R.id.btn_transfer));
        run.await(TmEdpFragment.class);
        run.app.run(1000);
        run.tapText(run.main.getString(R.string.tm_cancel));
        run.await(TmMultiSeatCancelReviewFragment.class);
        // The review counts one event with two seats, which is the two-ticket transfer. Confirming
        // cancels it, and it is the third entry of the array.
        assertTrue(run.app.visibleTexts().contains("1 Event, 2 seats\n"));
        run.app.tap(run.main.findViewById(R.id.tmBtnCancel));
        run.await(TmNextEventFragment.class);
        assertEquals("cancelled", transfers.get(2).getAsJsonObject().get("state").getAsString());

        // Tab 1 is the pending tab, and its edit action opens the seller wizard.
        run.selectSdkTab(1);
        run.await(TmPendingFragmentEx.class);
        run.app.run(1000);
        run.tapText(run.main.getString(R.string.tm_edit));
        run.await(TmWizardStartFragment.class);
        for (int step : new int[]{R.id.begin, R.id.page_1_btn, R.id.page_2_btn}) {
            run.app.tap(run.main.findViewById(step));
        }
        // A new account number with the stored one's length and last four digits still needs its confirmation.
        RadioGroup payoutMethods = (RadioGroup) run.main.findViewById(R.id.tmPaidOptions);
        // RadioGroup.check takes the id of a child button; the enum's ordinal is passed as that
        // id.
        payoutMethods.check(TmPayoutMethod.bank_account.ordinal());
        ((EditText) run.main.findViewById(R.id.account_edittext)).setText("987656789");
        run.app.run(500);
        assertFalse(run.main.findViewById(R.id.page_3_btn).isEnabled());
        // Switching to account credit lets the remaining pages go through.
        payoutMethods.check(TmPayoutMethod.account_credit.ordinal());
        for (int step : new int[]{R.id.page_3_btn, R.id.page_4_btn, R.id.page_5_btn, R.id.page_6_btn}) {
            run.app.tap(run.main.findViewById(step));
        }
        run.await(TmSellFragmentEx.class);
        run.app.run(1000);
        ((EditText) run.main.findViewById(R.id.tmAmount1)).setText("70.99");
        run.app.run(500);
        run.app.tap(run.main.findViewById(R.id.tmListTicketsBtn));
        run.await(TmPostingConfirmationFragment.class);
        run.tapText("Close");
        run.await(TmPendingFragmentEx.class);
        JsonObject posting = run.store("tm_postings").getAsJsonArray("postings").get(0).getAsJsonObject();
        assertEquals(7099, posting.getAsJsonObject("payout_price").get("value").getAsInt());

        run.tapText(run.main.getString(R.string.tm_cancel));
        // Cancelling and answering the alert with its negative button keeps the posting. The
        // positive button then removes it and leaves the list empty.
        run.tapDialogButton("tmAlert", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, run.store("tm_postings").getAsJsonArray("postings").size());
        run.tapText(run.main.getString(R.string.tm_cancel));
        run.tapDialogButton("tmAlert", DialogInterface.BUTTON_POSITIVE);
        run.app.run(1000);
        assertEquals(0, run.store("tm_postings").getAsJsonArray("postings").size());
        ExpandableListView pending = (ExpandableListView) run.main.findViewById(R.id.tmPendingList);
        // Selecting the first child of group 2 brings the pending transfer's row and its cancel
        // action into view. This cancels the array's second entry.
        pending.setSelectedChild(2, 0, true);
        run.app.run(500);
        run.tapText(run.main.getString(R.string.tm_cancel));
        run.tapDialogButton("tmAlert", DialogInterface.BUTTON_POSITIVE);
        run.app.run(1000);
        assertEquals("cancelled", transfers.get(1).getAsJsonObject().get("state").getAsString());

        // Accepting the remaining offer marks it accepted and gives ticket 2001.204.K.12 to the
        // first account's member id.
        run.tapText(run.main.getString(R.string.tm_accept));
        run.await(TmPendingAcceptDeclineFragment.class);
        run.app.tap(run.main.findViewById(R.id.tmRightBtn));
        run.await(TmPendingOfferAcceptedFragment.class);
        JsonObject offer = run.store("tm_transfers").getAsJsonArray("transfers").get(0).getAsJsonObject();
        assertEquals("accepted", offer.get("state").getAsString());
        for (JsonElement ticket : run.store("tm_tickets").getAsJsonArray("tickets")) {
            if (ticket.getAsJsonObject().get("ticket_id").getAsString().equals("2001.204.K.12")) {
                assertEquals("gameday.100201.1", ticket.getAsJsonObject().get("member_id").getAsString());
            }
        }
        run.tapText(run.main.getString(R.string.tm_close));
        run.app.run(1000);
        List<String> held = new ArrayList<>();
        // getFragments can hold null slots, hence the null check, and only the SDK's fragments are
        // kept by their class-name prefix. After closing, only the gateway and the SDK main
        // fragment must remain, so the accept-flow pages are gone from the manager.
        for (Fragment f : run.main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass().getName().startsWith("com.dranotix")) {
                held.add(f.getClass().getSimpleName());
            }
        }
        assertEquals("[AmgrSdkGatewayFragment, TmSdkMainFragment]", held.toString());
        // The pager is back on the pending page, and the accepted offer's group has no children
        // left.
        assertEquals(1, ((ViewPager) run.main.findViewById(R.id.tmMainPager)).getCurrentItem());
        pending = (ExpandableListView) run.await(TmPendingFragmentEx.class).getView().findViewById(R.id.tmPendingList);
        assertEquals(0, pending.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void theAccountPageChangesTheEmailSwitchesAccountsAndSignsOut() {
        run.openTicketsAndLogIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        run.await(TmNextEventFragment.class);
        // Tab 2 is the account page; it shows who is signed in and the version text.
        run.selectSdkTab(2);
        run.await(TmAccountNavigationFragment.class);
        assertEquals("[Account Manager]", bars().toString());
        String texts = run.app.visibleTexts();
        assertTrue(texts.contains("Signed in as Alex Fan\nAlex Fan\n") && texts.contains("Version 2.4.7 (2.6.0)\n"));

        ExpandableListView groups = (ExpandableListView) run.main.findViewById(R.id.elv_account_navigator);
        // setSelectedGroup(2) brings the group holding Change Email into view.
        groups.setSelectedGroup(2);
        run.app.run(500);
        run.tapText("Change Email");
        run.await(TmAccountEditProfileFragment.class);
        EditText email = (EditText) run.main.findViewById(R.id.txt_new_email);
        EditText confirm = (EditText) run.main.findViewById(R.id.tmConfirmEmail);
        // An address without a top-level domain is refused before the password dialog opens. The
        // full address does open it.
        email.setText("alex.fan@example");
        confirm.setText("alex.fan@example");
        run.app.tap(run.main.findViewById(R.id.tmBtnSaveChanges));
        assertEquals(null, run.dialog("confirm"));
        email.setText("alex.fan@example.net");
        confirm.setText("alex.fan@example.net");
        run.app.tap(run.main.findViewById(R.id.tmBtnSaveChanges));
        ((EditText) run.dialog("confirm").findViewById(R.id.txt_confirm_password)).setText(SdkRun.ALEX_PASSWORD);
        // Confirming with the password saves the new address, and the member record is then found
        // under that address.
        run.tapDialogButton("confirm", DialogInterface.BUTTON_POSITIVE);
        assertEquals("alex.fan@example.net", run.member("alex.fan@example.net").get("email").getAsString());
        run.app.tap(run.main.findViewById(R.id.tmBtnSaveChanges));

        run.selectSdkTab(2);
        // Switching accounts picks the second child of group 0 to reach the business account.
        run.tapText("Switch Accounts");
        groups = (ExpandableListView) run.main.findViewById(R.id.elv_account_navigator);
        groups.setSelectedChild(0, 1, true);
        run.app.run(500);
        run.tapText("Alex Fan - Business");
        run.app.run(1000);
        // The session now carries the business member's id. That member's list has one event and
        // no pending items in group 0.
        assertEquals("gameday.100203.1", run.store("tm_sessions").getAsJsonArray("sessions").get(0).getAsJsonObject().get("member_id").getAsString());
        assertEquals("[Tigers vs. Mountain Rams]", eventNames().toString());
        run.selectSdkTab(1);
        ExpandableListView pending = (ExpandableListView) run.await(TmPendingFragmentEx.class).getView().findViewById(R.id.tmPendingList);
        assertEquals(0, pending.getExpandableListAdapter().getChildrenCount(0));

        openHelp();
        WebView help = (WebView) run.dialog("Help").findViewById(R.id.tmWebView);
        // The Help dialog's web view is expected to have loaded the SDK's help page.
        assertEquals("https://www.example.com/northfield/tickets/help", shadowOf(help).getLastLoadedUrl());
        run.dialog("Help").dismiss();
        // Signing out clears the session list and drops the stored password from the SDK's
        // preferences. The email stays filled in on the login form.
        run.tapText("Sign Out");
        assertFalse(TmAccountManagerProxy.isLoggedIn());
        assertEquals(0, run.store("tm_sessions").getAsJsonArray("sessions").size());
        assertFalse(run.main.getSharedPreferences("amgr_store", Context.MODE_PRIVATE).getAll().toString().contains("user_password_store"));
        run.openTicketRow();
        assertEquals(SdkRun.ALEX, ((EditText) run.main.findViewById(R.id.login_email)).getText().toString());
        // Signing in as the second account shows only its own event.
        run.logIn(SdkRun.JAMIE, SdkRun.JAMIE_PASSWORD);
        run.await(TmNextEventFragment.class);
        assertEquals("[Tigers vs. River Hawks]", eventNames().toString());

        // Turned with the Help and password dialogs open, the activity is made anew and both come back closed.
        openHelp();
        assertNotNull(run.dialog("Help"));
        ((ExpandableListView) run.main.findViewById(R.id.elv_account_navigator)).setSelectedGroup(1);
        run.app.run(500);
        run.tapText("Change Email");
        ((EditText) run.main.findViewById(R.id.txt_new_email)).setText("jamie.r@example.net");
        ((EditText) run.main.findViewById(R.id.tmConfirmEmail)).setText("jamie.r@example.net");
        run.app.tap(run.main.findViewById(R.id.tmBtnSaveChanges));
        assertNotNull(run.dialog("confirm"));
        // The sport icons then load after the new activity has read their cached files: the bitmap
        // decoder here throws on a file that a loader thread is still writing, where a device's gives null.
        run.app.forgetLoadedImages();
        // Recreating the activity while both dialogs are open.
        run.main.recreate();
        run.app.run(1500);
        // The driver now tracks a new, live activity, so run.main is moved to it and later calls
        // use it.
        assertTrue(run.app.current() != run.main && !run.app.current().isFinishing());
        run.main = (MainActivity) run.app.current();
        // Neither dialog fragment is found by its tag in the new activity.
        assertEquals(null, run.main.getSupportFragmentManager().findFragmentByTag("Help"));
        assertEquals(null, run.main.getSupportFragmentManager().findFragmentByTag("confirm"));
    }

    @Test
    public void anExpiredSessionSignsInAgainSilentlyOrEndsAtTheLoginScreen() {
        // expires_at 0 marks the session expired. The first tap on the event signs in again
        // without the form, so the user stays signed in, and the second tap reaches the cards.
        run.openTicketsAndLogIn(SdkRun.ALEX, SdkRun.ALEX_PASSWORD);
        run.await(TmNextEventFragment.class);
        JsonObject session = run.store("tm_sessions").getAsJsonArray("sessions").get(0).getAsJsonObject();
        session.addProperty("expires_at", 0);
        run.tapText("Tigers vs. River Hawks");
        run.app.run(2000);
        assertTrue(TmAccountManagerProxy.isLoggedIn());
        run.tapText("Tigers vs. River Hawks");
        run.await(TmCarouselViewContainerFragment.class);
        run.main.onBackPressed();
        run.app.run(1000);

        // With the password changed on the record and every session expired, the silent sign-in
        // fails and the login form returns.
        run.member(SdkRun.ALEX).addProperty("password", "Kickoff2017!");
        for (JsonElement s : run.store("tm_sessions").getAsJsonArray("sessions")) {
            s.getAsJsonObject().addProperty("expires_at", 0);
        }
        run.tapText("Tigers vs. River Hawks");
        run.app.run(2000);
        assertFalse(TmAccountManagerProxy.isLoggedIn());
        assertNotNull(run.main.findViewById(R.id.btn_login));
    }

    @Test
    public void localDataModeShowsTheBundledEventsWithoutAskingTheServer() {
        // This test starts without openTickets, so run.main is set from the launch here.
        run.main = run.app.launch();
        // Local data is switched on before the ticket row opens, so a password the server doesn't
        // hold still signs in and the bundled events show.
        AmgrGlobal.getInstance().getConfig().setUseLocalData(true);
        run.openTicketRow();
        run.logIn(SdkRun.ALEX, "NotOnTheServer1!");
        assertTrue(TmAccountManagerProxy.isLoggedIn());
        assertEquals("[Parking - Home Opener, Home Opener vs. River City, Home Game vs. Lakeside, Home Game vs. Hill Valley]",
                eventNames().toString());
        // No request the run's server received may carry the SDK's /tm/ path. The request text
        // serves as the failure message.
        for (String request : run.app.server.requests()) {
            assertFalse(request, request.contains("/tm/"));
        }
    }

    /** Opens the Help dialog from the account tab's fourth group. */
    private void openHelp() {
        // Tab 2 is the account tab, whose list holds the Help row.
        run.selectSdkTab(2);
        ExpandableListView groups = (ExpandableListView) run.main.findViewById(R.id.elv_account_navigator);
        groups.setSelectedGroup(3);
        run.app.run(500);
        run.tapText("Help");
    }

    private List<String> eventNames() {
        // An adapter that is not yet set gives an empty list instead of an exception.
        StickyListHeadersListView list = (StickyListHeadersListView) run.await(TmNextEventFragment.class).getView().findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((TmEvent) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** Each bar the window shows (toolbars and the SDK's in-screen bars): its title and shown menu items. */
    private List<String> bars() {
        // Starting at the decor view finds toolbars and SDK bars anywhere in the window, in
        // depth-first order.
        return bars(run.main.getWindow().getDecorView(), new ArrayList<String>());
    }

    private static List<String> bars(View view, List<String> found) {
        // A hidden view, or one with no on-screen area, is skipped together with all its children.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            if (view instanceof Toolbar) {
                Menu menu = ((Toolbar) view).getMenu();
                String bar = String.valueOf(((Toolbar) view).getTitle());
                for (int i = 0; i < menu.size(); i++) {
                    // Only visible items are added, each as " | title". For example, a toolbar
                    // titled Account Manager with a visible Manage item gives "Account Manager |
                    // Manage".
                    bar += menu.getItem(i).isVisible() ? " | " + menu.getItem(i).getTitle() : "";
                }
                found.add(bar);
            } else if (view instanceof TmActionModeBar) {
                // An SDK bar is recorded by the text of its action-mode text view.
                found.add(((TextView) view.findViewById(R.id.tmActionModeText)).getText().toString());
            }
            // Children are walked after the view itself, so a bar comes before any bars inside it.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                bars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static String qrText(Bitmap bitmap) throws Exception {
        // getPixels copies ARGB ints row by row with a stride of the width, the layout that
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white. QRCodeReader.decode throws when no
        // code can be read, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
