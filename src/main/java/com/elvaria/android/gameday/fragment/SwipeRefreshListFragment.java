/*
 * Wraps the list fragment's view in a pull-to-refresh layout built in code, and exposes that
 * layout's listener and spinner through null-checked setters. The setters do nothing before
 * onCreateView or after onDestroyView, so a refresh listener must be set once the view exists.
 */
package com.elvaria.android.gameday.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListFragment whose list can be pulled down to refresh. The list fragment's own view is wrapped
 * in a SwipeRefreshLayout, so the list keeps its FrameLayout parent.
 */
public class SwipeRefreshListFragment extends ListFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View listFragmentView = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeRefreshLayout = new SwipeRefreshLayout(inflater.getContext());
        mSwipeRefreshLayout.addView(listFragmentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The refresh layout's child is the list fragment's whole view, not the list itself. This
        // callback therefore finds the ListView by id and reports whether it can still scroll up
        // (-1 means upward), and a pull starts a refresh only when it cannot. A missing or hidden
        // list lets every pull through.
        mSwipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                final ListView listView = (ListView) parent.findViewById(android.R.id.list);
                return listView != null && listView.getVisibility() == View.VISIBLE
                        && ViewCompat.canScrollVertically(listView, -1);
            }
        });
        return mSwipeRefreshLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field with the view makes later setRefreshing calls no-ops instead of
        // touching a detached layout.
        mSwipeRefreshLayout = null;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(listener);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void cancelRefresh() {
        setRefreshing(false);
    }
}
