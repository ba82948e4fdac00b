// Stands in for play-services-maps' SupportMapFragment (a blank surface, no map is rendered): the served maps builds are AndroidX and don't fit support-v4 25.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private final Runnable mDeliverCallbacks = new Runnable() {
        @Override
        public void run() {
            deliverPendingCallbacks();
        }
    };
    private GoogleMap mMap;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        View surface = new View(inflater.getContext());
        surface.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        root.addView(surface, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!mPendingCallbacks.isEmpty()) {
            mHandler.post(mDeliverCallbacks);
        }
        return root;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        mPendingCallbacks.add(callback);
        if (getView() != null) {
            mHandler.post(mDeliverCallbacks);
        }
    }

    private void deliverPendingCallbacks() {
        if (getView() == null) {
            return;
        }
        if (mMap == null) {
            // The fragment keeps one GoogleMap and hands it to every callback, creating it here on
            // first delivery; in the library the map comes from the maps service and apps cannot
            // construct one.
            mMap = new GoogleMap();
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(mPendingCallbacks);
        mPendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(mMap);
        }
    }
}
