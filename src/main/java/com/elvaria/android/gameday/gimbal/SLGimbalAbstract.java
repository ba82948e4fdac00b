/*
 * Wires the app to the Gimbal SDK and tears it down again. initGimbal stores the context and, if
 * SLGimbalFactory reports Gimbal as enabled, runs doGimbalSetup. That method chooses an API key
 * from the app config metadata and calls the two abstract hooks, whose implementations register
 * listeners through the add methods. It then starts GimbalService. removeGimbal reverses each
 * step, using the two listener lists to unregister exactly what was added.
 */
package com.elvaria.android.gameday.gimbal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.gimbal.android.CommunicationListener;
import com.gimbal.android.CommunicationManager;
import com.gimbal.android.Gimbal;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.internal.service.GimbalService;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SLGimbalAbstract {
	protected Context mContext;
	protected List<String> mGimbalAttributes;
	protected String mGimbalDeepLink;
	protected Boolean mAppInBackground;
	protected static final String HAS_ENTERED_AREA = "has_entered_area";
	protected static final String SUPRESS_DIALOG = "supress_dialog";

	/**
	 * Every listener passed to the add methods is recorded here so the remove methods can
	 * unregister all of them and then clear the lists.
	 */
	private final List<PlaceEventListener> mPlaceEventListeners = new ArrayList<>();
	private final List<CommunicationListener> mCommunicationListeners = new ArrayList<>();

	protected abstract void setPlaceEventListener();

	/**
	 * Starts PlaceManager monitoring only when it is not already running, so a second listener
	 * does not restart it.
	 */
	protected void addPlaceEventListener(PlaceEventListener placeEventListener) {
		PlaceManager.getInstance().addListener(placeEventListener);
		if (!PlaceManager.getInstance().isMonitoring())
			PlaceManager.getInstance().startMonitoring();
		mPlaceEventListeners.add(placeEventListener);
	}

	/**
	 * Stops monitoring before removing the listeners; with an empty list nothing is stopped.
	 */
	private void removePlaceEventListeners() {
		if (mPlaceEventListeners.size() > 0) {
			PlaceManager.getInstance().stopMonitoring();
			for (PlaceEventListener placeEventListener : mPlaceEventListeners) {
				PlaceManager.getInstance().removeListener(placeEventListener);
			}
			mPlaceEventListeners.clear();
		}
	}

	protected abstract void setCommunicationEventListener();

	protected void addCommunicationEventListener(CommunicationListener communicationListener){
		CommunicationManager.getInstance().addListener(communicationListener);
		if(!CommunicationManager.getInstance().isReceivingCommunications())
			CommunicationManager.getInstance().startReceivingCommunications();
		mCommunicationListeners.add(communicationListener);
	}

	private void removeCommunicationEventListeners(){
		if(mCommunicationListeners.size() > 0) {
			CommunicationManager.getInstance().stopReceivingCommunications();
			for (CommunicationListener communicationListener : mCommunicationListeners) {
				CommunicationManager.getInstance().removeListener(communicationListener);
			}
			mCommunicationListeners.clear();
		}
	}

	/**
	 * mContext must be set here before doGimbalSetup or removeGimbal run, since both read it.
	 */
	public void initGimbal(Context context){
		this.mContext = context;
		if(SLGimbalFactory.enableGimbal(mContext)){
			doGimbalSetup();
		}
	}

	/**
	 * The application context must be a GamedayApplication for the casts here; if the chosen key
	 * is missing the key is not set, but listeners are still added and the service is still
	 * started.
	 */
	protected void doGimbalSetup(){

		String gimbalAPIKey = "";

		Map<String, Object> parsedJson = ((GamedayApplication) mContext.getApplicationContext()).getAppState().getAppConfig().getMetadata();

		boolean gimbalUseProdAPIKey = mContext.getResources().getBoolean(R.bool.use_production_gimbal_key);

		// pick the production or integration key depending on the build resource flag
		if(gimbalUseProdAPIKey) {
			if(parsedJson.containsKey("gimbalApiKeyPROD")) {
				gimbalAPIKey = parsedJson.get("gimbalApiKeyPROD").toString();
			}
		} else {
			if(parsedJson.containsKey("gimbalApiKeyINT")) {
				gimbalAPIKey = parsedJson.get("gimbalApiKeyINT").toString();
			}
		}

		if (gimbalAPIKey.length() > 0) {
			Gimbal.setApiKey((GamedayApplication) mContext.getApplicationContext(), gimbalAPIKey);
		}
		// Add Gimbal Place Listener
		setPlaceEventListener();

		// Add Gimbal Communication Listener
		setCommunicationEventListener();

		// Start the Gimbal Manager to begin receiving events
		Intent i = new Intent(mContext.getApplicationContext(), GimbalService.class);
		mContext.getApplicationContext().startService(i);
	}

	/**
	 * Stops the service, clears the API key with null, then stops monitoring and receiving and
	 * unregisters the tracked listeners.
	 */
	public void removeGimbal() {
		Intent i = new Intent(mContext.getApplicationContext(), GimbalService.class);
		mContext.getApplicationContext().stopService(i);
		Gimbal.setApiKey((GamedayApplication) mContext.getApplicationContext(), null);
		// remove all listeners
		removePlaceEventListeners();
		removeCommunicationEventListeners();
	}

	/**
	 * Compares the package of the top activity in the first running task with this app's package,
	 * and looks at that first entry only.
	 */
	public boolean isAppInForeground(Context context) {
		boolean isInForeground;

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(Integer.MAX_VALUE);

		isInForeground = taskList.get(0).topActivity.getPackageName().toString()
				.equalsIgnoreCase(context.getPackageName().toString());

		return isInForeground;
	}


}
