/*
 * Abstract grid fragment that requests its section's feed from the shared SLFeedLoader and hands
 * each accepted response to the subclass through onAcceptedFeedResponse. onCreateView inflates the
 * layout and reads saved grid state, the saved column count and the first visible item id.
 * onActivityCreated hides the grid and starts the first load, and responses then go through
 * onFeedResponse, which either scrolls to the top or restores the previous position. The
 * navigation bus handler is registered between onResume and onPause, and pause cancels both
 * in-flight requests and any pending reload. The refresh item and sport selection both reset the
 * position flag, empty the adapter and load again; refresh also drops the cached response.
 */
package com.elvaria.android.application;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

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

public abstract class SLFeedGridFragment<T> extends SLGridFragment implements
		SLFeedLoaderHandler<T> {
	private static final String TAG = SLFeedGridFragment.class.getSimpleName();

	/**
	 * True when the view was created without saved state, or after a refresh or sport change; it
	 * makes the next response scroll to the top instead of restoring the old position, and
	 * clearGridSelection sets it back to false.
	 */
	protected boolean mListViewPositionFirstRun;
	/**
	 * Future from reloadFeedBySection, kept so cancelRequests can cancel it; a delivered response
	 * clears it.
	 */
	private ScheduledFuture<?> pendingReload;

	private static final String STATE_GRID_VIEW = "state_grid_view";
	private static final String STATE_FIRST_ITEM_ID = "state_first_item_id";
	

	/**
	 * Set when page tracking is requested while the fragment is not yet added, so
	 * onActivityCreated can run the tracking later.
	 */
	protected boolean mShouldTrackOnAttach = false;

	protected Object mHandlerForAllNavEvents = new Object() {
		@Subscribe
		public void handleSportSelected(SportSelectedEvent sportSelected) {
			onSportSelected(sportSelected);
		}
	};

	/**
	 * Grid state restored from the bundle; it is applied at most once, because
	 * preserveGridSelection nulls it after use.
	 */
	protected Parcelable mSavedStateGridView = null;

	/**
	 * True when the saved column count differs from the current one, for example 2 saved and 3
	 * now; item positions then shift, so the saved grid state is not reused and the item is looked
	 * up by id instead.
	 */
	protected boolean mColumnCountChanged = false;
	/**
	 * -1 means no saved first item id.
	 */
	protected long mFirstVisibileItemId = -1;
	protected int mColumnCount = -1;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mListViewPositionFirstRun = savedInstanceState == null;

		View root;
		// A subclass that returns 0 gets the default fragment_grid layout.
		if (getResIdGridView() == 0) {
			root = inflater.inflate(R.layout.fragment_grid, container, false);
		} else {
			root = inflater.inflate(getResIdGridView(), container, false);
		}

		mGrid = ((GridView) root.findViewById(R.id.grid));
		mAdapter = getAdapter();
		mStandardEmptyView = (TextView) root.findViewById(R.id.empty);

		mProgressContainer = root.findViewById(R.id.progress_container);
		mGridContainer = root.findViewById(R.id.grid_container);
		mColumnCount = getNumberOfColumns();

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(STATE_GRID_VIEW)) {
				mSavedStateGridView = savedInstanceState
						.getParcelable(STATE_GRID_VIEW);
			} else {
				mSavedStateGridView = null;
			}
			// This literal key must match the one written in onSaveInstanceState.
			if (savedInstanceState.containsKey("state_num_columns")) {
				int oldColumnCount = savedInstanceState
						.getInt("state_num_columns");
				mColumnCountChanged = !(mColumnCount == oldColumnCount);
			} else {
				mColumnCountChanged = false;
			}
			// Falls back to -1 when no id was saved.
			mFirstVisibileItemId = savedInstanceState.getLong(
					STATE_FIRST_ITEM_ID, -1);

		}

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setEmptyText(getString(getResIdEmptyText()));
		setAdapter(createAdapter());
		// The grid stays hidden until onFeedResponse or onFeedError runs.
		setGridShown(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Tracking requested before the fragment was added happens here
		if (mShouldTrackOnAttach) {
			onPrepareTrackPageView();			
		}

		// Within this class loadFeed runs here, on refresh and on sport selection; onResume does
		// not call it.
		setGridShownNoAnimation(false);
		loadFeed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with register in onResume, so sport events reach this fragment only while it is
		// resumed.
		NavigationBus.getInstance().unregister(mHandlerForAllNavEvents);
		cancelRequests();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mGrid != null) {
			Parcelable ss = mGrid.onSaveInstanceState();
			if (ss != null) {
				outState.putParcelable(STATE_GRID_VIEW, ss);
			}
		}
		outState.putInt("state_num_columns", mColumnCount);
		// Saved so that, after a column count change, the same item can be found again even though
		// its position differs.
		long id = getFirstVisibleItemId();
		outState.putLong(STATE_FIRST_ITEM_ID, id);
	}
	
	/**
	 * Returns the adapter id at the grid's first visible position, or 0 when there is no grid or
	 * no adapter.
	 */
	public long getFirstVisibleItemId() {
		if (mGrid != null && mGrid.getAdapter() != null) {
			return mGrid.getAdapter().getItemId(mGrid.getFirstVisiblePosition());
		}
		return 0l;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ListAdapter listAdapter = getAdapter();
		if (listAdapter != null) {
			// ArrayAdapter contents are cleared before the adapter is detached from the fragment.
			if (listAdapter instanceof ArrayAdapter<?>) {
				((ArrayAdapter<?>) listAdapter).clear();
			}
			setAdapter(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		NavigationBus.getInstance().register(mHandlerForAllNavEvents);
	}

	/**
	 * Returns null when there is no app state or config manager; otherwise the URL is built from
	 * the section id plus the template values. The same string is the Volley cancel tag and cache
	 * key used by cancelRequests and clearCache.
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
	 * Does nothing when the fragment is not added; results come back through the
	 * SLFeedLoaderHandler callbacks on this object.
	 */
	protected void loadFeed() {
		if (isAdded()) {
			SLFeedLoader.getInstance().loadFeedBySection(getAppState(),
					getSectionId(), this);
		}
	}

	/**
	 * The returned future is stored so that cancelRequests can stop it.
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
	 * Any response ends a pending reload; it returns true only when the data was passed on to
	 * onAcceptedFeedResponse.
	 */
	protected boolean handleOnFeedResponse(T data) {
		pendingReload = null;

		if (!ignoreResponse(data)) {
			onAcceptedFeedResponse(data);				
			return true;
		}
		return false;
	}

	@Override
	public void onFeedResponse(T data) {
		// Throwables from the subclass hooks are caught and logged so that one bad response cannot
		// crash the app.
		try {
			handleOnFeedResponse(data);
			if (mListViewPositionFirstRun) {
				clearGridSelection(data);
			} else {
				preserveGridSelection(data);
			}
			onDestroyFeedResponse(data);

		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG,
					"ERROR: failure during onFeedResponse in the SLFeedGridFragment.loadHandler: "
							+ e.getMessage());
		}
	}

	/**
	 * With a changed column count and a saved id, a task posted 100 ms later selects the position
	 * now holding that id; with the same column count, the saved grid state is restored directly.
	 * Both paths clear the saved values so they apply only once.
	 */
	public void preserveGridSelection(T data) {
		if (mColumnCountChanged) {
			if (mFirstVisibileItemId != -1) { // Handle screen orientation
				mGrid.clearFocus();
				mGrid.postDelayed(new Runnable() {
					@Override
					public void run() {
						int newPos = findNewPositionForId(mFirstVisibileItemId);
						mGrid.setSelection(newPos);
						mFirstVisibileItemId = -1;
						mSavedStateGridView = null;
					}
				}, 100);
			}
		} else if (mSavedStateGridView != null) {
			mGrid.onRestoreInstanceState(mSavedStateGridView);
			mFirstVisibileItemId = -1;
			mSavedStateGridView = null;
		}
	}

	/**
	 * Linear scan for the first position whose adapter id equals the argument; for ids [10, 42,
	 * 7], 42 gives 1, while 99 or a missing grid gives 0, the top.
	 */
	protected int findNewPositionForId(long offset) {
		int newPos = 0;
		if (mGrid != null) {
			ListAdapter adapter = mGrid.getAdapter();
			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				long id = adapter.getItemId(i);
				if (id == offset) {
					return i;
				}
			}
		}
		return newPos;
	}

	/**
	 * Scrolls to position 0 after 100 ms if the adapter then holds items; the flag is reset at
	 * once so later responses take the preserve path.
	 */
	public void clearGridSelection(T data) {
		if (mGrid != null) {
			mGrid.clearFocus();
			mGrid.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mGrid != null && mGrid.getAdapter() != null
							&& !mGrid.getAdapter().isEmpty()) {
						mGrid.setSelection(0);
					}
				}
			}, 100);
			mListViewPositionFirstRun = false;
		}
	}

	// _________________ Refresh Menu Item _________________\\

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh clears the adapter, cancels requests, removes the cached entry for the feed URL
		// and hides the grid before loading again; super still handles the item.
		if (item.getItemId() == getResIdRefreshMenuItem()) {
			mListViewPositionFirstRun = true;
			clearAdapter();
			cancelRequests();
			clearCache();
			setGridShown(false);
			loadFeed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		// Tracking runs whenever the fragment's menu becomes visible, or is deferred until attach.
		if (visible) {
			onPrepareTrackPageView();
		}
	}

	// _________________ Sport Selection _________________\\

	protected String getCurrentSport() {
		if (getActivity() != null && getActivity().getApplication() != null) {
			SLAppState appState = getAppState();
			Sport sport = appState == null ? null : appState
					.getCurrentSport();
			return sport != null ? sport.getSportCode() : null;
		}
		return null;
	}

	/**
	 * Same reset as refresh except the cache entry is kept.
	 */
	public void onSportSelected(SportSelectedEvent selectedEvent) {
		mListViewPositionFirstRun = true;
		clearAdapter();
		cancelRequests();
		setGridShown(false);
		loadFeed();
	}

	// _________________ Page View Tracking _________________\\

	protected void onPrepareTrackPageView() {
		// When not added, the flag makes onActivityCreated perform the tracking later.
		if (isAdded()) {
			trackPageView();
			mShouldTrackOnAttach = false;
		} else {
			mShouldTrackOnAttach = true;
		}
	}

	/**
	 * Cancels Volley requests tagged with the feed URL, if there is one, and then any scheduled
	 * reload.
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
	protected boolean ignoreResponse(T data) {
		// By default a response is ignored once the fragment is detached or no longer has an
		// activity or application.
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

	/**
	 * The error text replaces the empty text only when nothing is displayed, so existing items
	 * stay visible after a failed reload.
	 */
	@Override
	public void onFeedError(SLFeedLoaderError error) {
		if (isAdded()) {
			if (getAdapter() == null || getAdapter().getCount() == 0) {
				setEmptyText(getString(getResIdErrorLoadingContentText()));
			}
			setGridShown(true);
		}
	}

	protected int getResIdErrorLoadingContentText() {
		return R.string.feed_error_loading_content;
	}
	
	protected int getResIdEmptyText() {
		return R.string.feed_empty_text;
	}
	
	protected abstract int getResIdMenu();

	protected abstract ListAdapter createAdapter();

	public abstract String getSectionId();

	public abstract void clearAdapter();

	protected abstract int getResIdGridView();

	protected abstract int getResIdRefreshMenuItem();

	protected abstract void trackPageView();

	/**
	 * Compared with the saved count in onCreateView to decide how position is restored.
	 */
	protected abstract int getNumberOfColumns();

	protected abstract void onAcceptedFeedResponse(T data);

	protected abstract String getAnalyticsScreenName();

	@Override
	public abstract Class getResponseType();

}
