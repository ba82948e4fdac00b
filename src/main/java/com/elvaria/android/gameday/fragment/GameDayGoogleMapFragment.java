/*
 * Shows a Google map centred on the current event's stadium, with a stadium marker, markers for
 * the venue's related amenities, a floating-button overlay for map type, traffic, layers, sharing
 * and my-location, and a vertical slider for indoor floor levels. Play-services availability is
 * decided once in onCreate and gates most of the rest: without it no overlay is inflated and
 * onResume shows an error dialog instead. In onResume the fragment connects the location client,
 * requests the map asynchronously and registers on two Otto buses. EventUpdateEvent then picks the
 * venue, places markers and moves the camera, while SportSelectedEvent clears the map and
 * per-event state. Marker icons load through Picasso from config URLs and fall back to bundled
 * drawables, and amenity marker visibility follows boolean preferences keyed by venue category.
 */
package com.elvaria.android.gameday.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.application.util.SLLocationUtil;
import com.elvaria.android.event.wrapper.EventWrapper;
import com.elvaria.android.event.wrapper.EventWrapperFactory;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.events.BusProvider;
import com.elvaria.android.gameday.events.EventUpdateEvent;
import com.elvaria.android.gameday.floatingactionbutton.FloatingActionButtonCustom;
import com.elvaria.android.gameday.floatingactionbutton.FloatingActionsMenu;
import com.elvaria.android.gameday.view.VerticalSeekBar;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.schedule.EventTeamDesignator;
import com.elvaria.android.model.schedule.Tag;
import com.elvaria.android.model.schedule.Venue;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The class is its own listener for the location client connection, location updates, info-window
 * clicks, preference changes, indoor building focus, the floor slider and the async map callback,
 * so all of these callbacks share the fields below.
 */
public class GameDayGoogleMapFragment extends SherlockMapFragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnInfoWindowClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
        GoogleMap.OnIndoorStateChangeListener, LocationListener, SeekBar.OnSeekBarChangeListener, OnMapReadyCallback {

    private static final String EXTRA_SECTION = "extra_section";
    private static final String EXTRA_VENUE = "extra_venue";
    private static final String EXTRA_HAS_VIEWED_STADIUM = "extra_has_viewed_stadium";
    /**
     * Milliseconds between fused location updates. onActivityCreated uses it for both the normal
     * and the fastest interval, so updates arrive at most every 10 seconds.
     */
    private static final int LOCATION_UPDATE_INTERVAL = 10000;
    /**
     * Prefix for icon names built from a venue category; getIconNameFromCategory shows how a
     * category becomes a full name.
     */
    private static final String MAP_ICON_PREFIX = "ic_map_marker";

    private static final String SHARED_PREFERENCE_MAP_VIEW_MODE = "shared_preference_map_view_mode";
    private static final String SHARED_PREFERENCE_MAP_VIEW_MODE_TEXT =
            "shared_preference_map_view_mode_text";
    /**
     * Used as a saved-instance key rather than a preference: it records whether an indoor building
     * was in focus, so onViewCreated can rebuild the floor slider.
     */
    private static final String SHARED_PREFERENCE_INDOOR_LEVELS_SHOWN =
            "shared_preference_indoor_levels_shown";
    /**
     * Saved-instance key for hasProperPlayServices, so a recreated fragment reuses the earlier
     * check instead of querying Play services again.
     */
    private static final String EXTRA_HAS_PLAY_SERVICES = "extra_has_play_services";

    /**
     * The section is stored in the arguments so that it survives recreation; onActivityCreated
     * reads it back for the action bar title.
     */
    public static GameDayGoogleMapFragment newInstance(Section section) {
        GameDayGoogleMapFragment fragment = new GameDayGoogleMapFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null until onMapReady runs. Many methods check it, but the marker placement callbacks assume
     * it is already set.
     */
    private GoogleMap mMap;
    private GoogleApiClient mGoogleApiClient;
    private Marker mStadiumMarker;
    /**
     * Latest fix from the fused provider, seeded by getLastLocation in onConnected and replaced on
     * each update. It may stay null, and the share and my-location actions check for that.
     */
    private Location mCurrentLocation;
    private LocationRequest mLocationRequest;
    /**
     * Building currently driving the floor slider. While it is null, onProgressChanged ignores
     * slider moves.
     */
    private IndoorBuilding mIndoorBuilding;

    /**
     * Keys come from getVenueHash. A key mapped to null means its icon load is still running,
     * which lets addMarkerForVenue skip duplicates before the marker exists.
     */
    private Map<String, Marker> mRelatedVenueMarkers = new HashMap<String, Marker>();
    private Venue mVenue;
    private Section mSection;
    private SharedPreferences mSharedPrefs;
    private EventWrapper mEventWrapper;
    /**
     * Active GoogleMap type constant. onResume loads it from preferences (hybrid by default), the
     * map-type buttons change it, and onPause writes it back.
     */
    private int mCurrentMapType;
    private int mCurrentlySelectedMapType = 2;
    /**
     * Set only by showStadium, and only once an event has loaded. onEventUpdated reads it so that
     * later updates re-centre the camera only when the venue changed from the default to a real
     * one.
     */
    private boolean mHasViewedStadium = false;
    /**
     * Becomes true on the first accepted EventUpdateEvent. Before that, showStadium moves the
     * camera without marking the stadium as viewed.
     */
    private boolean mHasLoadedEvent = false;
    /**
     * True when mVenue came from the current sport's default venue because the event had no venue
     * or lacked coordinates.
     */
    private boolean mStadiumIsDefault = false;
    /**
     * Decided once in onCreate, or restored from saved state. It gates the overlay, the bus
     * registrations, map setup and marker creation.
     */
    private boolean hasProperPlayServices = false;
    // Picasso keeps a Target only weakly: the marker icons' targets are held here.
    private final List<Target> mIconTargets = new ArrayList<Target>();

    private FloatingActionsMenu mFAMLocations;
    private FloatingActionsMenu mFAMLayers;
    private FloatingActionsMenu mFAMMaps;
    private FloatingActionButtonCustom mFABLayers;
    private FloatingActionButtonCustom mFABMyLocation;
    private VerticalSeekBar mIndoorSlider;
    private TextView mIndoorPickerCurrentFloor;
    private Animation mIndoorPickerCurrentFloorFadeOut;
    private RelativeLayout mIndoorSliderContainer;
    private TextView mIndoorPickerMin;
    private TextView mIndoorPickerMax;
    private ViewGroup mGamedayMapOverlay;

    private Dialog mGooglePlayServicesErrorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance(true) keeps this instance across activity recreation, so fields such
        // as mMap and the marker map survive while only the views are rebuilt.
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The request is configured further in onActivityCreated and is first used when the client
        // connects, in onConnected.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Built once per retained instance. onResume connects it and onPause disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Restoring the saved flag skips the availability query. Any status other than SUCCESS,
        // including one asking for a Play services update, counts as unavailable.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_HAS_PLAY_SERVICES)) {
            hasProperPlayServices = savedInstanceState.getBoolean(EXTRA_HAS_PLAY_SERVICES);
        } else {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            if (status != ConnectionResult.SUCCESS) {
                hasProperPlayServices = false;
            } else {
                hasProperPlayServices = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The overlay is stacked on the map view the superclass returns. Without Play services the
        // bare parent is returned and every overlay view field stays null.
        ViewGroup parent = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        if (hasProperPlayServices) {
            View overlay = inflater.inflate(R.layout.view_gameday_map_overlay, parent, false);
            parent.addView(overlay);

            mGamedayMapOverlay = (ViewGroup) overlay.findViewById(R.id.gameday_map_overlay);
            mIndoorSlider = (VerticalSeekBar) overlay.findViewById(R.id.indoor_layers_slider);
            mIndoorSlider.setOnSeekBarChangeListener(this);
            mIndoorSliderContainer = (RelativeLayout) overlay.findViewById(R.id.indoor_slider_container);
            // The floor slider starts hidden. handleBuildingInFocus shows it only for a focused
            // building with more than one level.
            mIndoorSliderContainer.setVisibility(View.GONE);
            mIndoorPickerCurrentFloor = (TextView) overlay.findViewById(R.id.indoor_layers_current_floor);
            mIndoorPickerMax = (TextView) overlay.findViewById(R.id.indoor_layers_top_value);
            mIndoorPickerMin = (TextView) overlay.findViewById(R.id.indoor_layers_bottom_value);
            initFloorSlider();

            initFABs(overlay);
        }
        return parent;
    }

    /**
     * Styles the floor labels and makes the top and bottom labels act as one-step buttons. Because
     * the slider counts from the bottom level, the top label adds one and the bottom label
     * subtracts one, each stopping at its end of the range.
     */
    private void initFloorSlider() {
        Drawable circleDrawable = getResources().getDrawable(R.drawable.circle);
        // SRC_IN keeps each shape's alpha and replaces its colour with the theme colour; the
        // circle instance is shared by both end labels.
        circleDrawable.setColorFilter(getResources().getColor(R.color.common_4), PorterDuff.Mode.SRC_IN);
        Drawable diamondDrawable = getResources().getDrawable(R.drawable.diamond);
        diamondDrawable.setColorFilter(getResources().getColor(R.color.common_4), PorterDuff.Mode.SRC_IN);
        mIndoorPickerCurrentFloor.setBackgroundDrawable(diamondDrawable);
        mIndoorPickerMax.setBackgroundDrawable(circleDrawable);
        mIndoorPickerMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at getMax, which handleBuildingInFocus sets to the level count minus one.
                if (mIndoorSlider.getProgress() < mIndoorSlider.getMax()) {
                    mIndoorSlider.setProgressAndThumb(mIndoorSlider.getProgress() + 1);
                }
            }
        });
        mIndoorPickerMin.setBackgroundDrawable(circleDrawable);
        mIndoorPickerMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIndoorSlider.getProgress() > 0) {
                    mIndoorSlider.setProgressAndThumb(mIndoorSlider.getProgress() - 1);
                }
            }
        });

        // After each floor change the current-floor label stays for two seconds and fades over one
        // second. The listener below then makes it invisible until onProgressChanged shows it
        // again.
        mIndoorPickerCurrentFloorFadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        mIndoorPickerCurrentFloorFadeOut.setStartOffset(2000L);
        mIndoorPickerCurrentFloorFadeOut.setDuration(1000L);
        mIndoorPickerCurrentFloorFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIndoorPickerCurrentFloor.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mIndoorPickerCurrentFloor.setAnimation(mIndoorPickerCurrentFloorFadeOut);

    }

    /**
     * Wires the three floating menus so that expanding one collapses the other two, and binds the
     * buttons inside them. Every action closes all menus once it has run.
     */
    private void initFABs(View overlay) {
        mFAMLocations = (FloatingActionsMenu) overlay.findViewById(R.id.button_location);
        mFAMLayers = (FloatingActionsMenu) overlay.findViewById(R.id.button_layers);
        mFAMMaps = (FloatingActionsMenu) overlay.findViewById(R.id.button_maps);

        mFAMLocations.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                if (mFAMLayers.isExpanded()) {
                    mFAMLayers.collapse();
                }
                if (mFAMMaps.isExpanded()) {
                    mFAMMaps.collapse();
                }
                // The my-location button is shown or hidden each time the locations menu opens, so
                // it follows the current system location setting.
                if (SLLocationUtil.isLocationEnabled(getActivity())) {
                    mFABMyLocation.setVisibility(View.VISIBLE);
                } else {
                    mFABMyLocation.setVisibility(View.GONE);
                }
            }

            @Override
            public void onMenuCollapsed() {

            }
        });

        mFAMLayers.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                if (mFAMLocations.isExpanded()) {
                    mFAMLocations.collapse();
                }
                if (mFAMMaps.isExpanded()) {
                    mFAMMaps.collapse();
                }
            }

            @Override
            public void onMenuCollapsed() {

            }
        });

        mFAMMaps.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                if (mFAMLayers.isExpanded()) {
                    mFAMLayers.collapse();
                }
                if (mFAMLocations.isExpanded()) {
                    mFAMLocations.collapse();
                }
            }

            @Override
            public void onMenuCollapsed() {

            }
        });

        overlay.findViewById(R.id.button_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the type already shown does nothing and leaves the menu open. A change
                // is kept in mCurrentMapType, which onPause persists.
                if (mCurrentMapType != GoogleMap.MAP_TYPE_NORMAL) {
                    mCurrentMapType = GoogleMap.MAP_TYPE_NORMAL;
                    mMap.setMapType(mCurrentMapType);
                    closeAllFloatingActionMenus();
                }
            }
        });
        overlay.findViewById(R.id.button_terrain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentMapType != GoogleMap.MAP_TYPE_TERRAIN) {
                    mCurrentMapType = GoogleMap.MAP_TYPE_TERRAIN;
                    mMap.setMapType(mCurrentMapType);
                    closeAllFloatingActionMenus();
                }
            }
        });
        overlay.findViewById(R.id.button_satellite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The satellite button selects the hybrid type, which draws satellite imagery with
                // road and label overlays.
                if (mCurrentMapType != GoogleMap.MAP_TYPE_HYBRID) {
                    mCurrentMapType = GoogleMap.MAP_TYPE_HYBRID;
                    mMap.setMapType(mCurrentMapType);
                    closeAllFloatingActionMenus();
                }
            }
        });

        mFABLayers = (FloatingActionButtonCustom) overlay.findViewById(R.id.button_amenities);
        mFABLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayersDialog();
                closeAllFloatingActionMenus();
            }
        });
        overlay.findViewById(R.id.button_traffic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current traffic layer state. onMapReady turns traffic on again each
                // time the map is delivered.
                mMap.setTrafficEnabled(!mMap.isTrafficEnabled());
                closeAllFloatingActionMenus();
            }
        });
        overlay.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrentLocation();
                closeAllFloatingActionMenus();
            }
        });
        overlay.findViewById(R.id.button_venue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no venue there is no stadium to centre on, but the menus still close.
                if (mVenue != null) {
                    showStadium();
                }
                closeAllFloatingActionMenus();
            }
        });

        mFABMyLocation = (FloatingActionButtonCustom) overlay.findViewById(R.id.button_me);
        mFABMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllFloatingActionMenus();
                // The system setting is rechecked on every tap. When location is off the button
                // hides itself and a toast explains why.
                if (!SLLocationUtil.isLocationEnabled(getActivity())) {
                    mFABMyLocation.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Location unavailable", Toast.LENGTH_SHORT).show();
                } else {
                    mFABMyLocation.setVisibility(View.VISIBLE);
                    // Nothing moves until both a fix and the map exist. The zoom of 17.5 matches
                    // the one showStadium uses.
                    if (mCurrentLocation != null && mMap != null) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())) // Sets the center of the map to location user
                                .zoom(17.5f)                   // Sets the zoom
                                .build();                   // Creates a CameraPosition from the builder
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            }
        });
    }

    /**
     * Collapses whichever of the three menus are expanded. It dereferences all three menu fields,
     * so it relies on the overlay having been inflated.
     */
    private void closeAllFloatingActionMenus() {
        if (mFAMLayers.isExpanded()) {
            mFAMLayers.collapse();
        }
        if (mFAMMaps.isExpanded()) {
            mFAMMaps.collapse();
        }
        if (mFAMLocations.isExpanded()) {
            mFAMLocations.collapse();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything here depends on the overlay and the preferences, so it runs only when Play
        // services are available.
        if (hasProperPlayServices) {
            if (savedInstanceState != null) {
                // Setting the class loader lets app Parcelable types such as Venue be read from
                // the saved bundle.
                savedInstanceState.setClassLoader(getClass().getClassLoader());
            }

            mSection = getArguments().getParcelable(EXTRA_SECTION);
            initActionBarTitle();

            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mLocationRequest.setInterval(LOCATION_UPDATE_INTERVAL);
            mLocationRequest.setFastestInterval(LOCATION_UPDATE_INTERVAL);

            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mCurrentlySelectedMapType = mSharedPrefs.getInt(SHARED_PREFERENCE_MAP_VIEW_MODE_TEXT, 2);
            // The overlay stays hidden until onMapReady makes it visible, so its buttons cannot be
            // pressed before mMap exists.
            mGamedayMapOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A connection is started on each resume unless one is already in progress. onConnected
        // then begins location updates.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }

        // Without Play services the platform error dialog is shown on every resume and dismissed
        // in onPause. The status code also serves as the dialog's request code.
        if (!hasProperPlayServices) {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            mGooglePlayServicesErrorDialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), status);
            mGooglePlayServicesErrorDialog.show();
        } else {
            // onPause nulls mSharedPrefs, so it is fetched again here.
            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
            // Loaded before getMapAsync so that onMapReady applies the saved type. Hybrid is the
            // default on first run.
            mCurrentMapType = mSharedPrefs.getInt(SHARED_PREFERENCE_MAP_VIEW_MODE, GoogleMap.MAP_TYPE_HYBRID);
            mCurrentlySelectedMapType = mSharedPrefs.getInt(SHARED_PREFERENCE_MAP_VIEW_MODE_TEXT, 2);
            this.getMapAsync(this);
            // If the map has not been delivered yet, addMarkerForVenue adds nothing. With a
            // retained map, this places markers for any venue that is already known.
            addRelatedVenueMarkers();

            // Register to the open event bus
            BusProvider.getInstance().register(this);
            // Both subscriptions are removed in onPause, so the @Subscribe handlers run only while
            // the fragment is resumed.
            NavigationBus.getInstance().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSharedPrefs != null) {
            // mSharedPrefs is set only when Play services are available, so the map type choices
            // are persisted only in that case. apply() writes them asynchronously.
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            if (editor != null) {
                editor.putInt(SHARED_PREFERENCE_MAP_VIEW_MODE, mCurrentMapType);
                editor.putInt(SHARED_PREFERENCE_MAP_VIEW_MODE_TEXT, mCurrentlySelectedMapType);
                editor.apply();
            }
        }

        // With Play services, this undoes the bus, preference-listener and location client
        // registrations made in onResume.
        if (!hasProperPlayServices) {
            if (mGooglePlayServicesErrorDialog != null) {
                mGooglePlayServicesErrorDialog.dismiss();
            }
        } else {
            // Unregister from open event bus
            BusProvider.getInstance().unregister(this);
            NavigationBus.getInstance().unregister(this);

            if (mSharedPrefs != null) {
                mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
            }
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            // Cleared so that onResume fetches the preferences again. Both onResume and this
            // method check it for null.
            mSharedPrefs = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes all markers and overlays from the map as the fragment goes away.
        if (mMap != null) {
            mMap.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty Venue is stored when none is known, so the restored bundle always holds a
        // venue. When its coordinates are empty, getStadiumLatLng falls back to the default venue.
        if (mVenue == null) {
            mVenue = new Venue();
        }
        // The venue is nested in its own bundle and read back in onViewCreated, after a class
        // loader is set.
        Bundle b = new Bundle();
        b.putParcelable(EXTRA_VENUE, mVenue);
        outState.putBundle(EXTRA_VENUE, b);
        outState.putBoolean(EXTRA_HAS_VIEWED_STADIUM, mHasViewedStadium);
        outState.putBoolean(EXTRA_HAS_PLAY_SERVICES, hasProperPlayServices);

        // Only whether a building was focused is saved. On restore, the building itself is fetched
        // again from the map.
        outState.putBoolean(SHARED_PREFERENCE_INDOOR_LEVELS_SHOWN, mIndoorBuilding != null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state is present only on recreation. With a retained instance, mVenue and mMap may
        // also still hold their earlier values.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_HAS_VIEWED_STADIUM)) {
                mHasViewedStadium = savedInstanceState.getBoolean(EXTRA_HAS_VIEWED_STADIUM, false);
            }
            // Each step of the nested lookup is checked for null before the venue is read.
            if (savedInstanceState.containsKey(EXTRA_VENUE) && savedInstanceState.getBundle(EXTRA_VENUE) != null && savedInstanceState.getBundle(EXTRA_VENUE).getParcelable(EXTRA_VENUE) != null) {
                savedInstanceState.setClassLoader(getClass().getClassLoader());
                mVenue = savedInstanceState.getBundle(EXTRA_VENUE).getParcelable(EXTRA_VENUE);
                // Re-centres on the restored venue, which does nothing until mMap exists. The
                // layers button is shown only when the venue has related venues.
                showStadium();
                if (mVenue.getRelated() != null && !mVenue.getRelated().isEmpty()) {
                    if (mFABLayers != null) mFABLayers.setVisibility(View.VISIBLE);
                } else {
                    if (mFABLayers != null) mFABLayers.setVisibility(View.GONE);
                }
            }
            if (savedInstanceState.containsKey(SHARED_PREFERENCE_INDOOR_LEVELS_SHOWN)) {
                // The slider is rebuilt only when a map exists that can be asked for the focused
                // building.
                if (savedInstanceState.getBoolean(SHARED_PREFERENCE_INDOOR_LEVELS_SHOWN) && mMap != null) {
                    handleBuildingInFocus();
                }
            }
        }
    }

    /**
     * Uses the section title, or the app name when the section or its title is empty. It is called
     * both from onActivityCreated and from onMapReady.
     */
    private void initActionBarTitle() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (isAdded() && mainActivity != null) {
            String title = null;
            if (mSection != null) {
                title = mSection.getTitle();
            }
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            mainActivity.setActionBarTitle(title);
        }
    }

    /**
     * Resets everything tied to the previous sport. Category layers are switched back on, the
     * event, venue and flags are cleared, and all markers are removed so the next EventUpdateEvent
     * rebuilds them.
     */
    @Subscribe
    public void onSportSelected(SportSelectedEvent event) {
        closeAllFloatingActionMenus();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = pref.edit();

        // Re-enable every related venue category layer
        if (mVenue != null && mVenue.getRelated() != null && !mVenue.getRelated().isEmpty()) {
            // Each related venue category is a boolean preference key that is read when markers
            // are placed, so writing true makes every category visible again.
            for (Venue venue : mVenue.getRelated()) {
                editor.putBoolean(venue.getCategory(), true);
                editor.commit();
            }
        }
        mEventWrapper = null;
        mVenue = null;
        mHasViewedStadium = false;
        mHasLoadedEvent = false;
        mStadiumIsDefault = false;

        // resetMap calls mMap.clear, so this handler relies on the map having been delivered.
        resetMap();
    }

    /**
     * Handles both refreshed and failed live-score updates. Events for a sport other than the
     * current one are ignored, while a null event passes the sport filter.
     */
    @Subscribe
    public void onEventUpdated(EventUpdateEvent event) {
        if (isAdded()) {

            SLAppState appState = ((MainActivity) getActivity()).getSLApplication().getAppState();
            if (event.getEvent() == null || appState.getCurrentSport().getSportCode().equals(event.getEvent().getSportCode())) {
                //Event may be null because of failure to refresh live score.
                if (!event.getEventUpdateFailed() || event.getEvent() != null) {
                    // The wrapper is replaced unless the update failed and carried no event; in
                    // that case the previously loaded event is kept.
                    mEventWrapper = EventWrapperFactory.getEventWrapper(event.getEvent());
                }

                mHasLoadedEvent = true;

                // Captured before updateVenue, so that a switch from the default venue to the
                // event's own venue can be detected below.
                boolean isUsingDefaultStadium = mStadiumIsDefault;
                updateVenue();

                // A stadium marker is created here only when none exists, so later venue changes
                // leave an existing marker where it is until resetMap drops it.
                if (mStadiumMarker == null) {
                    addStadiumMarker();
                }
                // Adds markers only for related venues that are not already keyed, so repeated
                // updates do not duplicate them.
                addRelatedVenueMarkers();

                updateLayersButton();

                // The camera moves on the first loaded event, and again only when the venue went
                // from the default to a real venue. For example, a first update without
                // coordinates shows the default stadium; a second update with coordinates moves
                // again; a third update does not.
                if (!mHasViewedStadium || (mHasViewedStadium && (isUsingDefaultStadium && !mStadiumIsDefault))) {
                    showStadium();
                }
            }

        }
    }

    /**
     * Builds a plain-text share message with the current coordinates, choosing the most specific
     * label available. The order is a championship or playoff tag type, then the school's team
     * name in the event, then the school name, then a default text.
     */
    private void shareCurrentLocation() {
        if (mCurrentLocation == null) {
            Toast.makeText(getActivity(), "Location unavailable for sharing", Toast.LENGTH_SHORT).show();
            return;
        }
        String teamAlias = null;

        // The team is the home side when its school code matches the app's school_code resource,
        // ignoring case; otherwise it is the away side.
        if (mEventWrapper != null) {
            if (getString(R.string.school_code).equalsIgnoreCase(mEventWrapper.getSchoolCodeForDesignator(EventTeamDesignator.Home))) {
                teamAlias = mEventWrapper.getHomeTeamBestName(getActivity());
            } else {
                teamAlias = mEventWrapper.getAwayTeamBestName(getActivity());
            }
        }

        String currentSportTitle = ((GamedayApplication) getActivity().getApplication()).getAppState().getCurrentSport().getSportName();

        Tag eventTag = null;
        if (mEventWrapper != null) {
            eventTag = getSelectedEventTag(mEventWrapper.getEvent());
        }

        String shareBody;
        String shareSubject;
        // First tier: the event carries a tag matching one of the configured championship or
        // playoff tags, and the tag's type names the message.
        if (eventTag != null && !TextUtils.isEmpty(eventTag.getType())) {
            // Championship
            shareBody = getString(R.string.text_detailed_share_location, eventTag.getType(), currentSportTitle, mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude());
            shareSubject = getString(R.string.text_detailed_share_subject, eventTag.getType());
        } else if (!TextUtils.isEmpty(teamAlias) && (!getResources().getBoolean(R.bool.is_championship) || (!teamAlias.equalsIgnoreCase("TBA") || ((
                        getResources().getBoolean(R.bool.is_championship) && ((GamedayApplication) this.getActivity().getApplication()).getSelectedEventTag() != null) && !TextUtils.isEmpty
                        (((GamedayApplication) this.getActivity().getApplication()).getSelectedEventTag().getType())))) && !TextUtils.isEmpty(currentSportTitle)) {
            // Reached when the alias and sport title are non-empty and one of these holds: the
            // build is not a championship build, the alias is not TBA, or the app has a selected
            // event tag with a type.
            if (getActivity().getResources().getBoolean(R.bool.is_conference_championship)) {
                shareBody = getString(R.string.text_detailed_share_location, teamAlias, currentSportTitle, mCurrentLocation.getLatitude
                        (), mCurrentLocation.getLongitude());
                shareSubject = getString(R.string.text_detailed_share_subject, teamAlias);
            } else {
                shareBody = getString(R.string.text_detailed_share_location, teamAlias, currentSportTitle, mCurrentLocation.getLatitude
                        (), mCurrentLocation.getLongitude());
                shareSubject = getString(R.string.text_detailed_share_subject, teamAlias);
            }
        } else if (!TextUtils.isEmpty(currentSportTitle) && !TextUtils.isEmpty(getString(R.string.school_name))) {
            // The third tier requires both a sport title and a school name. The fourth tier drops
            // the sport title check, so currentSportTitle may be empty there.
            shareBody = getString(R.string.text_detailed_share_location, getString(R.string.school_name), currentSportTitle, mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude());
            shareSubject = getString(R.string.text_detailed_share_subject, getString(R.string.school_name));
        } else if (!TextUtils.isEmpty(getString(R.string.school_name))) {
            shareBody = getString(R.string.text_detailed_share_location, getString(R.string.school_name), currentSportTitle, mCurrentLocation.getLatitude
                    (), mCurrentLocation.getLongitude());
            shareSubject = getString(R.string.text_detailed_share_subject, getString(R.string.school_name));
        } else {
            // Default
            shareBody = getString(R.string.text_default_share_location, mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude());
            shareSubject = getString(R.string.text_default_share_subject);
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // When the activity has a ShareActionProvider, the intent is only attached to it for the
        // action bar share item. Without one, the send intent is started directly.
        ShareActionProvider provider = ((MainActivity) getActivity()).getShareActionProvider();
        if (provider != null) {
            provider.setShareIntent(shareIntent);
        } else {
            startActivity(shareIntent);
        }
    }

    /**
     * Returns the first tag whose display text equals one of three metadata values from
     * MainActivity, ignoring case. It returns null when the event is null or no tag matches.
     */
    private Tag getSelectedEventTag(Event event) {

        if (event != null) {
            for (int i = 0; i < event.getTags().size(); i++) {
                Tag tag = event.getTags().get(i);
                if (tag != null && !TextUtils.isEmpty(tag.getDisplayTag())) {
                    if (((MainActivity) getActivity()).getSafeMetadataValue("championship_tag").equalsIgnoreCase(tag.getDisplayTag()) ||
                            ((MainActivity) getActivity()).getSafeMetadataValue("playoff_tag_1").equalsIgnoreCase(tag.getDisplayTag()) ||
                            ((MainActivity) getActivity()).getSafeMetadataValue("playoff_tag_2").equalsIgnoreCase(tag.getDisplayTag())) {
                        return tag;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Called after getMapAsync from onResume. It stores the map, shows the overlay, and applies
     * the listeners and settings that the overlay buttons depend on.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (hasProperPlayServices) {
            mMap = googleMap;
            if (mMap != null) {
                mGamedayMapOverlay.setVisibility(View.VISIBLE);
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning true consumes the click, so the map neither centres on the
                        // marker nor runs its default info-window handling; a tap simply toggles
                        // the info window.
                        if (marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                        } else {
                            marker.showInfoWindow();
                        }
                        return true;
                    }
                });
                mMap.setOnInfoWindowClickListener(this);
                mMap.setOnIndoorStateChangeListener(this);
                // The built-in zoom, my-location and level-picker controls are turned off; the
                // overlay buttons and the floor slider take their place.
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setIndoorLevelPickerEnabled(false);

                // The location dot is enabled only when the GPS or network provider is on;
                // otherwise the my-location button is hidden.
                if (isLocationServicesEnabled()) {
                    mMap.setMyLocationEnabled(true);
                } else {
                    mFABMyLocation.setVisibility(View.GONE);
                }

                // mCurrentMapType is read from the preferences in onResume before getMapAsync.
                mMap.setMapType(mCurrentMapType);
                mMap.setTrafficEnabled(true);

                mMap.getUiSettings().setCompassEnabled(true);

                initActionBarTitle();
            }
        }
    }

    /**
     * Returns true when either the GPS or the network provider is enabled. A missing
     * LocationManager or any exception counts as disabled.
     */
    private boolean isLocationServicesEnabled() {
        LocationManager locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager == null) {
                return false;
            }

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return false;
            }

            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Opens the layer dialog with the distinct categories of the related venues, in first-seen
     * order. For example, two Parking venues produce a single entry.
     */
    private void showLayersDialog() {
        if (mVenue != null && mVenue.getRelated() != null) {
            List<String> categories = new ArrayList<String>();
            for (Venue venue : mVenue.getRelated()) {
                if (!categories.contains(venue.getCategory())) {
                    categories.add(venue.getCategory());
                }
            }
            MapLayerDialogFragment fragment = MapLayerDialogFragment.newInstance(categories);
            fragment.show(getFragmentManager(), "MapLayerDialog");
        }
    }

    /**
     * Uses a one-millisecond animation, so the camera reaches the stadium almost at once.
     */
    public void showStadium() {
        showStadium(1);
    }

    /**
     * Moves the camera to the stadium at zoom 17.5, flat and facing north. Nothing happens without
     * a map or without coordinates, and the viewed flag is set only after an event has loaded.
     */
    public void showStadium(int animateTimeInMillis) {
        if (mMap != null && hasProperPlayServices) {
            LatLng latLng = getStadiumLatLng();
            if (latLng != null) {
                CameraPosition cameraPosition = CameraPosition
                        .builder()
                        .target(latLng)
                        .zoom(17.5f)
                        .tilt(0f)
                        .bearing(0)
                        .build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), animateTimeInMillis, null);

                if (mHasLoadedEvent) {
                    mHasViewedStadium = true;
                }
            }
        }
    }

    /**
     * Removes every marker from the map and forgets the related-marker keys, so addMarkerForVenue
     * will add them again. The stadium marker reference is also dropped so that onEventUpdated
     * recreates it.
     */
    private void resetMap() {
        mMap.clear();
        mRelatedVenueMarkers.clear();

        if (mStadiumMarker != null) {
            mStadiumMarker.remove();
        }
        mStadiumMarker = null;
    }

    /**
     * Places the bundled stadium icon at once when no marker exists, then requests the remote
     * icon, whose marker replaces it on load. The name falls back to a default, and the apostrophe
     * entity is turned into an apostrophe.
     */
    private void addStadiumMarker() {
        if (hasProperPlayServices) {
            String venueName;
            if (mVenue == null || TextUtils.isEmpty(mVenue.getName())) {
                venueName = getString(R.string.default_stadium_name);
            } else {
                venueName = mVenue.getName();
            }
            venueName = venueName.replace("&#39;", "'");
            final LatLng latLng = getStadiumLatLng();
            final String venueNameFinal = venueName;


            if (latLng != null) {
                // Icon URL from the app config. When it is empty,
                // addStadiumMarkerWithRemoteResource does nothing and the bundled icon stays.
                final String url = getAppState().getAppConfigManager().getFeedUrlBySectionId("amenities", "amenity", "ic_map_marker_stadium");

                if (mStadiumMarker == null) {
                    addStadiumMarkerFromDrawableResId(R.drawable.ic_map_marker_stadium, latLng, venueNameFinal);
                }
                addStadiumMarkerWithRemoteResource(url, latLng, venueNameFinal);
            }
        }
    }

    private void addStadiumMarkerWithRemoteResource(final String url, final LatLng latLng, final String venueNameFinal) {

        // If the load fails, the bundled icon is placed again, replacing the current stadium
        // marker.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getActivity()).load(url).into(hold(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    addStadiumMarkerFromBitmap(bitmap, latLng, venueNameFinal);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    addStadiumMarkerFromDrawableResId(R.drawable.ic_map_marker_stadium, latLng, venueNameFinal);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            }));
        }
    }

    /**
     * Adds the target to mIconTargets so that it stays strongly reachable until Picasso calls
     * back, and returns it so it can be passed straight to into().
     */
    private Target hold(Target target) {
        mIconTargets.add(target);
        return target;
    }

    /**
     * Replaces any stadium marker with one that uses the downloaded bitmap. The anchor at the
     * bottom centre puts the tip of the icon on the coordinates.
     */
    private void addStadiumMarkerFromBitmap(Bitmap bitmap, LatLng latLng, String venueName) {
        if (bitmap != null && latLng != null && !TextUtils.isEmpty(venueName)) {
            if (mStadiumMarker != null) {
                mStadiumMarker.remove();
            }
            mStadiumMarker = mMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .position(latLng)
                            .anchor(.5f, 1.0f)
                            .title(venueName.replace("&#39;", "'"))
            );
            if (shouldShowInfoWindow()) {
                mStadiumMarker.showInfoWindow();
            }
        }
    }

    /**
     * Works like the bitmap variant but with a bundled drawable. A resource id of zero or less, a
     * null position or an empty name leaves the current marker untouched.
     */
    private void addStadiumMarkerFromDrawableResId(int drawableResId, LatLng latLng, String venueName) {
        if (drawableResId > 0 && latLng != null && !TextUtils.isEmpty(venueName)) {

            if (mStadiumMarker != null) {
                mStadiumMarker.remove();
            }
            mStadiumMarker = mMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(drawableResId))
                            .position(latLng)
                            .anchor(.5f, 1.0f)
                            .title(venueName.replace("&#39;", "'"))
            );
            if (shouldShowInfoWindow()) {
                mStadiumMarker.showInfoWindow();
            }
        }
    }

    /**
     * Returns false when there is no stadium marker, or when its position is the very LatLng
     * object that getStadiumLatLng returns; otherwise it returns whether the marker's info window
     * is shown.
     */
    private boolean shouldShowInfoWindow() {
        if (mStadiumMarker != null) {
            return mStadiumMarker.getPosition() == getStadiumLatLng() ? false : mStadiumMarker.isInfoWindowShown();
        }
        return false;
    }

    /**
     * Casts the host activity to MainActivity to reach the app state.
     */
    private SLAppState getAppState() {
        return ((MainActivity) getActivity()).getSLApplication().getAppState();
    }

    /**
     * Falls back to the current event's venue when none is set yet, then adds a marker for each
     * related venue. When there are no related venues, only the key map is emptied.
     */
    public void addRelatedVenueMarkers() {
        if ((mVenue != null || (mEventWrapper != null && mEventWrapper.getEvent() != null && mEventWrapper.getEvent().getVenue() != null)) && hasProperPlayServices) {

            if (mVenue == null && mEventWrapper.getEvent().getVenue() != null) {
                mVenue = mEventWrapper.getEvent().getVenue();
            }

            List<Venue> relatedVenues = mVenue.getRelated();
            if (relatedVenues != null && relatedVenues.size() != 0) {
                for (final Venue venue : relatedVenues) {
                    addMarkerForVenue(venue);
                }
            } else {
                mRelatedVenueMarkers.clear();
            }
        }
    }

    /**
     * Skips venues that are already keyed. Unparseable coordinates leave no key, so a later call
     * tries the venue again.
     */
    public void addMarkerForVenue(final Venue v) {
        if (hasProperPlayServices && mMap != null) {
            String key = getVenueHash(v);
            if (!mRelatedVenueMarkers.containsKey(key)) {
                String iconTitle = createInfoWindowTitleForVenue(v);
                String snippet = createInfoWindowSnippetForVenue(v);
                String latitude = v.getLatitude();
                String longitude = v.getLongitude();
                Double latDbl;
                Double lngDbl;
                latDbl = null;
                lngDbl = null;
                try {
                    latDbl = Double.valueOf(latitude);
                    lngDbl = Double.valueOf(longitude);
                } catch (NumberFormatException nfe) {

                }

                final String iconTitleFinal = iconTitle;
                final String snippetFinal = snippet;
                final String category = v.getCategory();
                if (latDbl != null && lngDbl != null) {
                    // Reserving the key with null before the asynchronous icon load stops a second
                    // call from starting another load for the same venue.
                    mRelatedVenueMarkers.put(key, null);
                    addVenueMarkerWithRemoteMarker(latDbl, lngDbl, iconTitleFinal, snippetFinal, category, key);
                }
            }
        }
    }

    /**
     * Loads the category icon from the config URL and uses the generic bundled marker if that
     * fails. In both cases the marker is stored under the reserved key.
     */
    private void addVenueMarkerWithRemoteMarker(final double latDbl, final double lngDbl, String iconTitle, String snippet, String category, final String key) {
        final String title = iconTitle != null ? iconTitle.replace("&#39;", "'") : null;
        final String s = snippet != null ? snippet.replace("&#39;", "'") : null;
        final String category1 = category;

        // The icon name follows getIconNameFromCategory; for example, a Parking category asks for
        // ic_map_marker_parking.
        String url = getAppState().getAppConfigManager().getFeedUrlBySectionId("amenities", "amenity", getIconNameFromCategory(category));
        Picasso.with(getActivity()).load(url).into(hold(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                placeMarkerWithBitmap(bitmap, latDbl, lngDbl, title, s, category1, key);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                int iconResId = R.drawable.ic_map_marker_generic;
                placeMarkerWithDrawableResId(iconResId, latDbl, lngDbl, title, s, category1, key);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        }));


    }

    /**
     * The marker's visibility follows the category preference, which defaults to true, so a
     * category that was switched off stays hidden when its markers are added again.
     */
    private void placeMarkerWithDrawableResId(int iconResId, double latDbl, double lngDbl, String title, String snippet, String category, String key) {
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(latDbl, lngDbl))
                .anchor(.5f, 1.0f);
        if (iconResId > 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(iconResId));
        }
        if (title != null) {
            markerOptions.title(title);
        }

        Marker marker = mMap.addMarker(markerOptions);
        // The key was reserved before the icon load; the marker is now stored under it.
        mRelatedVenueMarkers.put(key, marker);
        if (isAdded() && getActivity() != null) {
            // Visibility is applied only while the fragment is attached, since reading the default
            // preferences needs the activity.
            marker.setVisible(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(category, true));
        }
    }

    private void placeMarkerWithBitmap(Bitmap bitmap, double latDbl, double lngDbl, String title, String snippet, String category, String key) {
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(latDbl, lngDbl))
                .anchor(.5f, 1.0f);
        if (bitmap != null) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        if (title != null) {
            markerOptions.title(title);
        }

        Marker marker = mMap.addMarker(markerOptions);
        mRelatedVenueMarkers.put(key, marker);
        if (isAdded()) {
            marker.setVisible(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(category, true));
        }
    }

    /**
     * Builds the duplicate-check key by joining category, subcategory, name, longitude and
     * latitude with underscores. For example, Parking, North Lot, Lot A, -84.1 and 39.2 give
     * Parking_North Lot_Lot A_-84.1_39.2.
     */
    public String getVenueHash(Venue v) {
        return TextUtils.join("_", new String[]{v.getCategory(), v.getSubcategory(), v.getName(), v.getLongitude() + "", v.getLatitude() + ""});
    }

    /**
     * Uses the event's venue only when it has both coordinates. Otherwise it falls back to the
     * current sport's venue and marks the stadium as default, a flag onEventUpdated compares
     * before and after this call.
     */
    private void updateVenue() {
        if (mEventWrapper != null && mEventWrapper.getEvent() != null && mEventWrapper.getEvent().getVenue() != null) {
            Venue v = mEventWrapper.getEvent().getVenue();
            if (!TextUtils.isEmpty(v.getLongitude()) && !TextUtils.isEmpty(v.getLatitude())) {
                mVenue = v;
                mStadiumIsDefault = false;
            } else {
                mVenue = getDefaultVenue();
                mStadiumIsDefault = true;
            }
        } else {
            mVenue = getDefaultVenue();
            mStadiumIsDefault = true;
        }
    }

    /**
     * The layers button is shown only when the venue has related venues, since the dialog lists
     * their categories.
     */
    private void updateLayersButton() {
        if (isAdded() && mFABLayers != null) {
            if (mVenue != null && mVenue.getRelated() != null && !mVenue.getRelated().isEmpty()) {
                mFABLayers.setVisibility(View.VISIBLE);
            } else {
                mFABLayers.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the venue name with the apostrophe entity replaced, or null when the venue has no
     * name.
     */
    private String createInfoWindowSnippetForVenue(Venue v) {
        String snippet = null;

        if (v != null && !TextUtils.isEmpty(v.getName())) {
            snippet = v.getName();
            snippet = snippet.replace("&#39;", "'");
        }

        return snippet;
    }

    /**
     * Joins subcategory and category with a space and uppercases the result; North Lot and Parking
     * give NORTH LOT PARKING. Empty parts are left out, and the result is null when both are
     * empty. onSharedPreferenceChanged relies on these uppercase titles.
     */
    private String createInfoWindowTitleForVenue(Venue v) {
        String title = null;

        if (v != null && hasProperPlayServices) {
            StringBuilder sb = new StringBuilder();
            String subcategory = v.getSubcategory();
            subcategory = subcategory.replace("&#39;", "'");
            String category = v.getCategory();
            category = category.replace("&#39;", "'");
            if (!TextUtils.isEmpty(subcategory)) {
                sb.append(subcategory);
            }
            if (!TextUtils.isEmpty(category)) {
                if (sb.length() != 0) {
                    sb.append(" ");
                }
                sb.append(category);
            }
            if (sb.length() != 0) {
                title = sb.toString().toUpperCase();
            }
        }
        return title;
    }

    /**
     * Looks up a bundled drawable named from the category and returns the generic marker when none
     * exists. It returns 0 when the venue or its category is missing.
     */
    private int getIconResIdForVenue(Venue v) {
        int iconResId = 0;
        if (v != null && !TextUtils.isEmpty(v.getCategory())) {
            String delimiter = "_";
            String resourceIdName = MAP_ICON_PREFIX + delimiter + v.getCategory().toLowerCase().replaceAll(" ", delimiter).replaceAll("-", delimiter);
            String packageName = getActivity().getPackageName();
            try {
                iconResId = this.getResources().getIdentifier(resourceIdName, "drawable", packageName);
                if (iconResId != 0) {
                    return iconResId;
                }
            } catch (Throwable t) {
            }
            iconResId = R.drawable.ic_map_marker_generic;
        }

        return iconResId;
    }

    /**
     * Applies the same naming rule as getIconNameFromCategory, taken from a venue. A null venue or
     * an empty category gives the generic name.
     */
    private String getIconNameForVenue(Venue v) {
        String iconName;
        String delimiter = "_";
        iconName = "ic_map_marker_generic";
        if (v != null && !TextUtils.isEmpty(v.getCategory())) {
            iconName = MAP_ICON_PREFIX + delimiter + v.getCategory().toLowerCase().replaceAll(" ", delimiter).replaceAll("-", delimiter);
        }

        return iconName;
    }

    /**
     * Lowercases the category and turns spaces and hyphens into underscores after the prefix. For
     * example, Food - Drink becomes food - drink, then food_-_drink, then food___drink, giving
     * ic_map_marker_food___drink. An empty category gives ic_map_marker_generic.
     */
    private String getIconNameFromCategory(String category) {
        String iconName;
        String delimiter = "_";
        iconName = "ic_map_marker_generic";
        if (!TextUtils.isEmpty(category)) {
            iconName = MAP_ICON_PREFIX + delimiter + category.toLowerCase().replaceAll(" ", delimiter).replaceAll("-", delimiter);
        }

        return iconName;
    }

    /**
     * Uses mVenue's coordinates when both strings are non-empty, and the default venue's
     * otherwise; it returns null when there is no default. Non-numeric strings make Double.valueOf
     * throw NumberFormatException.
     */
    private LatLng getStadiumLatLng() {
        LatLng latLng;
        if (mVenue == null) {
            latLng = getDefaultStadiumLatLng();
        } else {
            double[] latLngArray = null;
            if (!TextUtils.isEmpty(mVenue.getLatitude()) && !TextUtils.isEmpty(mVenue.getLongitude())) {
                latLngArray = new double[]{Double.valueOf(mVenue.getLatitude()), Double.valueOf(mVenue.getLongitude())};
            }
            if (latLngArray == null) {
                latLng = getDefaultStadiumLatLng();
            } else {
                latLng = new LatLng(latLngArray[0], latLngArray[1]);
            }
        }
        return latLng;
    }

    /**
     * Returns null when the current sport has no venue. The venue's coordinate strings are parsed
     * without emptiness checks.
     */
    private LatLng getDefaultStadiumLatLng() {
        LatLng latLng = null;
        Venue venue = getDefaultVenue();
        if (venue != null) {
            latLng = new LatLng(Double.valueOf(venue.getLatitude()), Double.valueOf(venue.getLongitude()));
        }
        return latLng;
    }

    /**
     * Returns the current sport's venue from app state, or null when the app state or the sport is
     * missing.
     */
    private Venue getDefaultVenue() {
        Venue venue = null;
        SLAppState appState = ((GamedayApplication) getActivity().getApplication()).getAppState();
        if (appState != null) {
            Sport sport = appState.getCurrentSport();
            if (sport != null) {
                venue = sport.getVenue();
            }
        }
        return venue;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known location can be null right after connecting; onLocationChanged fills it
        // in when updates arrive.
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Requests updates with the request configured in onActivityCreated. They stop when
        // onPause disconnects the client.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Each update replaces the stored fix that sharing and the my-location button use.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
    }

    /**
     * Opens driving directions to the tapped marker. It tries the Google Maps app first, then any
     * handler for the URL, and shows a toast if neither exists.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (isAdded() && marker != null && marker.getTitle() != null && marker.getPosition() != null) {
            Intent navigation = null;
            // Locale.ENGLISH keeps the dot as the decimal separator. For example, 39.5, -84.25 and
            // GATE A give daddr=39.500000,-84.250000 (GATE A).
            String geoUri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?&daddr=%f,%f (%s)", marker.getPosition().latitude, marker.getPosition().longitude, marker.getTitle());
            navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));

            navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            try {
                startActivity(navigation);
            } catch (ActivityNotFoundException e) {
                // Retries without the explicit component, so any app or browser that handles the
                // URL can open it.
                try {
                    navigation = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
                    startActivity(navigation);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "Please install the Google maps application.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * While attached, any preference change updates the markers whose title contains the key in
     * upper case; for example, the key Parking matches NORTH LOT PARKING. A non-boolean value
     * throws ClassCastException and leaves the matches visible. If the fragment is detached or
     * being removed, the listener unregisters itself instead.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (isAdded() && !isRemoving()) {
            Collection<Marker> markers = mRelatedVenueMarkers.values();
            if (markers.size() != 0) {
                String markerName = key.toUpperCase();
                boolean isChecked = true;
                try {
                    isChecked = sharedPreferences.getBoolean(key, true);
                } catch (ClassCastException cce) {
                }
                for (Marker m : markers) {
                    if (m != null && m.getTitle() != null && m.getTitle().contains(markerName)) {
                        m.setVisible(isChecked);
                    }
                }
            }
        } else {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * The map reports a newly focused building, and the floor slider is rebuilt from it.
     */
    @Override
    public void onIndoorBuildingFocused() {
        handleBuildingInFocus();
    }

    /**
     * Restores the layer and map menus, which are hidden while the floor slider is shown.
     */
    private void hideFloorLevelSelector() {
        mFAMLayers.setVisibility(View.VISIBLE);
        mFAMMaps.setVisibility(View.VISIBLE);
        mIndoorSliderContainer.setVisibility(View.GONE);
    }

    /**
     * Needs mMap to be set. It hides the slider when there is no building or only one level;
     * otherwise it sizes the slider to the level count and labels the top end with level 0 and the
     * bottom end with the last level.
     */
    private void handleBuildingInFocus() {
        mIndoorBuilding = mMap.getFocusedBuilding();

        if (mIndoorBuilding == null || mIndoorBuilding.getLevels() == null || mIndoorBuilding.getLevels().size() <= 1) {
            hideFloorLevelSelector();
        } else {
            int n = mIndoorBuilding.getLevels().size();
            // Read before setMax, whose onProgressChanged activates the level at the old progress.
            int activeLevelIndex = mIndoorBuilding.getActiveLevelIndex();
            mIndoorSlider.setMax(n - 1);
            mIndoorPickerMax.setText(mIndoorBuilding.getLevels().get(0).getShortName());
            mIndoorPickerMin.setText(mIndoorBuilding.getLevels().get(n - 1).getShortName());
            mIndoorSliderContainer.setVisibility(View.VISIBLE);
            mFAMLayers.setVisibility(View.GONE);
            mFAMMaps.setVisibility(View.GONE);

            // Progress is set to n - 1 - activeIndex to match the bottom-up counting in
            // onProgressChanged. For example, 5 levels with active index 1 give progress 3.
            mIndoorSlider.setProgressAndThumb(n - activeLevelIndex - 1);
        }
    }

    /**
     * Left empty; level changes made through the slider update the floor label in
     * onProgressChanged.
     */
    @Override
    public void onIndoorLevelActivated(IndoorBuilding indoorBuilding) {
    }

    /**
     * Activates the level that matches the slider position and briefly shows its name. Positions
     * past the last level are ignored, as is any move while no building is focused.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mIndoorBuilding == null ||
                mIndoorBuilding.getLevels() == null ||
                (mIndoorBuilding.getLevels().size() - 1) < progress) {
            return;
        }

        mIndoorPickerCurrentFloor.setVisibility(View.VISIBLE);

        // Slider progress counts from the bottom level, level list from the top
        int levelIndex = mIndoorBuilding.getLevels().size() - 1;
        // For example, with 4 levels levelIndex is 3: progress 0 picks level 3 at the bottom, and
        // progress 3 picks level 0 at the top.
        IndoorLevel level = mIndoorBuilding.getLevels().get(levelIndex - progress);
        level.activate();
        mIndoorPickerCurrentFloor.setText(mIndoorBuilding.getLevels().get(levelIndex - progress).getShortName());

        // Restarting the animation resets the two-second delay, so the label stays visible while
        // the slider keeps moving.
        if (mIndoorPickerCurrentFloor.getAnimation() == null) {
            mIndoorPickerCurrentFloor.setAnimation(mIndoorPickerCurrentFloorFadeOut);
            mIndoorPickerCurrentFloor.getAnimation().start();
        } else {
            mIndoorPickerCurrentFloor.getAnimation().start();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only calls through to the superclass; location, bus and preference registrations are
     * released in onPause and the map is cleared in onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
