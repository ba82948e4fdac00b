package com.elvaria.android.application;

import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

/**
 * Maintains a single application states, provides central access on these
 * through a single container object.
 */
public class SLApplication extends MultiDexApplication
{
	private SLAppState mSLAppState;

	@Override
	public void onCreate()
	{
		super.onCreate();

		mSLAppState = new SLAppState();

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs right after the base context is attached, before any other startup work.
		MultiDex.install(this);
	}
	/**
	 * Creates the state if onCreate has not done so yet, so a restore never works on a null state.
	 */
	public void restoreSavedInstance(Bundle savedInstanceState)
	{
		if(mSLAppState == null)
		{
			mSLAppState = new SLAppState();
		}

		mSLAppState.onCreate(savedInstanceState);
	}

	public void onSaveInstanceState(Bundle outState)
	{
		if(mSLAppState != null)
		{
			mSLAppState.onSaveInstanceState(outState);
		}
	}

	public SLAppState getAppState()
	{
		return mSLAppState;
	}

	/**
	 * Returns the major version as an String for the passed in application version string. Majorversion
	 * is what precedes the first '.' in a numeric version
	 *
	 * @param appVersion
	 * @return
	 */
	public String getMajorVersion(String appVersion)
	{
		String majorVersion = "0";
		if (TextUtils.isEmpty(appVersion))
		{
			return majorVersion;
		}
		else
		{
			String[] splitString = appVersion.split("\\.");
			if (splitString.length > 0)
			{
				majorVersion = splitString[0];
			}
		}
		return majorVersion;
	}

	/**
	 * Returns the minor version as an String for the passed in application version string. Minorversion
	 * is what follows the first '.' in a numeric version
	 *
	 * @param appVersion
	 * @return
	 */
	public String getMinorVersion(String appVersion)
	{
		String minorVersion = "0";
		if (TextUtils.isEmpty(appVersion))
		{
			return minorVersion;
		}
		else
		{
			String[] splitString = appVersion.split("\\.");
			if (splitString.length > 1)
			{
				minorVersion = splitString[1];
			}
		}
		return minorVersion;
	}
}
