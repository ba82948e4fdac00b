package com.dranotix.amgr.sdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.controls.TmRadioGroup;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmRadioButtonData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class shows the seat splits page in the wizard. When this is shown the user can opt to show their sell article without splitting.
 */
public class TmWizardSeatSplitsFragment extends TmWizardBaseFragment implements View.OnClickListener {
    public static final int PAGE_SEAT_SPLITS = 4;
    /** The tag for this fragment. */
    public static final String FRAGMENT_TAG = "Fragment4";
    Button next;
    TmRadioGroup seatSplits;

    /**
     * default constructor.
     */
    public TmWizardSeatSplitsFragment() {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    int getLayout(){
        return R.layout.tm_seat_split_fragment;
    }

    /**
     * bindwidgets for this fragment - binds the split options and the next button.
     *
     * @param rootView - the root view of this fragment
     */
    @Override
    public void bindWidgets(View rootView)
    {
        super.bindWidgets(rootView);
        seatSplits = (TmRadioGroup)rootView.findViewById(R.id.tmSplitOptions);
        // The two button ids are 100 and 101. The same locals are used below to restore the saved
        // choice, so both uses must stay in step.
        int idDummy = 99;
        int idYes = ++idDummy;
        int idNo = ++idDummy;
        List<TmRadioButtonData> data = new ArrayList<TmRadioButtonData>();

        // getAllowSplits reads the choice back from the button's tag, so the allow option's tag
        // must read as "true".
        data.add(new TmRadioButtonData(idYes, getString(R.string.tm_allow_splits), getString(R.string.tm_most_popular), true));
        data.add(new TmRadioButtonData(idNo, getString(R.string.tm_do_not_allow_splits), "", false));
        seatSplits.addRadioButtons(mTmContext.getActivity(), data);

        next = (Button)rootView.findViewById(R.id.page_4_btn);
        next.setEnabled(true);
        next.setOnClickListener(this);
        addBackListener();

        // Restores the previously saved split choice, or selects "do not allow" when it is false.
        TmPostingPreferences prefs = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        if( prefs.mAllowSplits){
            seatSplits.check(idYes);
        }
        else {
            seatSplits.check(idNo);
        }
    }

    @Override
    public void onClick(View v) {
        boolean allow = getAllowSplits();
        TmPostingPreferences postingPreferences = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        // The choice is stored on the preferences object before the wizard advances.
        postingPreferences.mAllowSplits = allow;
        mCallback.onArticleSelected();
    }

    /**
     * returns a value based on the above panel layout, allowing a seat to be split up or not.
     *
     * @return allow - true if we don't care whether the seat sells as a whole or it's split.
     */
    public boolean getAllowSplits(){
        // This returns true when nothing is checked or the checked button cannot be found.
        boolean allow = true;
        int radioId = seatSplits.getCheckedRadioButtonId();
        if (radioId != RadioGroup.NO_ID )
        {
            RadioButton rb = (RadioButton) mRootView.findViewById(radioId);
            if (rb != null) {
                Object tag = rb.getTag();
                // Boolean.parseBoolean gives true only for "true", ignoring case; any other tag
                // text yields false.
                allow = Boolean.parseBoolean(tag.toString());
            }
        }
        return allow;
    }
}
