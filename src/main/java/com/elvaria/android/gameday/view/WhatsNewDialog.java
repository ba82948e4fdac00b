/*
 * Shows a full-screen, non-cancelable pager of "what's new" slides, parsed by Gson from a JSON raw
 * resource into WhatsNewItem objects. The constructor creates the adapter, loads data, sizes the
 * pager from the item count, picks a colour-themed parallax background from a string resource,
 * attaches the adapter and binds the indicator. Unlike the welcome pager, no page-change listener
 * closes it. The adapter receives weak references to the application and to this dialog, so the
 * slide views (WhatsNewView) can dismiss it from the last slide's button.
 */
package com.elvaria.android.gameday.view;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.adapter.GamedayWhatsNewAdapter;
import com.elvaria.android.gameday.model.WhatsNewItem;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Dialog showing the "what's new" slides.
 */
public class WhatsNewDialog extends Dialog {

    private GamedayWhatsNewAdapter mAdapter;
    private ParallaxViewPager mViewPager;
    private CirclePageIndicator mPageIndicator;
    private String mWelcomeScreenColor;
    WeakReference<GamedayApplication> mApplication;
    public static final String WELCOME_SCREEN_COLOR_KEY = "welcomeScreenColor";

    public WhatsNewDialog(Context context, int rawResourceId, WeakReference<GamedayApplication> application) {
        // Defaults to a full-screen black theme with no title bar.
        this(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, rawResourceId, application);
    }

    public WhatsNewDialog(Context context, int theme, int rawResourceId, WeakReference<GamedayApplication> gamedayApplication) {
        super(context, theme);
        setCancelable(false);
        setContentView(R.layout.dialog_whats_new);
        // A weak reference to this dialog lets the adapter's slide views dismiss it without
        // holding the dialog alive.
        mAdapter = new GamedayWhatsNewAdapter(gamedayApplication, new WeakReference<WhatsNewDialog>(this));
        mApplication = gamedayApplication;
        // Loading must precede the pager setup, which reads the adapter count. A non-positive or
        // unreadable resource leaves the adapter's constructed data in place.
        loadData(rawResourceId);

        mViewPager = (ParallaxViewPager) findViewById(R.id.pager);
        mViewPager.setMaxPages(mAdapter.getCount());
        // The offscreen limit equals the slide count, so every slide view stays created while
        // paging.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        mWelcomeScreenColor = getContext().getString(R.string.welcome_screen_color);
        // Guards the switch, which would throw NullPointerException on a null String.
        if (mWelcomeScreenColor == null) {
            mWelcomeScreenColor = "";
        }

        // Exact, case-sensitive colour names select matching backgrounds; anything else, including
        // empty, uses the generic parallax background.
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
        // The indicator is bound directly to the pager; since no listener replaces it afterwards,
        // it tracks pages by itself.
        mPageIndicator.setViewPager(mViewPager);

    }

    /**
     * Reads only positive ids and rebuilds the adapter with fresh weak references if it is
     * missing. A parsed list replaces adapter.data.
     */
    private void loadData(int rawResourceId) {
        if (rawResourceId > 0) {

            if (mAdapter == null) {
                mAdapter = new GamedayWhatsNewAdapter(mApplication, new WeakReference<WhatsNewDialog>(this));
            }

            String json = loadJSONFromResource(rawResourceId);
            if (json != null) {
                Gson gson = new Gson();
                // The TypeToken subclass preserves ArrayList<WhatsNewItem>, so the elements come
                // out as WhatsNewItem objects.
                Type type = new TypeToken<ArrayList<WhatsNewItem>>() {
                }.getType();
                mAdapter.data = gson.fromJson(json, type);
            }
        }
    }

    /**
     * Returns the whole raw resource decoded as UTF-8, read once into a buffer sized by
     * available(). It yields null for non-positive ids or on IOException, and closes the stream in
     * finally either way.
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
