/*
 * Holds the app's in-memory selections and carries them across an Android instance-state save and
 * restore: the app config, stat descriptors, the sport and school lists, and the current sport,
 * section and school. Lookups match sport and school codes case-insensitively over the loaded
 * lists, and school lookups fall back to the school whose code equals DEFAULT_SCHOOL_CODE.
 * Choosing a new sport or school also writes its code to the AppConfigManager as the "sportCode"
 * or "schoolCode" persistent property. onSaveInstanceState writes each non-null value under its
 * EXTRA_ key, the config as Gson JSON and the rest as Parcelables. onCreate reads them back:
 * config and lists first, then the current selections.
 */
package com.elvaria.android.application;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.School;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.android.model.stats.StatDescriptor;
import com.elvaria.android.networking.config.AppConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes accessors to persisted application properties.
 */
public class SLAppState
{
	/**
	 * Fallback codes: an empty or missing sport code is replaced by DEFAULT_SPORT_CODE, and the
	 * school carrying DEFAULT_SCHOOL_CODE is used when no school code matches.
	 */
	public static final String DEFAULT_SCHOOL_CODE = "";
	public static final String DEFAULT_SPORT_CODE = "";
	/**
	 * Bundle keys: each value is saved under one of these and read back under the same key, so
	 * renaming one makes state saved under the old key come back empty.
	 */
	protected static final String EXTRA_APP_CONFIG = "extra_app_config";
	protected static final String EXTRA_STAT_DESCRIPTOR = "extra_stat_descriptor";
	protected static final String EXTRA_SCHOOLS = "extra_schools";
	protected static final String EXTRA_SPORTS = "extra_sports";
	protected static final String EXTRA_CURRENT_SPORT = "extra_current_sport";
	protected static final String EXTRA_CURRENT_SECTION = "extra_current_section";
	protected static final String EXTRA_CURRENT_SCHOOL = "extra_current_school";

	protected static final String TAG = SLAppState.class.getSimpleName();

	/**
	 * Methods here reach the manager only through getAppConfigManager, which creates it on first
	 * use, so they never see it null.
	 */
	protected AppConfigManager mAppConfigManager;
	protected List<StatDescriptor> mStatDescriptorList;
	protected Section mCurrentSection;
	protected Sport mCurrentSport;
	protected School mCurrentSchool;
	protected List<Sport> mSports;
	protected List<School> mSchools;


	public SLAppState()
	{
		// Creates the manager up front so later calls find it already set.
		getAppConfigManager();

	}

	public AppConfigManager getAppConfigManager()
	{
		if (mAppConfigManager == null)
		{
			mAppConfigManager = new AppConfigManager();
		}

		return mAppConfigManager;
	}

	// allow the App Config to be set manually
	public void setAppConfig(AppConfig appConfig)
	{
		// Writes straight to the manager's appConfig field, which isLoadedAppConfig, saveAppConfig
		// and restoreAppConfig also read or write.
		getAppConfigManager().appConfig = appConfig;
	}

	public AppConfig getAppConfig()
	{
		return getAppConfigManager().appConfig;
	}

	public List<StatDescriptor> getStatDescriptorList()
	{
		return mStatDescriptorList;
	}

	public void setStatDescriptorList(List<StatDescriptor> statMappings)
	{

		mStatDescriptorList = statMappings;
	}

	public List<Sport> getSports()
	{
		return mSports;
	}

	public List<School> getSchools()
	{
		return mSchools;
	}

	/**
	 * Queries for sport object using a given sport code.
	 *
	 * @param sportCode
	 */
	public Sport getSportBySportCode(String sportCode)
	{
		// Returns the first sport whose code equals sportCode ignoring case. Returns null when
		// sportCode or the sport list is null or nothing matches.
		Sport matchingSport = null;

		if (sportCode != null && mSports != null)
		{
			for (Sport sport: mSports)
			{
				if (sportCode.equalsIgnoreCase(sport.getSportCode()))
				{
					matchingSport = sport;
					break;
				}
			}
		}
		return matchingSport;
	}

	public List<School> getSchoolsForCurrentSport()
	{
        // A current sport with a null or empty code is treated as DEFAULT_SPORT_CODE, as is having
        // no current sport.
        String sportCode = DEFAULT_SPORT_CODE;
        if (mCurrentSport != null && !TextUtils.isEmpty(mCurrentSport.getSportCode()))
        {
            sportCode = mCurrentSport.getSportCode();
        }
        return getSchoolsForSportCode(sportCode);
	}

	public List<School> getSchoolsForSportCode(String sportCode)
	{
		if (TextUtils.isEmpty(sportCode))
		{
			sportCode = DEFAULT_SPORT_CODE;
		}

		// Create a list of schools for the current sport
		List<School> sportSchools = new ArrayList<>();

		//Return empty list if the getSchools is null or empty
		if(getSchools() == null || getSchools().isEmpty())
		{
			// Returns a fresh empty list rather than null, so callers can iterate without checks.
			return sportSchools;
		}

		// Result order follows the sport's school code list, not the school list. For codes
		// ["b","a"] and schools [A(a), B(b)] the result is [B, A]. A code listed twice, or two
		// schools sharing a code, adds the same or several schools more than once.
		Sport currentSport = getSportBySportCode(sportCode);
		if (currentSport != null && currentSport.getSchoolCodes() != null && !currentSport.getSchoolCodes().isEmpty())
		{
			for (String currentSchoolCode : currentSport.getSchoolCodes())
			{
				// Page through the the list of all schools comparing the school codes for the sport to the
				// school codes for the schools and adding it to the sport schools list
				if (currentSchoolCode != null)
				{
					for (School s : getSchools())
					{
						if (s != null && currentSchoolCode.equalsIgnoreCase(s.getSchoolCode()))
						{
							sportSchools.add(s);
						}
					}
				}
			}
		}

		return sportSchools;
	}

	/**
	 * Queries for a school object using a provided school code, falling back to the
	 * school with the default school code when none matches.
	 *
	 * @param schoolCode
	 */
	public School getSchoolBySchoolCode(String schoolCode)
	{
		// One pass finds an exact match, which ends the loop, and also the first school with
		// DEFAULT_SCHOOL_CODE seen before that point. A null schoolCode never matches, so it
		// yields the default school. The result is null only when neither exists.
		School matchingSchool = null;
		School defaultSchool = null;

		if (mSchools != null)
		{
			for (School school : mSchools)
			{
				if (school != null && school.getSchoolCode() != null)
				{
					if (school.getSchoolCode().equalsIgnoreCase(schoolCode))
					{
						matchingSchool = school;
						break;
					}
					else if (defaultSchool == null && school.getSchoolCode().equalsIgnoreCase(DEFAULT_SCHOOL_CODE))
					{
						defaultSchool = school;
					}
				}
			}
		}

		if (matchingSchool == null && defaultSchool != null)
		{
			matchingSchool = defaultSchool;
		}

		return matchingSchool;
	}

	public void setSports(List<Sport> sportList)
	{
		mSports = sportList;
	}

	public void setSchools(List<School> schoolsList)
	{
		mSchools = schoolsList;
	}

	/**
	 * These checks test only for null, so an empty list counts as loaded.
	 */
	public boolean isLoadedAppConfig()
	{
		return getAppConfigManager().appConfig != null;
	}

	public boolean isLoadedStatMappings()
	{
		return mStatDescriptorList != null;
	}

	public boolean isLoadedSports()
	{
		return mSports != null;
	}

	public boolean isSetCurrentSport()
	{
		return mCurrentSport != null;
	}

	public Sport getCurrentSport()
	{
		return mCurrentSport;
	}

	public void setCurrentSport(Sport selectedSport)
	{
		// A null sport is ignored. A sport whose code matches the current one, ignoring case,
		// keeps the existing object and skips the persistent write.
		boolean isNewSport = selectedSport != null;
		if (selectedSport != null)
		{
			if (mCurrentSport != null && mCurrentSport.getSportCode() != null && mCurrentSport.getSportCode().equalsIgnoreCase(selectedSport.getSportCode()))
			{
				isNewSport = false;
			}
		}

		if (isNewSport)
		{
			mCurrentSport = selectedSport;
			getAppConfigManager().setPersistentProperty("sportCode", selectedSport.getSportCode());
		}
	}

	public Section getCurrentSection()
	{
		return mCurrentSection;
	}

	public void setCurrentSection(Section selectedSection)
	{
		// Unlike sport and school, a section change is held only in memory and is not written to
		// the AppConfigManager.
		boolean isNewSection = true;

		if (mCurrentSection != null && mCurrentSection.getId() != null && mCurrentSection.getId().equalsIgnoreCase(selectedSection.getId()))
		{
			isNewSection = false;
		}

		if (isNewSection)
		{
			mCurrentSection = selectedSection;
		}
	}

	public School getCurrentSchool()
	{
		return mCurrentSchool;
	}

	public void setCurrentSchool(School selectedSchool)
	{
		// Null means fall back to the default school, which is itself null when no school has
		// DEFAULT_SCHOOL_CODE.
		if (selectedSchool == null)
		{
			selectedSchool = getSchoolBySchoolCode(DEFAULT_SCHOOL_CODE);
		}

		// A selection counts as new unless the current and selected schools both exist and their
		// codes match ignoring case. For example, current code "X" and selected "x" keeps the
		// current object and writes nothing.
		boolean isNewSchool = !(mCurrentSchool != null && mCurrentSchool.getSchoolCode() != null
						&& selectedSchool != null && mCurrentSchool.getSchoolCode().equalsIgnoreCase(selectedSchool.getSchoolCode()));

		if (isNewSchool)
		{
			mCurrentSchool = selectedSchool;
			String schoolId = null;
			if (selectedSchool != null)
			{
				schoolId = selectedSchool.getSchoolCode();
			}
			// The persisted code is null when no school could be resolved or when the selected
			// school has no code.
			getAppConfigManager().setPersistentProperty("schoolCode", schoolId);
		}
	}
	public void onCreate(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Config and stat mappings are restored first, then the lists, then the current
			// selections. Each restore catches its own exception, so one bad entry still lets the
			// others load.
			restoreAppConfig(savedInstanceState);
			restoreStatMappings(savedInstanceState);

			restoreSchools(savedInstanceState);
			restoreSports(savedInstanceState);

			restoreCurrentSport(savedInstanceState);
			restoreCurrentSection(savedInstanceState);
			restoreCurrentSchool(savedInstanceState);
		}
	}

	public void onSaveInstanceState(Bundle outState)
	{
		// Null values are not written, so after a restore they come back null.
		if (outState != null)
		{
			saveAppConfig(outState);

			saveStatMappings(outState);

			saveSchools(outState);
			saveSports(outState);

			saveCurrentSport(outState);
			saveCurrentSection(outState);
			saveCurrentSchool(outState);
		}
	}

	protected void saveAppConfig(Bundle outState)
	{
		if(getAppConfigManager().appConfig != null)
		{
			// The config is stored as a Gson JSON string rather than a Parcelable, and
			// restoreAppConfig parses it back into a new AppConfig.
			Gson gson = new Gson();
			String json = gson.toJson(getAppConfigManager().appConfig);
			outState.putString(EXTRA_APP_CONFIG, json);
		}
	}

	protected void saveStatMappings(Bundle outState)
	{
		if (mStatDescriptorList != null)
		{
			// Copies into a new ArrayList because putParcelableArrayList takes an ArrayList,
			// whatever List type the field holds.
			outState.putParcelableArrayList(EXTRA_STAT_DESCRIPTOR, new ArrayList<>(mStatDescriptorList));
		}
	}

	private void saveSchools(Bundle outState)
	{
		if (mSchools != null)
		{
			outState.putParcelableArrayList(EXTRA_SCHOOLS, new ArrayList<>(mSchools));
		}
	}

	protected void saveSports(Bundle outState)
	{
		if (mSports != null)
		{
			outState.putParcelableArrayList(EXTRA_SPORTS, new ArrayList<>(mSports));
		}
	}

	protected void saveCurrentSport(Bundle outState)
	{
		if (mCurrentSport != null)
		{
			outState.putParcelable(EXTRA_CURRENT_SPORT, mCurrentSport);
		}
	}

	protected void saveCurrentSection(Bundle outState)
	{
		if (mCurrentSection != null)
		{
			outState.putParcelable(EXTRA_CURRENT_SECTION, mCurrentSection);
		}
	}

	protected void saveCurrentSchool(Bundle outState)
	{
		if (mCurrentSchool != null)
		{
			outState.putParcelable(EXTRA_CURRENT_SCHOOL, mCurrentSchool);
		}
	}

	protected void restoreAppConfig(Bundle savedInstanceState)
	{
		try
		{
			String extraAppConfig =  savedInstanceState.getString(EXTRA_APP_CONFIG);

			if(extraAppConfig != null)
			{
				Gson gson = new Gson();
				// Replaces the config only when a JSON string was saved. A parse failure is logged
				// and leaves the previous config in place.
				getAppConfigManager().appConfig = gson.fromJson(extraAppConfig, AppConfig.class);
			}
		}
		catch (Exception e)
		{
			Log.e (TAG, "ERROR [SLAppState.java] : error restoring app config " + e);
		}
	}

	protected void restoreStatMappings(Bundle bundle)
	{
		try
		{
			// A missing key yields null, so this replaces any list held before with null; the same
			// holds for the other restores below.
			mStatDescriptorList = bundle.getParcelableArrayList(EXTRA_STAT_DESCRIPTOR);
		}
		catch (Exception e)
		{
			Log.e (TAG, "ERROR [SLAppState.java] : error restoring stat mappings " + e);
		}
	}

	protected void restoreSchools(Bundle bunldle)
	{
		try
		{
			mSchools = bunldle.getParcelableArrayList(EXTRA_SCHOOLS);
		}
		catch (Exception e)
		{
			Log.e (TAG, "ERROR [SLAppState.java] : error restoring schools");
		}
	}

	protected void restoreSports(Bundle bundle)
	{
		try
		{
			mSports = bundle.getParcelableArrayList(EXTRA_SPORTS);
		}
		catch (Exception e)
		{
			Log.e (TAG, "ERROR [SLAppState.java] : error restoring sports " + e);
		}
	}

	protected void restoreCurrentSport(Bundle bundle)
	{
		try
		{
            mCurrentSport = bundle.getParcelable(EXTRA_CURRENT_SPORT);
			if (mCurrentSport != null)
			{
				// Rewrites the persistent sportCode so the manager's property agrees with the
				// restored selection.
				getAppConfigManager().setPersistentProperty("sportCode", mCurrentSport.getSportCode());
			}
		}
		catch (Exception e)
		{
			Log.e (TAG, "ERROR [SLAppState.java] : error restoring current sport " + e);
		}
	}

	protected void restoreCurrentSection(Bundle bundle)
	{
		try
		{
            mCurrentSection = bundle.getParcelable(EXTRA_CURRENT_SECTION);
		}
		catch (Exception e)
		{
			Log.e (TAG, "ERROR [SLAppState.java] : error restoring current section " + e);
		}
	}

	protected void restoreCurrentSchool(Bundle bundle)
	{
		try
		{
            mCurrentSchool = bundle.getParcelable(EXTRA_CURRENT_SCHOOL);

			if (mCurrentSchool != null)
			{
				// Rewrites the persistent schoolCode to match the restored school, as
				// restoreCurrentSport does for the sport.
				getAppConfigManager().setPersistentProperty("schoolCode", mCurrentSchool.getSchoolCode());
			}
		}
		catch (Exception e)
		{
			Log.e (TAG, "ERROR [SLAppState.java] : error restoring current school " + e);
		}
	}
}
