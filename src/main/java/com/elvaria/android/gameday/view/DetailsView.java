/*
 * Shows a matchup's details panel: an opponent row with name and logo, TV and radio network rows,
 * a sponsor or extra-info row, and an optional ad slot. Callers pass the whole data set to update.
 * It first hides every row and blanks its text and logo, then fills and reveals only the rows the
 * data supports, so nothing from an earlier event stays on screen. The five-argument update also
 * runs updateAds, which builds one PublisherAdView inside the ad container the first time it gets
 * a tag and sends a sponsor-view analytics event then. Text from the model is URL-decoded and then
 * HTML-unescaped before it is displayed.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.elvaria.android.application.SLApplication;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.model.SponsorItem;
import com.elvaria.android.gameday.utils.AdUtil;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.model.schedule.EventDetail;
import com.elvaria.android.model.schedule.Network;
import com.elvaria.android.model.schedule.Participant;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Reusable detail view for scoreboard use among other things. Note: You must call update each time you want to update the view.
 */
public class DetailsView extends FrameLayout {

    /**
     * Null until updateAds first receives a non-empty tag; after that the same ad view stays in
     * the container.
     */
    public PublisherAdView mArticleAdView;
    private RelativeLayout mArticleAdContainer;

    // An opponent
    private View mOpponentView;
    private TextView mOpponentName;
    private ImageView mOpponentLogo;

    // A sponsor
    private View mSponsorView;
    private TextView mSponsorName;

    // TV Network
    private View mTVNetworkView;
    private TextView mTVNetworkName;

    // Radio Network
    private View mRadioView;
    private TextView mRadioName;

    public DetailsView(Context context) {
        this(context, null);
    }

    public DetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates view_matchup_details with this view as the root, which attaches its children here,
     * so the lookups below can use this view's own findViewById.
     */
    public DetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_matchup_details, this);

        mOpponentName = (TextView) findViewById(R.id.details_opponent_name);
        mSponsorName = (TextView) findViewById(R.id.details_sponsor_name);
        mTVNetworkName = (TextView) findViewById(R.id.details_network_name);
        mRadioName = (TextView) findViewById(R.id.details_radio_name);
        mOpponentLogo = (ImageView) findViewById(R.id.details_opponent_logo);

        mOpponentView = findViewById(R.id.details_opponent_view);
        mSponsorView = findViewById(R.id.details_sponsor_view);
        mTVNetworkView = findViewById(R.id.details_network_view);
        mRadioView = findViewById(R.id.details_radio_view);
        mArticleAdContainer = (RelativeLayout)findViewById(R.id.article_ad_container);
    }

    /**
     * Resets first, hiding and then blanking, so a row whose data is missing this time stays
     * hidden and empty instead of showing the previous event's values. Each later step only
     * reveals the rows it fills.
     */
    public void update(SLApplication app, List<Network> networks, List<Participant> teams, EventDetail eventDetail){
        hideViews();
        clearViews();
        updateOpponent(app, teams);
        updateNetwork(networks);
        updateDetails(eventDetail);
    }

    /**
     * Same as the four-argument update, then shows or hides the ad slot depending on adTag.
     */
    public void update(SLApplication app, List<Network> networks, List<Participant> teams, EventDetail eventDetail, String adTag){
        update(app, networks, teams, eventDetail);
        updateAds(adTag);
    }

    private void hideViews() {
        mOpponentView.setVisibility(GONE);
        mSponsorView.setVisibility(GONE);
        mTVNetworkView.setVisibility(GONE);
        mRadioView.setVisibility(GONE);
    }

    private void clearViews() {
        mOpponentName.setText("");
        mSponsorName.setText("");
        mTVNetworkName.setText("");
        mRadioName.setText("");
        mOpponentLogo.setImageDrawable(null);
    }

    /**
     * Takes the first team whose school abbreviation is non-null and not "tex" (any case) as the
     * opponent. For example, teams [TEX, OU] gives OU, and [TEX] gives no opponent, so the row
     * stays hidden. The row is also left hidden when the chosen team has neither a school name nor
     * a dark logo URL.
     */
    private void updateOpponent(SLApplication app, List<Participant> teams) {
        Participant opponent = null;
        if (teams == null || teams.size() == 0) {
            // Nothing to do
            return;
        }
        // Find the opponent that we need to display
        if(teams != null) {
            for (int i = 0; i < teams.size(); i++) {
                Participant team = teams.get(i);
                if ((team.getSchoolAbbreviation() != null) && (!team.getSchoolAbbreviation().equalsIgnoreCase(
                        "tex"))) {
                    opponent = teams.get(i);
                    break;
                }
            }
        }
        if (opponent == null || (opponent.getSchoolName() == null && opponent.getLogoUrlDark() == null)) {
            return;
        }
        String name = opponent.getSchoolAlias();
        try {
            // URL-decoded and then HTML-unescaped, e.g. "A%26amp%3BM" becomes "A&amp;M" and then
            // "A&M". URLDecoder also turns '+' into a space. UTF-8 is always supported, so the
            // catch never runs.
            if (name != null) {
                name = URLDecoder.decode(name, "UTF-8");
                name = Html.fromHtml(name).toString();
            }

        }
        catch (UnsupportedEncodingException ignore) {
        }
        // The displayed name is the school alias, which can be null here. Picasso loads the logo
        // asynchronously only when a dark logo URL exists; otherwise the image stays cleared from
        // clearViews.
        mOpponentView.setVisibility(VISIBLE);
        mOpponentName.setText(name);
        if (opponent.getLogoUrlDark() != null) {
            Picasso.with(getContext()).load(opponent.getLogoUrlDark()).into(mOpponentLogo);
        }
    }

    /**
     * Hides both network rows itself, so it can also be called on its own. Each entry with a
     * non-null name is decoded and routed by its code, ignoring case: "tv" goes to the TV row,
     * "radio" to the radio row, and any other code is skipped. With two TV entries the later name
     * wins, because each one overwrites the text.
     */
    public void updateNetwork(List<Network> networks) {
        String name = null;
        mTVNetworkView.setVisibility(GONE);
        mRadioView.setVisibility(GONE);

        for (int i = 0; i < networks.size(); i++) {
            name = networks.get(i).getName();

            if (name != null) {
                try {
                    name = URLDecoder.decode(name, "UTF-8");
                    name = Html.fromHtml(name).toString();
                }
                catch (UnsupportedEncodingException ignore) {
                }

                if (networks.get(i).getCode() != null
                        && networks.get(i).getCode().equalsIgnoreCase("tv")) {
                    mTVNetworkView.setVisibility(VISIBLE);
                    mTVNetworkName.setText(name);
                }
                else if (networks.get(i).getCode() != null
                        && networks.get(i).getCode()
                        .equalsIgnoreCase("radio")) {
                    mRadioView.setVisibility(VISIBLE);
                    mRadioName.setText(name);
                }
            }
        }
    }

    /**
     * Shows the extra-info text in the sponsor row. A null or empty value returns early and leaves
     * the row as the caller left it, which after update means hidden.
     */
    public void updateDetails(EventDetail additionalDetail) {
        if (additionalDetail.getAdditionalInfo() == null || additionalDetail.getAdditionalInfo().isEmpty()) {
            return;
        }

        mSponsorView.setVisibility(VISIBLE);

        String name = additionalDetail.getAdditionalInfo();

        try {
            name = URLDecoder.decode(name, "UTF-8");
            name = Html.fromHtml(name).toString();
        }
        catch (UnsupportedEncodingException ignore) {
        }
        mSponsorName.setText(name);
    }

    /**
     * A null or empty tag hides the ad container and stops. Otherwise the container is shown. The
     * ad view, its request and the analytics event are set up only the first time; later calls
     * with any tag just keep the container visible.
     */
    private void updateAds(String adTag){
        // Get the AdView and call loadAd().
        if(TextUtils.isEmpty(adTag)){
            mArticleAdContainer.setVisibility(GONE);
            return;
        } else {
            mArticleAdContainer.setVisibility(VISIBLE);
        }

        if(mArticleAdView == null) {
            mArticleAdView = new PublisherAdView(getContext());
            mArticleAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mArticleAdView.setAdUnitId(adTag);

            mArticleAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            mArticleAdContainer.addView(mArticleAdView);

            String screenIdString = getContext().getResources().getString(R.string.admob_gamecenterdetails);
            // The request is built with the screen id from admob_gamecenterdetails and the
            // position "bottom1".
            PublisherAdRequest.Builder adRequestBuilder = AdUtil.createPublisherAdRequestBuilder(getContext(),
                    screenIdString, "bottom1");

            //DFP listener to determine if the ad is displayed or not
            mArticleAdView.setAdListener(new AdListener() {
                // When a load fails, the ad view is destroyed and the whole container is hidden,
                // so no empty slot is left on screen.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    //we are going to hide the container if we hit the error condition
                    mArticleAdView.destroy();
                    mArticleAdContainer.setVisibility(GONE);
                }
            });
            mArticleAdView.loadAd(adRequestBuilder.build());
            mArticleAdContainer.setVisibility(VISIBLE);

            //Send an analytics event to track the sponsor view
            GamedayApplication app = (GamedayApplication)AnalyticsUtil.getApp();
            // The sponsor name falls back to "DFP" when no scoreboard sponsor is configured. The
            // label joins the current sport name, the fixed screen name and that sponsor name.
            SponsorItem sponsorItem = app.getSponsorsList().getSponsorByType(getContext().getString(R.string.sponsor_type_scoreboard));
            String sponsorName = "DFP";
            if(sponsorItem!=null){
                sponsorName = sponsorItem.getSponsorName();
            }
            //Current sports league
            String sportName = app.getAppState().getCurrentSport().getSportName();
            String label = AnalyticsUtil.buildLabel(sportName,"Game Center - Scoreboard",sponsorName);
            AnalyticsUtil.sendAnalyticsEvent("Sponsor","View",label);
        }
    }
}
