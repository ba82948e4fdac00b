/*
 * Pages through the welcome items, inflating a fresh page for each position the pager asks for and
 * removing it when the pager drops it. The public data list must be set before the pager uses the
 * adapter; while it is null there are no pages. Each page's image is looked up by drawable name at
 * run time, and a missing image or title collapses its view.
 */
package com.elvaria.android.gameday.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.model.WelcomeItem;

import java.util.List;

/**
 * One page per welcome item: its image (a drawable named by imageResourceId), title and text.
 */
public class WelcomeAdapter extends PagerAdapter {

    public List<WelcomeItem> data;
    private final GamedayApplication mApplication;

    public WelcomeAdapter(GamedayApplication application) {
        mApplication = application;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WelcomeItem item = data.get(position);
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_whats_new, container, false);

        ImageView image = (ImageView) page.findViewById(R.id.image);
        // getIdentifier returns 0 for an unknown name, so an empty name and an unknown name both
        // hide the image.
        int imageId = TextUtils.isEmpty(item.getImageResourceId()) ? 0
                : mApplication.getResources().getIdentifier(item.getImageResourceId(), "drawable", mApplication.getPackageName());
        if (imageId == 0) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageResource(imageId);
        }

        TextView title = (TextView) page.findViewById(R.id.title);
        title.setText(item.getTitle());
        title.setVisibility(TextUtils.isEmpty(item.getTitle()) ? View.GONE : View.VISIBLE);
        ((TextView) page.findViewById(R.id.description)).setText(item.getDescription());

        // The pager expects instantiateItem to attach the page itself, and the returned view is
        // the key that isViewFromObject and destroyItem later receive.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
