/*
 * Syncs the sample config, starts MainActivity, switches to the media section and builds every
 * Media row of its list adapter. The rows are keyed by media uid, and the test checks that a video
 * on-demand item shows only the video control while an audio item shows only the audio control.
 */
package com.elvaria.android.gameday.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.ScreensTestSupport;
import com.elvaria.android.gameday.activity.MainActivity;
import com.elvaria.android.gameday.fragment.GamedayMediaFragment;
import com.elvaria.android.model.media.Media;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestSupport.TestApplication.class)
public class GamedayMediaAdapterTest {

    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = ScreensTestSupport.startServer();
    }

    @After
    public void stop() {
        ScreensTestSupport.stop(controller, server);
    }

    @Test
    public void onDemandRowsGetTheButtonOfTheirMediaType() {
        ScreensTestSupport.syncConfig();
        controller = ScreensTestSupport.startMainActivity();
        GamedayMediaFragment media = (GamedayMediaFragment) ScreensTestSupport.showSection(controller.get(), "media");
        // The extra second gives the media feed time to arrive after the fragment is shown.
        ScreensTestSupport.runLooper(1000);

        ListAdapter list = media.getListAdapter();
        Map<String, View> rows = new HashMap<>();
        // Items that are not Media, such as section headers, are skipped. Each row is inflated
        // fresh, with a null convertView, so no recycled row carries another row's visibility.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i) instanceof Media) {
                rows.put(((Media) list.getItem(i)).getUid(), list.getView(i, null, media.getListView()));
            }
        }
        // The key set is the message, so a failure shows which uids did reach the list.
        assertTrue(rows.keySet().toString(), rows.containsKey("od-fb-01") && rows.containsKey("od-fb-04"));

        View video = rows.get("od-fb-01");
        // The video item must show the video control and hide the audio one with GONE, not
        // INVISIBLE, so the hidden button takes no space.
        assertEquals(View.VISIBLE, video.findViewById(R.id.view_media_event_head_to_head_media_control_video).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.view_media_event_head_to_head_media_control_audio).getVisibility());
        View audio = rows.get("od-fb-04");
        // The audio item is the mirror case, showing audio and hiding video.
        assertEquals(View.VISIBLE, audio.findViewById(R.id.view_media_event_head_to_head_media_control_audio).getVisibility());
        assertEquals(View.GONE, audio.findViewById(R.id.view_media_event_head_to_head_media_control_video).getVisibility());
    }
}
