/*
 * Builds the wizard page on which seat descriptions for a posting are reviewed and chosen.
 * bindWidgets reads the posting policies, splits every seat description into deduplicated required
 * and optional lists, and marks the optional ones that match saved preferences. It then shows the
 * required list in a ListView and the optional ones as checkboxes in the preferences control. The
 * cap of MAX_SELECTIONS is shared, so required entries use up part of it. Each checkbox change
 * refreshes the remaining-count text through mPreferencesClickListener. The next button writes
 * required plus checked optional descriptions back to the posting preferences and asks the host
 * callback to advance.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmBaseAdapter;
import com.dranotix.amgr.sdk.adapter.TmOnItemClickHolder;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmPostingPreferencesControl;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingPolicyResultEx;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmPreferenceItem;
import com.dranotix.amgr.sdk.objects.TmPreferenceItemType;
import com.dranotix.amgr.sdk.objects.TmSeatDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class shows the optional Seat Details page in the wizard. When this is shown the user can select the detail of the seat of their ticket or tickets being posted.
 */
public class TmWizardSeatDetailsFragment extends TmWizardBaseFragment implements View.OnClickListener {
    public static final int PAGE_SEAT_SPLITS_OPTIONAL = 5;
    /** The tag for this fragment. */
    public static final String FRAGMENT_TAG = "Fragment5";
    ListView mListRequired;
    TextView mAdditionalSelect;
    Button next;
    TmPostingPreferencesControl mPostingPreferences;
    /**
     * Cap on required and optional descriptions together; bindWidgets and updateCountText subtract
     * the required count from it.
     */
    private static final int MAX_SELECTIONS = 3;

    /**
     * List of the optional seat details that go with the seat description.
     */
    List<String> mOptionalSeatDetails = new ArrayList<String>();
    /**
     * The seat details
     */
    List<String> mRequiredSeatDetails = new ArrayList<String>();

    /**
     * Adapter for displaying a list of seat details.
     */
    TmOptionalSeatDetailsAdapter mOptionalSeatDetailsAdapter;

    /**
     * default constructor.
     */
    public TmWizardSeatDetailsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once detached; onClick calls mCallback with no null check.
        mCallback = null;
    }

    @Override
    int getLayout(){
        return R.layout.tm_wizard_seat_details_fragment;
    }

    /**
     * bindwidgets for this fragment - binds the required and optional seat descriptions and the next button.
     *
     * @param rootView - the root view of this fragment
     */
    @Override
    public void bindWidgets(View rootView)
    {
        super.bindWidgets(rootView);
        mListRequired = (ListView) rootView.findViewById(R.id.tmListRequired);
        mAdditionalSelect = (TextView)rootView.findViewById(R.id.tmAdditionalSelect);
        mPostingPreferences = (TmPostingPreferencesControl)rootView.findViewById(R.id.tmPostingPreferences);
        next = (Button)rootView.findViewById(R.id.page_5_btn);
        next.setOnClickListener(this);

        // Holds one item per optional description only, in first-seen order; this list is handed
        // to the preferences control below.
        List<TmPreferenceItem> existingPreferences = new ArrayList<TmPreferenceItem>();

        // Prepare the list of optional seat details
        TmPostingPolicyResultEx postingPolicy = TmEventManagerEx.getPostingPolicies();
        // Used as sets keyed by the exact description text, so a description repeated across
        // groups is listed once, but two texts differing only in case are both kept.
        HashMap<String, Boolean>addedOptionalSeatDescriptions = new HashMap<String, Boolean>();
        HashMap<String, Boolean>addedRequiredSeatDescriptions = new HashMap<String, Boolean>();
        for( TmPostingGroupPolicy pgp : postingPolicy.posting_group_policies )
        {
            for( TmSeatDescription sd : pgp.seat_descriptions )
            {
                // Required and optional descriptions are deduplicated separately, so a text that
                // is required in one group and optional in another lands in both lists.
                if( sd.is_required )
                {
                    if( !addedRequiredSeatDescriptions.containsKey(sd.description)) {
                        addedRequiredSeatDescriptions.put(sd.description, true);
                        mRequiredSeatDetails.add(sd.description);
                    }
                }
                else {
                    if (!addedOptionalSeatDescriptions.containsKey(sd.description)) {
                        addedOptionalSeatDescriptions.put(sd.description, true);
                        mOptionalSeatDetails.add(sd.description);
                        // The item's value is the description itself; onClick later reads it back
                        // from mValue.
                        TmPreferenceItem preferenceItem = new TmPreferenceItem("", sd.description, TmPreferenceItemType.NA);
                        existingPreferences.add(preferenceItem);
                    }
                }
            }
        }
        // Preselect optional seat descriptions.
        TmPostingPreferences prefs = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        // The size check only skips the loop; an empty list would iterate zero times anyway.
        if( prefs.mSeatDescriptions.size() > 0)
        {
            for( TmSeatDescription sd : prefs.mSeatDescriptions )
            {
                for( TmPreferenceItem pi : existingPreferences )
                {
                    // Matching ignores case, unlike the deduplication above, and the break marks
                    // only the first matching item. Saved required descriptions match nothing
                    // unless the same text is also offered as optional.
                    if (sd.description.compareToIgnoreCase(pi.mValue) == 0) {
                        pi.mIsSelected = true;
                        break;
                    }
                }
            }
        }
        // Bind required seat descriptions.
        SimpleStringItemAdapter itemsAdapter = new SimpleStringItemAdapter(mTmContext.getActivity(), mRequiredSeatDetails);
        mListRequired.setAdapter(itemsAdapter);
        // The height helper is called only when there is at least one required row.
        if( mRequiredSeatDetails.size() > 0 ) {
            TmUiUtils.setListViewHeightBasedOnChildren(mListRequired);
        }
        // Bind optional seat descriptions.
        boolean showCheckBoxes = true;
        boolean showEdit = false;
        // Example: with 1 required description the control may allow 3 - 1 = 2 optional picks;
        // with 3 or more required the value is 0 or negative.
        int remainingMaxOptional = MAX_SELECTIONS - mRequiredSeatDetails.size();
        mPostingPreferences.setVisibility(View.VISIBLE);
        boolean adjustHeight = false;
        // Checkboxes on, editing off, the selection limit from above, and no height adjustment by
        // the control.
        mPostingPreferences.updateView(mTmContext, showCheckBoxes, showEdit, mPreferencesClickListener, existingPreferences, remainingMaxOptional, adjustHeight);
        // Runs after updateView so the text counts the preselected items.
        updateCountText();
        addBackListener();
    }

    @Override                                                                    
    public void onClick(View v) {
        mCallback.onDataStorage();
        // Get the required and optional selected seat descriptions.
        List<TmSeatDescription> selectedSeatDescriptions = new ArrayList<TmSeatDescription>();
        for( String st : mRequiredSeatDetails)
        {
            selectedSeatDescriptions.add(new TmSeatDescription(st, true));
        }
        List<TmPreferenceItem> optionalSelectedItems = mPostingPreferences.getSelectedItems();
        for( TmPreferenceItem item : optionalSelectedItems)
        {
            selectedSeatDescriptions.add(new TmSeatDescription(item.mValue, true));
        }
        // Save the required and optional selected seat descriptions as preferences.
        mCallback.onDataStorage();
        // Replaces the previous seat list on the preferences object; required and optional picks
        // were both built with a true second argument, so the saved list does not tell them apart.
        TmPostingPreferences postingPreferences = TmAccountManagerProxy.getPostingPreferences(mTmContext);
        postingPreferences.mSeatDescriptions = selectedSeatDescriptions;
        // Moves the wizard on only after the preferences have been updated.
        mCallback.onArticleSelected();
    }

    /**
     *  Updates the count text based on the maximum number of selections.
     */
    private void updateCountText()
    {
        Resources res = getResources();

        // Example: 1 required and 1 optional checked gives 3 - 1 - 1 = 1, so the text uses the
        // word for one and the singular plural form.
        int remainingMaxOptional = MAX_SELECTIONS - mRequiredSeatDetails.size();
        remainingMaxOptional -= mPostingPreferences.getSelectedItems().size();
        String quantityString = "";
        // Zero or below means the cap is reached or exceeded, for example when 3 or more
        // descriptions are required.
        if( remainingMaxOptional <= 0 ) {
            mAdditionalSelect.setText(getString(R.string.tm_wizard_you_may_select_no_more));
        }
        else
        {
            // The else branch only sees values 1 to 3, since MAX_SELECTIONS is 3 and both
            // subtracted counts are non-negative, so quantityString is always set by one of these
            // cases.
            if (remainingMaxOptional == 1) {
                quantityString = res.getString(R.string.tm_number_one);
            }
            else if (remainingMaxOptional == 2) {
                quantityString = res.getString(R.string.tm_number_two);
            }
            else if (remainingMaxOptional == 3) {
                quantityString = res.getString(R.string.tm_number_three);
            }
            // The number word and the plural form of the noun come from the same remaining count.
            mAdditionalSelect.setText(getString(R.string.tm_wizard_you_may_select_more, quantityString, res.getQuantityString(R.plurals.tm_details, remainingMaxOptional)));
        }
    }

    /**
     * Adapter for displaying a list of optional seat details.
     */
    public class TmOptionalSeatDetailsAdapter extends TmBaseAdapter<String> {

        /**
         * Passes 0 and null to the base adapter; getView inflates its own row layout.
         */
        public TmOptionalSeatDetailsAdapter(TmBaseContext context, List<String> items){
            super(context, 0, items, null);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String data = mItems.get(position);
            View result = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mTmContext.getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates with no parent only when no recycled row is offered; otherwise the old
                // row is rebound.
                result = inflater.inflate(R.layout.tm_wizard_optional_seat_detail_item, null);
            } else {
                result = convertView;
            }


            CheckBox checkBox = (CheckBox) result.findViewById(R.id.tmCheck);
            TextView text = (TextView) result.findViewById(R.id.tmText);
            // The tag carries the text, the Select click type and the row position, so the shared
            // listener can tell which row was clicked.
            checkBox.setTag(new TmOnItemClickHolder(data, TmClickType.Select, position));
            checkBox.setOnClickListener(mItemClickListener); // itemClickListener defined in base adapter.
            // Checked state is reset on every bind from the adapter's record, because recycled
            // rows keep the state of the row they last showed.
            checkBox.setChecked(isPositionChecked(position));

            text.setText(data);
            return result;
        }
    }

    /**
     * Read-only adapter for the required descriptions; resource 0 is passed because getView
     * inflates its own layout.
     */
    public class SimpleStringItemAdapter extends ArrayAdapter<String> {

        public SimpleStringItemAdapter(Context context, List<String> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            String data = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Inflated against the parent without attaching it, since the ListView adds the
                // row itself.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tm_common_simple_list_item_1, parent, false);
            }

            // Lookup view for data population
            TextView tvName = (TextView) convertView.findViewById(R.id.tmText1);
            // Populate the data into the template view using the data object
            tvName.setText(data);

            return convertView;
        }
    }

    /**
     * Edit clicks are ignored, since the control is set up with editing off; only check changes
     * matter here.
     */
    TmPostingPreferencesControl.ITmEditPostingPreferencesClickListener mPreferencesClickListener = new TmPostingPreferencesControl.ITmEditPostingPreferencesClickListener() {
        @Override
        public void onClickEdit(int which, List<TmPreferenceItemType> feedback) {

        }

        @Override
        public void onCheckChanged() {
            // Recomputes the remaining count after every checkbox toggle so the text follows the
            // selection.
            updateCountText();
        }
    };
}
