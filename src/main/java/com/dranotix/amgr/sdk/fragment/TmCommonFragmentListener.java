package com.dranotix.amgr.sdk.fragment;

import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;

/**
 * Callbacks through which a fragment handles SAL results and alert dialog confirmation.
 */
interface TmCommonFragmentListener
{
    /**
     * @param callerContext SAL caller context
     * @return title for the error
     */
    String getSalErrorTitleEx(TmCallerContext callerContext);

    void onAlertDialogOkClickEx(Object data);
    /**
     * data is the result that belongs to the request described by callerContext.
     */
    void onTmSalSuccessEx(TmCallerContext callerContext, Object data);

    /**
     * @param callerContext SAL caller context
     * @param error a TmApiErrorResponse object that should have information
     */
    void onTmSalErrorEx(TmCallerContext callerContext, TmApiErrorResponse error);
}
