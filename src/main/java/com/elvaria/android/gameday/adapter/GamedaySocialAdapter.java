/*
 * Items are stored as plain Objects in the base adapter and told apart with instanceof checks
 * against Tweet, InstagramSocialPost and Facebook. Any other type gets no date and empty texts.
 * sortSocial and the remove methods rebuild the whole list: they copy the items out, change the
 * copy and add it back, with change notifications held off during the rebuild. getView fills one
 * shared row layout per post and asks the base class to place the banner for that position.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.gameday.R;
import com.elvaria.android.model.social.Facebook;
import com.elvaria.android.model.social.InstagramSocialPost;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The social stream rows: tweets, Instagram posts and Facebook posts mixed, newest first, with an
 * inline banner every few rows.
 */
public class GamedaySocialAdapter extends BannerAdAdapter<Object> {

    public GamedaySocialAdapter(Context context) {
        // No row layout id is passed; getView inflates view_social_post itself.
        super(context, 0);
    }

    /**
     * Newest first; posts without a readable date go last, in the order they were added.
     */
    public void sortSocial() {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }
        // Collections.sort is stable, so equal dates and undated posts keep their current order.
        // For example, A at 10:00, B undated and C at 12:00 sort as C, A, B.
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                Date dateA = getPostDate(a);
                Date dateB = getPostDate(b);
                if (dateA == null || dateB == null) {
                    // An undated post compares as later than any dated one, and two undated posts
                    // compare as equal.
                    return dateA == null ? (dateB == null ? 0 : 1) : -1;
                }
                // Comparing b to a reverses the natural order, which puts the newest post first.
                return dateB.compareTo(dateA);
            }
        });
        // Notifications stay off while the list is emptied and refilled, so no listener sees the
        // empty list in between.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        setNotifyOnChange(true);
    }

    public void removeTwitterItems() {
        removeItemsOf(Tweet.class);
    }

    public void removeInstagramItems() {
        removeItemsOf(InstagramSocialPost.class);
    }

    public void removeFacebookItems() {
        removeItemsOf(Facebook.class);
    }

    public boolean hasTweets() {
        return hasItemsOf(Tweet.class);
    }

    public boolean hasInstagram() {
        return hasItemsOf(InstagramSocialPost.class);
    }

    public boolean hasFacebook() {
        return hasItemsOf(Facebook.class);
    }

    /**
     * Keeps every item that is not an instance of type; subclasses of type are removed too.
     */
    private void removeItemsOf(Class<?> type) {
        List<Object> kept = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (!type.isInstance(getItem(i))) {
                kept.add(getItem(i));
            }
        }
        setNotifyOnChange(false);
        clear();
        addAll(kept);
        // One notification covers the whole rebuild instead of one for clear and one for addAll.
        notifyDataSetChanged();
    }

    /**
     * Stops at the first match; an empty adapter gives false.
     */
    private boolean hasItemsOf(Class<?> type) {
        for (int i = 0; i < getCount(); i++) {
            if (type.isInstance(getItem(i))) {
                return true;
            }
        }
        return false;
    }

    private static Date getPostDate(Object post) {
        String date = null;
        if (post instanceof Tweet) {
            date = ((Tweet) post).createdAt;
        } else if (post instanceof InstagramSocialPost) {
            date = ((InstagramSocialPost) post).getDate();
        } else if (post instanceof Facebook) {
            date = ((Facebook) post).getCreatedTime();
        }
        // A missing or empty date string gives null without parsing, and sortSocial places such
        // posts last.
        return TextUtils.isEmpty(date) ? null : SLUIDateUtil.parseUTC(date);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_social_post, parent, false);
            holder = new ViewHolder();
            // A holder is made only for a new row and receives the banner views; a recycled row
            // hands its stored holder back to the base class instead.
            initBannerAdViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            setHolder((ViewHolder) convertView.getTag());
        }
        displayBannerAd(position, SHOW_FLEXIBLE_ADS);

        TextView source = (TextView) convertView.findViewById(R.id.social_post_source);
        TextView author = (TextView) convertView.findViewById(R.id.social_post_author);
        TextView text = (TextView) convertView.findViewById(R.id.social_post_text);
        TextView date = (TextView) convertView.findViewById(R.id.social_post_date);

        Object post = getItem(position);
        String authorText = null;
        String bodyText = null;
        String dateText = null;
        if (post instanceof Tweet) {
            Tweet tweet = (Tweet) post;
            source.setText(R.string.social_source_twitter);
            if (tweet.user != null) {
                // The author reads as the display name, plus " @" and the screen name when there
                // is one, e.g. "Team News @teamnews".
                authorText = tweet.user.name + (TextUtils.isEmpty(tweet.user.screenName) ? "" : " @" + tweet.user.screenName);
            }
            bodyText = tweet.text;
            dateText = SLUIDateUtil.formatTweetTime(getContext(), tweet.createdAt);
        } else if (post instanceof InstagramSocialPost) {
            // Instagram rows get no author or body text, so those views end up hidden and only the
            // source and date show.
            source.setText(R.string.social_source_instagram);
            dateText = SLUIDateUtil.formatDateTimeToLocal(((InstagramSocialPost) post).getDate(), SLUIDateUtil.DAYS_AGO_DISPLAY_FORMAT);
        } else if (post instanceof Facebook) {
            Facebook facebook = (Facebook) post;
            source.setText(R.string.social_source_facebook);
            authorText = facebook.getAuthorName();
            bodyText = facebook.getMessage();
            dateText = SLUIDateUtil.formatDateTimeToLocal(facebook.getCreatedTime(), SLUIDateUtil.DAYS_AGO_DISPLAY_FORMAT);
        }
        setText(author, authorText);
        setText(text, bodyText);
        setText(date, dateText);
        return convertView;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // GONE removes empty fields from the row. Setting VISIBLE again matters because a recycled
        // row may have hidden the view for an earlier post.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
