package com.elvaria.android.gameday.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * All constructors are protected, so instances come from subclasses or from this package. Each one
 * passes its arguments straight to the matching AlertDialog constructor.
 */
public class GamedayAlertDialog extends AlertDialog {

    /**
     * Construct an AlertDialog that uses an explicit theme.
     *
     * @param context    The context in which the dialog should run.
     * @param themeResId A style resource describing the theme to use for the
     *                   window, or 0 to use the default dialog theme.
     */
    protected GamedayAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Construct an AlertDialog that uses the default alert dialog theme.
     *
     * @param context The context in which the dialog should run.
     */
    protected GamedayAlertDialog(Context context) {
        super(context);
    }

    /**
     * Construct an AlertDialog that uses the default alert dialog theme and
     * overrides the cancelability flags.
     *
     * @param context    The context in which the dialog should run.
     * @param cancelable If set to false, the dialog cannot be canceled by pressing BACK or CANCEL
     * @param cancelListener Listener that will be called when the dialog is canceled.
     */
    protected GamedayAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener ) {
        super(context,cancelable,cancelListener);
    }

}
