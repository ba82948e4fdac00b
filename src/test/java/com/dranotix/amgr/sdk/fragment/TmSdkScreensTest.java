/*
 * Walks the SDK's fragment screens in one Robolectric activity using local data mode: setup
 * wizard, sell screen, ticket list and carousel, pricing box, transfer recipient dialog and
 * pending list. setUp resets static singletons by reflection, initializes AmgrGlobal, records a
 * logged-in account, gives the activity a FrameLayout with the gateway container id, and loads
 * posting policies from a raw JSON resource. open places each fragment in that container with its
 * simple class name as both tag and back-stack name, so top() names the visible screen. open and
 * click idle the main looper so fragment transactions and posted work finish before each
 * assertion.
 */
package com.dranotix.amgr.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmBaseAdapter;
import com.dranotix.amgr.sdk.adapter.TmOnItemClickHolder;
import com.dranotix.amgr.sdk.app.AmgrConfig;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.ExperienceConfigWrapper;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmSellPricingBox;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResultEx;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmEventTicketsType;
import com.dranotix.amgr.sdk.objects.TmServiceParams;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;
import com.google.gson.Gson;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmSdkScreensTest {

    /**
     * Built in setUp for each test; every fragment is placed in its container.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Nulls the static AmgrGlobal instance so setup starts from no global object.
        setStatic(AmgrGlobal.class, "msInstance", null);
        final AmgrConfig config = new AmgrConfig();
        // Local data mode is on, and no server is started in this class.
        config.setUseLocalData(true);
        config.setExperienceConfigWrapper(new ExperienceConfigWrapper.Builder().setApiKey("k").setAppId("gameday")
                .setAppName("Gameday").setAppSource("android").setSubdomain("gameday").build());
        config.setTmServiceParams(new TmServiceParams("http://localhost:8765/tm", "gameday-android", "key-1", "http://localhost:8765/help", 0));
        AmgrGlobal.initializeEx(RuntimeEnvironment.getApplication(), new AmgrGlobal.AmgrConfigurationProvider() {
            @Override
            public AmgrConfig provideAmgrConfiguration() {
                return config;
            }
        });
        // Resets static caches: a new account gateway, no cached posting preferences and no cached
        // pending fragment, so values set by one test are not seen by the next.
        setStatic(TmAccountManager.class, "accountGateway", new AccountGateway());
        setStatic(AccountGateway.class, "mPostingPreferences", null);
        setStatic(TmPendingFragmentEx.class, "sInstance", null);
        TmLoginInfo login = new TmLoginInfo();
        login.username = "alex.fan@example.com";
        login.password = "Gameday2016!";
        TmAccountManager.setEmail(login.username);
        TmAccountManager.setPassword(login.password);
        TmAuthResultEx auth = new TmAuthResultEx();
        auth.session_id = "s-1";
        auth.member_id = "gameday.100201.1";
        // A session id together with the stored email and password makes the account count as
        // logged in, as TmAccountStorageTest checks.
        TmAccountManager.updateLoginResult(login, auth);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The activity is taken before setup so the theme can be set ahead of onCreate.
        activity = controller.get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        // The container gets the id every fragment is placed into, and setContentView replaces
        // whatever the plain activity showed.
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.tm_gateway_container);
        activity.setContentView(container);
        // Posting policies are parsed from the bundled raw JSON with Gson and set statically
        // before any screen opens.
        TmEventManagerEx.setPostingPolicies(new Gson().fromJson(raw(R.raw.tm_posting_policy), TmPostingPolicyResultEx.class));
    }

    @Test
    public void fullWizardTakesItsStepsInOrderThenLeavesTheStack() {
        // Collects onWorkDone calls; the final step must report completion exactly once.
        final List<Boolean> done = new ArrayList<>();
        TmWizardStartFragment wizard = new TmWizardStartFragment();
        wizard.setWizardFinishRequired(true);
        wizard.setTickets(tickets());
        wizard.setWaitingListener(new TmWaitingListener() {
            @Override
            public void onWorkDone(TmCallerContext callerContext) {
                done.add(true);
            }
        }, new TmCallerContext());
        open(wizard);
        assertEquals("TmWizardWelcome", top());

        // Pairs by index: clicking buttons[i] must leave steps[i] on top of the back stack, so
        // both arrays keep the same length and order.
        int[] buttons = {R.id.begin, R.id.page_1_btn, R.id.page_2_btn, R.id.page_3_btn, R.id.page_4_btn, R.id.page_5_btn};
        String[] steps = {"TmWizardPricingMethod", "TmWizardEndSaleFragment", "TmWizardPaymentMethodFragment",
                "TmWizardSeatSplitsFragment", "TmWizardSeatDetailsFragment", "TmWizardAlmostDoneFragment"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(steps[i], top());
        }
        // The finished flag must still be unset after the almost-done step; only the last button
        // sets it.
        assertFalse(TmAccountManager.isWizardFinished());
        click(R.id.page_6_btn);
        assertEquals(1, done.size());
        assertTrue(TmAccountManager.isWizardFinished());
        // Finishing pops every wizard entry, leaving the back stack empty.
        assertEquals(0, fm().getBackStackEntryCount());
    }

    @Test
    public void sellScreenSendsOnlyTheConflictingPreferencesToTheMiniWizard() {
        // A DAY0 end-sale preference conflicts with the loaded policies, so the list button reads
        // as an update-preferences action instead of listing.
        TmAccountManager.getPostingPreferences(new TmBaseContext(activity)).mWhenToEndSaleId = "DAY0";
        TmSellFragmentEx sell = new TmSellFragmentEx();
        sell.setSelectedTickets(tickets());
        open(sell);
        TextView listButton = (TextView) activity.findViewById(R.id.tmListTicketsBtn);
        assertEquals(activity.getString(R.string.tm_update_preferences), listButton.getText().toString());

        click(R.id.tmListTicketsBtn);
        // The mini wizard opens straight at the end-sale step, the only conflicting preference.
        assertEquals("TmWizardEndSaleFragment", top());
        // page2_img visible and page3_img gone show that the mini wizard includes only that step.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page2_img).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page3_img).getVisibility());
    }

    @Test
    public void ticketListOpensTheCarouselOnTheTappedTicketAndItsInfo() {
        TmEdpFragment edp = new TmEdpFragment();
        // Local data for event 289 supplies the ticket groups read from mAdapter below.
        edp.setEventIds(TmEventTicketsType.NextEvent, Collections.singletonList("289"));
        edp.setClickType(TmBaseAdapter.TmClickType.View);
        open(edp);
        TmTicketGroup group = (TmTicketGroup) edp.mAdapter.getItem(0);
        // onClick reads the holder from the view tag, so a plain View tagged with the group and
        // the ViewTicket type triggers the same path as a tapped row.
        View row = new View(activity);
        row.setTag(new TmOnItemClickHolder(group, TmBaseAdapter.TmClickType.ViewTicket, 0));
        edp.onClick(row);
        idle();

        assertEquals("TmCarouselViewContainerFragment", top());
        Fragment carousel = fm().findFragmentByTag("TmCarouselViewContainerFragment");
        // The carousel gets the first ticket's id as its anchor and an event code of EV followed
        // by the event id, here EV289.
        assertEquals(group.get(0).ticket.ticket_id, carousel.getArguments().getString("AnchorTicketId"));
        assertEquals("EV289", carousel.getArguments().getString("EventCode"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tmTicketCarousalPager);
        // The pager holds more than one ticket page.
        assertTrue(pager.getAdapter().getCount() > 1);

        click(R.id.ticket_info);
        assertEquals("TicketInfoFragment", top());
    }

    @Test
    public void payoutIsCheckedAgainstThePolicyLimitsInclusive() {
        // Added to the container so the box sits in the activity's view tree before updateView
        // runs.
        TmSellPricingBox box = new TmSellPricingBox(activity);
        ((FrameLayout) activity.findViewById(R.id.tm_gateway_container)).addView(box);
        final List<Boolean> valid = new ArrayList<>();
        // Each amount callback appends its isValid flag, in order.
        box.setOnAmountListener(new TmSellPricingBox.ITmOnUserEnteredAmount() {
            @Override
            public void onUserAmount(Object caller, TmTicketGroupForSale group, boolean isValid, double payout, TmSellPricingBox.AmountType type) {
                valid.add(isValid);
            }
        }, null);
        TmTicketGroupForSale group = new TmTicketGroupForSale();
        group.mPricingMethod = TmPricingMethod.fixed;
        group.mPostingGroupPolicy = new TmPostingGroupPolicy();
        group.mPostingGroupPolicy.posting_policy = new TmPostingPolicy();
        // The limits are in cents: 1999 and 2599 mean 19.99 and 25.99.
        group.mPostingGroupPolicy.posting_policy.minimum_price.value = 1999;
        group.mPostingGroupPolicy.posting_policy.maximum_price.value = 2599;
        box.updateView(new TmBaseContext(activity), group, TmPricingMethod.fixed, TmSellPricingBox.AmountType.Starting, 0);

        EditText amount = (EditText) box.findViewById(R.id.tmAmount1);
        // Each setText fires one callback. 25.99 and 19.99 sit exactly on the limits and pass; 26
        // is above the maximum and 19.98 below the minimum, so both fail.
        for (String entry : new String[]{"25.99", "19.99", "26", "19.98"}) {
            amount.setText(entry);
        }
        assertEquals("[true, true, false, false]", valid.toString());
        // The starting payout still takes the last value entered, 19.98, even though it was
        // reported invalid.
        assertEquals(19.98, group.mStartingPayout, 0.0);
    }

    @Test
    public void transferRecipientNeedsBothNamesAndAValidEmail() {
        TmTransferRecipientFragment transfer = new TmTransferRecipientFragment();
        transfer.setTickets(tickets());
        open(transfer);
        TextView recipient = (TextView) activity.findViewById(R.id.tmChooseRecipientTxt);

        // Each row is first name, last name, email; only the last row has both names and an email
        // with a full domain.
        String[][] entries = {{"", "Lee", "ann.lee@example.com"}, {"Ann", "", "ann.lee@example.com"},
                {"Ann", "Lee", "ann.lee@example"}, {"Ann", "Lee", "ann.lee@example.com"}};
        for (String[] entry : entries) {
            // Each round opens a new dialog from the choose-recipient row and fills its three
            // fields.
            activity.findViewById(R.id.tmChooseRecipient).performClick();
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.tmFirstName)).setText(entry[0]);
            ((EditText) dialog.findViewById(R.id.tmLastName)).setText(entry[1]);
            ((EditText) dialog.findViewById(R.id.tmEmail)).setText(entry[2]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Compares array rows by identity, so it is true only for the final entry.
            boolean accepted = entry == entries[entries.length - 1];
            // A rejected entry keeps the dialog open and the label unchanged; an accepted one
            // closes it and the label reads Send to followed by the full name.
            assertEquals(accepted, !dialog.isShowing());
            assertEquals(accepted ? "Send to Ann Lee" : activity.getString(R.string.tm_choose_recipient), recipient.getText().toString());
            if (!accepted) {
                // Rejected dialogs are dismissed so none stays open while the next round shows a
                // new one.
                dialog.dismiss();
            }
        }
    }

    @Test
    public void pendingRowsOpenAcceptOrDeclineAndCancelAsksFirst() {
        // getInstance is expected to build a new fragment here because setUp nulled the static
        // sInstance.
        TmPendingFragmentEx pending = TmPendingFragmentEx.getInstance(activity);
        open(pending);
        // Local data yields three pending groups.
        assertEquals(3, pending.mAdapter.getGroupCount());

        // Cancel on group 0 asks first: a dialog appears whose positive button carries the
        // stop-sale text.
        pending.onClick(row(pending, 0, TmBaseAdapter.TmClickType.Cancel));
        idle();
        assertEquals(activity.getString(R.string.tm_yes_stop_sale),
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Accept on group 1 opens the accept/decline screen, whose right button then leads to the
        // offer-accepted screen.
        pending.onClick(row(pending, 1, TmBaseAdapter.TmClickType.Accept));
        idle();
        assertEquals("TmPendingAcceptDeclineFragment", top());
        TextView acceptButton = (TextView) activity.findViewById(R.id.tmRightBtn);
        assertEquals(activity.getString(R.string.tm_accept_offer), acceptButton.getText().toString());
        acceptButton.performClick();
        idle();
        assertEquals("TmPendingOfferAcceptedFragment", top());
        assertEquals(activity.getString(R.string.tm_offer_accepted),
                ((TextView) activity.findViewById(R.id.tmPageTitle)).getText().toString());
    }

    /**
     * Builds a view tagged with the first child of the given group and the click type, in the form
     * onClick reads.
     */
    private View row(TmPendingFragmentEx pending, int group, TmBaseAdapter.TmClickType type) {
        View v = new View(activity);
        v.setTag(new TmOnItemClickHolder(pending.mAdapter.getChild(group, 0), type, 0));
        return v;
    }

    /**
     * Two tickets, seats 5 and 6 in section 101, row A of event 289. The seat is parsed from the
     * id's last character, so each id must end in a single digit.
     */
    private List<TmTicketData> tickets() {
        List<TmTicketData> tickets = new ArrayList<>();
        for (String id : new String[]{"289.101.A.5", "289.101.A.6"}) {
            TmTicketData td = new TmTicketData();
            td.ticket.ticket_id = id;
            td.ticket.seat = Integer.parseInt(id.substring(id.length() - 1));
            td.ticket.can_transfer = true;
            td.ticket.can_resale = true;
            td.section_name = "101";
            td.row_name = "A";
            td.event.event_id = "289";
            td.event.name = "Home Game";
            tickets.add(td);
        }
        return tickets;
    }

    private void open(Fragment fragment) {
        String name = fragment.getClass().getSimpleName();
        // replace removes whatever fragment the container held, and addToBackStack records the
        // class name that top() later reads.
        fm().beginTransaction().replace(R.id.tm_gateway_container, fragment, name).addToBackStack(name).commit();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    private String top() {
        // With an empty back stack the index is -1 and the lookup fails, so call this only after
        // open.
        return fm().getBackStackEntryAt(fm().getBackStackEntryCount() - 1).getName();
    }

    /**
     * Runs every task queued on the main looper, including fragment commits and posted click
     * handling.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String raw(int id) {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty resource throws NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /**
     * Sets a private static field by reflection; passing null resets it.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
