package com.elvaria.android.gameday.fragment;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment base of the map screen: a support-library map fragment hosted by the app's
 * activities.
 */
public class SherlockMapFragment extends SupportMapFragment {
}
