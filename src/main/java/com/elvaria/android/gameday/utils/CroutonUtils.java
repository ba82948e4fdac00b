/*
 * Shows error messages as croutons inside a given view group, all sharing one style: infinite
 * duration, white text and a red background. Because the duration is infinite, croutons stay until
 * dismissed, and hideCroutons clears all of them at once.
 */
package com.elvaria.android.gameday.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvaria.android.gameday.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class CroutonUtils {
	
	public static void show(Activity activity, int stringId, ViewGroup viewGroup) 
	{
		// Resolves the string resource and delegates to the String overload.
		show(activity, activity.getString(stringId), viewGroup);
	}
	
	public static void show(Activity activity, String message, ViewGroup viewGroup) 
	{
		Crouton.makeText(activity, message, getCroutonErrorStyleBuilder().build(), viewGroup).show();
	}
	
	public static Style.Builder getCroutonErrorStyleBuilder()
	{
		Style.Builder styleBuilder = new Style.Builder();
		
		// Any exception while configuring is swallowed, so the builder is still returned and used
		// even if only partly set.
		try
		{		
			Configuration.Builder config = new Configuration.Builder();
			
			config.setDuration(Configuration.DURATION_INFINITE);
			
			styleBuilder.setConfiguration(config.build());
			styleBuilder.setTextColor(android.R.color.white);
			styleBuilder.setBackgroundColor(R.color.red);
		}
		catch(Exception ex)
		{
			// Do nothing
		}

		return styleBuilder;
	}
	
	public static void hideCroutons()
	{
		Crouton.cancelAllCroutons();
	}
}
