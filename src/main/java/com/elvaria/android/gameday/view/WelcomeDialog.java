/*
 * Shows a full-screen, non-cancelable run of welcome pages in a parallax pager. Gson parses the
 * pages from a JSON raw resource into WelcomeItem objects on the adapter. The constructor works in
 * a fixed order: it creates the adapter, loads its data, sizes the pager from the adapter count,
 * picks a background from a colour string resource, attaches the adapter and binds the page
 * indicator. Selecting the last page starts the alerts activity and dismisses the dialog, so that
 * page acts as the exit.
 */
package com.elvaria.android.gameday.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.adapter.WelcomeAdapter;
import com.elvaria.android.gameday.model.WelcomeItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Default welcome screen dialog.
 */
public class WelcomeDialog extends Dialog {

    private WelcomeAdapter mAdapter;
    private ParallaxViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private String mWelcomeScreenColor;
    GamedayApplication mApplication;
    public static final String WELCOME_SCREEN_COLOR_KEY = "welcomeScreenColor";

    public WelcomeDialog(Context context, int rawResourceId, GamedayApplication application) {
        // Defaults to a full-screen black theme with no title bar.
        this(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, rawResourceId, application);
    }

    public WelcomeDialog(Context context, int theme, int rawResourceId, GamedayApplication gamedayApplication) {
        super(context, theme);
        setCancelable(false);
        setContentView(R.layout.dialog_welcome);
        mAdapter = new WelcomeAdapter(gamedayApplication);
        mApplication = gamedayApplication;
        // Data must be loaded before the pager setup below, because setMaxPages and the offscreen
        // limit read the adapter count. If the id is not positive or the resource can't be read,
        // the adapter keeps whatever data it was constructed with.
        loadData(rawResourceId);

        mViewPager = (ParallaxViewPager) findViewById(R.id.pager);
        mViewPager.setMaxPages(mAdapter.getCount());
        // A limit equal to the page count keeps every page alive, so pages are not torn down and
        // rebuilt while swiping back and forth.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mWelcomeScreenColor = getContext().getString(R.string.welcome_screen_color);
        // A switch on a null String throws NullPointerException, so null is mapped to empty, which
        // lands in the default branch.
        if (mWelcomeScreenColor == null) {
            mWelcomeScreenColor = "";
        }

        // The match is exact and case-sensitive: "blue" picks the blue background, while "Blue",
        // empty or any unknown name falls back to the generic parallax background.
        switch (mWelcomeScreenColor) {
            case "blue":
                mViewPager.setBackgroundAsset(R.drawable.welcome_blue_parallax);
                break;
            case "gold":
                mViewPager.setBackgroundAsset(R.drawable.welcome_gold_parallax);
                break;
            case "green":
                mViewPager.setBackgroundAsset(R.drawable.welcome_green_parallax);
                break;
            case "maroon":
                mViewPager.setBackgroundAsset(R.drawable.welcome_maroon_parallax);
                break;
            case "orange":
                mViewPager.setBackgroundAsset(R.drawable.welcome_orange_parallax);
                break;
            case "red":
                mViewPager.setBackgroundAsset(R.drawable.welcome_red_parallax);
                break;
            case "yellow":
                mViewPager.setBackgroundAsset(R.drawable.welcome_yellow_parallax);
                break;
            case "purple":
                mViewPager.setBackgroundAsset(R.drawable.welcome_purple_parallax);
                break;
            default:
                mViewPager.setBackgroundAsset(R.raw.welcome_generic_parallax);
                break;
        }

        mViewPager.setAdapter(mAdapter);

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        mPageIndicator.setViewPager(mViewPager);
        // A pager keeps one listener set this way, so this one replaces the indicator's own and
        // must forward every callback for the dots to keep following the pager.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mPageIndicator.onPageSelected(position);
                // With 4 items, selecting index 3 launches alerts and closes the dialog; with 0
                // items the target is -1 and never matches.
                if (position == mAdapter.getCount() - 1) {
                    Intent intent = new Intent(getContext().getString(R.string.app_alerts_action));
                    // Setting the package restricts resolution of the action to this app's
                    // package.
                    intent.setPackage(getContext().getString(R.string.app_package));
                    getContext().startActivity(intent);
                    dismiss();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mPageIndicator.onPageScrollStateChanged(state);
            }
        });

        mViewPager.setOnSwipeOutListener(new ParallaxViewPager.OnSwipeOutListener() {

            @Override
            public void onSwipeOutAtEnd() {
            }
        });
    }

    /**
     * Only positive resource ids are read, and the adapter is recreated if missing. A successful
     * parse replaces adapter.data entirely.
     */
    private void loadData(int rawResourceId) {
        if (rawResourceId > 0) {

            if (mAdapter == null) {
                mAdapter = new WelcomeAdapter(mApplication);
            }

            String json = loadJSONFromResource(rawResourceId);
            if (json != null) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // WelcomeItem objects rather than generic maps.
                Type type = new TypeToken<ArrayList<WelcomeItem>>() {
                }.getType();
                mAdapter.data = gson.fromJson(json, type);
            }
        }
    }

    /**
     * Reads a raw resource into a UTF-8 string, with the buffer sized from available() and filled
     * by one read. It returns null for a non-positive id or an IOException.
     */
    private String loadJSONFromResource(int resourceId) {
        if (resourceId <= 0) {
            return null;
        }
        String json = null;
        InputStream is = getContext().getResources().openRawResource(resourceId);

        if (is != null) {
            try {
                int size = is.available();
                byte[] buffer = new byte[size];
                if (buffer != null) {
                    is.read(buffer);
                    json = new String(buffer, "UTF-8");
                }
            } catch (IOException ex) {
                return null;
            } finally {
                // The stream is closed in every case, and a failure while closing does not change
                // the result.
                try {
                    is.close();
                } catch (IOException ignored) {
                    // Ignore close exception
                }
            }
        }
        return json;
    }
}
