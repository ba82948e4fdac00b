/*
 * Adds ring-of-honor ("roh") handling to the Gimbal base class, driven by a "deepLink" attribute
 * split on '|', such as "roh|area" or "roh|beacon|3". Setup first requests the card config JSON
 * over Volley and stores it in mJson for CardViewPager. On visit start, an area link shows an
 * invitation dialog when in the foreground and not suppressed, and records entry in shared
 * preferences. A beacon link picks a card set and reloads the pager if it is open. The
 * communication listener presents background notifications with vibration and sound, and routes
 * notification taps. Non-roh links go to the superclass. The inherited mGimbalDeepLink and
 * mAppInBackground carry state from visits to the communication listener.
 */
package com.elvaria.android.gameday.gimbal.roh;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.gimbal.android.Communication;
import com.gimbal.android.Visit;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.gimbal.SLGimbal;
import com.elvaria.android.networking.volley.SLVolley;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.List;

public class SLGimbalROH extends SLGimbal {

    /**
     * Raw config response; it is null until the first request succeeds and is read by
     * CardViewPager.
     */
    public String mJson;
    /**
     * Zero-based card-set index from the latest beacon link; -1 until one arrives.
     */
    public int mCardIndex = -1;
    /**
     * Set by CardViewPager in onCreate and cleared in onDestroy, so beacon visits can reach the
     * open pager.
     */
    public CardViewPager mViewPagerActivity;
    public Boolean mViewPagerActivityExists;
    private SharedPreferences mSharedPreferences;

    /**
     * Created lazily from the inherited context, which must be set before the first call.
     */
    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        }
        return mSharedPreferences;
    }

    @Override
    protected void doGimbalSetup() {

        // Queued before base setup, but the response is asynchronous, so mJson can still be null
        // when the first visits start.
        loadROHconfig();

        super.doGimbalSetup();
    }


    @Override
    protected void setPlaceEventListener() {
        addPlaceEventListener(new SLGimbalPlaceEventListener() {
            @Override
            public void onVisitStart(Visit visit) {
                Log.i("onVisitStart", "ROH onVisitStart");

                // Recorded for each visit so the communication listener later knows whether to
                // present a notification.
                mAppInBackground = !isAppInForeground(mContext);
                if (visit != null && visit.getPlace() != null && visit.getPlace().getAttributes() != null && visit.getPlace().getAttributes().getAllKeys() != null) {
                    mGimbalAttributes = visit.getPlace().getAttributes().getAllKeys();
                    // Reset so a link from an earlier visit does not carry over when this place
                    // has none.
                    mGimbalDeepLink = null;
                    for (String mGimbalAttribute : mGimbalAttributes) {
                        if (mGimbalAttribute.equals("deepLink")) {
                            mGimbalDeepLink = visit.getPlace().getAttributes().getValue("deepLink");
                        }
                    }

                    // without a deep link the place is handled as a non-ROH place
                    String parts[] = mGimbalDeepLink != null ? mGimbalDeepLink.split("\\|") : new String[1];

                    if (parts[0] != null && parts[0].equalsIgnoreCase("roh")) {

                        if (parts[1] != null && parts[1].equalsIgnoreCase("area")) {

                            // "supress_dialog" is set by the dialog's "not for this game" button.
                            if (!mAppInBackground && !getSharedPreferences().getBoolean("supress_dialog", false)) {
                                showROHAreaDialog(mContext);
                            }
                            // Update the shared preferences to reflect we have entered the area
                            getSharedPreferences().edit().putBoolean("has_entered_area", true).commit();
                        }
                        else if (parts[1] != null && parts[1].equalsIgnoreCase("beacon")) {
                            if (parts[2] != null) {
                                // Example: a beacon value of "3" gives index 2, the third card
                                // set. The pager reloads only when it is open; otherwise the index
                                // is just kept.
                                mCardIndex = Integer.parseInt(parts[2]) - 1;
                                if (mViewPagerActivity != null && mCardIndex >= 0 && mViewPagerActivityExists != null && mViewPagerActivityExists) {
                                    mViewPagerActivity.loadCards(mCardIndex);
                                }
                            }
                        }
                    }
                    // we didn't find an ROH deep link so ignore...
                    else {
                        //reset the gimbal deep link
                        mGimbalDeepLink = null;
                        // call superclass so it can handle non-ROH deep links
                        super.onVisitStart(visit);
                    }

                }
                // call superclass so it can handle non-ROH deep links
                else {
                    super.onVisitStart(visit);
                }
            }

        });
    }


    @Override
    protected void setCommunicationEventListener() {
        addCommunicationEventListener(new SLGimbalCommunicationListener() {
            @Override
            public Collection<Communication> presentNotificationForCommunications(Collection<Communication> communications, Visit visit) {
                // A non-roh link was reset to null on visit start, so those visits fall through to
                // the base handling.
                if (mGimbalDeepLink != null) {
                    // In the foreground this branch is skipped and null is returned, so no
                    // notification is presented; foreground area visits get the dialog instead.
                    if (mAppInBackground != null && mAppInBackground) {
                        if (mGimbalDeepLink != null) {
                            String[] parts = mGimbalDeepLink.split("\\|");
                            if (parts[0] != null && parts[0].equalsIgnoreCase("roh")) {
                                if (parts[1] != null && parts[1].equalsIgnoreCase("area")) {
                                    // no notification while the area dialog is suppressed
                                    if (getSharedPreferences().getBoolean("supress_dialog", false)) {
                                        return null;
                                    }
                                }
                            }
                        }

                        // Vibrate for 1 second
                        Vibrator v = (Vibrator) mContext.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(1000);

                        // A ringtone failure is only logged, so the communications are still
                        // returned and presented.
                        try {
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(mContext.getApplicationContext(), notification);
                            r.play();
                        } catch (Exception e) {
                            android.util.Log.e("presentNotification", e.getMessage(), e);
                        }

                        return communications;
                    }
                } else {
                    return super.presentNotificationForCommunications(communications, visit);
                }

                return null;

            }


            @Override
            public void onNotificationClicked(List<Communication> communications) {
                // With parts left empty, an unrecognised or missing link goes to the superclass.
                String deepLink = new String();
                String[] parts = {};
                // Only the first communication's attributes are examined.
                if (communications != null && communications.get(0) != null && communications.get(0).getAttributes() != null && communications.get(0).getAttributes().getAllKeys() != null) {
                    List<String> gimbalAttributes = communications.get(0).getAttributes().getAllKeys();
                    for (String gimbalAttribute : gimbalAttributes) {
                        if (gimbalAttribute.equals("deepLink")) {
                            deepLink = communications.get(0).getAttributes().getValue("deepLink");
                        }
                     }
                    if (deepLink != null && !deepLink.isEmpty()) {
                        parts = deepLink.split("\\|");
                    }
                }

                if (parts.length != 0 && parts[0] != null && parts[0].equalsIgnoreCase("roh")) {
                    if (parts[1] != null && parts[1].equalsIgnoreCase("area")) {
                        // Open the gameday stream section
                        Intent intent = new Intent(mContext, MainActivity.class);
                        // Opens the main activity at the gameday stream section, then shows the
                        // area dialog; this path ignores the "supress_dialog" flag.
                        intent.putExtra("extra_selected_section", mContext.getString(R.string.section_id_gameday_stream));
                        // Update the shared preferences to reflect we have entered the area
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
                        sharedPreferences.edit().putBoolean("has_entered_area", true).commit();
                        // Needed because the activity is started from the application context
                        // rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.getApplicationContext().startActivity(intent);
                        showROHAreaDialog(mContext);
                    } else {
                        // Other roh links, such as beacon links, just bring up the main activity.
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.getApplicationContext().startActivity(intent);
                    }
                } else { // don't recognize this deep link
                    super.onNotificationClicked(communications);
                }
            }

        });
    }

    private void loadROHconfig() {
        // The URL comes from a templated string resource filled in by the application.
        String url = ((GamedayApplication) mContext.getApplicationContext()).getPopulatedTempletizedUrl(mContext.getResources().getString(R.string.url_roh));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each successful response replaces the previous JSON.
                        mJson = response;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errors are ignored; mJson keeps its previous value
            }
        }) {

            // Decodes the body as UTF-8 regardless of any charset in the response headers, and
            // keeps the cache headers so the queue can cache the response.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

        };

        // Sent on the app's shared queue. The config is requested once per doGimbalSetup.
        SLVolley.getRequestQueue().add(stringRequest);

    }


    /**
     * Each of the three buttons sets "supress_dialog", which gates both this dialog on visit start
     * and area notifications in the background.
     */
    private static void showROHAreaDialog(final Context mContext) {

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_roh_area_dialog);
        Button rohDialogYes = (Button) dialog.findViewById(R.id.roh_dialog_yes);
        rohDialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No card_set extra is passed, so CardViewPager opens on the welcome page.
                Intent intent = new Intent(mContext, CardViewPager.class);
                mContext.startActivity(intent);
                sharedPreferences.edit().putBoolean("supress_dialog", false).commit();
                dialog.dismiss();
            }
        });
        Button rohDialogNotForThisGame = (Button) dialog.findViewById(R.id.roh_dialog_not_for_this_game);
        rohDialogNotForThisGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMaybeLaterDialog(mContext);
                // Suppression lasts until "yes" or "not now" is clicked. Because this dialog is
                // then shown only through a notification tap, that is the only way to reset it.
                sharedPreferences.edit().putBoolean("supress_dialog", true).commit();
                dialog.dismiss();
            }
        });
        Button rohDialogNotNow = (Button) dialog.findViewById(R.id.roh_dialog_not_now);
        rohDialogNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMaybeLaterDialog(mContext);
                sharedPreferences.edit().putBoolean("supress_dialog", false).commit();
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    /**
     * Title and description come from string resources.
     */
    private static void showMaybeLaterDialog(Context mContext) {
        String title = mContext.getResources().getString(R.string.roh_maybe_later_dialog_title);
        String description = mContext.getResources().getString(R.string.roh_maybe_later_dialog_description);
        showGenericDialog(mContext, title, description);
    }

    /**
     * Plain dialog with a title, a description and a single OK button that just dismisses it.
     */
    private static void showGenericDialog(final Context mContext, final String title, final String description) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_generic);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
        titleTextView.setText(title);
        TextView descriptionTextView = (TextView) dialog.findViewById(R.id.description);
        descriptionTextView.setText(description);

        Button dialogGenericOK = (Button) dialog.findViewById(R.id.dialog_generic_ok);
        dialogGenericOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
