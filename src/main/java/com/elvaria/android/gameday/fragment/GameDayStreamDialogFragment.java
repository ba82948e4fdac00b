/*
 * Shows a one-button dialog whose title is the hashtag passed to newInstance and whose message
 * embeds that hashtag in a string resource.
 */
package com.elvaria.android.gameday.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvaria.android.gameday.R;

/**
 * Dialog telling the user which hashtag puts their posts into the stream.
 */
public class GameDayStreamDialogFragment extends DialogFragment {

    private static final String EXTRA_HASH_TAG = "extra_hash_tag";

    public static GameDayStreamDialogFragment newInstance(String hashTag) {
        GameDayStreamDialogFragment fragment = new GameDayStreamDialogFragment();
        // Keeping the hashtag in the arguments lets the dialog be rebuilt when the system
        // re-creates the fragment, for example on rotation.
        Bundle args = new Bundle();
        args.putString(EXTRA_HASH_TAG, hashTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String hashTag = getArguments() != null ? getArguments().getString(EXTRA_HASH_TAG) : null;
        // A null OK listener only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(hashTag)
                .setMessage(getString(R.string.stream_hash_tag_dialog_message, hashTag))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
