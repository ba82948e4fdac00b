/*
 * Shows a Gimbal coupon or plain message in an alert dialog, with a live countdown while the
 * coupon is still valid. setup() takes the title, message, coupon code and absolute expiry time
 * from the fragment arguments and saves them to shared preferences. With no arguments, it reloads
 * the last saved coupon instead. onCreateDialog() picks one of three dialog builders, based on
 * whether a code exists and whether the expiry lies in the future. startTimer() then schedules a
 * CountDownTimer that rewrites mMessage every second and swaps in the expired text when time runs
 * out, and onDestroyView() cancels that timer.
 */
package com.elvaria.android.gameday.gimbal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvaria.android.gameday.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GimbalDialogFragment extends DialogFragment implements DialogInterface.OnClickListener, Dialog.OnShowListener {

    /**
     * Body text view of the valid-coupon layout; only initCustomViews assigns it, so it stays null
     * for the expired and plain dialogs.
     */
    public TextView mMessage;
    /**
     * True when the dialog was opened without arguments to review the saved coupon; onClick then
     * skips the hint toast.
     */
    public boolean reviewFromMore = false;

    public static final String DEFAULT_TITLE = "New Coupon";
    public static final String DEFAULT_MESSAGE = "Sorry for the delay, here's a coupon for you.";

    /**
     * Sentinel expiry meaning no TTL was supplied; read as epoch milliseconds it lies in the past,
     * so calculateRemainingMillis() is negative and a coupon carrying it is shown as expired.
     */
    public static final String DEFAULT_TTL = "-1234";
    private String title;
    private String message;
    private String title_expired;
    private String message_expired;
    private String couponCode;
    private String ttl;
    private String btn_ok;
    /**
     * Kept so onDestroyView can cancel it; otherwise onTick would keep writing into a view that is
     * gone.
     */
    private CountDownTimer countDownTimer;

    /**
     * A null bundle leaves the fragment without arguments, which makes setup() read from
     * preferences and set reviewFromMore.
     */
    public static GimbalDialogFragment newInstance(@Nullable Bundle bundle) {
        GimbalDialogFragment fragment = new GimbalDialogFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setup(savedInstanceState);
    }

    /**
     * Runs from onCreate, before onCreateDialog, because every field the dialog reads is filled
     * here; ttl must parse as a long or the later Long.valueOf calls throw.
     */
    private void setup(Bundle savedInstanceState) {
        initStrings();

        if (getArguments() != null) {
            title = getArguments().getString(SLGimbal.KEY_GIMBAL_TITLE, DEFAULT_TITLE);
            message = getArguments().getString(SLGimbal.KEY_GIMBAL_MESSAGE, DEFAULT_MESSAGE);
            couponCode = getArguments().getString(SLGimbal.KEY_GIMBAL_CODE, "");
            ttl = getArguments().getString(SLGimbal.KEY_GIMBAL_TTL_MINS_IN_MILLI, DEFAULT_TTL);
            // Only on first creation; a recreated fragment carries the same arguments, so nothing
            // is written again.
            if (savedInstanceState == null) {
                reviewFromMore = false;
                /**
                 * Save the coupon received from the server in preferences so user
                 * can access it again from the More section
                 */
                SharedPreferences pref = getActivity().getSharedPreferences(SLGimbal.KEY_PREFERENCE_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Compares numerically, so a TTL equal to the sentinel is not staged.
                if (!Long.valueOf(ttl).equals(Long.valueOf(DEFAULT_TTL))) {
                    editor.putString(SLGimbal.KEY_GIMBAL_TTL_MINS_IN_MILLI, ttl);
                }
                if (!couponCode.isEmpty()) {
                    editor.putString(SLGimbal.KEY_GIMBAL_TITLE, title);
                    editor.putString(SLGimbal.KEY_GIMBAL_MESSAGE, message);
                    editor.putString(SLGimbal.KEY_GIMBAL_CODE, couponCode);

                    // apply() runs only in this branch, so the staged entries, the TTL included,
                    // reach the file only when a coupon code is present.
                    editor.apply();
                }
            }
        } else {
            // No arguments means the dialog was opened to review a stored coupon rather than a new
            // one.
            reviewFromMore = true;
            loadDialogFromPreferences(null);
        }
    }

    /**
     * A null pref falls back to the activity's private coupon file; an empty file yields the
     * default title and message, no code and the sentinel TTL.
     */
    public void loadDialogFromPreferences(@Nullable SharedPreferences pref) {
        if (pref == null) {
            pref = getActivity().getSharedPreferences(SLGimbal.KEY_PREFERENCE_FILE, Context.MODE_PRIVATE);
        }
        title = pref.getString(SLGimbal.KEY_GIMBAL_TITLE, DEFAULT_TITLE);
        message = pref.getString(SLGimbal.KEY_GIMBAL_MESSAGE, DEFAULT_MESSAGE);
        couponCode = pref.getString(SLGimbal.KEY_GIMBAL_CODE, "");
        ttl = pref.getString(SLGimbal.KEY_GIMBAL_TTL_MINS_IN_MILLI, DEFAULT_TTL);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Order matters: without a code the plain dialog is used whatever the TTL is; only a
        // coupon with a code gets the expiry check.
        if (TextUtils.isEmpty(couponCode.trim())) {
            // build simple dialog without any coupons
            dialog = showNonCouponCommunication(builder);
        } else if (calculateRemainingMillis() > 0) {
            dialog = showValidCoupon(builder);
        } else {
            // Example: ttl "-1234" leaves roughly minus the current epoch time, so a coupon with
            // that TTL lands here.
            dialog = showInvalidCoupon(builder);
        }

        // set onShowListener then we will be able to paint button's text when it's time
        ((AlertDialog) dialog).setOnShowListener(this);

        // Called for all three dialog kinds, but it only schedules work when time remains, and
        // createCountDownTimerMessage builds no timer without a code, so the null mMessage of the
        // plain dialog is not written.
        startTimer();

        return dialog;
    }

    /**
     * Colors each button slot with the same color resource once the dialog is shown, because the
     * buttons exist only then.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.gimbal_dialog_button_color));
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.gimbal_dialog_button_color));
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(getActivity(), R.color.gimbal_dialog_button_color));
    }

    /**
     * The 100 ms post runs on this thread's looper so that the dialog view, and with it mMessage,
     * exists before the countdown writes to it.
     */
    private void startTimer() {
        if (calculateRemainingMillis() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    createCountDownTimerMessage(mMessage);
                }
            }, 100); // short delay so the layout is created first
        }
    }

    /**
     * Splits the remaining time into {hours, minutes within the hour, seconds within the minute};
     * for example, 3,725,000 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s.
     */
    private long[] calculateRemainingMinsAndSeconds() {
        long remainingTimeInMilli = calculateRemainingMillis();

        long hours = TimeUnit.MILLISECONDS.toHours(remainingTimeInMilli);
        long mins = (remainingTimeInMilli / (60 * 1000)) % 60;
        long secs = (remainingTimeInMilli / (1000)) % 60;

        long[] data = new long[]{hours, mins, secs};
        return data;
    }

    /**
     * ttl is an absolute expiry in epoch milliseconds, so the result turns negative once it has
     * passed; it is recomputed from the clock on every call.
     */
    private long calculateRemainingMillis() {
        long expires = Long.valueOf(ttl);
        long remainingInMilli = expires - System.currentTimeMillis();
        return remainingInMilli;
    }

    /**
     * Uses a custom layout instead of setMessage so the body view can be rewritten on each tick;
     * only this dialog has a negative button, which is what onClick checks for the toast.
     */
    private AlertDialog showValidCoupon(AlertDialog.Builder builder) {
        View root = getActivity().getLayoutInflater().inflate(R.layout.dialog_gimbal_communication, null);
        initCustomViews(root);

        AlertDialog alertDialog = builder
                .setView(root)
                .setTitle(title)
                .setNegativeButton(btn_ok, this)
                .create();

        return alertDialog;
    }

    /**
     * Shows resource strings for title and body and ignores the stored message and code.
     */
    private AlertDialog showInvalidCoupon(AlertDialog.Builder builder) {
        AlertDialog alertDialog = builder
                .setTitle(title_expired)
                .setMessage(message_expired)
                .setPositiveButton(btn_ok, this)
                .create();
        return alertDialog;
    }

    /**
     * Shows the stored title and message as they are, without a countdown view.
     */
    private AlertDialog showNonCouponCommunication(AlertDialog.Builder builder) {
        AlertDialog alertDialog = builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btn_ok, this)
                .create();

        return alertDialog;
    }

    private void initCustomViews(View view) {
        mMessage = (TextView) view.findViewById(R.id.generic_textview_view_root);
    }

    /**
     * Needs the fragment attached for getResources; setup() calls it from onCreate.
     */
    private void initStrings() {
        title_expired = getResources().getString(R.string.coupon_dialog_title_expired);
        message_expired = getResources().getString(R.string.coupon_dialog_message_expired);
        btn_ok = getResources().getString(R.string.ok);
    }

    /**
     * Formats the resource body with the message and code once, then appends the remaining time to
     * it on each tick.
     */
    private void createCountDownTimerMessage(final TextView textViewToUpdate) {
        if (!TextUtils.isEmpty(couponCode.trim()) && !TextUtils.isEmpty(ttl) &&
                !ttl.equals(DEFAULT_MESSAGE)) {
            // build the message
            final String body = String.format(Locale.US,
                    getActivity().getString(R.string.coupon_dialog_body), message, couponCode);

            // Ticks every 1000 ms for the time left at creation; onTick ignores
            // millisUntilFinished and recomputes from the clock, so the text follows the real
            // expiry.
            countDownTimer = new CountDownTimer(calculateRemainingMillis(), 1000) {

                public void onTick(long millisUntilFinished) {
                    long[] timeArray = calculateRemainingMinsAndSeconds();
                    // Example: 3,725,000 ms renders "body 1:02:05", while 125,000 ms has zero
                    // hours and renders "body 02:05".
                    if (timeArray[0] > 0) {
                        textViewToUpdate.setText(body + " " + timeArray[0] + ":" + String.format("%02d", timeArray[1]) + ":" + String.format("%02d", timeArray[2]));
                    } else {
                        textViewToUpdate.setText(body + " " + String.format("%02d", timeArray[1]) + ":" + String.format("%02d", timeArray[2]));
                    }
                }

                // Turns the open dialog into the expired one in place; getDialog() is null once
                // the dialog has been dismissed, and then nothing changes.
                public void onFinish() {
                    final Dialog dialog = GimbalDialogFragment.this.getDialog();
                    if (dialog != null) {
                        dialog.setTitle(title_expired);
                        textViewToUpdate.setText(message_expired);
                        // set onShowListener then we will be able to paint button's text when it's time
                        dialog.setOnShowListener(GimbalDialogFragment.this);
                    }
                }
            }.start();
        }
    }


    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Toasts only for the negative button, which only the valid-coupon dialog has, and only when
     * the coupon came from arguments rather than the More review.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == Dialog.BUTTON_NEGATIVE && reviewFromMore == false && !TextUtils.isEmpty(couponCode.trim())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.coupon_toast_access_in_more_section), Toast.LENGTH_SHORT).show();
        }
    }

}
