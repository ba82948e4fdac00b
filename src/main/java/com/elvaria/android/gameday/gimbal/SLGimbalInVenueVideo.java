/*
 * Shows or hides an in-venue video entry in the main activity's More section. The entry appears
 * only when the current Gimbal place visit carries an attribute that enables it for the selected
 * sport. The place listener caches the visited place's attributes on visit start and clears them
 * on visit end. The activity reports sport changes through the geofence observer callback, which
 * rechecks against the cached attributes. initGimbal must receive a MainActivity, because every
 * show and hide casts the stored context to it.
 */
package com.elvaria.android.gameday.gimbal;

import android.content.Context;

import com.gimbal.android.Attributes;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.Visit;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.observer.GimbalGeofenceObserver;

import java.util.List;

public class SLGimbalInVenueVideo extends SLGimbal implements GimbalGeofenceObserver {

    /**
     * Prefix that attribute keys are matched against; a key may carry extra text after it, since
     * only its first characters are compared.
     */
    private static String GIMBAL_ATTRIBUTE_KEY = "enableInVenueVideosForSportCode";

    private Context mContext;
    private List<String> mAttributeKeys;
    private Attributes mAttributes;
    private String mSelectedSportCode;


    @Override
    public void initGimbal(Context context) {
        super.initGimbal(context);
        this.mContext = context;
        // The context must be a MainActivity; registering as observer is what makes
        // onSportSelectionChanged fire.
        MainActivity mainActivity = (MainActivity) context;
        mainActivity.addGeoFenceObserver(this);
    }

    @Override
    protected void setPlaceEventListener() {
        addPlaceEventListener(new SLGimbalPlaceEventListener());
    }


    /**
     * Retrieves the Gimbal Place Attributes when place visit start.
     */
    private class SLGimbalPlaceEventListener extends PlaceEventListener {

        @Override
        public void onVisitStart(Visit visit) {
            super.onVisitStart(visit);
            if (visit != null && visit.getPlace() != null) {
                // Kept in fields so a later sport change can be checked against this place without
                // a new visit.
                mAttributes = visit.getPlace().getAttributes();
                if (mAttributes != null) {
                    mAttributeKeys = mAttributes.getAllKeys();
                    if (mAttributeKeys != null && mAttributeKeys.size() != 0) {
                        if (isPlaceEnabledForThisSport()) {
                            showMoreListItem();
                        }
                    }
                }
            }
        }

        @Override
        public void onVisitEnd(Visit visit) {
            super.onVisitEnd(visit);
            // With the keys null, later sport changes make isPlaceEnabledForThisSport return
            // false, so the item stays hidden outside the place.
            mAttributes = null;
            mAttributeKeys = null;
            hideMoreListItem();
        }
    }

    @Override
    public void onSportSelectionChanged() {
        // Hiding first removes the item when switching from an enabled sport to one that is not
        // enabled.
        hideMoreListItem();
        if (isPlaceEnabledForThisSport()) {
            showMoreListItem();
        }
    }

    private void showMoreListItem() {
        MainActivity mainActivity = (MainActivity) mContext;
        mainActivity.showinVenueVideoItemInMoreSection(mSelectedSportCode);
    }

    private void hideMoreListItem() {
        MainActivity mainActivity = (MainActivity) mContext;
        mainActivity.hideinVenueVideoItemInMoreSection();
    }

    /**
     * Returns a boolean indicating whether or not in venue videos is enabled for a given
     * place.
     *
     * @return boolean indicating whether or not in venue videos is enabled for a given
     * place
     */
    private boolean isPlaceEnabledForThisSport() {
        boolean result = false;
        // Stored so that showMoreListItem passes the same code that matched.
        mSelectedSportCode = getSelectedSportCode();
        if (mSelectedSportCode.length() != 0 && mAttributeKeys != null) {
            String key, value;
            for (String mAttributesKey : mAttributeKeys) {
                value = mAttributes.getValue(mAttributesKey);
                key = mAttributesKey;
                // Example: "enableInVenueVideosForSportCode2" is cut to the prefix, so several
                // suffixed keys can each name a sport; keys shorter than the prefix are compared
                // whole and never match.
                if (GIMBAL_ATTRIBUTE_KEY.length() <= mAttributesKey.length()) {
                    key = mAttributesKey.substring(0, GIMBAL_ATTRIBUTE_KEY.length());
                }

                if (key.equalsIgnoreCase(GIMBAL_ATTRIBUTE_KEY) && value.equalsIgnoreCase
                        (mSelectedSportCode)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private String getSelectedSportCode() {
        // An empty code means no sport is selected, which makes isPlaceEnabledForThisSport return
        // false.
        String selectedSportCode = "";
        MainActivity mainActivity = (MainActivity) mContext;
        SLAppState appState = mainActivity.getAppState();
        if (appState != null && appState.getCurrentSport() != null && appState.getCurrentSport()
                .getSportCode() != null) {
            selectedSportCode = appState.getCurrentSport().getSportCode();
            if (selectedSportCode == null) {
                selectedSportCode = "";
            }
        }
        return selectedSportCode;
    }
}
