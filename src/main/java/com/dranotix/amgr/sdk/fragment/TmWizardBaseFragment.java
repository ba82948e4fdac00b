/*
 * Base class for wizard pages: it holds the host callback and the tickets the host passes in,
 * reports each page to the host when its widgets bind, and hands back presses to the host. The
 * callback must be set through setOnHeadlineSelectedListener before bindWidgets runs.
 */
package com.dranotix.amgr.sdk.fragment;

import android.view.View;

import com.dranotix.amgr.sdk.objects.TmTicketData;

import java.util.List;

public class TmWizardBaseFragment extends TmBaseFragment {

	protected OnHeadlineSelectedListener mCallback;
	protected List<TmTicketData> mTickets;

  public interface OnHeadlineSelectedListener {

    void onArticleSelected();

    boolean onBackButton(String validationMessage);

    TmWizardStartFragment.DataStorage onDataStorage();

    void onSetPageEx(String tag, boolean showPageNumbers);

    void onBeginAgain();
  }  

  public void setOnHeadlineSelectedListener(OnHeadlineSelectedListener listener) {
    mCallback = listener;
  }

	public void setTickets(List<TmTicketData> tickets) {
		mTickets = tickets;
	}

	@Override
	public void bindWidgets(View root) {
		// The host receives the page's simple class name as the page tag.
		mCallback.onSetPageEx(this.getClass().getSimpleName(), showWizardPageNumbers());
	}

	public boolean showWizardPageNumbers() {
		return true;
	}

	@Override
	public boolean onTmBackPressed() {
		// Returns false when no host is attached; otherwise the host gets an empty validation
		// message.
		return mCallback != null ? mCallback.onBackButton("") : false;
	}
	
	@Override
	public boolean isFullScreenFragment() {
        return setIsFullScreenFragment(true);
	}

  protected void addBackListener() {
  }
}
