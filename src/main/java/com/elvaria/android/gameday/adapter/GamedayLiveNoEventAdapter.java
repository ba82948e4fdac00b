/*
 * Single-row adapter that fills a list with a message that no featured game is available, a logo
 * image and an optional scoreboard sponsor image. getView binds the static parts on each call,
 * then calls updateAd. updateAd loads the sponsor image through Picasso, reveals it on success and
 * wires a click that opens the sponsor link. Both paths can report sponsor view and tap events to
 * analytics when the send_analytics flag is set.
 */
package com.elvaria.android.gameday.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.model.SponsorItem;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.gameday.utils.IntentUtils;
import com.elvaria.android.model.appconfig.Feed;
import com.elvaria.android.utils.ImageUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class GamedayLiveNoEventAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        // Always one row; its item is null and its id 0, so the row needs no backing data.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, and every part is rebound below.
        View wrapped = convertView;
        if (wrapped == null) {
            wrapped = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_live_no_event, parent, false);
        }

        View bannerView = wrapped.findViewById(R.id.inc_admob_banner);
        // The included banner is always hidden; this row shows no inline ad.
        bannerView.setVisibility(View.GONE);

        TextView noEventText = (TextView) wrapped.findViewById(R.id.error_text);
        noEventText.setText(parent.getContext().getString(R.string.text_no_featured_game_available_error));

        ImageView noEventImage = (ImageView) wrapped.findViewById(R.id.error_image);
        ImageUtil.loadFeedImage(
                ((GamedayApplication) parent.getContext().getApplicationContext()),
                parent.getContext(), parent.getResources(), noEventImage, "schoolLogoLight");

        // sponsor image stays hidden until it has loaded
        ImageView sponsorImage = (ImageView) wrapped.findViewById(R.id.inprogress_sponsor_image);
        sponsorImage.setVisibility(View.GONE);
        updateAd(((GamedayApplication) parent.getContext().getApplicationContext()), parent.getContext(), sponsorImage);

        return wrapped;
    }

    /**
     * Does nothing when there is no sponsor list, no scoreboard sponsor, no image URL or no image
     * view; the image then stays hidden and no click handler is set here. The sponsor URL is
     * wrapped in a Feed so it passes through the config manager's getPopulatedFeedUrl before
     * loading.
     */
    private void updateAd(final GamedayApplication application, final Context context, ImageView sponsorImage) {
        if (application.getSponsorsList() != null) {
            final SponsorItem sponsor = application.getSponsorsList().getSponsorByType(context.getString(R.string.sponsor_type_scoreboard));
            if (sponsor != null && !TextUtils.isEmpty(sponsor.getImgUrl()) && sponsorImage != null) {
                Feed feedItem = new Feed();
                feedItem.setUrl(sponsor.getImgUrl());

                String imgUrl = application.getAppState().getAppConfigManager().getPopulatedFeedUrl(feedItem);
                Picasso.with(context).load(imgUrl).into(sponsorImage, new Callback() {

                    // Belongs to one callback, and each getView makes a new callback, so the view
                    // event is sent at most once per bind.
                    private boolean mHasSeenAd = false;

                    @Override
                    public void onSuccess() {
                        if (mHasSeenAd == false) {
                            // A null name is replaced with an empty string, and no view event is
                            // sent on that success; an empty name sends none either.
                            if (sponsor.getSponsorName() == null) {
                                sponsor.setSponsorName("");
                            } else if (!TextUtils.isEmpty(sponsor.getSponsorName()) && context.getResources().getBoolean(R.bool.send_analytics)) {
                                String label = AnalyticsUtil.buildLabel(
                                        application.getAppState().getCurrentSport().getSportName(),
                                        "Game Center - Scoreboard",
                                        sponsor.getSponsorName());

                                AnalyticsUtil.sendAnalyticsEvent("Sponsor", "View", label);
                            }
                            mHasSeenAd = true;
                        }
                        // The image is shown on every success, including repeats.
                        sponsorImage.setVisibility((View.VISIBLE));
                    }

                    @Override
                    public void onError() {
                        sponsorImage.setVisibility(View.GONE);
                    }
                });

                // Opens the click URL with ACTION_VIEW only when isIntentAvailable reports a
                // handler; the tap event is logged only after startActivity is called.
                sponsorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sponsor != null && !TextUtils.isEmpty(sponsor.getClickUrl())) {
                            Intent sponsorLinkClickIntent = new Intent(Intent.ACTION_VIEW);
                            sponsorLinkClickIntent.setData(Uri.parse(sponsor.getClickUrl()));

                            if (IntentUtils.isIntentAvailable(application.getPackageManager(), sponsorLinkClickIntent)) {
                                context.startActivity(sponsorLinkClickIntent);

                                // A null name becomes empty before the label is built, so the tap
                                // event is still sent, with an empty sponsor name.
                                if (sponsor.getSponsorName() == null) {
                                    sponsor.setSponsorName("");
                                }

                                if (context.getResources().getBoolean(R.bool.send_analytics)) {
                                    String label = AnalyticsUtil.buildLabel(
                                            application.getAppState().getCurrentSport().getSportName(),
                                            "Game Center - Scoreboard",
                                            sponsor.getSponsorName());
                                    AnalyticsUtil.sendAnalyticsEvent("Sponsor", "Tap", label);
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
