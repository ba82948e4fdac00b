/*
 * Feeds a ViewPager either a single welcome page or one CardFragment per card in the given list.
 */
package com.elvaria.android.gameday.gimbal.roh;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class CardAdapter extends FragmentPagerAdapter {
    int mNumItems;
    List<CardModel> mCardList;
    Boolean isWelcome;

    public CardAdapter(FragmentManager fm, int numItems, List<CardModel> cardList) {
        super(fm);

        // Removes the fragments the manager already holds, committing at once.
        // FragmentPagerAdapter reuses existing fragments by position, so this forces getItem to
        // build pages for the new card list.
        if (fm.getFragments() != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : fm.getFragments()) {
                if (f != null) {
                    ft.remove(f);
                }
            }
            ft.commitNowAllowingStateLoss();
        }

        mNumItems = numItems;
        mCardList = cardList;
    }

    public CardAdapter(FragmentManager fm) {
        super(fm);
        mNumItems = 1;
        isWelcome = true;
    }

    @Override
    public int getCount() {
        return mNumItems;
    }

    @Override
    public Fragment getItem(int position) {
        // isWelcome stays null when the card-list constructor is used.
        if (isWelcome != null && isWelcome) {
            return new WelcomeFragment();
        }

        return CardFragment.newInstance(mCardList.get(position));
    }
}
