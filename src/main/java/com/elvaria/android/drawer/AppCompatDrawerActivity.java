package com.elvaria.android.drawer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvaria.core.R;

/**
 * Apps will use this to create the Activity, and then subclass either content or drawer View
 * It will manage the layout based on abstract methods overridden by the subclass. If more
 * fine-grained control over positioning of Drawer/content is necissary, this can be used
 * as a guideline to perform those actions within a different Activity
 */
public abstract class AppCompatDrawerActivity extends ActionBarActivity {

    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mContentFrame;
    private FrameLayout mDrawerFrame;
    private boolean mShouldChangeTitleOnClose = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout holds the toolbar, both frames and the DrawerLayout, so it must be set
        // before any findViewById below.
        setContentView(R.layout.activity_support_drawer);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        mContentFrame = (FrameLayout) findViewById(R.id.frame_content);
        mDrawerFrame = (FrameLayout) findViewById(R.id.frame_drawer);

        // The drawer width, in pixels from getDrawerWidth, is applied before the drawer content is
        // inflated into the frame.
        final ViewGroup.LayoutParams drawerLayoutParams = mDrawerFrame.getLayoutParams();
        drawerLayoutParams.width = getDrawerWidth();
        mDrawerFrame.setLayoutParams(drawerLayoutParams);

        mTitle = getTitle();
        // getDrawerTitleResId must name a real string resource, or getString throws.
        mDrawerTitle = getString(getDrawerTitleResId());
        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_drawer);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        if (getSupportActionBar() != null) {
            // enable ActionBar app icon to behave as action to toggle nav drawer
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                getDrawerOpenStringResId(),
                getDrawerCloseStringResId()
        ) {

            public void onDrawerClosed(View view) {
                // When this is false, the title set while the drawer was open stays after it
                // closes.
                if (mShouldChangeTitleOnClose) {
                    setTitle(mTitle);
                }
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                handleOnDrawerClosed();
            }

            public void onDrawerOpened(View drawerView) {
                if (getSupportActionBar() != null) {
                    // This sets the bar directly rather than calling setTitle, so mTitle still
                    // holds the page title to restore on close.
                    getSupportActionBar().setTitle(mDrawerTitle);
                }
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
                handleOnDrawerOpened();
            }
        };

        // The toggle must be the drawer listener so the icon and the callbacks above follow the
        // drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Inflate the desired View's
        initContentFrame();
        initDrawerFrame();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean shouldCallSuperClass = true;

        // The home button toggles the drawer
        if (item.getItemId() == android.R.id.home) {
            shouldCallSuperClass = false;
            if (getIsDrawerOpen()) {
                closeDrawer();
            } else {
                openDrawer();
            }
        }

        if (shouldCallSuperClass) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void initContentFrame() {
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(getContentView(), mContentFrame);
    }

    private void initDrawerFrame() {
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(getDrawerView(), mDrawerFrame);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after restore so the toggle icon matches whether the drawer came back open or
        // closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can update its icon for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The layout that shows up in the activities content view.
     * This is the content view shown below the Toolbar and title, below the drawer
     */
    protected abstract int getContentView();

    /**
     * The layout that shows up in the drawer portion of the main content view;
     */
    protected abstract int getDrawerView();

    /**
     * The STring Resource used for the Title displayed when the Drawer is opened
     */
    protected abstract int getDrawerTitleResId();

    /**
     * The String Resource used for "Open Drawer" placeholder when creating
     * the hamburger toggle
     */
    protected abstract int getDrawerOpenStringResId();

    /**
     * The String Resource used for "Close Drawer" placeholder when creating
     * the hamburger toggle
     */
    protected abstract int getDrawerCloseStringResId();

    /**
     * The Drawable Resource used for the Hamburger Icon
     */
    protected int getDrawerIconResId() {
        return R.drawable.ic_drawer;
    }

    protected void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    protected void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    protected boolean getIsDrawerOpen() {
        // Returns false if called before onCreate has found the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Returns the width of the drawer in Pixels
     */
    protected int getDrawerWidth() {
        // getDimension converts to pixels and the cast truncates, so 280.5 becomes 280.
        return (int) getResources().getDimension(R.dimen.width_drawer);
    }

    protected void handleOnDrawerClosed() {
        // do nothing, optional override to handle drawer state
    }

    protected void handleOnDrawerOpened() {
        // do nothing, optional override to handle drawer state
    }

    /**
     * Pass false to keep the drawer title showing after the drawer closes.
     */
    protected void setShouldChangeTitleOnClose(boolean shouldChangeTitle) {
        mShouldChangeTitleOnClose = shouldChangeTitle;
    }

}
