package com.elvaria.android.networking.config;

import android.text.TextUtils;

import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up feeds and sections in the AppConfig and fills ${...} placeholders in feed urls. Values
 * come from persistent properties plus per-call key/value pairs, held in one map that each
 * populate call rebuilds.
 */
public class AppConfigManager
{
    public AppConfig appConfig;

    public static final String APP_CODE_PROPERTY_NAME             = "appCode";
    public static final String SPORT_CODE_PROPERTY_NAME           = "sportCode";
    public static final String SPORT_CODES_PROPERTY_NAME          = "sportCodes";
    public static final String CONFERENCE_CODE_PROPERTY_NAME      = "conferenceCode";
    public static final String SCHOOL_CODE_PROPERTY_NAME          = "schoolCode";
    public static final String PRERELEASE_ENABLED                 = "prereleaseEnabled";
    
    public static final String ENVIRONMENT_PROPERTY_NAME          = "env";
    public static final String ENVIRONMENT_SUFFIX_PROPERTY_NAME   = "envSuffix";
    public static final String MAJOR_VERSION_PROPERTY_NAME        = "majorVersion";
    public static final String MINOR_VERSION_PROPERTY_NAME        = "minorVersion";
    public static final String ANDROID_DEVICE_RESOLUTION        = "androidResolution";
    public static final String ENVIRONMENT_PLATFORM_NAME        = "platform";

    public static final String ENVIRONMENT_SUFFIX_PREFERENCE_NAME = "enironmentSuffixPreference";
    public static final String ENVIRONMENT_SUFFIX_CHAMPIONSHIP_PREFERENCE_NAME = "enironmentSuffixChampionshipPreference";
    public static final String ENVIRONMENT_PREFERENCE_NAME        = "enironmentPreference";
    protected final String TEMPLATE_SEPARATOR = "=";

    protected Map<String, String> mTemplateValues;
    protected Map<String, String> mPersistentProperties;

    public AppConfigManager()
    {
        this(null, null);
    }

    public AppConfigManager(AppConfig appConfig)
    {
        this(appConfig, null);
    }

    public AppConfigManager(Sport sport)
    {
        this(null, sport);
    }

    public AppConfigManager(AppConfig appConfig, Sport sport)
    {
        this.appConfig = appConfig;
        // Both keys get the same single code, so templates using either ${sportCode} or
        // ${sportCodes} resolve for one sport.
        if (sport != null)
        {
            setPersistentProperty(SPORT_CODE_PROPERTY_NAME, sport.getSportCode());
            setPersistentProperty(SPORT_CODES_PROPERTY_NAME, sport.getSportCode());
        }
    }

    public String getFeedUrlBySectionId(String sectionId, String... additionalTemplateKeyValues)
    {
        String url = null;

        if (sectionId != null)
        {
            Feed feed = getFeedBySectionId(sectionId);
            if (feed != null && feed.getUrl() != null)
            {
                url = getPopulatedFeedUrl(feed, additionalTemplateKeyValues);
            }
        }

        return url;
    }

    public String getPopulatedFeedUrl(Feed feed, String... additionalTemplateKeyValues)
    {
        return feed == null ? null : getPopulatedFeedUrl(feed.getUrl(), additionalTemplateKeyValues);
    }

    public synchronized String getPopulatedFeedUrl(String templatizedUrl, String... additionalTemplateKeyValues)
    {
        String url = null;

        // Null and empty templates both yield null rather than an empty url.
        if (TextUtils.isEmpty(templatizedUrl))
        {
            url = null; // empty string passed in probably means the caller
                                    // didn't want it to work
        }
        else
        {
            // configure the templateContext before using
            resetTemplateValues(additionalTemplateKeyValues);

            // Must follow the reset, so values from an earlier call cannot leak into this url.
            url = replaceTemplateVariables(templatizedUrl, mTemplateValues);
        }

        return url;
    }

    /**
     * Returns the first feed encountered with this Feed.type
     * 
     * @param type
     *            - the feeds 'type' parameter, the field looked up
     * @return the Feed representing this config
     */
    public Feed getFeedByType(String type)
    {
        Feed feed = null;

        if (type != null && appConfig != null)
        {
            // Matching ignores case and skips null entries. If several feeds share a type, the
            // first one wins.
            for (Feed currFeed : appConfig.getFeeds())
            {
                if (currFeed != null && type.equalsIgnoreCase(currFeed.getType()))
                {
                    feed = currFeed;
                    break;
                }
            }
        }

        return feed;
    }

    public Feed getFeedBySectionId(String sectionId)
    {
        Feed feed = null;

        if (sectionId != null && appConfig != null)
        {
            for (Feed currFeed : appConfig.getFeeds())
            {
                // Same rules as the type lookup: case-insensitive, null entries skipped, first
                // match wins.
                if (currFeed != null && sectionId.equalsIgnoreCase(currFeed.getSectionId()))
                {
                    feed = currFeed;
                    break;
                }
            }
        }

        return feed;
    }

    public String replaceTemplateVariables(String template, Map<String, String> templateValues)
    {
        if (templateValues != null && template != null)
        {
            // this will find all variables between ${}
            Pattern pattern = Pattern.compile("\\$\\{([^}]*)\\}");
            // Placeholder content stops at the first '}', so ${a} and ${b=c} match separately. An
            // empty ${} becomes an empty string.
            Matcher matcher = pattern.matcher(template);

            StringBuffer buffer = new StringBuffer();
            // Every placeholder is replaced, even unknown ones; those become empty strings. Text
            // outside placeholders is copied unchanged.
            while (matcher.find())
            {
                String match = matcher.group(1);

                String replacement = getTemplateValue(match, templateValues);

                // move over original data, appending moved over chunk, plus
                // custom
                // string.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
            }
            // copy over remainder of the string if there is any.
            matcher.appendTail(buffer);

            template = buffer.toString();
        }

        return template;
    }

    /**
     * Called to find the value for any templatized string in the supplied context.
     *
     * Can support simple key names such as ${customName} or
     * compound names such as ${prefix=customName}
     *
     * NOTE: Compound keys are a prefix followed by an '=' sign and the key
     * name; the result is the prefix, the '=' sign and the value of the key.
     *
     * Example: if ${VERSION=version} is found and version is "1.2.44", it will return "VERSION=1.2.44"
     *          if ${VERSION=version} is found and version is missing or empty, it will return an empty string
     *
     * Will replace the supplied text with an empty string if the value cannot be found or if it is
     * found but is null or empty.
     *
     * @param propertyName
     *            - the method looks up this property name in the context
     * @param templateContext
     *            - a context containing the template values
     *
     * @return the value for this key, a compound key, or an empty string, depending on
     *         values.
     */
    protected String getTemplateValue(String propertyName, Map<String, String> mTemplateValues)
    {
        String replacement = "";

        if (propertyName != null && propertyName.length() != 0)
        {
            String keySearchName = "";
            // we know the user wants a prefix attached
            // if this is true, meaning they included a "prefix=name" pattern
            StringBuilder builder = new StringBuilder();
            // Limit 2 splits only at the first '=', so "a=b=c" uses prefix "a" and looks up the
            // key "b=c".
            String[] splitName = propertyName.split(TEMPLATE_SEPARATOR, 2);
            if (splitName.length == 2)
            {
                // the user wants a prefix in the response too.
                builder.append(splitName[0]).append(TEMPLATE_SEPARATOR);
                keySearchName = splitName[1];
            }
            else if (splitName.length == 1)
            {
                keySearchName = splitName[0];
            }

            // The parameter is searched, not the field of the same name. It must not be null.
            String response = mTemplateValues.get(keySearchName);
            // An empty or missing value drops the prefix too, so "${v=version}" with no version
            // yields "" rather than "v=".
            if (response != null && response.length() != 0)
            {
                builder.append(response);
            }
            else
            {
                // this forces the returning string to be blank
                builder.setLength(0);
            }
            replacement = builder.toString();
        }

        return replacement;
    }

    /**
     * This should be called between feed requests to ensure that the supplied values can be
     * properly accessed by the app config manager (ensures that even stale values get cleared from
     * templates).
     * 
     * @param additionalTemplateKeysValues
     *            - variable list of values in the form of key1, value1, key2, value2, key3, value3
     *            etc. The template values will be cleared of all supplied values except for those
     *            supplied to the method. And the provided keys (if not null) will be added
     *            to the template context.
     */
    public void resetTemplateValues(String... additionalTemplateKeysValues)
    {
        if (mTemplateValues == null)
        {
            mTemplateValues = new HashMap<String, String>();
        }
        // clear out all existing entries
        mTemplateValues.clear();

        // quick add of "immutable" properties
        if (mPersistentProperties != null)
        {
            // Persistent values go in before the per-call pairs, so a per-call pair with the same
            // key wins for this call only.
            mTemplateValues.putAll(mPersistentProperties);
        }

        // allow users to provide additional key values.
        if (additionalTemplateKeysValues != null)
        {
            // Pairs are read two at a time, and an odd trailing key gets "". Example:
            // ("team","42","week") gives team=42 and week="".
            for (int i = 0, j = 1; i < additionalTemplateKeysValues.length; i += 2, j += 2)
            {
                // the array must be in key, value pairs; an empty value is used
                // if the array does not provide enough values to make pairs
                String key = additionalTemplateKeysValues[i];
                String value = j < additionalTemplateKeysValues.length ? additionalTemplateKeysValues[j] : "";

                // Null keys or values are skipped, not stored.
                if (key != null && value != null)
                {
                    mTemplateValues.put(key, value);
                }
            }
        }
    }

    /**
     * Stores a property that is added to the template values on every
     * {@link #resetTemplateValues(String...)} call, until it is changed again.
     * A null value removes the property.
     *
     * This class does not gather template values from the appConfig itself, so values such as
     * the current system time or device id must be provided through this method or through
     * {@link #resetTemplateValues(String...)}.
     */
    public void setPersistentProperty(String name, String value)
    {
        if (name != null)
        {
            if (mPersistentProperties == null)
            {
                mPersistentProperties = new HashMap<String, String>();
            }

            // Once removed, later resets no longer supply the key, so its placeholders become
            // empty.
            if (value == null)
            {
                mPersistentProperties.remove(name);
            }
            else
            {
                mPersistentProperties.put(name, value);
            }
        }
    }

/**
* The max age is stored as an int because its doubtful the feeds would ever have a maxAge > about
* 68 years (probably less)
* 
* @param feed
*            - the feed
*/
public long getFeedTimeToLive(Feed feed)
{
    // 0 for a null feed, the same as an unset max age.
    return feed == null ? 0 : getTimeToLive(feed.getMaxAge());
}

public long getTimeToLive(int maxAge)
{
    long timeToLive = 0;

    // Zero or negative ages give 0, meaning no expiry time.
    if (maxAge > 0)
    {
        // The result is an absolute expiry time in epoch ms, not a duration. For example, maxAge
        // 300 gives now + 300000. The 1000L makes the product long, so large ages do not wrap as
        // int.
        timeToLive = System.currentTimeMillis() + (maxAge * 1000L);
    }

    return timeToLive;
}

public List<Section> getSectionsForSport(Sport sport)
{
    List<Section> sections = null;
    // Null when there is no config or no section map.
    if (appConfig != null && appConfig.getSections() != null)
    {
        final String sportCode = sport != null?sport.getSportCode():null;
        // No sport, or a sport with an empty code, uses the "none" entry.
        String sectionMatcher = TextUtils.isEmpty(sportCode)?"none":sportCode;
        final Map<String, List<Section>> sectionsBySport = appConfig.getSections();
        // Any key without sections, including "none", falls back to "default". If that is missing
        // too, the result is null.
        if (sectionsBySport.get(sectionMatcher) == null)
        {
            sectionMatcher = "default";
        }
        sections = sectionsBySport.get(sectionMatcher);
        
    }    
    return sections;
}
}
