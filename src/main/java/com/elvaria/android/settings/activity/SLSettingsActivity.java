/*
 * Activity that sets its layout on creation and then puts a settings list fragment into the
 * fragment_container view with one committed transaction. Subclasses can swap the layout, the
 * fragment or the whole setup by overriding the three protected hooks.
 */
package com.elvaria.android.settings.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.elvaria.android.settings.fragment.SLSettingsFragment;
import com.elvaria.core.R;

public class SLSettingsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // The layout must be set first, because initFragments replaces into
        // R.id.fragment_container, which has to exist in that layout.
        initFragments();
    }

    protected int getLayoutResId() {
        return R.layout.activity_settings_list;
    }

    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, getSettingsListFragment());
        fragmentTransaction.commit();
    }

    protected SLSettingsFragment getSettingsListFragment() {
        return new SLSettingsFragment();
    }

}
