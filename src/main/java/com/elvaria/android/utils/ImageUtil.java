/*
 * Picks density-specific image URLs, reports whether a screen density calls for resizing, builds a
 * cache path per sport code, and loads a feed's configured image into an ImageView with Picasso.
 * loadFeedImage resolves the URL through the application's config manager, then hands Picasso a
 * Target held in the shared static pendingTargets set. Each Target takes itself out of that set
 * when its load succeeds or fails.
 */
package com.elvaria.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.elvaria.android.application.SLApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class ImageUtil {

    // Keeps feed image targets reachable until their load finishes.
    private static final Set<Target> pendingTargets = new HashSet<Target>();

    public static String determineBestImageUrl(Resources resources, String imageUrl) {

        final int densityDpi = resources.getDisplayMetrics().densityDpi;

        String imageNameSuffix;
        if (densityDpi < DisplayMetrics.DENSITY_HIGH) {
            //ldpi/mdpi/tvdpi
            imageNameSuffix = "";
        } else if (densityDpi < DisplayMetrics.DENSITY_XHIGH) {
            //hdpi
            imageNameSuffix = "@2x";
        } else {
            //everything else
            imageNameSuffix = "@3x";
        }

        return imageUrl.replace(".png", imageNameSuffix + ".png");
    }

    /*
     * True on ldpi, mdpi and hdpi screens, where the loaded images need scaling.
     */
    public static boolean needsResizing(Resources resources) {
        // Only these three exact values match, so any density in between, such as tvdpi, returns
        // false.
        return resources.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW
                || resources.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM
                || resources.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH;
    }

    public static void loadFeedImage(final SLApplication slApplication, final Context context,
                                     final Resources resources, final ImageView imageView,
                                     String appFeedId) {

        // Without a config manager there is no URL to resolve, so the call does nothing and the
        // view keeps whatever it showed.
        if (slApplication == null || slApplication.getAppState() == null || slApplication.getAppState().getAppConfigManager() == null) {
            return;
        }
        String iconUrl = slApplication.getAppState().getAppConfigManager().getFeedUrlBySectionId(appFeedId);

        if (iconUrl != null) {
            final Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pendingTargets.remove(this);
                    imageView.setImageDrawable(new BitmapDrawable(resources, bitmap));

                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    pendingTargets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // no-op
                }
            };
            // Picasso keeps only a weak reference to a Target, so without this set the anonymous
            // target could be collected before either callback arrives.
            pendingTargets.add(target);
            Picasso.with(context).load(iconUrl).into(target);
        }
    }
    public static String cachedImagePath(Context context, String sportCode) {
        return context.getApplicationContext().getExternalFilesDir(null)  + "/" + sportCode + ".png";
    }
}
