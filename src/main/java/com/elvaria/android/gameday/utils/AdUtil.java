/*
 * Builds ad unit ids and ad requests for Gameday screens. A unit id is normally assembled from
 * three string resources: a base prefix, the school code, and a per-section suffix chosen by
 * matching the section id. A non-empty override resource replaces the whole result. Request
 * builders add custom targeting for school, section, current sport, test environment and position.
 * The banner factories create centered, full-width views that always use the gamedaystream ad
 * unit.
 */
package com.elvaria.android.gameday.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.model.appconfig.Section;

public class AdUtil {

    /**
     * A null Section is passed on as a null id, which yields the base plus school code unit with
     * no suffix.
     */
    public static String getAdUnitId(Context context, Section section) {
        return getAdUnitId(context, section == null ? null : section.getId());
    }

    /**
     * The int is a string resource id, not a section id; it is resolved to text before the lookup.
     */
    public static String getAdUnitId(Context context, int sectionId) {
        return getAdUnitId(context, context.getString(sectionId));
    }

    public static String getAdUnitId(Context context, String sectionId) {
        final String overrideDfp = context.getString(R.string.admob_override);

        String adId = null;

        // A non-empty override short-circuits all section mapping and is returned as is.
        if (!TextUtils.isEmpty(overrideDfp)) {
            adId = overrideDfp;
        } else {
            StringBuilder adUnit = new StringBuilder();
            adUnit.append(context.getString(R.string.admob_base));
            adUnit.append(context.getString(R.string.school_code));

            // With no section id, the result is base plus school code only.
            if (sectionId == null) {
                adId = adUnit.toString();
            } else {

                // Checks run in order and the first match appends its suffix. An id that matches
                // nothing still gets base plus school code with no suffix. For example, the
                // live-recap section id gives base + school code + the gamecenterrecap suffix.
                if (sectionId.equals(context.getString(R.string.section_id_gameday_stream))) {
                    adUnit.append(context.getString(R.string.admob_gamedaystream));
                } else if (sectionId.equals(context.getString(R.string.section_id_gameday_guide))) {
                    adUnit.append(context.getString(R.string.admob_fanguide));
                } else if (sectionId.equals(context.getString(R.string.section_id_gameday_live))) {
                    adUnit.append(context.getString(R.string.admob_gamecenter));
                } else if (sectionId.equals(context.getString(R.string.section_id_gameday_live_preview))) {
                    adUnit.append(context.getString(R.string.admob_gamecenterpreview));
                } else if (sectionId.equals(context.getString(R.string.section_id_gameday_live_recap))) {
                    adUnit.append(context.getString(R.string.admob_gamecenterrecap));
                } else if (sectionId.equals(context.getString(R.string.section_id_gameday_audio))) {
                    adUnit.append(context.getString(R.string.admob_liveaudio));
                } else if (sectionId.equals(context.getString(R.string.section_id_gameday_scores))) {
                    adUnit.append(context.getString(R.string.admob_scoresandschedules));
                } else if (sectionId.equals(context.getString(R.string.section_id_gameday_media))) {
                    adUnit.append(context.getString(R.string.admob_media));
                } else if (sectionId.equals(context.getString(R.string.section_id_gameday_map))) {
                    adUnit.append(context.getString(R.string.admob_gamedaymap));
                } else if (sectionId.equalsIgnoreCase(context.getString(R.string.section_id_gameday_bracket))) {
                    adUnit.append(context.getString(R.string.admob_bracket));
                } else if (sectionId.equalsIgnoreCase(context.getString(R.string.admob_gamedaystream))) {
                    adUnit.append(context.getString(R.string.admob_gamedaystream));
                }

                adId = adUnit.toString();
            }
        }

        return adId;
    }

    /**
     * Targeting keys: s1 is the school code, s2 is the section id, s3 is the current sport code
     * when one is known, and pos is the ad location. test=on is added only when the environment
     * resource equals "int" in any case. The context's application must be a GamedayApplication,
     * or the cast throws.
     */
    public static PublisherAdRequest.Builder createPublisherAdRequestBuilder(Context context, String sectionId, String adLocation) {
        PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();

        GamedayApplication gamedayApplication = (GamedayApplication)context.getApplicationContext();

        adRequest.addCustomTargeting("s1", context.getResources().getString(R.string.school_code));
        adRequest.addCustomTargeting("s2", sectionId);

        // Target the current sport when one is selected
        if (gamedayApplication.getAppState() != null
                && gamedayApplication.getAppState().getCurrentSport() != null
                && gamedayApplication.getAppState().getCurrentSport().getSportCode() != null) {
            adRequest.addCustomTargeting("s3", gamedayApplication.getAppState().getCurrentSport().getSportCode());
        }

        if (context.getResources().getString(R.string.environment).equalsIgnoreCase("int")) {
            adRequest.addCustomTargeting("test", "on");
        }

        adRequest.addCustomTargeting("pos", adLocation);

        // When the use_ads_test_device flag is on, every non-empty id in the test_devices array is
        // registered, and blank entries are skipped.
        if (context.getResources().getBoolean(R.bool.use_ads_test_device)) {
            String[] testDevices = context.getResources().getStringArray(R.array.test_devices);
            for (String deviceId : testDevices) {
                if (!TextUtils.isEmpty(deviceId)) {
                    adRequest.addTestDevice(deviceId);
                }
            }
        }

        return adRequest;
    }

    /**
     * The view is only configured here with a banner size and a unit id; no request is loaded into
     * it.
     */
    public static PublisherAdView createAdBannerView(Context context) {
        PublisherAdView adView = new PublisherAdView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        adView.setLayoutParams(params);
        adView.setAdSizes(AdSize.BANNER);
        adView.setAdUnitId(getAdUnitId(context, R.string.admob_gamedaystream));

        return adView;
    }

    public static PublisherAdView createAdBannerView(Context context, int position) {
        PublisherAdView adView = new PublisherAdView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        adView.setLayoutParams(params);

        // Position 0 allows only a banner. Any other position, including negative values, also
        // allows a medium rectangle, so the ad server may fill either size.
        if (position == 0) {
            adView.setAdSizes(AdSize.BANNER);
        } else {
            adView.setAdSizes(AdSize.BANNER, AdSize.MEDIUM_RECTANGLE);
        }
        // The unit id does not depend on position; it is always the gamedaystream unit.
        adView.setAdUnitId(getAdUnitId(context, R.string.admob_gamedaystream));

        return adView;
    }
}
