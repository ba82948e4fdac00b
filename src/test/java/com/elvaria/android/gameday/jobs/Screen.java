package com.elvaria.android.gameday.jobs;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvaria.android.gameday.R;

import java.util.ArrayList;
import java.util.List;

/** What a user sees on the current screen: its views by type and id, tab buttons, rows by their text. */
final class Screen {

    private Screen() {
    }

    /** The shown views of the given type (and id, unless 0) under the root, in drawing order. */
    static <T extends View> List<T> shown(View root, Class<T> type, int id) {
        List<T> found = new ArrayList<>();
        collect(root, type, id, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, int id, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view) && (id == 0 || view.getId() == id)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, id, found);
            }
        }
    }

    /** The shown text view whose text is the given one. */
    static TextView text(Activity activity, String text) {
        for (TextView view : shown(activity.getWindow().getDecorView(), TextView.class, 0)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("No \"" + text + "\" on the screen");
    }

    /** The button of the main tab bar at the given position. */
    static View tab(Activity activity, int position) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.activity_main_tablayout);
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
    }

    /** The toolbar's navigation button: the sport icon, or Up on a detail screen. */
    static View toolbarIcon(Activity activity) {
        return shown(activity.findViewById(R.id.toolbar), ImageButton.class, 0).get(0);
    }

    /** The toolbar's shown action of the given menu item, or null. */
    static View menuAction(Activity activity, int itemId) {
        for (ActionMenuItemView action : shown(activity.findViewById(R.id.toolbar), ActionMenuItemView.class, 0)) {
            if (action.getItemData().getItemId() == itemId) {
                return action;
            }
        }
        return null;
    }
}
