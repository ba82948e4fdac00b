package com.dranotix.amgr.sdk;

import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmVolleyWrapper;
import com.dranotix.amgr.sdk.fragment.AmgrSdkGatewayFragment;
import com.dranotix.amgr.sdk.fragment.TmAccountManager;
import com.dranotix.amgr.sdk.fragment.TmNextEventFragment;
import com.dranotix.amgr.sdk.fragment.TmPendingFragmentEx;
import com.dranotix.amgr.sdk.fragment.TmSdkMainFragment;
import com.dranotix.amgr.sdk.fragment.TmUpcomingFragment;
import com.dranotix.amgr.sdk.helpers.TmServiceRequestHelper;
import com.elvaria.android.gameday.AppRun;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;
import com.elvaria.android.gameday.model.TabSection;
import com.elvaria.android.model.appconfig.Section;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The ticket SDK as a user reaches it: the app started on the stand-in server, the More tab, the
 * ticketmaster row and the SDK's own login. A test run is one app process: the SDK's singletons of
 * an earlier test's process are let go first, as a new process would have none.
 */
public final class SdkRun {
    public static final String ALEX = "alex.fan@example.com";
    public static final String ALEX_PASSWORD = "Gameday2016!";
    public static final String JAMIE = "jamie.rivera@example.com";
    public static final String JAMIE_PASSWORD = "Tailgate2016!";

    public final AppRun app;
    public MainActivity main;

    private SdkRun(AppRun app) {
        this.app = app;
    }

    public static SdkRun serve() throws Exception {
        for (Object[] field : new Object[][]{{AmgrGlobal.class, "msInstance"}, {TmVolleyWrapper.class, "msInstance"},
                {AmgrSdkGatewayFragment.class, "sInstance"}, {TmSdkMainFragment.class, "sInstance"},
                {TmNextEventFragment.class, "sInstance"}, {TmPendingFragmentEx.class, "sInstance"},
                {TmUpcomingFragment.class, "sInstance"}, {TmServiceRequestHelper.class, "sServiceHelper"}}) {
            setStatic((Class<?>) field[0], (String) field[1], null);
        }
        setStatic(Class.forName("com.dranotix.amgr.sdk.dialog.TmTermsOfUsePromptDialog"), "frag", null);
        setStatic(Class.forName("com.dranotix.amgr.sdk.fragment.TmGlobalData"), "msMergeTags", null);
        setStatic(Class.forName("com.dranotix.amgr.sdk.fragment.TmAccountCreateNewPasswordFragment"), "isLaunched", false);
        SdkRun run = new SdkRun(AppRun.serve());
        Constructor<?> gateway = Class.forName("com.dranotix.amgr.sdk.fragment.AccountGateway").getDeclaredConstructor();
        gateway.setAccessible(true);
        setStatic(TmAccountManager.class, "accountGateway", gateway.newInstance());
        setStatic(TmAccountManager.class, "sLoginListeners", new ArrayList<Object>());
        setStatic(TmAccountManager.class, "wizardFinishRequired", true);
        setStatic(Class.forName("com.dranotix.amgr.sdk.fragment.AccountGateway"), "mPostingPreferences", null);
        return run;
    }

    /** App start → the More tab → the ticketmaster row: the SDK's gateway in the content container. */
    public AmgrSdkGatewayFragment openTickets() {
        main = app.launch();
        return openTicketRow();
    }

    /** The More tab → the ticketmaster row, in the running app. */
    public AmgrSdkGatewayFragment openTicketRow() {
        TabLayout tabs = (TabLayout) main.findViewById(com.elvaria.android.gameday.R.id.activity_main_tablayout);
        tabs.getTabAt(new ArrayList<>(main.getSectionTabMap().values()).indexOf(TabSection.Page.MORE)).select();
        app.run(1000);
        GameDayMoreFragment more = (GameDayMoreFragment) app.contentFragment();
        ListView list = more.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Section && GameDayMoreFragment.SECTION_TYPE_TICKETMASTER.equals(((Section) row).getType())) {
                list.performItemClick(null, i, i);
            }
        }
        app.run(1500);
        return (AmgrSdkGatewayFragment) app.contentFragment();
    }

    /** The SDK's login form, past the landing page of a first login. */
    public void logIn(String email, String password) {
        pastLanding();
        ((EditText) main.findViewById(R.id.login_email)).setText(email);
        ((EditText) main.findViewById(R.id.login_password)).setText(password);
        app.tap(main.findViewById(R.id.btn_login));
        app.run(1500);
    }

    /** Taps "Get started" on the landing page a first login shows. */
    public void pastLanding() {
        View getStarted = main.findViewById(R.id.btn_get_started);
        if (getStarted != null && getStarted.isShown()) {
            app.tap(getStarted);
        }
    }

    /** Opens the ticketmaster row and logs in; the SDK then shows its main tabs. */
    public void openTicketsAndLogIn(String email, String password) {
        openTickets();
        logIn(email, password);
    }

    /** Runs until the SDK shows a fragment of the given type, or about ten seconds. */
    public <T extends Fragment> T await(Class<T> type) {
        for (int i = 0; i < 40; i++) {
            T shown = find(type, main.getSupportFragmentManager().getFragments());
            if (shown != null) {
                return shown;
            }
            app.run(250);
        }
        throw new AssertionError("The SDK did not show " + type.getSimpleName() + "; it shows " + main.getSupportFragmentManager().getFragments());
    }

    private static <T extends Fragment> T find(Class<T> type, List<Fragment> fragments) {
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
            T child = f == null || !f.isAdded() ? null : find(type, f.getChildFragmentManager().getFragments());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Selects a tab of the SDK's main tabs (0 events, 1 activity, 2 account). */
    public void selectSdkTab(int index) {
        ((TabLayout) main.findViewById(R.id.tmMainTabs)).getTabAt(index).select();
        app.run(1000);
    }

    /** Taps the shown view with this text (or the nearest clickable view holding it) and lets the app answer. */
    public void tapText(String text) {
        app.tap(clickableWithText(text));
    }

    /** The nearest view with a click listener that holds a shown view with this text. */
    public View clickableWithText(String text) {
        View view = findText(main.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\"; the window shows:\n" + app.visibleTexts());
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every view with this id under the given one. */
    public List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** The dialog of the shown dialog fragment with this tag, or null. */
    public android.app.Dialog dialog(String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && f.isAdded() ? ((DialogFragment) f).getDialog() : null;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog fragment with this tag. */
    public void tapDialogButton(String tag, int which) {
        android.app.Dialog d = dialog(tag);
        if (d == null) {
            throw new AssertionError("No dialog " + tag + "; fragments: " + main.getSupportFragmentManager().getFragments());
        }
        app.tap(d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which));
    }

    /** The stand-in store's document, for reading back what the server kept. */
    public JsonObject store(String name) {
        return app.server.store().get(name).getAsJsonObject();
    }

    /** The stand-in store's member with this user name. */
    public JsonObject member(String username) {
        for (JsonElement m : store("tm_members").getAsJsonArray("members")) {
            if (m.getAsJsonObject().has("username") && username.equals(m.getAsJsonObject().get("username").getAsString())) {
                return m.getAsJsonObject();
            }
        }
        throw new AssertionError("No member " + username);
    }

    public void put(String name, String json) {
        JsonElement document = JsonParser.parseString(json);
        app.server.store().put(name, document);
    }

    public void stop() {
        app.stop();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
