/*
 * Fetches a remote build-info JSON and, when its build number has risen since the last fetch, sets
 * a config-refresh preference and asks the given activity to force an update.
 * checkIfForceConfigRequired builds the URL through the application object, leaving it empty for
 * other application types, then queues a GET on the shared Volley queue; the response is handled
 * asynchronously.
 */
package com.elvaria.android.gameday.activity;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvaria.android.application.SLActivity;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.networking.volley.SLVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdateDelegate extends MainActivity
{
	private String url = "";
	/**
	 * Preference key for the last build number seen; 0 means none stored yet.
	 */
	final String KEY_CONFIG_BUILD_NUMBER = "config_build_number";
	private Application application;

	@SuppressWarnings("unused")
	private ConfigUpdateDelegate(){}
	
	public ConfigUpdateDelegate(Application application)
	{
		this.application = application;
	}
	
	/**
	 * The activity passed in must be a MainActivity, because the response handler casts it.
	 */
	public void checkIfForceConfigRequired(Activity activity){
		
		if (application instanceof GamedayApplication){
			url = ((GamedayApplication)application).getPopulatedTempletizedUrl(activity.getString(R.string.url_config_build_info));
		}
		doRequest(activity);
	}

	private void doRequest(final Activity mainActivity) {
        StringRequest stringRequest =
        		new StringRequest(Request.Method.GET,url,
        				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

					    try {
				             JSONObject buildInfo = new JSONObject(response);
				             
					    if(!buildInfo.optString("buildNumber").isEmpty()){
					    	// The value must be a decimal integer string.
					    	int currentBuildNumber = Integer.valueOf(buildInfo.optString("buildNumber"));
					    	int storedBuildNumber = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).getInt(KEY_CONFIG_BUILD_NUMBER, 0);
					    	// The new number is stored before the comparison, so each increase
					    	// triggers at most once. Example: stored 12 and received 14 requests
					    	// an update and stores 14; the very first response (stored 0) only
					    	// records the number.
					    	PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).edit().putInt(KEY_CONFIG_BUILD_NUMBER, currentBuildNumber).apply();
					    	if(storedBuildNumber!=0 && (storedBuildNumber < currentBuildNumber)){
					        	PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext()).edit().putBoolean("should_update_config_data", true).apply();
					    		
					    		// Skipped when the activity is already finishing, though the
					    		// refresh flag stays set.
					    		if (!((MainActivity) mainActivity).isFinishing()){
									MainActivity activity = (MainActivity) mainActivity;
									if(activity!=null && activity instanceof SLActivity){
										activity.forceUpdate();
									}
								}
					    	}
					    	
					    }
					    
					    } catch (JSONException e) {
					             e.printStackTrace();
					             Log.e(getClass().getSimpleName(), "Failed to convert config-build.json to JSONObject");
					    } 
					}}, new Response.ErrorListener() {
					     @Override
					     public void onErrorResponse(VolleyError error) {
					         // Network errors are only logged, and the stored build number stays
					         // unchanged.
					         Log.e("INFO", "volley onErrorResponse " + error.toString());
					     }
                        });
	    SLVolley.getRequestQueue().add(stringRequest);
	}
}
