/*
 * Base dialog fragment whose helpers forward styling, app dialogs and the please-wait dialog to
 * mTmContext. This class never assigns mTmContext, so it must be set before any helper runs, or
 * the call throws NullPointerException. getTitle, getLayout, bindWidgets and OnTmFragmentSelected
 * are empty defaults, and onCreateDialog uses only getTitle, wrapping an empty layout on a light
 * grey background.
 */
package com.dranotix.amgr.sdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.controls.TmButton;

public class TmBaseDialogFragment extends DialogFragment
{
    protected TmBaseContext mTmContext;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    protected String getTitle()
    {
        return "";
    }

    /**
     * Returns 0 as a no-layout default; onCreateDialog here does not read it.
     */
    protected int getLayout()
    {
        return 0;
    }

    protected void bindWidgets(View rootView)
    {

    }

    protected void applyTmStyle(View rootView)
    {
        mTmContext.applyTmStyle(rootView);
    }
    protected void applyTmTransparentStyle(TmButton button) {
        mTmContext.applyTmTransparentStyle(button);
    }

    protected void applyTmOpaqueStyle(TmButton button)
    {
        mTmContext.applyTmOpaqueStyle(button);
    }

    public void OnTmFragmentSelected()
    {
    }

    public void showAppDialog(String title, String message)
    {
        // Passes the context both as the receiver and as the first argument.
        mTmContext.showAppDialog(mTmContext, title, message);
    }

    public void showAppDialog(int titleId, int msgId)
    {
        mTmContext.showAppDialog(mTmContext, titleId, msgId);
    }

    protected void hidePleaseWaitDialog()
    {
        mTmContext.hidePleaseWaitDialog();
    }

    public void updatePleaseWaitMessage(String message)
    {
        mTmContext.updatePleaseWaitMessage(message);
    }

    public void showPleaseWaitDialog(String title) {
        mTmContext.showPleaseWaitDialog(title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // create an empty parent
        RelativeLayout v = new RelativeLayout(getActivity());

        // create a dialog
        Dialog dlg = new Dialog(getActivity());

        // add the parent
        dlg.setContentView(v);

        // create a grey background
        ColorDrawable cd = new ColorDrawable(Color.LTGRAY);
        // Replaces the window background, so the dialog shows light grey behind its empty layout.
        dlg.getWindow().setBackgroundDrawable(cd);

        // set the title
        dlg.setTitle(getTitle());

        return dlg;
    }
}
