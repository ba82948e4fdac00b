/*
 * Abstract list fragment that runs the same section feed flow as the grid variant on top of
 * ListFragment, passing accepted responses to onAcceptedFeedResponse. onCreateView swaps
 * ListFragment's built-in ListView for one inflated from the subclass layout. Feeds load in
 * onStart and again in onResume until a response or error has been recorded in mFeedLoadedOnce.
 * Responses scroll the list to the top on a first run and otherwise call the preserveListSelection
 * hook. The options menu comes from the subclass, and the refresh item is hidden while an
 * SLDrawerActivity's drawer is open.
 */
package com.elvaria.android.application;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.elvaria.android.application.state.event.NavigationBus;
import com.elvaria.android.application.state.event.SportSelectedEvent;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.android.networking.feed.SLFeedLoader;
import com.elvaria.android.networking.feed.SLFeedLoaderError;
import com.elvaria.android.networking.feed.SLFeedLoaderHandler;
import com.elvaria.android.networking.volley.SLVolley;
import com.elvaria.core.R;
import com.squareup.otto.Subscribe;

import java.util.concurrent.ScheduledFuture;

/**
 * Feed Fragment that will automatically load the specified feed from the URL
 * determined by template specified by the inheriting class.
 * 
 * </p> params</p>
 * <T> Type returned by feed. Must specify a Correct Type
 */
public abstract class SLFeedListFragment<T> extends ListFragment implements
		SLFeedLoaderHandler<T> {

	private static final String TAG = SLFeedListFragment.class.getSimpleName();
	private static final String STATE_FIRST_RUN = "state_first_run";
	
	/**
	 * Controls whether the next response scrolls to the top; set on a fresh view, on refresh and
	 * on sport change, and cleared by clearListSelection.
	 */
	protected boolean mListViewPositionFirstRun;
	/**
	 * Future of a scheduled reload; cancelRequests cancels it and any response clears it.
	 */
	private ScheduledFuture<?> pendingReload;

	/**
	 * Becomes true after a handled response or an error seen while added; until then onResume
	 * calls loadFeed again, in addition to the load in onStart.
	 */
	private boolean mFeedLoadedOnce = false;

	protected Object mHandlerForAllNavEvents = new Object() {
		@Subscribe
		public void handleSportSelected(SportSelectedEvent sportSelected) {
			onSportSelected(sportSelected);
		}
	};



	// ---------------------------------------------------------
	// Lifecycle
	// ---------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No saved state means the list starts at the top on the first response.
		mListViewPositionFirstRun = savedInstanceState == null;
		return replaceListView(getResIdListView(), inflater, container,
				savedInstanceState);
	}

	/**
	 * Keeps the wrapper ListFragment builds, with its progress and empty views, and puts the
	 * subclass ListView at the old list's index with its layout params; the new list presumably
	 * needs the android.R.id.list id so that ListFragment can find it.
	 */
	protected View replaceListView(int listViewResourceId,
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View response = super
				.onCreateView(inflater, container, savedInstanceState);
		ListView lv = (ListView) response
				.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) lv.getParent();

		// Find and Replace the ListView
		int lvIndex = parent.indexOfChild(lv);
		// The old view is removed first so the new one can take the same index.
		parent.removeViewAt(lvIndex);
		// container is passed only for layout params, and attachToRoot is false because the view
		// is added to parent below.
		ListView mListView = (ListView) inflater.inflate(
				listViewResourceId, container, false);
		parent.addView(mListView, lvIndex, lv.getLayoutParams());

		return response;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setEmptyText(getString(getResIdEmptyText()));
		// The list stays hidden until a response or an error shows it.
		setListShown(false);
		setListAdapter(createListAdapter());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads every time the fragment starts.
		loadFeed();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListShownNoAnimation(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with register in onResume so navigation events arrive only while resumed.
		NavigationBus.getInstance().unregister(mHandlerForAllNavEvents);
		handleOnPauseNetworking();
	}

	/**
	 * Override point for what happens to networking on pause; by default it cancels requests and
	 * any pending reload.
	 */
	protected void handleOnPauseNetworking() {
		cancelRequests();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ListAdapter listAdapter = getListAdapter();
		// ArrayAdapter contents are cleared before the adapter is detached.
		if (listAdapter != null) {
			if (listAdapter instanceof ArrayAdapter<?>) {
				((ArrayAdapter<?>) listAdapter).clear();
			}
			setListAdapter(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mFeedLoadedOnce) {
			loadFeed();
		}

		NavigationBus.getInstance().register(mHandlerForAllNavEvents);
	}

	/**
	 * Null when there is no app state or config; the URL doubles as the Volley cancel tag and
	 * cache key.
	 */
	protected String getUrl() {
		SLAppState appState = getAppState();
		if (appState == null || appState.getAppConfigManager() == null) {
			return null;
		}

		return getAppState().getAppConfigManager().getFeedUrlBySectionId(
				getSectionId(), getAdditionalTemplateKeyValues());
	}

	/**
	 * Skipped when not added; results come back through this object's SLFeedLoaderHandler
	 * callbacks.
	 */
	protected void loadFeed() {
		if (isAdded()) {
			SLFeedLoader.getInstance().loadFeedBySection(getAppState(),
					getSectionId(), this);
		}
	}

	/**
	 * The future is kept so cancelRequests can cancel the reload.
	 */
	protected void reloadFeed() {
		if (isAdded() && getActivity() != null
				&& getActivity().getApplication() != null) {
			pendingReload = SLFeedLoader.getInstance().reloadFeedBySection(
					getAppState(), getSectionId(), this);
		}
	}

	protected SLAppState getAppState() {
		if (getActivity() == null || getActivity().getApplication() == null) {
			return null;
		} else {
			return (((SLApplication) getActivity().getApplication()))
					.getAppState();
		}
	}

	protected SLApplication getSLApplication() {
		if (!isAdded() || getActivity() == null
				|| getActivity().getApplication() == null) {
			return null;
		}
		return ((SLApplication) getActivity().getApplication());
	}

	// ---------------------------------------------------------
	// Loader Callbacks & Support
	// ---------------------------------------------------------

	protected void onDestroyFeedResponse(T data) {
		// noop
	}

	/**
	 * Clears the pending reload and returns true only when the subclass received the data.
	 */
	protected boolean handleOnFeedResponse(T data) {
		pendingReload = null;

		if (!ignoreResponse(data)) {
			onAcceptedFeedResponse(data);				
			return true;
		}
		return false;
	}

	/**
	 * Invoked whenever the feed loader returns data to the client.
	 * <ul>
	 * <li>Passes the data to {@code handleOnFeedResponse}.</li>
	 * <li>If {@code mListViewPositionFirstRun} is true, clear the list
	 * selection.</li>
	 * <li>Else preserve the ListView selection.</li>
	 * </ul>
	 * Any Throwable is caught and logged so that a failing subclass does not
	 * crash the application.
	 * 
	 * @param data
	 *            The data returned by the feed loader
	 */
	@Override
	public void onFeedResponse(T data) {
		try {
			handleOnFeedResponse(data);
			if (mListViewPositionFirstRun) {
				clearListSelection(data);
			} else {
				preserveListSelection(data);
			}
			onDestroyFeedResponse(data);
			// Reached only when no earlier step threw, so a failed response leaves onResume
			// retrying the load.
			mFeedLoadedOnce = true;
			
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG,
					"ERROR: failure during onFeedResponse in the SLFeedListFragment.loadHandler: "
							+ e.getMessage());
		}
	}

	/**
	 * Hook for preserving the state of the ListView; does nothing by default.
	 */
	public void preserveListSelection(T data) {
		// noop
	}

	/**
	 * Invoked when feed data arrives while {@code mListViewPositionFirstRun}
	 * is set. Scrolls the list to the top and clears the flag.
	 */
	public void clearListSelection(T data) {
		// Unlike the grid variant, this scrolls immediately to row 0 with no top offset.
		getListView().setSelectionFromTop(0, 0);
		mListViewPositionFirstRun = false;
	}

	/**
	 * Subclasses implement this to update the UI with feed data that was not
	 * ignored by {@code ignoreResponse}.
	 * 
	 * @param data
	 *            The data returned by the feed loader.
	 */
	protected abstract void onAcceptedFeedResponse(T data);

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// A resource id of 0 or less means the subclass has no menu.
		if (getResIdMenu() > 0) {
			inflater.inflate(getResIdMenu(), menu);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		// Do not show the menu when the drawer is open
		if (getActivity() instanceof SLDrawerActivity) {
			// The refresh item may be absent, in which case findItem returns null and it is skipped.
			MenuItem refreshItem = menu.findItem(getResIdRefreshMenuItem());
			if (refreshItem != null) {
				refreshItem.setVisible(
						!((SLDrawerActivity) getActivity()).isDrawerOpen());
			}
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh clears the adapter, cancels requests, removes the cached entry for the URL,
		// hides the list and loads again.
		if (item.getItemId() == getResIdRefreshMenuItem()) {
			mListViewPositionFirstRun = true;
			clearAdapter();
			cancelRequests();
			clearCache();
			setListShown(false);
			loadFeed();
		}
		return super.onOptionsItemSelected(item);
	}

	protected String getCurrentSport() {
		if (getActivity() != null && getActivity().getApplication() != null) {
			SLAppState appState = getAppState();
			Sport sport = appState == null ? null : appState.getCurrentSport();
			return sport != null ? sport.getSportCode() : null;
		}
		return null;
	}

	/**
	 * Same reset as refresh but keeps the cache entry.
	 */
	public void onSportSelected(SportSelectedEvent selectEvent) {
		mListViewPositionFirstRun = true;
		clearAdapter();
		setListShown(false);
		cancelRequests();
		loadFeed();
	}

	/**
	 * Cancels Volley requests tagged with the feed URL when one exists, then any scheduled reload.
	 */
	protected void cancelRequests() {
		String url = getUrl();
		if (!TextUtils.isEmpty(url)) {
			if (SLFeedLoader.LOGGING_ON) {
				Log.e(TAG, "Cancelling URL: " + url);
			}
			SLVolley.cancelAll(url);
		}
		if (pendingReload != null) {
			if (SLFeedLoader.LOGGING_ON) {
				Log.e(TAG, "Cancelling Pending reload of " + getSectionId());
			}
			pendingReload.cancel(true);
			pendingReload = null;
		}
	}

	protected void clearCache() {
		String url = getUrl();
		if (SLFeedLoader.LOGGING_ON) {
			Log.e(TAG, "Clearing cache for URL: " + url);
		}
		SLVolley.getRequestQueue().getCache().remove(url);
	}
	
	// ---------------------------------------------------------
	// Methods To be Overridden
	// ---------------------------------------------------------


	public abstract String getSectionId();

	public abstract void clearAdapter();

	protected abstract int getResIdMenu();

	protected abstract int getResIdListView();

	protected abstract int getResIdRefreshMenuItem();

	protected abstract ListAdapter createListAdapter();

	@Override
	public abstract Class getResponseType();

	
	/**
	 * By default a response is ignored once the fragment is detached or has no activity or
	 * application.
	 */
	protected boolean ignoreResponse(T data) {
		return (!isAdded() || (getActivity() == null ) || getActivity()
				.getApplication() == null);
	}
	
	@Override
	public String[] getAdditionalTemplateKeyValues() {
		return null;
	}

	@Override
	public GsonBuilder getGsonBuilder() {
		return null;
	}

	@Override
	public void onFeedError(SLFeedLoaderError error) {
		// Existing rows stay visible after an error; marking the feed as loaded stops onResume
		// from retrying.
		if (isAdded()) {
			if (getListAdapter() == null || getListAdapter().getCount() == 0) {
				setEmptyText(getString(getResIdErrorLoadingContentText()));
			}
			setListShown(true);
			mFeedLoadedOnce = true;
		}
	}

	protected int getResIdErrorLoadingContentText() {
		return R.string.feed_error_loading_content;
	}
	
	protected int getResIdEmptyText() {
		return R.string.feed_empty_text;
	}


}
