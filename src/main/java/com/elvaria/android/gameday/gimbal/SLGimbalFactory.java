/*
 * Holds one process-wide SLGimbal, created and initialized on the first getGimbal call while
 * Gimbal is enabled. Every enabled call also registers for push and returns the instance as an
 * Object, and a disabled call returns null. removeGimbal tears the instance down and clears it, so
 * the next getGimbal builds a fresh one. enableGimbal reads an "enableGimbal" flag from the config
 * metadata of an application or MainActivity context.
 */
package com.elvaria.android.gameday.gimbal;

import android.content.Context;

import com.gimbal.android.Gimbal;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.gimbal.roh.SLGimbalROH;

public class SLGimbalFactory {

    /**
     * Null until the first enabled getGimbal call, and null again after removeGimbal.
     */
    private static SLGimbal _gimbal;

    public static Object getGimbal(Context context) {
		Object gimbal = null;

		if (enableGimbal(context)) {
			// Built and initialized only once; later calls reuse the stored instance.
			if (_gimbal == null) {
				// pick the implementation for the current org
				if ("sjsu".equalsIgnoreCase("kty")) {
					_gimbal = new SLGimbalROH();
				} else if ("sjsu".equalsIgnoreCase("ksu")) {
					_gimbal = new SLGimbalInVenueVideo();
				} else {
					_gimbal = new SLGimbal();
				}
				// initialize once and keep the instance in this class
				_gimbal.initGimbal(context);
			}

			// Runs on every enabled call, not just the one that creates the instance.
			Gimbal.registerForPush(context.getString(R.string.project_id));
			gimbal = _gimbal;
		}

		return gimbal;
	}

	/**
	 * Clearing the field lets the next getGimbal create and initialize a new instance.
	 */
	public static void removeGimbal() {
        if (_gimbal != null) {
            _gimbal.removeGimbal();
            _gimbal = null;
        }
    }

	/**
	 * The cast succeeds only when the stored instance is an SLGimbalROH; a null field returns
	 * null.
	 */
	public static SLGimbalROH getSLGimbalROHInstance() {
		return (SLGimbalROH) (_gimbal);
	}

	public static SLGimbal getSLGimbalInstance() {
		return _gimbal;
	}

	/**
	 * Only GamedayApplication and MainActivity contexts are checked; a null context, any other
	 * context, missing state or config, or an absent key all give false, and the stored value must
	 * be a Boolean.
	 */
	public static boolean enableGimbal(Context context) {

		if (context == null) {
			return false;
		}

		if (context instanceof GamedayApplication && ((GamedayApplication)context).getAppState() != null &&
				((GamedayApplication)context).getAppState().getAppConfig() != null &&
				((GamedayApplication)context).getAppState().getAppConfig().getMetadata() != null &&
				((GamedayApplication)context).getAppState().getAppConfig().getMetadata().containsKey("enableGimbal")){
			return (Boolean) ((GamedayApplication)context).getAppState().getAppConfig().getMetadata().get("enableGimbal");
		}
		if(context instanceof MainActivity && ((MainActivity)context).getAppState() != null && ((MainActivity)context).getAppState().getAppConfig() != null &&
				((MainActivity)context).getAppState().getAppConfig().getMetadata() != null && ((MainActivity)context).getAppState().getAppConfig().getMetadata().containsKey("enableGimbal")) {
			return (Boolean) ((MainActivity)context).getAppState().getAppConfig().getMetadata().get("enableGimbal");
		}

		return false;
	}

}
