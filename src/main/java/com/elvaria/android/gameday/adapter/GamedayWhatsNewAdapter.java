/*
 * Feeds a ViewPager one WhatsNewView page per entry of the public data list, passing each page the
 * dialog and application weak references. A page is built when the pager asks for its position and
 * removed when the pager drops it; the page view also serves as the pager's key.
 */
package com.elvaria.android.gameday.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.model.WhatsNewItem;
import com.elvaria.android.gameday.view.WhatsNewDialog;
import com.elvaria.android.gameday.view.WhatsNewView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One WhatsNewView page per item; the last slide's button closes the dialog.
 */
public class GamedayWhatsNewAdapter extends PagerAdapter {

    /**
     * A null list counts as zero pages; assigning a list does not by itself notify the pager.
     */
    public List<WhatsNewItem> data;
    private final WeakReference<GamedayApplication> mApplication;
    private final WeakReference<WhatsNewDialog> mDialog;

    public GamedayWhatsNewAdapter(WeakReference<GamedayApplication> application, WeakReference<WhatsNewDialog> dialog) {
        mApplication = application;
        mDialog = dialog;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh page is built on every call and nothing is reused, so destroyItem must remove
        // this same view.
        WhatsNewView page = new WhatsNewView(container.getContext(), mDialog);
        page.setData(data.get(position), mApplication);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works only because instantiateItem returns the page view itself as
        // its key.
        return view == object;
    }
}
