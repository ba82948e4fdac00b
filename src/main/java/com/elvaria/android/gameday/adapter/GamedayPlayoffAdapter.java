/*
 * Adapter for one non-interactive row that shows a playoff bracket image while active. getView
 * inflates a new row on each call. When the app config metadata has a defaultBracketImage entry,
 * it resolves that entry into a URL and loads it with Picasso.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class GamedayPlayoffAdapter extends ArrayAdapter {

    private boolean mIsActive = true;

    public GamedayPlayoffAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_bracket_image, parent, false);
        final ImageView bracketView = (ImageView) view.findViewById(R.id.bracket_image);

        // With no app state, config or metadata, or no bracket key, no load starts and the image
        // view keeps what the layout gives it.
        final SLAppState appState = (((GamedayApplication) getContext().getApplicationContext()).getAppState() != null) ?
                ((GamedayApplication) getContext().getApplicationContext()).getAppState() : null;

        if (appState != null && appState.getAppConfig() != null &&
                appState.getAppConfig().getMetadata() != null &&
                appState.getAppConfig().getMetadata().containsKey("defaultBracketImage")) {

            String secondBountyImageFeed = (String) appState.getAppConfig().getMetadata().get("defaultBracketImage");
            String path = ((GamedayApplication) getContext().getApplicationContext()).getPopulatedTempletizedUrl(secondBountyImageFeed);

            // skipMemoryCache skips the memory cache lookup, so each bind loads the image again;
            // the empty callbacks leave the view unchanged on error.
            Picasso.with(getContext()).load(path).skipMemoryCache().into(bracketView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
        }

        // always set as disabled
        view.setEnabled(false);
        view.setOnClickListener(null);
        return view;
    }

    @Override
    public int getCount() {
        // An inactive adapter reports no rows, so setIsActive(false) removes the bracket from the
        // list.
        return (!mIsActive) ?
                0 : 1;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
        // Notifies the list so getCount is read again.
        notifyDataSetChanged();
    }
}
