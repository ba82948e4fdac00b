/*
 * Lists map layer names as checkable rows, each with an icon and a checked state read from the
 * app's default shared preferences. For each row, getView sets the text and checked state, then
 * showVenueIcon turns the name into an icon name, asks the app config for that icon's URL and
 * downloads it with Picasso into the row's left drawable. A failed download falls back to a
 * bundled generic marker. The app state is held weakly, so icons load only while it is still
 * reachable.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.elvaria.android.application.SLAppState;
import com.elvaria.android.gameday.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class MapLayersAdapter extends ArrayAdapter<String> {

	/**
	 * Start of every icon name built by getIconNameFromCategory; the category or "generic" is
	 * joined to it with an underscore.
	 */
	private static final String MAP_ICON_PREFIX = "ic_map_marker";
	
	public class ViewHolder {
		CheckedTextView checkedTextView;
	}

	/**
	 * Weak, so once the app state is collected showVenueIcon does nothing and rows show text with
	 * no icon.
	 */
	private WeakReference<SLAppState> appState;
	public MapLayersAdapter(Context context, SLAppState appState) {
		super(context, 0);
		this.appState = new WeakReference<SLAppState>(appState);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.view_map_layer_item, null);
			holder.checkedTextView = (CheckedTextView) convertView
					.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row may still carry the icon of the item it showed before, so each bind
		// clears it first; this also lets the empty-slot check in showVenueIcon pass and start a
		// new load.
		holder.checkedTextView.setCompoundDrawables(null, null, null, null);
		if (!TextUtils.isEmpty(getItem(position))) {
			holder.checkedTextView.setText(getItem(position));
			showVenueIcon(holder.checkedTextView, getItem(position));
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(holder.checkedTextView.getContext());
			// The layer name itself is the preference key, and a layer with no stored value reads
			// as true, so new layers start checked.
			boolean isChecked = pref.getBoolean(getItem(position), true);
			holder.checkedTextView.setChecked(isChecked);
		}
		return convertView;
	}
	
	private void showVenueIcon(final CheckedTextView checkedTextView, String category) {
		
		// Loads only when the app state is still alive and the left drawable slot is empty.
		if (appState != null && appState.get() != null &&
				checkedTextView.getCompoundDrawables()[0] == null) {
			// The derived icon name is the lookup key; for example "Food Court" becomes
			// "ic_map_marker_food_court".
			String url = appState.get().getAppConfigManager().getFeedUrlBySectionId("amenities", "amenity", getIconNameFromCategory(category));
			// With no URL configured the row keeps no icon at all; the generic marker is used only
			// when a download fails.
			if (!TextUtils.isEmpty(url)) {
				
				Target target = new Target() {

					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						checkedTextView.setCompoundDrawables(new BitmapDrawable(getContext().getResources(), bitmap), null, null, null);
						checkedTextView.getCompoundDrawables()[0].setBounds(-14, -50, 96, 52);
						checkedTextView.setCompoundDrawablePadding(180);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						loadDefaultIcon(checkedTextView);
					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						
					}
					
				};
				// The image library holds targets weakly, so the row keeps this one alive.
				checkedTextView.setTag(R.id.text, target);
				Picasso.with(getContext()).load(url).into(target);
			}
		}
	}
	
	/**
	 * Lower-cases the category and turns spaces and hyphens into underscores, so "Fast-Food Stand"
	 * gives "ic_map_marker_fast_food_stand"; a null or empty category gives
	 * "ic_map_marker_generic".
	 */
	private String getIconNameFromCategory(String category) {
		final String delimiter = "_";
		if (TextUtils.isEmpty(category)) {
			return MAP_ICON_PREFIX + delimiter + "generic";
		} else {
			return MAP_ICON_PREFIX + delimiter + category.toLowerCase().replaceAll(" ", delimiter).replaceAll("-", delimiter);
		}
	}
	
	/**
	 * Applies the same bounds and padding as a downloaded icon, so fallback rows line up with the
	 * others.
	 */
	private void loadDefaultIcon(CheckedTextView checkedTextView) {
		checkedTextView.setCompoundDrawables(getContext().getResources().getDrawable(R.drawable.ic_map_marker_generic), null, null, null);
		checkedTextView.getCompoundDrawables()[0].setBounds(-14, -50, 96, 52);
		checkedTextView.setCompoundDrawablePadding(180);
	}
}
