/*
 * Checks the location services opt-in dialog: a tap on its yes or no button stores the choice in
 * the default shared preferences and posts a LocationServicesChangedEvent on the Otto bus. The
 * test screen is registered on the bus for the whole test, records every event it receives, and is
 * unregistered in finally whether the assertions pass or fail.
 */
package com.elvaria.android.gameday.zos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.LocationServicesChangedEvent;
import com.elvaria.android.gameday.events.SponsorLoadedEvent;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServicesOptInDialogTest {

    /** Like the main screen: on the bus, with a producer, while its dialog is up. */
    public static class ScreenActivity extends Activity {
        /**
         * Holds each event's enabled value in the order the events arrive, so index 0 is the yes
         * tap and index 1 the no tap.
         */
        final List<Boolean> choices = new ArrayList<>();

        @Subscribe
        public void onLocationServicesChangedEvent(LocationServicesChangedEvent event) {
            choices.add(event.enabled);
        }

        @Produce
        public SponsorLoadedEvent produceSponsors() {
            return new SponsorLoadedEvent();
        }
    }

    @Test
    public void storesAndPostsTheChoiceAndLeavesTheScreenOnTheBus() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        ScreenActivity screen = activity;
        BusProvider.getInstance().register(screen);
        try {
            // The dialog is built on the test activity and shown before its buttons are looked up
            // with findViewById.
            LocationServicesOptInDialog dialog = new LocationServicesOptInDialog(activity);
            dialog.show();
            dialog.findViewById(R.id.zda_opt_in_yes_button).performClick();
            // The default here is false, so only a stored true passes; the check after the no tap
            // uses true as default for the same reason.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean("shared_preference_enable_location_services", false));
            assertFalse(dialog.isShowing());

            // A second dialog is needed because the first was dismissed by the yes tap.
            LocationServicesOptInDialog again = new LocationServicesOptInDialog(activity);
            again.show();
            again.findViewById(R.id.zda_opt_in_no_button).performClick();
            assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean("shared_preference_enable_location_services", true));

            // both choices reached the screen, which is still registered for the second one
            assertEquals(2, screen.choices.size());
            assertTrue(screen.choices.get(0));
            assertFalse(screen.choices.get(1));
        } finally {
            // Unregistering in finally keeps the shared bus instance free of this screen for later
            // tests.
            BusProvider.getInstance().unregister(screen);
        }
    }
}
