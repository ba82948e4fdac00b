/*
 * Runs a login request as a BackgroundTask and handles its own result. On a successful
 * TmAuthResult, it starts a second task that fetches member info for the logged-in member id. Both
 * tasks report to the same onReceivedBackgroundResult, which tells them apart by result type; the
 * member result is only logged.
 */
package com.dranotix.amgr.sdk.fragment;

import android.util.Log;

import com.dranotix.amgr.sdk.helpers.BackgroundTask;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.TmAuthResult;
import com.dranotix.amgr.sdk.objects.TmGetMemberInfo;
import com.dranotix.amgr.sdk.objects.TmGetMemberResult;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmResultBase;

public class LoginTask extends BackgroundTask<TmLoginInfo, TmAuthResult> implements BackgroundTask.OnReceivedBackgroundResultListener
{
    private static final String TAG = MiscUtils.makeLogTag(LoginTask.class);

    public LoginTask()
    {
        // Gives BackgroundTask the result type and registers this task as its own result listener,
        // so the login result comes back to onReceivedBackgroundResult.
        super(TmAuthResult.class);
        setOnReceivedBackgroundResultListener(this);
    }

    @Override
    protected TmAuthResult doBackgroundTask(TmLoginInfo info)
    {
        return TmAccountManager.login(info);
    }

    @Override
    public void onReceivedBackgroundResult(TmResultBase result)
    {
        Log.d(TAG, "onReceivedBackgroundResult() fired");

        // The two type checks are separate rather than else-if, and a result of neither type is
        // ignored.
        if (result instanceof TmAuthResult)
        {
            Log.d(TAG, "-- result instanceof TmAuthResult --> true");
            if (result.success)
            {
                Log.d(TAG, "-- -- result.success --> true");
                getMemberInfo();
            }
            else
            {
                Log.d(TAG, "-- -- result.success --> false");
                Log.d(TAG, "-- -- isLoggedIn() --> " + TmAccountManager.isLoggedIn());
            }
        }
        if (result instanceof TmGetMemberResult)
        {
            Log.d(TAG, "-- result instanceof TmGetMemberResult --> true");
            if (result.success)
            {
                Log.d(TAG, "-- -- result.success --> true");
            }
            else
            {
                Log.d(TAG, "-- -- result.success --> false");
            }
        }
    }

    private void getMemberInfo()
    {
        Log.d(LoginTask.TAG, "loginTask.getMemberInfo() fired");
        TmGetMemberInfo gmInfo = new TmGetMemberInfo();
        // The member id is read from TmAccountManager only after the login has succeeded.
        gmInfo.member_id = TmAccountManager.getMemberId();

        GetMemberTask gmTask = new GetMemberTask();
        // Registering this LoginTask as the listener routes the member result back into the
        // TmGetMemberResult branch of onReceivedBackgroundResult.
        gmTask.setOnReceivedBackgroundResultListener(LoginTask.this);
        gmTask.execute(gmInfo);
    }

    /**
     * Static nested class, so it holds no reference to the LoginTask that starts it.
     */
    private static class GetMemberTask extends BackgroundTask<TmGetMemberInfo, TmGetMemberResult>
    {
        public GetMemberTask()
        {
            super(TmGetMemberResult.class);
        }

        @Override
        protected TmGetMemberResult doBackgroundTask(TmGetMemberInfo info)
        {
            Log.d(TAG, "getMemberTask.doBackgroundTask() fired");
            return TmAccountManager.ensureGetMember(info);
        }
    }
}
