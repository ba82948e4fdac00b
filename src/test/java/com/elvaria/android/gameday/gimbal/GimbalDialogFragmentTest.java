/*
 * Robolectric test of how GimbalDialogFragment titles a coupon by its expiry time. It also checks
 * whether GameDayMoreFragment.checkCouponExpiration, reading the dialog's preference file, treats
 * the stored coupon as still valid. Each case shows the dialog in a plain Activity, reads the
 * title and dismisses it. The cases must run in order, because the last one opens the dialog
 * without arguments and relies on the valid coupon stored by the one before it.
 */
package com.elvaria.android.gameday.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.ScreensTestSupport;
import com.elvaria.android.gameday.fragment.GameDayMoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestSupport.TestApplication.class)
public class GimbalDialogFragmentTest {

    private static CharSequence showAndReadTitle(Activity activity, Bundle coupon) {
        // Both the dialog and the More list read the preference file SLGimbal.KEY_PREFERENCE_FILE.
        GimbalDialogFragment dialog = GimbalDialogFragment.newInstance(coupon);
        dialog.show(activity.getFragmentManager(), "coupon");
        // Makes the show take effect now rather than on a later pass; idling the main looper then
        // runs posted work before the title is read.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence title = shadowOf((AlertDialog) dialog.getDialog()).getTitle();
        dialog.dismiss();
        // Dismissing and flushing again leaves no "coupon" fragment behind for the next call,
        // which reuses the same tag.
        activity.getFragmentManager().executePendingTransactions();
        return title;
    }

    private static Bundle coupon(long expiresAt) {
        Bundle coupon = new Bundle();
        coupon.putString(SLGimbal.KEY_GIMBAL_TITLE, "Halftime Deal");
        coupon.putString(SLGimbal.KEY_GIMBAL_MESSAGE, "Two dollars off any drink.");
        coupon.putString(SLGimbal.KEY_GIMBAL_CODE, "FALCONS2");
        // The expiry goes in as epoch milliseconds written as a string, whatever the key's name
        // suggests.
        coupon.putString(SLGimbal.KEY_GIMBAL_TTL_MINS_IN_MILLI, String.valueOf(expiresAt));
        return coupon;
    }

    @Test
    public void couponCountsDownUntilItsExpiryAndIsKeptForTheMoreList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences stored = activity.getSharedPreferences(SLGimbal.KEY_PREFERENCE_FILE, Context.MODE_PRIVATE);
        String expired = activity.getString(R.string.coupon_dialog_title_expired);

        // One second in the past: the dialog shows the expired title, and the More list check then
        // reports false.
        assertEquals(expired, showAndReadTitle(activity, coupon(System.currentTimeMillis() - 1000)).toString());
        assertFalse(new GameDayMoreFragment().checkCouponExpiration(stored));

        // 3600000 ms, one hour ahead: the coupon's own title shows, and the check reports true.
        assertEquals("Halftime Deal", showAndReadTitle(activity, coupon(System.currentTimeMillis() + 3600000)).toString());
        assertTrue(new GameDayMoreFragment().checkCouponExpiration(stored));

        // Opened again from the More list, without arguments: the stored coupon, still valid.
        assertEquals("Halftime Deal", showAndReadTitle(activity, null).toString());
    }
}
