package com.elvaria.android.gameday.gimbal;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.gimbal.android.Communication;
import com.gimbal.android.CommunicationListener;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.Push;
import com.gimbal.android.Visit;
import com.elvaria.android.gameday.activity.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Key constants are shared with GimbalDialogFragment and with the preferences file, so changing
 * one changes what is stored and read.
 */
public class SLGimbal extends SLGimbalAbstract {
    public static final String GIMBAL_NEW_EVENT_ACTION = "GIMBAL_EVENT_ACTION";
    public static final String KEY_SLGIMBAL_DIALOGS_LIST = "slgimbal_dialogs_list";
    public static final String KEY_PREFERENCE_FILE = "beacon_coupon_prefs";
    public static final String KEY_GIMBAL_TITLE = "title";
    public static final String KEY_GIMBAL_MESSAGE = "body";
    public static final String KEY_GIMBAL_CODE = "couponcode";
    /**
     * The console value is in minutes. getAttributes replaces it with an absolute expiry in
     * milliseconds under the same key.
     */
    public static final String KEY_GIMBAL_TTL_MINS_IN_MILLI = "ttlminutes";

    /**
     * Get Gimbal attributes set on a communication in the Gimbal console, and store them into a bundle.
     *
     * @param visitCommunication Gimbal communication
     * @return Bundle with attributes or null if no attributes set
     */
    public Bundle getAttributes(Communication visitCommunication) {
        // Keys are lowercased, so console casing does not matter. Example: ttlminutes=15 at time T
        // is stored as T + 900000. A non-integer minutes value throws NumberFormatException.
        Bundle attributes = new Bundle();

        if (visitCommunication != null && visitCommunication.getAttributes() != null) {
            // This shared field is overwritten on every call.
            mGimbalAttributes = visitCommunication.getAttributes().getAllKeys();

            if (mGimbalAttributes != null) {
                for (String key : mGimbalAttributes) {
                    if (key != null) {
                        if (key.equalsIgnoreCase(KEY_GIMBAL_TTL_MINS_IN_MILLI)) {
                            int mins = Integer.valueOf(visitCommunication.getAttributes().getValue(key));
                            attributes.putString(KEY_GIMBAL_TTL_MINS_IN_MILLI, String.valueOf(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(mins)));
                        } else {
                            attributes.putString(key.toLowerCase(), visitCommunication.getAttributes().getValue(key));
                            Log.e("INFO", "key = " + key + "value = " + visitCommunication.getAttributes().getValue(key));
                        }
                    }
                }
            }
        }

        // An empty bundle becomes null, so callers build a fallback from the communication's title
        // and description.
        if (attributes.size() < 1) {
            attributes = null;
        }

        return attributes;
    }

    protected void setPlaceEventListener() {
        addPlaceEventListener(new SLGimbalPlaceEventListener());
    }

    protected void setCommunicationEventListener() {
        addCommunicationEventListener(new SLGimbalCommunicationListener());
    }

    public class SLGimbalCommunicationListener extends CommunicationListener {
        /*This method is called when some new communications are received from Gimbal. You can update your UI or trigger Geofence based on the communication */

        @Override
        public Collection<Communication> presentNotificationForCommunications(
                Collection<Communication> communications, Visit visit) {

            Log.i("presentNotification", "Collection = " + communications.toString());
            Log.i("presentNotification", "Collection size = " + communications.size());
            Log.i("presentNotification", visit.toString());
            Log.i("presentNotification", "Dwell time = " + visit.getDwellTimeInMillis());
            Log.i("presentNotification", "Arrival Time = " + visit.getArrivalTimeInMillis());
            Log.i("presentNotification", "Place = " + visit.getPlace());


            // Create new bundles list with all the communications
            List<Bundle> listOfBundles = addAllCommunicationsToBundleList(communications);

            // Every communication yields one bundle, so the list is empty only when the collection
            // was empty; null is returned in that case.
            if (listOfBundles != null && listOfBundles.size() >= 1) {
                // Create a pop up with the messages and notify activity so it can be shown
                notifyActivity(listOfBundles, false);
            } else {
                communications = null;
            }
            return communications;
        }

        @Override
        public Collection<Communication> presentNotificationForCommunications(
                Collection<Communication> communications, Push push) {
            // Push communications are returned unchanged and nothing is broadcast.
            return communications;
        }

        @Override
        public void onNotificationClicked(List<Communication> communications) {
            /*Called when user clicks notification on the phone */

            // Create new bundles list with the last communication
            final List<Bundle> listOfBundles = addLastCommunicationToBundleList(communications);

            if (listOfBundles != null && listOfBundles.size() >= 1) {
                /**
                 * If the app has been closed so the notification can open the activity again
                 */
                Intent notificationIntent = new Intent(mContext, MainActivity.class);
                // With SINGLE_TOP, an instance already on top receives the intent through
                // onNewIntent instead of a new instance being created.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                notificationIntent.setClass(mContext, MainActivity.class);
                if (listOfBundles.size() > 0)
                    notificationIntent.putExtra(KEY_SLGIMBAL_DIALOGS_LIST, listOfBundles.get(listOfBundles.size() - 1));

                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

                try {
                    pendingIntent.send(mContext, 0, notificationIntent);
                } catch (PendingIntent.CanceledException e) {
                    Log.e("onClicked", e.getMessage(), e);
                }
                /* add a delay so activity has time to start before sending the bundle, otherwise race condition may happen and
					the bundle may not get to activity. */
                Handler handler = new Handler();
                // The last bundle is delivered twice: as an intent extra above, and by this
                // broadcast 500 ms later.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Create a pop up with the messages and notify activity so it can be shown
                        // Notify activity only the last communication
                        notifyActivity(listOfBundles.get(listOfBundles.size() - 1));
                    }
                }, 500);
            }
        }
    }

    public class SLGimbalPlaceEventListener extends PlaceEventListener {
        @Override
        public void onVisitStart(Visit visit) {
            Log.i("onVisitStart", visit.toString());
            Log.i("onVisitStart", "Dwell time = " + visit.getDwellTimeInMillis());
            Log.i("onVisitStart", "Arrival Time = " + visit.getArrivalTimeInMillis());
            Log.i("onVisitStart", "Place = " + visit.getPlace());
        }

        @Override
        public void onVisitEnd(Visit visit) {
            Log.i("onVisitEnd", visit.toString());
            Log.i("onVisitEnd", "Departure Time = " + visit.getDepartureTimeInMillis());
        }
    }

    /**
     * true: only the last bundle is sent; false: every bundle is sent in list order.
     */
    private void notifyActivity(List<Bundle> listOfBundles, boolean showSingleDialogEveryTime) {
        if (showSingleDialogEveryTime) {
            // in this case we only need to show the last communication received
            if (listOfBundles.size() > 0)
                sendBroadcast(new Intent(), listOfBundles.get(listOfBundles.size() - 1));
        } else {
            // in this case we will send all the elements in the list
            Intent intent;
            for (int i = 0; i < listOfBundles.size(); i++) {
                intent = new Intent();
                sendBroadcast(intent, listOfBundles.get(i));
            }
        }
    }

    private void sendBroadcast(Intent intent, Bundle bundle) {
        intent.putExtra(KEY_SLGIMBAL_DIALOGS_LIST, bundle);
        intent.setAction(GIMBAL_NEW_EVENT_ACTION);
        mContext.sendBroadcast(intent);
    }

    /**
     * Sends one bundle under the list key, the same shape sendBroadcast produces.
     */
    private void notifyActivity(Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtra(SLGimbal.KEY_SLGIMBAL_DIALOGS_LIST, bundle);
        intent.setAction(SLGimbal.GIMBAL_NEW_EVENT_ACTION);
        mContext.sendBroadcast(intent);
    }

    /**
     * create a list of bundles
     */
    private List<Bundle> addAllCommunicationsToBundleList(Collection<Communication> communications) {
        List<Bundle> listOfBundles = new ArrayList<>();
        Bundle bundle;

        // Communications without attributes get title and description only. Having no code, they
        // show as a plain message dialog.
        for (Communication com :
                communications) {
            bundle = getAttributes(com);
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putString(KEY_GIMBAL_TITLE, com.getTitle());
                bundle.putString(KEY_GIMBAL_MESSAGE, com.getDescription());
            }
            listOfBundles.add(bundle);
        }
        return listOfBundles;
    }

    /**
     * create a list of bundles
     */
    private List<Bundle> addLastCommunicationToBundleList(Collection<Communication> communications) {
        List<Bundle> listOfBundles = new ArrayList<>();

        // "Last" follows the collection's iteration order, as given by toArray.
        if (communications.size() > 0) {
            // we just want to read the last element of the collection
            List<Communication> comsList = new ArrayList<>();
            Object[] objects = communications.toArray();
            comsList.add((Communication) objects[objects.length - 1]);

            // now create the collection and add all valid elements
            listOfBundles = addAllCommunicationsToBundleList(comsList);
        }
        return listOfBundles;
    }

}
