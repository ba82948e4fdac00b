package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmSimpleStringPairItemAdapter;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPreferenceItem;
import com.dranotix.amgr.sdk.objects.TmPreferenceItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Compound control showing a list of posting preference options, with an optional edit area. The
 * host must call updateView before the edit area is clicked or getSelectedItems is called, because
 * mItemsAdapter and mAllOptions stay null until then.
 */
public class TmPostingPreferencesControl extends LinearLayout {


    // member vars
    private Context mContext;
    private View mRootView;
    private View mLLEdit;
    TmSimpleStringPairItemAdapter mItemsAdapter;



    ListView mSelectedOptions;

    /**
     * Holds the host's own list, not a copy, so checked positions from the adapter index straight
     * into whatever the host last passed.
     */
    List<TmPreferenceItem> mAllOptions;

    ITmEditPostingPreferencesClickListener mHostListener;

    public interface ITmEditPostingPreferencesClickListener {
        /**
         * The listingId argument is always 0 from this control; currentOptions holds only the
         * checked types.
         */
        void onClickEdit(int listingId, List<TmPreferenceItemType> currentOptions);

        void onCheckChanged();
    }

    /**
     * Constructor
     */
    public TmPostingPreferencesControl(Context context) {
        super(context);
        doInit(context, null);
    }

    /**
     * Constructor
     */
    public TmPostingPreferencesControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInit(context,attrs);
    }

    /**
     * Constructor
     */
    public TmPostingPreferencesControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        doInit(context,attrs);
    }


    /**
     * do any create time setup. create any member familiars
     */
    private void doInit(Context context, AttributeSet attrs) {
        // pick up the context (needed for resources). we really don't do more than this in the blank designer view
        mContext = context;

        // grab the correct layout resource
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.tm_posting_preferences, this, true);

        // we don't setup any control local logic when in design mode.
        if (!isInEditMode()) {
            // get a handle to the list of options
            mSelectedOptions = (ListView) mRootView.findViewById(R.id.tmPostingPreferencesSelectedOptions);

            // get a handle to the edit area
            mLLEdit = mRootView.findViewById(R.id.llEdit);

            // wire up change events
            mLLEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beginEditPreferences();
                }
            });
        }
    }

    /**
     * One shared listener, handed to every adapter row by updateView.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleOnClick(v);
        }
    };

    /**
     * Here we are going to forward a request onto the host to get a new value for this control.
     */
    private void beginEditPreferences() {
        // we only send back the currently selected options
        List<TmPreferenceItemType> preferenceItems = new ArrayList<>();
        // Positions are valid indexes into mAllOptions because updateView builds the adapter from
        // that same list. With nothing checked, the host gets an empty list, never null.
        List<Integer> selectedItems = mItemsAdapter.getCurrentCheckedPositions();

        if (selectedItems.size() > 0) {
            for (Integer i : selectedItems) {
                preferenceItems.add(mAllOptions.get(i).mType);
            }
        }

        if (mHostListener != null) {
            // The selection is collected before the null check, so it is discarded when there is
            // no host.
            mHostListener.onClickEdit(0, preferenceItems);
        }
    }

    public List<TmPreferenceItem> getSelectedItems() {
        // we only send back the currently selected options
        List<TmPreferenceItem> selectedItems = new ArrayList<>();

        List<Integer> selectedItemIndices = mItemsAdapter.getCurrentCheckedPositions();

        for (Integer i : selectedItemIndices) {
            selectedItems.add(mAllOptions.get(i));
        }

        return selectedItems;
    }



    /**
     * For the host to tell us what to do with the row.
     */
    public void updateView(
            TmBaseContext tmContext,
            boolean supportCheckboxes,
            boolean supportEdit,
            ITmEditPostingPreferencesClickListener hostListener,
            List<TmPreferenceItem> items,
            int remainingMandatory,
            boolean adjustHeight) {
        // save off the host
        mHostListener = hostListener;

        if (supportEdit) {
            // get a handle to the edit icon and make it look pretty
            mLLEdit.setVisibility(View.VISIBLE);
            ImageView backIcon = (ImageView) mRootView.findViewById(R.id.tmPostingPreferencesEditIcon);
            TmUiUtils.drawSvg(tmContext.getActivity(), backIcon, R.raw.tm_ic_edit, TmUiUtils.DEFAULT_RED_TO_REPLACE, tmContext.getPrimaryColor());
        } else {
            // With editing off, the edit area is hidden, so beginEditPreferences cannot be reached
            // by a click.
            mLLEdit.setVisibility(View.GONE);
        }

        // cache off all the choices the user can choose from
        mAllOptions = items;

        // check whether any of the options is invalid
        boolean allAreValidOptions = true;
        for (TmPreferenceItem pi : mAllOptions) {
            if (!pi.mIsValid) {
                allAreValidOptions = false;
                break;
            }
        }

        // show checkboxes only if we were told to and all rows are valid
        supportCheckboxes = allAreValidOptions ? supportCheckboxes : false;

        // create the adapter out of all our checkbox options
        mItemsAdapter = new TmSimpleStringPairItemAdapter<TmPreferenceItem>(tmContext, mAllOptions, supportCheckboxes, mClickListener);

        // limit how many checks the user can make
        mItemsAdapter.setMaxSelections(remainingMandatory);

        // mark which ones should be checked
        for (int i=0; i < mAllOptions.size(); i++) {
            // Runs before setAdapter, so the list first draws with each item's mIsSelected state
            // already applied.
            mItemsAdapter.setNewSelection(i, mAllOptions.get(i).mIsSelected, false);
        }

        // apply the new list to this adapter
        mSelectedOptions.setAdapter(mItemsAdapter);

        // size the list to fit its items
        if (adjustHeight) {
            // Only sizes the list when asked. Otherwise the ListView keeps its layout height and
            // may scroll inside itself.
            TmUiUtils.setListViewHeightBasedOnChildren(mSelectedOptions, true);
        }
    }

    // this is for single selection check boxes
    private void handleOnClick(View view) {
        // Rows can pass other views to the shared listener. Only CheckBox clicks reach the host,
        // and the host gets no detail about which box changed.
        if (view instanceof CheckBox) {
            // forward the change
            if (mHostListener != null) {
                mHostListener.onCheckChanged();
            }
        }

    }

}
