package com.elvaria.android.gameday.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaria.android.gameday.AppRun;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The user's steps: a touch on a tab, a tap on a list row. */
final class UserSteps {

    private UserSteps() {
    }

    /** Touches the tab with the given title as a finger does: down, then up. */
    static void touchTab(AppRun run, MainActivity main, String title) {
        TabLayout tabs = main.getTabLayout();
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View custom = tabs.getTabAt(i).getCustomView();
            if (custom != null && title.equals(((TextView) custom.findViewById(R.id.main_nav_tab)).getText().toString())) {
                View tab = strip.getChildAt(i);
                long now = SystemClock.uptimeMillis();
                float x = tab.getWidth() / 2f;
                float y = tab.getHeight() / 2f;
                tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                tab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                run.run(1500);
                return;
            }
        }
        throw new AssertionError("No tab " + title);
    }

    /** The device's other apps: a browser for web links and a mail app for the feedback mail. */
    static void installBrowserAndMail() {
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        apps.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        apps.addIntentFilterForActivity(browser, web);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        apps.addActivityIfNotPresent(mail);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        apps.addIntentFilterForActivity(mail, send);
    }

    /** The text of each row a list shows (the first text of the row's view). */
    static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(firstText(list.getAdapter().getView(i, null, list)));
        }
        return titles;
    }

    private static String firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Taps the row whose text is the given title and returns the intent the tap started at once
     * (or null), before the run goes on and the system starts it.
     */
    static Intent tapRow(AppRun run, ListView list, String title) {
        clickRow(list, title);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        run.run(1500);
        return started;
    }

    /** Taps the row and takes the intent it started from the system, which then starts nothing. */
    static Intent tapRowAndTakeIntent(AppRun run, ListView list, String title) {
        clickRow(list, title);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        run.run(500);
        return started;
    }

    private static void clickRow(ListView list, String title) {
        List<String> titles = rowTitles(list);
        int position = titles.indexOf(title);
        if (position < 0) {
            throw new AssertionError("No row " + title + " in " + titles);
        }
        Adapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** Pulls a list down with a finger, from its top, and lets go. */
    static void pullDown(AppRun run, View list) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 16, MotionEvent.ACTION_MOVE, x, 10 + step * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, x, 610, 0));
        // The spinner animates into place; a device's drawing of the window ends the animation
        // with the view's onAnimationEnd, which Robolectric's animation runner never calls.
        View spinner = null;
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (((ViewGroup) list).getChildAt(i).getAnimation() != null) {
                spinner = ((ViewGroup) list).getChildAt(i);
            }
        }
        run.run(500);
        if (spinner != null) {
            try {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(spinner);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        run.run(1500);
    }
}
