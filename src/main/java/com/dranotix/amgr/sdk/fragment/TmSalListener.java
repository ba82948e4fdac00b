package com.dranotix.amgr.sdk.fragment;

import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmUser;

/**
 * Callbacks the SDK uses to report model changes and errors. It also supplies the current context
 * and user.
 */
public interface TmSalListener {
    /**
     * Called after the data in Model was changed, say after login or making a purchase
     * @param api
     */
	void	onDataDirty(TmApiCall api);
	
	/**
	 * Called when an error occurs (say login fails)
	 * @param callerContext
	 * @param error
	 */
	void	onSalError(TmCallerContext callerContext, TmApiErrorResponse error);

    TmBaseContext getTmContext();
    TmUser getTmUser();
}
