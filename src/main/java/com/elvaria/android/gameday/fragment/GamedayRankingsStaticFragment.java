/*
 * Shows one app-config section's web page in a WebView, and switches to another sport's section
 * with the same id when a sport is picked. The section comes from the arguments, is read once the
 * activity exists, and is shown at that point. While the fragment is resumed it listens on the
 * navigation bus for sport changes. Showing a section sets the action bar title and loads the
 * section's url after the application fills in its template; with no section or no url, the empty
 * note is shown instead.
 */
package com.elvaria.android.gameday.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.model.appconfig.Section;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Rankings tab: shows the rankings page that the section's url points at.
 */
public class GamedayRankingsStaticFragment extends Fragment {

    private static final String EXTRA_SECTION = "extra_section";

    private Section mSection;
    private WebView mWebView;
    private TextView mEmptyText;

    public GamedayRankingsStaticFragment() {
    }

    public static GamedayRankingsStaticFragment newInstance(Section section, Section previouslySelectedSection) {
        GamedayRankingsStaticFragment fragment = new GamedayRankingsStaticFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_gameday_rankings_static, container, false);
        mWebView = (WebView) layout.findViewById(R.id.rankings_webview);
        // A plain WebViewClient keeps tapped links loading inside this WebView rather than in
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mEmptyText = (TextView) layout.findViewById(R.id.empty);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showSection casts getActivity() and reaches the application through it, so it needs the
        // attached activity that onActivityCreated guarantees.
        if (getArguments() != null) {
            mSection = getArguments().getParcelable(EXTRA_SECTION);
        }
        showSection(mSection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because registration lasts only from onResume to onPause, sport changes made while the
        // fragment is off screen never reach it.
        NavigationBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NavigationBus.getInstance().unregister(this);
    }

    /** Another sport: its own section of the same id, for the new sport; a sport without one gets the note. */
    @Subscribe
    public void onSportSelectedEvent(SportSelectedEvent sportSelectedEvent) {
        if (isAdded() && sportSelectedEvent != null && mSection != null && getActivity() instanceof MainActivity) {
            ((GamedayApplication) getActivity().getApplication()).getAppState().setCurrentSport(sportSelectedEvent.sport);
            Section sportSection = null;
            // Sections are matched by id, ignoring case. The loop has no break, so if several
            // match, the last one wins.
            List<Section> sportSections = ((MainActivity) getActivity()).getSectionsForSportCode(sportSelectedEvent.sport.getSportCode());
            if (sportSections != null) {
                for (Section section : sportSections) {
                    if (mSection.getId().equalsIgnoreCase(section.getId())) {
                        sportSection = section;
                    }
                }
            }
            // When the new sport lacks this section, mSection keeps the old one, so its id can
            // still be matched on a later switch. Meanwhile showSection(null) shows the empty
            // note.
            if (sportSection != null) {
                mSection = sportSection;
            }
            showSection(sportSection);
        }
    }

    private void showSection(Section section) {
        if (getActivity() instanceof MainActivity) {
            // A missing or empty section title falls back to the rankings string.
            String title = section != null ? section.getTitle() : null;
            ((MainActivity) getActivity()).setActionBarTitle(TextUtils.isEmpty(title) ? getString(R.string.section_rankings_static) : title);
        }

        if (section != null && !TextUtils.isEmpty(section.getUrl())) {
            mEmptyText.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(((GamedayApplication) getActivity().getApplication()).getPopulatedTempletizedUrl(section.getUrl()));
        } else {
            mWebView.setVisibility(View.GONE);
            mEmptyText.setVisibility(View.VISIBLE);
        }
    }
}
