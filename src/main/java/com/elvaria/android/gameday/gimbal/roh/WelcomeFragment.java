/*
 * Builds the Ring of Honor welcome page in code as one centred TextView, with the title and the
 * message separated by a blank line.
 */
package com.elvaria.android.gameday.gimbal.roh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvaria.android.gameday.R;

/**
 * The Ring of Honor page shown before a card set is chosen at a beacon.
 */
public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView welcome = new TextView(inflater.getContext());
        // Converts 24 dp to device pixels, for example 48 px at density 2.0; the int cast drops
        // any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        welcome.setPadding(padding, padding, padding, padding);
        welcome.setGravity(Gravity.CENTER);
        // Sp units scale with the user's font size setting.
        welcome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        welcome.setText(getString(R.string.roh_welcome_title) + "\n\n" + getString(R.string.roh_welcome_message));
        return welcome;
    }
}
