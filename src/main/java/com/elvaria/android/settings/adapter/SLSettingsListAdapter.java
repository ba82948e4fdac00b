/*
 * Binds Setting items to list rows, each with a title text and an image. getView inflates a row
 * only when no recycled view is given, and caches that row's views in a ViewHolder stored as the
 * view's tag. handleTitle and handleImage then show or hide each part for the current item. Images
 * load through Picasso, whose callback shows the image on success and hides it on error, so a
 * row's image visibility is settled only when the load finishes.
 */
package com.elvaria.android.settings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.model.settings.Setting;
import com.elvaria.core.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SLSettingsListAdapter extends ArrayAdapter<Setting> {


    /**
     * Passes 0 as the resource id because getView inflates its own layout from getLayoutResId.
     */
    public SLSettingsListAdapter(Context context) {
        this(context, 0);
    }

    public SLSettingsListAdapter(Context context, int resId) {
        super(context, resId);
    }

    public class ViewHolder {
        public TextView settingsTitle;
        public ImageView settingsImage;

        public ViewHolder(View view) {
            settingsTitle = (TextView) view.findViewById(R.id.text);
            settingsImage = (ImageView) view.findViewById(R.id.image);
        }
    }

    protected int getLayoutResId() {
        return R.layout.view_settings_list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Check if an existing view is being reused,
            // otherwise inflate the view
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(getLayoutResId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the ViewHolder set when it was inflated, so the
            // findViewById lookups are not repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row is bound, so a null item, or one with an empty title, hides the parts it lacks.
        handleTitle(getItem(position), holder);
        handleImage(getItem(position), holder);

        return convertView;
    }

    protected void handleTitle(final Setting setting, final ViewHolder holder) {
        if (setting != null && !TextUtils.isEmpty(setting.getTitle())) {
            holder.settingsTitle.setText(setting.getTitle());
            holder.settingsTitle.setVisibility(View.VISIBLE);
        } else {
            holder.settingsTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Overload for plain text that skips a null holder. Unlike the Setting version, it never hides
     * the title on empty text, so the row keeps whatever title and visibility it had before.
     */
    protected void handleTitle(final String text, final ViewHolder holder) {
        if(!TextUtils.isEmpty(text) && holder != null) {
            holder.settingsTitle.setText(text);
            holder.settingsTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The URL handleImage loads for a setting. An empty or null result hides the image.
     */
    protected String getImageUrl(Setting setting) {
        return setting != null ? setting.getImageUrl() : null;
    }

    protected void handleImage(Setting setting, final ViewHolder holder) {
        final String url = getImageUrl(setting);
        if (!TextUtils.isEmpty(url)) {
            // For a non-empty URL the image's visibility is left as it was until Picasso calls
            // back with success or error.
            Picasso.with(getContext()).load(url)
                    .into(holder.settingsImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.settingsImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.settingsImage.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Cancels any load still pending for this reused ImageView, so an image requested for
            // an earlier row cannot land after the row is rebound without one.
            Picasso.with(getContext()).cancelRequest(holder.settingsImage);
            holder.settingsImage.setVisibility(View.GONE);
        }

    }

}
