/*
 * Declares one callback that receives the caller context once work is done.
 */
package com.dranotix.amgr.sdk.fragment;

import com.dranotix.amgr.sdk.business.TmCallerContext;

interface TmWaitingListener {

  void onWorkDone(TmCallerContext callerContext);

}
