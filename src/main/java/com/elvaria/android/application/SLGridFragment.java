/*
 * Holds the views a subclass supplies and switches between the grid and a progress indicator. Each
 * setter tolerates fields that are still null, doing only the part it can.
 */
package com.elvaria.android.application;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Grid counterpart of ListFragment: a grid with an empty-text view and a progress state.
 * Subclasses inflate the views and assign the fields in onCreateView.
 */
public abstract class SLGridFragment extends Fragment {

    protected GridView mGrid;
    protected ListAdapter mAdapter;
    protected TextView mStandardEmptyView;
    protected View mProgressContainer;
    protected View mGridContainer;

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Stored even when the grid does not exist yet, so getAdapter still returns it.
        mAdapter = adapter;
        if (mGrid != null) {
            mGrid.setAdapter(adapter);
        }
    }

    public void setEmptyText(CharSequence text) {
        if (mStandardEmptyView != null) {
            mStandardEmptyView.setText(text);
            if (mGrid != null) {
                // The grid then shows this text in place of itself while the adapter is empty.
                mGrid.setEmptyView(mStandardEmptyView);
            }
        }
    }

    public void setGridShown(boolean shown) {
        setGridShown(shown, true);
    }

    public void setGridShownNoAnimation(boolean shown) {
        setGridShown(shown, false);
    }

    private void setGridShown(boolean shown, boolean animate) {
        // Returns early when already in the requested state, judged by the grid container's
        // visibility, so repeated calls do not replay the fades.
        if (mProgressContainer == null || mGridContainer == null
                || (mGridContainer.getVisibility() == View.VISIBLE) == shown) {
            return;
        }
        // Without an activity there is no context to load animations from; the else branch also
        // cancels any fade still running, so the switch is immediate.
        if (animate && getActivity() != null) {
            mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    shown ? android.R.anim.fade_out : android.R.anim.fade_in));
            mGridContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    shown ? android.R.anim.fade_in : android.R.anim.fade_out));
        } else {
            mProgressContainer.clearAnimation();
            mGridContainer.clearAnimation();
        }
        mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
        mGridContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
