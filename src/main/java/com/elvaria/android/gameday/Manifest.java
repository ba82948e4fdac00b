/*
 * Permission name strings, each prefixed with the application package, for cloud-to-device
 * messages, ADM messages and push library data.
 */
package com.elvaria.android.gameday;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sjsu.gameday.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.sjsu.gameday.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA = "com.sjsu.gameday.permission.UA_DATA";
    }
}
