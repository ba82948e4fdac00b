/*
 * Requests a banner ad into a supplied PublisherAdView, tagging the request with school, section,
 * sport and position keys, plus a test key in one environment. When the ad arrives, the listener
 * shows the container with a zoom animation and then calls an optional callback. This lets the
 * container stay hidden until there is something to show.
 */
package com.elvaria.android.gameday.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.elvaria.android.application.SLApplication;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;

public class InlineAdUtils
{
    /**
     * The context is cast to SLApplication to read the current sport, so callers must pass the
     * application object itself and not an activity.
     */
    public static void showBannerAd(final Context context, PublisherAdView dfpAdView, final LinearLayout adContainer, String dfpSection, String section, final AdLoadedListener listener)
    {
        //Show banner ad
        String selectedSportCode = ((SLApplication) context).getAppState().getCurrentSport().getSportCode();
        // Without a sport code no listener is set and no ad is requested, so the container stays
        // as the caller left it.
        if (selectedSportCode != null)
        {
            dfpAdView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                    Animation animZoom = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
                    adContainer.startAnimation(animZoom);
                    if (listener != null)
                    {
                        listener.onAdLoaded();
                    }
                }
            });
            PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
            GamedayApplication app = (GamedayApplication) context.getApplicationContext();
            adRequestBuilder.addCustomTargeting("s1", context.getResources().getString(R.string.school_code));
            adRequestBuilder.addCustomTargeting("s2", dfpSection);
            // Each link in the chain is checked, so the s3 sport key is left out when any part is
            // missing.
            if (app.getAppState() != null && app.getAppState().getCurrentSport() != null && app.getAppState().getCurrentSport().getSportCode() != null)
            {
                adRequestBuilder.addCustomTargeting("s3", app.getAppState().getCurrentSport().getSportCode());
            }
            // Only an environment string equal to int, in any letter case, adds the test=on key.
            if (context.getResources().getString(R.string.environment).equalsIgnoreCase("int"))
            {
                adRequestBuilder.addCustomTargeting("test", "on");
            }
            adRequestBuilder.addCustomTargeting("pos", section);
            PublisherAdRequest adRequest = adRequestBuilder.build();

            dfpAdView.loadAd(adRequest);
            // Called after loadAd, so it applies whether or not the request has finished.
            dfpAdView.setScrollContainer(false);
        }
    }

    public interface AdLoadedListener
    {
        void onAdLoaded();
    }
}
