/*
 * Shows the wizard's welcome page, whose begin button reports to the hosting callback so the host
 * moves on to the next step; in Full mode TmWizardStartFragment shows this page first and
 * highlights its first page label.
 */
package com.dranotix.amgr.sdk.fragment;

import android.view.View;
import android.widget.Button;

import com.dranotix.amgr.sdk.R;

public class TmWizardWelcome extends TmWizardBaseFragment implements View.OnClickListener {
    public final static int PAGE_BEGIN = 0;

    public static final String FRAGMENT_TAG = "Fragment0";

    View.OnClickListener listener;
    Button next;

    @Override
    int getLayout() {
        return R.layout.tm_sale_tutorial_begin_fragment;
    }

    @Override
    public void bindWidgets(View mainView) {
        super.bindWidgets(mainView);
        next = (Button) mainView.findViewById(R.id.begin);
        next.setOnClickListener(this);
        addBackListener();
    }

    @Override
    public boolean showWizardPageNumbers() {
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host callback once the fragment is detached.
        mCallback = null;
    }

    @Override
    public void onClick(View v) {
        mCallback.onArticleSelected();

    }
}
