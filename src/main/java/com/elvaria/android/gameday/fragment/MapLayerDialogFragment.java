/*
 * Shows a dialog that lists map category names in sorted order as checkable rows, where each tap
 * flips a row and saves its checked state. The state goes to default SharedPreferences, keyed by
 * the category name itself. Categories arrive through the argument bundle built by newInstance.
 * onCreateDialog reads and sorts them, inflates the layout, wires the list and close button, and
 * wraps the view in a Holo dialog with no action bar.
 */
package com.elvaria.android.gameday.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.adapter.MapLayersAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment to manage the layer management dialog.
 *
 */
public class MapLayerDialogFragment extends DialogFragment {

    /**
     * Argument key for the category list.
     */
    private static final String EXTRA_CATEGORIES = "extra_categories";

    private List<String> mCategories;
    private ListView mList;
    private Button mCloseButton;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; data
     * travels only through arguments.
     */
    public MapLayerDialogFragment() {
    }


    /**
     * constructs a dialog fragment with the categories passed into it.
     *
     * @param categories Categories to filter the map on.
     * @return dialog fragment
     */
    public static MapLayerDialogFragment newInstance(List<String> categories) {
        MapLayerDialogFragment fragment = new MapLayerDialogFragment();

        Bundle args = new Bundle();
        // Copied into an ArrayList because the bundle stores ArrayList; a null categories list
        // throws here.
        args.putStringArrayList(EXTRA_CATEGORIES, new ArrayList<>(categories));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey(EXTRA_CATEGORIES)) {
            mCategories = getArguments().getStringArrayList(EXTRA_CATEGORIES);
            // Sorts in place with case-sensitive String order, so "Zoo" comes before "bar".
            Collections.sort(mCategories);
        }
        View v = initViews();
        // initViews must run first because initList and initButton use the views it finds.
        initList();
        initButton();

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setCancelable(true);
        builder.setView(v);

        return builder.create();
    }

    private View initViews() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_map_layers, null, false);
        mList = (ListView) v.findViewById(R.id.list);
        mCloseButton = (Button) v.findViewById(R.id.close_btn);

        return v;
    }

    private void initList() {

        // With no categories the list gets no adapter and shows empty.
        if (mCategories != null && !mCategories.isEmpty() && mList != null) {
            MapLayersAdapter adapter = new MapLayersAdapter(getActivity(), getAppState());
            adapter.addAll(mCategories);
            mList.setAdapter(adapter);

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    CheckedTextView checkedTextView = (CheckedTextView) view;

                    // Each row must be a CheckedTextView; it is flipped first, and then the new
                    // checked value is saved.
                    checkedTextView.setChecked(!checkedTextView.isChecked());

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // The key is the row's category string, and apply writes asynchronously.
                    pref.edit().putBoolean((String) adapterView.getAdapter().getItem(i), checkedTextView.isChecked()).apply();
                }
            });
        }
    }

    private SLAppState getAppState() {
        // Requires the host activity to be a MainActivity.
        return ((MainActivity) getActivity()).getSLApplication().getAppState();
    }

    private void initButton() {
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }
    }
}
