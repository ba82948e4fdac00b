// Stands in for the Two Toasters "servos" BusProvider, which no package registry serves.
package com.twotoasters.servos.util.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public final class BusProvider {

    private static final Bus BUS = new Bus();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private BusProvider() {
    }

    public static void register(Object object) {
        BUS.register(object);
    }

    public static void unregister(Object object) {
        BUS.unregister(object);
    }

    public static void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    BUS.post(event);
                }
            });
        }
    }
}
