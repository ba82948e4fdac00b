/*
 * Activity that shows a swipeable set of player cards. The cards are parsed from the JSON held by
 * the shared ROH Gimbal instance, which is a list of card sets. An intent extra chooses the set;
 * without it a single welcome page is shown. The activity registers itself on the Gimbal object,
 * so beacon visits can call loadCards to switch sets while it is open. It unregisters in
 * onDestroy.
 */
package com.elvaria.android.gameday.gimbal.roh;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.gimbal.SLGimbalFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CardViewPager extends AppCompatActivity {

    private SLGimbalROH gimbal;
    private static final String CARD_SET = "card_set";
    CardAdapter mAdapter;
    ViewPager mPager;
    List<List<CardModel>> mCardListList;
    List<CardModel> mCardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pager);

        gimbal = SLGimbalFactory.getSLGimbalROHInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("Ring of Honor");
        }

        String mJson = gimbal.mJson;
        Gson gson = new Gson();
        // The TypeToken keeps the generic type, so Gson builds nested lists of CardModel instead
        // of untyped maps.
        Type listType = new TypeToken<ArrayList<ArrayList<CardModel>>>(){}.getType();

        // If the config has not arrived yet, mJson is null and Gson returns null, which leads to
        // the welcome screen below.
        mCardListList = gson.fromJson(mJson, listType);

        // If we are passed a "card_set" we will load that set of cards; otherwise we load the welcome screen
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(CARD_SET) && mCardListList != null) {
            // card_set is a zero-based index into the outer list, defaulting to 0.
            mCardList = mCardListList.get(getIntent().getIntExtra(CARD_SET, 0));
            mAdapter = new CardAdapter(getSupportFragmentManager(), mCardList.size(), mCardList);
        }
        else {
            mAdapter = new CardAdapter(getSupportFragmentManager());
        }

        mPager = (ViewPager)findViewById(R.id.pager);
        // Keeps two pages on each side of the current one alive.
        mPager.setOffscreenPageLimit(2);

        float density = getResources().getDisplayMetrics().density;
        int dpValue = 90; // margin in dips
        // Example: at density 2.0 this is 180 pixels. As a negative page margin, it makes
        // neighbouring pages overlap the current one by that much.
        int margin = (int) (dpValue * density);

        mPager.setPageMargin(-margin);
        mPager.setAdapter(mAdapter);

        gimbal.mViewPagerActivityExists = true;
        gimbal.mViewPagerActivity = this;

    }

    public void loadCards(int cardIndex) {
        if (mCardListList != null) {
            mCardList = mCardListList.get(cardIndex);
            // The adapter constructor first clears the old fragments from the manager, so the
            // pager rebuilds its pages from the new set.
            mAdapter = new CardAdapter(getSupportFragmentManager(), mCardList.size(), mCardList);
            mPager.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gimbal.mViewPagerActivityExists = false;
        // The reference is cleared only if it still points at this instance.
        if (gimbal.mViewPagerActivity == this) {
            gimbal.mViewPagerActivity = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button behaves like Back.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
