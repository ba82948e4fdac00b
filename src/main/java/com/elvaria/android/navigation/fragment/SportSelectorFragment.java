/*
 * Builds a drop-down panel that lists the app's sports as SportView items, marks the current one
 * and lets the user pick another. onActivityCreated calls drawSports, which reads the sports and
 * current sport from the application state, shows any cached icon from disk, then asks Picasso for
 * a fresh icon through a SportSelectorTarget that writes the result back to that cache. Tapping a
 * sport posts a SportSelectedEvent on NavigationBus. This fragment is subscribed between onResume
 * and onPause, so it receives the event in onSportSelected and redraws. showOrHide slides the host
 * activity's container in or out and fades the shadow, changing the activity title while the panel
 * is open.
 */
package com.elvaria.android.navigation.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvaria.android.application.SLApplication;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.android.navigation.activity.SportSelectorActivity;
import com.elvaria.android.navigation.view.SportView;
import com.elvaria.android.utils.ImageUtil;
import com.elvaria.core.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SportSelectorFragment extends Fragment implements View.OnClickListener {

    /**
     * Preference key counting how many times the scroll preview has played; the preview runs only
     * while the stored count is below 2, so it plays at most twice.
     */
    private static final String SPORT_SELECTOR_PREVIEW_COUNT = "sportSelectorPreviewCount";

    /**
     * Belongs to the host SportSelectorActivity, not to this fragment's layout; showOrHide treats
     * its GONE visibility as closed.
     */
    private View mContainer;
    private TextView mCurrentSportTitle;
    private ImageView mSponsorImage;
    private HorizontalScrollView mSportsListScroll;
    private LinearLayout mSportsList;
    private View mShadow;
    private Sport mCurrentSport;
    private List<Sport> mSports;
    private SharedPreferences mSharedPreferences;
    private String mSponsorClickUrl;
    /**
     * Holds the title saved by show and put back by hide; setCurrentActivityTitle can also set it.
     */
    private String mCurrentActivityTitle;
    /**
     * Theme colorPrimary resolved in onCreateView and handed to every SportView.
     */
    private int mColorPrimary;

    /**
     * Keeps strong references to pending Picasso targets, since Picasso holds a Target only
     * weakly; each target adds itself on construction and removes itself in cleanup.
     */
    private final Set<SportSelectorTarget> mSportSelectorTargets = new HashSet<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With resolveRefs true, typedValue.data ends up holding the final color value, even if
        // the attribute points to a color resource.
        final TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        mColorPrimary = typedValue.data;
        return inflater.inflate(R.layout.fragment_sport_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be a SportSelectorActivity; any other host throws
        // ClassCastException here.
        mContainer = ((SportSelectorActivity) getActivity()).getSelectorContainer();
        mCurrentSportTitle = (TextView) view.findViewById(R.id.current_sport);
        mSponsorImage = (ImageView) view.findViewById(R.id.sport_sponsor);
        mSponsorImage.setOnClickListener(this);
        mSportsListScroll = (HorizontalScrollView) view.findViewById(R.id.sport_scroll);
        mSportsList = (LinearLayout) view.findViewById(R.id.sport_list);
        mShadow = view.findViewById(R.id.shadow);
        // The shadow dims the screen behind the open panel, and tapping it closes the panel.
        mShadow.setAlpha(0.75f);
        mShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than earlier because drawSports needs both the activity's application
        // and the views found in onViewCreated.
        drawSports();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only registered while resumed, so events posted while paused never reach
        // onSportSelected.
        NavigationBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NavigationBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // A sponsor tap opens mSponsorClickUrl with ACTION_VIEW; a null or empty URL makes the tap
        // do nothing.
        if (!TextUtils.isEmpty(mSponsorClickUrl)) {
            Intent browse = new Intent(Intent.ACTION_VIEW);
            browse.setData(Uri.parse(mSponsorClickUrl));
            getActivity().startActivity(browse);
        }
    }

    private void drawSports() {
        final SLApplication application = (SLApplication) getActivity().getApplication();
        if (application != null && application.getAppState() != null) {
            mCurrentSport = application.getAppState().getCurrentSport();
            if (mSportsList != null) {
                // Clearing first means a second call from onSportSelected replaces the items
                // instead of appending duplicates.
                mSportsList.removeAllViews();
            }
            mSports = application.getAppState().getSports();
            if (mSports != null) {


                for (final Sport sport : mSports) {
                    boolean isActive = false;
                    // A sport is active when its code equals the current sport's code; a null
                    // current sport or code leaves every item inactive.
                    if (mCurrentSport != null && mCurrentSport.getSportCode() != null) {
                        if (mCurrentSport.getSportCode().equals(sport.getSportCode())) {
                            isActive = true;
                        }
                    }
                    final SportView sportView = new SportView(getActivity(), isActive, mColorPrimary);

                    //check for a cached sport icon
                    File file = new File(ImageUtil.cachedImagePath(getActivity(), sport.getSportCode()));
                    // The cached icon is shown at once, so the item has an image before the
                    // network load finishes.
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath()); //decode file into bitmap
                        sportView.setIconImageDrawable(new BitmapDrawable(getResources(), bitmap)); //set icon to cached file
                    }

                    String imageUrl = null;
                    if (application.getAppState().getAppConfigManager() != null) {
                        imageUrl = application.getAppState().getAppConfigManager().getFeedUrlBySectionId("sportIcon", "sportCode", sport.getSportCode());
                    }
                    // Only sports with an icon URL in the config get a click listener and are
                    // added to the list; a sport without one is built but never shown.
                    if (imageUrl != null) {
                        //let's get an updated image in the background
                        Picasso.with(getActivity())
                                .load(ImageUtil.determineBestImageUrl(getResources(), imageUrl))
                                .priority(Picasso.Priority.HIGH)
                                .into(new SportSelectorTarget(imageUrl, sport, sportView));
                        // The posted event reaches onSportSelected here and any other subscriber;
                        // hide follows 400 ms later through a Handler on the current thread's
                        // looper.
                        sportView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NavigationBus.getInstance().post(new SportSelectedEvent(sport));
                                //delay before hiding
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hide();
                                    }
                                }, 400);
                            }
                        });
                        mSportsList.addView(sportView);
                    }
                }
            }
        }
        // This runs even when application state is missing and then uses whatever mCurrentSport
        // already holds; the name is shown uppercased.
        if (mCurrentSport != null && mCurrentSport.getSportName() != null) {
            if (mCurrentSportTitle != null) {
                mCurrentSportTitle.setText(mCurrentSport.getSportName().toUpperCase());

            }
        }
    }

    /**
     * Does nothing unless there are at least two sports, so with one sport the panel never opens;
     * GONE counts as closed because VISIBLE is set at the start of the slide-in.
     */
    public void showOrHide() {
        if (mSports != null && mSports.size() > 1) {
            if (mContainer.getVisibility() == View.GONE) {
                show();
            } else {
                hide();
            }
        }
    }

    /**
     * Integer division happens before rounding, so a width of 1081 gives 270 and Math.round adds
     * nothing.
     */
    private int determineScrollPreview() {
        // preview scroll distance: a quarter of the container width
        return Math.round(mContainer.getWidth() / 4);
    }

    /**
     * The title is saved before being replaced so hide can restore it, and the list is scrolled
     * back to its start on each open.
     */
    private void show() {
        mContainer.setClickable(true);
        mCurrentActivityTitle = getActivity().getTitle().toString();
        getActivity().setTitle(R.string.selector_open);
        mSportsListScroll.scrollTo(0, 0);
        mContainer.startAnimation(buildSlideInDownAnimation());

    }

    /**
     * Restores whichever title was saved last, either by show or by setCurrentActivityTitle.
     */
    private void hide() {
        mContainer.setClickable(false);
        getActivity().setTitle(mCurrentActivityTitle);
        mContainer.startAnimation(buildSlideOutUpAnimation());
    }

    private Animation buildSlideInDownAnimation() {
        // Moves from one measured height above its place down to it; a container not yet measured
        // has height 0, so it does not move.
        Animation slideInAnim = new TranslateAnimation(0, 0, -mContainer.getMeasuredHeight(), 0);
        slideInAnim.setDuration(400);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, the shadow fades in. With more than four sports and a
                // stored count below 2, the list scrolls right by a quarter of the container
                // width, scrolls back after 500 ms, and the count goes up by one.
                mShadow.startAnimation(buildFadeInAnimation());
                if (mSharedPreferences.getInt(SPORT_SELECTOR_PREVIEW_COUNT, 0) < 2 && mSports != null && mSports.size() > 4) {
                    mSportsListScroll.smoothScrollTo(determineScrollPreview(), 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSportsListScroll.smoothScrollTo(0, 0);
                        }
                    }, 500);
                    mSharedPreferences.edit().putInt(SPORT_SELECTOR_PREVIEW_COUNT, mSharedPreferences.getInt(SPORT_SELECTOR_PREVIEW_COUNT, 0) + 1).apply();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return slideInAnim;
    }

    private Animation buildSlideOutUpAnimation() {
        // The shadow's 100 ms fade-out starts with the slide, and the container becomes GONE only
        // at the end, which is the state showOrHide checks.
        Animation slideAnim = new TranslateAnimation(0, 0, 0, -mContainer.getMeasuredHeight());
        slideAnim.setDuration(400);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mShadow.startAnimation(buildFadeOutAnimation());
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return slideAnim;
    }

    private Animation buildFadeInAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(100);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Making the shadow visible at the start lets the 0-to-1 alpha animation be seen.
                mShadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return fadeIn;
    }

    private Animation buildFadeOutAnimation() {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(100);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Leaves the shadow GONE after the fade so it no longer catches taps.
                mShadow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return fadeOut;
    }

    public ImageView getSponsorImageView() {
        return mSponsorImage;
    }

    public void setSponsorVisibility(boolean visible) {
        mSponsorImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSponsorClickUrl(String sponsorClickUrl) {
        mSponsorClickUrl = sponsorClickUrl;
    }

    @Subscribe
    public void onSportSelected(SportSelectedEvent sportSelectedEvent) {
        // drawSports reads the current sport from application state again and overwrites this
        // value whenever that state is present.
        mCurrentSport = sportSelectedEvent.sport;
        drawSports();
    }

    public void setCurrentActivityTitle(String currentActivityTitle) {
        mCurrentActivityTitle = currentActivityTitle;
    }

    /**
     * Picasso callback for one sport's icon; it updates that sport's SportView, saves the bitmap
     * to the icon cache and retries a failed load once.
     */
    private class SportSelectorTarget implements Target {


        private String originalUrl;
        private Sport sport;
        private SportView view;
        private boolean retry = false;

        public SportSelectorTarget(String originalUrl, Sport sport, SportView view) {
            this.originalUrl = originalUrl;
            this.sport = sport;
            this.view = view;
            mSportSelectorTargets.add(SportSelectorTarget.this);
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            // getResources throws when the fragment is detached, so a bitmap that arrives after
            // detach is ignored.
            if (isAdded()) {
                view.setIconImageDrawable(new BitmapDrawable(getResources(), bitmap)); //set icon to new image
                //create/load file in background and store locally
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The disk write runs on a new thread to keep file I/O off the main
                        // thread; it goes to the same path drawSports reads on the next draw.
                        File localFile = new File(ImageUtil.cachedImagePath(getActivity(), sport.getSportCode()));
                        FileOutputStream fos = null;
                        try {
                            localFile.createNewFile();
                            fos = new FileOutputStream(localFile);
                            // For PNG, a lossless format, the quality argument 75 is ignored.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).start();
                cleanup();
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The single retry loads originalUrl as given, skipping determineBestImageUrl, and
            // reuses this target; a second failure or a detached fragment ends in cleanup.
            if (!retry && originalUrl != null && isAdded()) {
                retry = true; //retry once
                Picasso.with(getActivity())
                        .load(originalUrl)
                        .priority(Picasso.Priority.HIGH)
                        .into(this);
            } else {
                cleanup();
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            //do nothing
        }

        private void cleanup() {
            // Dropping the reference lets this target be garbage-collected once Picasso is done
            // with it.
            mSportSelectorTargets.remove(SportSelectorTarget.this);
        }

    }
}
