/*
 * Runs doBackgroundTask on an AsyncTask worker thread with the first execute argument. It then
 * passes the result to each registered listener in onPostExecute, which AsyncTask runs on the main
 * thread. A null result is replaced by a new instance of the class passed to the constructor.
 */
package com.dranotix.amgr.sdk.helpers;

import android.os.AsyncTask;

import com.dranotix.amgr.sdk.objects.TmResultBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Separate background work from main thread.
 */

public abstract class BackgroundTask<T, V extends TmResultBase> extends AsyncTask<T, Void, V> {

    private static final String TAG = MiscUtils.makeLogTag(BackgroundTask.class);

    /**
     * Class used to build the fallback result. It needs an accessible no-argument constructor;
     * otherwise getInstance returns null and listeners receive null.
     */
    private Class<V> mType = null;
    /**
     * Listeners must be added before execute, because onPostExecute reads this list on the main
     * thread.
     */
    private List<OnReceivedBackgroundResultListener> mListeners;

    public BackgroundTask(Class<V> type) {
        super();
        mListeners = new ArrayList<OnReceivedBackgroundResultListener>();
        mType = type;
    }

    @SuppressWarnings("unused")
    public void setOnReceivedBackgroundResultListener(OnReceivedBackgroundResultListener listener) {
        mListeners.add(listener);
    }

    @SuppressWarnings("unused")
    public interface OnReceivedBackgroundResultListener {
        void onReceivedBackgroundResult(TmResultBase result);
    }

    @Override
    protected V doInBackground(T... params) {
        V result = null;
        T requestData = null;
        // Only params[0] is used, and with no arguments the subclass receives null.
        if (params != null && params.length > 0) {
            requestData = params[0];
        }
        try {
            result = doBackgroundTask(requestData);
            if (result != null)
                return result;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } finally {
            // Fall back to an empty result instance when the task produced nothing.
            if (result == null) {
                result = getInstance();
            }

        }
        return result;
    }

    @Override
    protected void onPostExecute(V result) {
        try {
            for (OnReceivedBackgroundResultListener listener : mListeners) {
                listener.onReceivedBackgroundResult(result);
            }
        } finally {
        }
    }

    protected abstract V doBackgroundTask(T info);

    /**
     * Instantiates a class of generic type V.
     *
     * @return the instance of type V.
     */
    private V getInstance() {
        try {
            return mType.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

}
