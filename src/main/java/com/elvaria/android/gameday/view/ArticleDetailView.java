/*
 * Shows one news article as a title, byline, timestamps, picture and HTML body, optionally
 * followed by one medium-rectangle ad. Each update first hides and blanks the fields, then shows
 * only those the article has data for, so content from a previous article does not stay visible.
 * The two-argument update also builds the ad view on first use, picks its section from the ad unit
 * id, loads it and sends a sponsor view analytics event. A failed load destroys the ad view and
 * hides its container.
 */
package com.elvaria.android.gameday.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.elvaria.android.application.util.SLUIDateUtil;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.model.SponsorItem;
import com.elvaria.android.gameday.utils.AdUtil;
import com.elvaria.android.gameday.utils.AnalyticsUtil;
import com.elvaria.android.model.news.Article;
import com.elvaria.android.utils.HtmlListTagHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ArticleDetailView extends FrameLayout
{
    private TextView mArticleTitle;
    private TextView mArticleAuthor;
    private TextView mArticleTimestamp;
    private ImageView mArticleImage;
    private TextView mArticleContent;
    private RelativeLayout mArticleAdContainer;

    /**
     * Created lazily in updateAds and null until an update gets a non-empty ad unit id. Once set
     * it is reused, so later ids never replace its unit id.
     */
    public PublisherAdView mArticleAdView;

    public ArticleDetailView(Context context)
    {
        this(context, null);
    }

    public ArticleDetailView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and caches each child it later fills; the other
     * constructors all lead here.
     */
    public ArticleDetailView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_article_details, this);

        mArticleTitle = (TextView) findViewById(R.id.article_title);
        mArticleAuthor = (TextView) findViewById(R.id.article_author);
        mArticleTimestamp = (TextView) findViewById(R.id.article_timestamp);
        mArticleImage = (ImageView) findViewById(R.id.article_image);
        mArticleContent = (TextView) findViewById(R.id.article_content);
        mArticleAdContainer = (RelativeLayout) findViewById(R.id.article_ad_container);
    }

    /**
     * A null article leaves every field hidden and empty. The ad container is hidden here too, and
     * this overload never shows it.
     */
    public void update(Article article)
    {
        hideViews();
        clearViews();

        if (article == null)
        {
            return;
        }

        updateTitle(article);
        updateAuthor(article);
        updateTimestamp(article);
        updateImage(article);
        updateContent(article);
    }

    /**
     * Clears the view before the null check so a null article leaves it blank. The one-argument
     * update then hides and clears again, and the ad area is handled only after the article
     * fields.
     */
    public void update(Article article, String articleId)
    {
        hideViews();
        clearViews();

        if (article == null)
        {
            return;
        }

        update(article);
        updateAds(articleId);
    }

    private void hideViews()
    {
        mArticleTitle.setVisibility(View.GONE);
        mArticleAuthor.setVisibility(View.GONE);
        mArticleTimestamp.setVisibility(View.GONE);
        mArticleImage.setVisibility(View.GONE);
        mArticleContent.setVisibility(View.GONE);
        mArticleAdContainer.setVisibility(View.GONE);
    }

    private void clearViews()
    {
        mArticleTitle.setText("");
        mArticleAuthor.setText("");
        mArticleTimestamp.setText("");
        mArticleImage.setImageDrawable(null);
    }

    private void updateTitle(Article article)
    {
        if (!TextUtils.isEmpty(article.getHeadline()))
        {
            mArticleTitle.setText(article.getHeadline());
            mArticleTitle.setVisibility(View.VISIBLE);
        }
    }

    private void updateAuthor(Article article)
    {
        List<String> byline = article.getByline();
        if (byline != null && byline.size() != 0)
        {
            mArticleAuthor.setText(TextUtils.join(", ", byline.toArray()));
            mArticleAuthor.setVisibility(View.VISIBLE);
        }
    }

    private void updateTimestamp(Article article)
    {
        if (!TextUtils.isEmpty(article.getLastEditDate()))
        {
            String dateText = "";
            String publishDate = SLUIDateUtil.formatDateTimeToLocal(article.getCreationDate(), "MMMM d, yyyy, h:mm a z");
            String modifyDate = SLUIDateUtil.formatDateTimeToLocal(article.getLastEditDate(), "MMMM d, yyyy, h:mm a z");

            if (!TextUtils.isEmpty(publishDate))
            {
                dateText = "Published: " + publishDate;
            }

            if (!TextUtils.isEmpty(modifyDate))
            {
                if (!TextUtils.isEmpty(dateText))
                {
                    dateText = dateText + "\n";
                }

                dateText = dateText + "Modified: " + modifyDate;
            }

            if (!TextUtils.isEmpty(dateText))
            {
                mArticleTimestamp.setText(dateText);
                mArticleTimestamp.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateImage(Article article)
    {
        if (!TextUtils.isEmpty(article.getThumbnail()))
        {
            // Picasso loads the thumbnail asynchronously, so the view becomes visible before the
            // image arrives; clearViews already removed the previous drawable.
            RequestCreator builder = Picasso.with(mArticleImage.getContext()).load(article.getThumbnail());
            builder.into(mArticleImage);
            mArticleImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateContent(Article article)
    {
        // Unlike the other fields, the body is shown without checking whether the full text is
        // empty. LinkMovementMethod makes links in the HTML tappable, and list tags are passed to
        // HtmlListTagHandler.
        if (mArticleContent != null)
        {
            mArticleContent.setText(Html.fromHtml(article.getFullText(), null, new HtmlListTagHandler()));
            mArticleContent.setMovementMethod(LinkMovementMethod.getInstance());
            mArticleContent.setVisibility(View.VISIBLE);
        }
    }

    private void updateAds(String articleId)
    {
        // An empty id hides the ad area. A non-empty id shows it, but only the first such call
        // creates and loads an ad.
        if (TextUtils.isEmpty(articleId))
        {
            mArticleAdContainer.setVisibility(View.GONE);
        }
        else
        {
            mArticleAdContainer.setVisibility(View.VISIBLE);
            if (mArticleAdView == null)
            {
                // Add ad view to container and load ad
                mArticleAdView = new PublisherAdView(getContext());
                mArticleAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mArticleAdView.setAdUnitId(articleId);
                mArticleAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                mArticleAdContainer.addView(mArticleAdView);

                String dfpSection;
                // The preview section applies only if the id holds the preview ad suffix. Any
                // other id gets the recap section.
                if (articleId.contains(getResources().getString(R.string.admob_gamecenterpreview)))
                {
                    dfpSection = getResources().getString(R.string.admob_gamecenterpreview);
                }
                else
                {
                    dfpSection = getResources().getString(R.string.admob_gamecenterrecap);
                }

                // AdUtil builds the request for the chosen section with the fixed position
                // bottom1.
                PublisherAdRequest.Builder adRequestBuilder = AdUtil.createPublisherAdRequestBuilder(getContext(), dfpSection, "bottom1");
                // On failure the ad view is destroyed but the field keeps its reference, so later
                // updates do not create a new one.
                mArticleAdView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        super.onAdFailedToLoad(errorCode);
                        mArticleAdView.destroy();
                        mArticleAdContainer.setVisibility(View.GONE);
                    }
                });
                mArticleAdView.loadAd(adRequestBuilder.build());
                // Made visible before the ad has loaded, so the empty container shows until an ad
                // fills it or the failure callback hides it.
                mArticleAdContainer.setVisibility(View.VISIBLE);

                // The sponsor view event is logged once per created ad view, when the ad is
                // requested rather than when it loads.
                GamedayApplication application = (GamedayApplication) AnalyticsUtil.getApp();
                SponsorItem sponsorGameCenterScoreboard = null;
                if (application != null && application.getSponsorsList() != null &&
                        application.getSponsorsList().getSponsorByType(getContext().getString(R.string.sponsor_type_scoreboard)) != null)
                {
                    sponsorGameCenterScoreboard = application.getSponsorsList().getSponsorByType(getContext().getString(R.string.sponsor_type_scoreboard));
                }
                String labelSponsor = "DFP";
                if (sponsorGameCenterScoreboard != null)
                {
                    labelSponsor = sponsorGameCenterScoreboard.getSponsorName();
                }
                // If the app, state, sport or sport name is missing, the event is still sent with
                // an empty label.
                String label = "";
                if (application != null && application.getAppState() != null && application.getAppState().getCurrentSport() != null
                        && application.getAppState().getCurrentSport().getSportName() != null)
                {
                    label = AnalyticsUtil.buildLabel(application.getAppState().getCurrentSport().getSportName(), "Game Center - Scoreboard", labelSponsor);
                }
                AnalyticsUtil.sendAnalyticsEvent("Sponsor", "View", label);
            }
        }
    }
}
