/*
 * Base list adapter that decides which rows carry an inline banner ad and manages the banner view
 * inside each row. A subclass binds a row's holder through initBannerAdViews or setHolder, then
 * calls displayBannerAd. That method asks shouldShowBanner, which spaces ads by the configured
 * frequency around getScrollToSelection. It then has loadBannerAd build a fresh ad view and
 * request an ad, or has hideBannerAd tear the banner down. The holder field and isTopAd are shared
 * by every row of the adapter.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.utils.AdUtil;
import com.elvaria.android.gameday.utils.InlineAdUtils;

public class BannerAdAdapter<Type> extends ArrayAdapter<Type> {

    /**
     * Passed as the showFlexibleAds argument of displayBannerAd; true makes loadBannerAd create
     * the banner with the row position.
     */
    protected static final boolean SHOW_FLEXIBLE_ADS = true;
    protected static final boolean DONT_SHOW_FLEXIBLE_ADS = false;

    /**
     * Holder of the row currently being bound; every banner method reads this one field, so it
     * must be set for a row before displayBannerAd or hideBannerAd runs for that row.
     */
    private ViewHolder holder;

    /**
     * True until the first banner is requested; loadBannerAd labels that ad "top1" and every later
     * one "mid".
     */
    private boolean isTopAd = true;
    /**
     * Rows between ads, read only in the constructor; zero turns banners off.
     */
    private int frequency;

    public BannerAdAdapter(Context context, int resource) {
        super(context, resource);
        setAdFrequency();
    }

    protected static class ViewHolder {
        protected PublisherAdView bannerAdView;
        protected LinearLayout bannerContainer;
    }

    /**
     * Only the container is looked up here; the ad view is created later by loadBannerAd. A layout
     * without the container leaves it null, which makes displayBannerAd and hideBannerAd do
     * nothing.
     */
    private void initBannerAdViews(@NonNull View convertView) {
        if (holder != null) {
            holder.bannerContainer = (LinearLayout) convertView.findViewById(R.id.view_admob_banner_container);
        }
    }

    protected void initBannerAdViews(@NonNull View convertView, @NonNull ViewHolder holder) {
        this.holder = holder;
        initBannerAdViews(convertView);
    }

    protected void setHolder(ViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Returns true when a load was started, not when the ad arrived; false if the holder or
     * container is missing or the row is not an ad row.
     */
    protected boolean displayBannerAd(int position, boolean showFlexibleAds) {
        boolean bannerAdDisplayed = false;
        if (holder != null && holder.bannerContainer != null) {
            if (shouldShowBanner(position)) {
                loadBannerAd(holder, position, showFlexibleAds);
                // Cleared only after loadBannerAd has read it, so the first banner still gets the
                // top label.
                isTopAd = false;
                bannerAdDisplayed = true;
            } else {
                hideBannerAd();
            }
        }
        return bannerAdDisplayed;
    }

    /**
     * Destroys and drops the ad view before emptying the container, so the row keeps no ad view.
     */
    protected void hideBannerAd() {
        if (holder != null && holder.bannerContainer != null) {
            holder.bannerContainer.setVisibility(View.GONE);
            if (holder.bannerAdView != null) {
                holder.bannerAdView.destroy();
                holder.bannerAdView = null;
            }
            holder.bannerContainer.removeAllViews();
        }
    }

    /**
     * Replaces any previous ad in the row: the old view is destroyed, the container emptied and a
     * new view added. The request carries a category chosen by the adapter's concrete class and a
     * position label.
     */
    protected void loadBannerAd(ViewHolder holder, int position, boolean showFlexibleAds) {

        if (holder.bannerAdView != null) {
            holder.bannerAdView.destroy();
        }
        holder.bannerContainer.removeAllViews();

        if (showFlexibleAds) {
            // flexible ads pass the position along when creating the banner view
            holder.bannerAdView = AdUtil.createAdBannerView(getContext(), position);
        } else {
            holder.bannerAdView = AdUtil.createAdBannerView(getContext());
        }

        holder.bannerContainer.addView(holder.bannerAdView);

        // Adapters other than the three checked below send an empty category.
        String bannerAdCategory = "";

        if (this instanceof GamedaySocialAdapter) {
            bannerAdCategory = getContext().getResources().getString(R.string.admob_gamedaystream);

        } else if (this instanceof GamedayEventListAdapter) {
            bannerAdCategory = getContext().getResources().getString(R.string.admob_scoresandschedules);

        } else if (this instanceof GamedayMediaAdapter) {
            bannerAdCategory = getContext().getResources().getString(R.string.admob_media);
        }

        String bannerAdPosition = isTopAd ? "top1" : "mid";

        InlineAdUtils.showBannerAd(getContext().getApplicationContext(), holder.bannerAdView, holder.bannerContainer, bannerAdCategory, bannerAdPosition, new InlineAdUtils.AdLoadedListener() {
            @Override
            public void onAdLoaded() {
                // set the contianer's height based on the ad height
                int bannerHeight = holder.bannerAdView.getAdSize().getHeightInPixels(getContext());
                holder.bannerContainer.getLayoutParams().height = bannerHeight;
                holder.bannerContainer.requestLayout();

                // Container and ad view are made visible only here, after a successful load, and
                // then animated in.
                holder.bannerContainer.setVisibility(View.VISIBLE);
                holder.bannerAdView.setVisibility(View.VISIBLE);
                Animation zoomInAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.zoom_in);
                holder.bannerContainer.startAnimation(zoomInAnim);
            }
        });
    }

    public int getScrollToSelection() {
        return 0;
    }

    /**
     * Example with frequency 5 and getScrollToSelection returning 3: position 3 matches the start,
     * position 8 gives adjPos 5, and position 13 gives 10/5 = 2.0 with no remainder, so all three
     * show. Position 0 gives adjPos 3 and position 10 gives 7/5 = 1.4, so neither shows. When the
     * frequency is non-zero, a list with a single row always shows it.
     */
    protected boolean shouldShowBanner(int position) {
        boolean showBanner = false;
        int configFrequency = getAdFrequency();
        if (configFrequency != 0) { //frequency of zero indicates ads should be turned off

            // we need to reset our positions for rendering the ad at a certain position if the
            // list is scrolled to somewhere deeper in the list with old data

            int initialScrollPosition = 0; // top of the list

            int adjPos = position;

            // A negative selection keeps the top of the list as the start and the raw position as
            // the distance.
            if (getScrollToSelection() > -1) {
                initialScrollPosition = getScrollToSelection();
                adjPos = Math.abs((initialScrollPosition - position));
            }

            if (position == initialScrollPosition ||
                    adjPos == configFrequency ||
                    getCount() == 1) {
                showBanner = true;

            } else if (adjPos > configFrequency) {
                float posDivFrequency = (float) adjPos / configFrequency;

                // show the ad after configured number of games... ie, frequency 5 means show an
                // ad after 5th item, then 10th item, 15th item, etc
                if (posDivFrequency % 1 == 0) {
                    showBanner = true;
                }
            }
        }
        return showBanner;
    }

    /**
     * Called only from the constructor, so the frequency stays fixed for the adapter's lifetime.
     */
    private void setAdFrequency() {

        if (((GamedayApplication) getContext().getApplicationContext()).getAppState() != null &&
                ((GamedayApplication) getContext().getApplicationContext()).getAppState().getAppConfig() != null &&
                ((GamedayApplication) getContext().getApplicationContext()).getAppState().getAppConfig().getMetadata() != null &&
                // A config without adFrequency takes the default below.
                ((GamedayApplication) getContext().getApplicationContext()).getAppState().getAppConfig().getMetadata().get("adFrequency") != null) {

            // The metadata value must be a Double or the cast throws; it is truncated, so 5.0
            // gives 5 and 2.9 gives 2.
            frequency = (int) ((Double) ((GamedayApplication) getContext().getApplicationContext()).getAppState().getAppConfig().getMetadata().get("adFrequency")).doubleValue();

        } else {
            frequency = 5; // default to 5  (every 5 games), in case there is an issue with the app config and we cant get the frequency for some reason
        }
    }

    public int getAdFrequency() {
        return frequency;
    }
}
