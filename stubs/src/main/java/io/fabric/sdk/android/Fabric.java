// Stand-in for the Fabric SDK, which no registry serves: starts the kits it is given once, in order.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;

    private final List<Kit> mKits;

    private Fabric(List<Kit> kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            List<Kit> started = new ArrayList<>();
            if (kits != null) {
                Collections.addAll(started, kits);
            }
            for (Kit kit : started) {
                kit.onStart(context.getApplicationContext());
            }
            sInstance = new Fabric(started);
        }
        return sInstance;
    }
}
