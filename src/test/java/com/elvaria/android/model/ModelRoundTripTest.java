/*
 * Checks that model objects come back intact after the trips the app sends them on: a Bundle
 * written to and read back from a Parcel as saved state is, the cursors that carry config, sports,
 * stat descriptors and sections, and the natural sort order of events. Fixtures are parsed from
 * JSON with one shared Gson.
 */
package com.elvaria.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Parcel;

import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.Section;
import com.elvaria.android.model.appconfig.Sport;
import com.elvaria.android.model.appconfig.SportsList;
import com.elvaria.android.model.schedule.Event;
import com.elvaria.android.model.stats.StatDescriptor;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelRoundTripTest {
    private static final Gson GSON = new Gson();

    /**
     * Writes the bundle, rewinds to position 0 so readBundle starts at the beginning rather than
     * the end, and passes this class's loader so the Parcelable model classes can be found; the
     * result is read before the parcel is recycled.
     */
    private static Bundle throughParcel(Bundle in) {
        Parcel parcel = Parcel.obtain();
        in.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle out = parcel.readBundle(ModelRoundTripTest.class.getClassLoader());
        parcel.recycle();
        return out;
    }

    @Test
    public void sportsAndSchoolsSurviveTheSavedStateParcel() {
        // The fixture covers a list of school codes, a nested venue with its own related list and
        // a urls map, so each nested type has to write and read itself through the parcel.
        SportsList list = GSON.fromJson("{\"sports\":[{\"sportCode\":\"m-footbl\",\"expectedPeriods\":4,"
                + "\"hasGameCenter\":true,\"schoolCodes\":[\"aaa\",\"bbb\"],\"venue\":{\"name\":\"Stadium\",\"latitude\":\"40.1\","
                + "\"related\":[{\"name\":\"Gate A\"}]},\"urls\":{\"tickets\":\"http://t\"}}],"
                + "\"schools\":[{\"schoolCode\":\"aaa\"}]}", SportsList.class);
        Bundle state = new Bundle();
        // putParcelableArrayList takes an ArrayList, so the sports and schools lists are copied
        // into one.
        state.putParcelableArrayList("sports", new ArrayList<>(list.getSports()));
        state.putParcelableArrayList("schools", new ArrayList<>(list.getSchools()));

        Bundle restored = throughParcel(state);
        Sport sport = restored.<Sport>getParcelableArrayList("sports").get(0);
        assertEquals("m-footbl", sport.getSportCode());
        assertEquals(4, sport.getExpectedPeriods());
        assertTrue(sport.hasGameCenter());
        assertEquals(Arrays.asList("aaa", "bbb"), sport.getSchoolCodes());
        assertEquals("40.1", sport.getVenue().getLatitude());
        assertEquals("Gate A", sport.getVenue().getRelated().get(0).getName());
        assertEquals("http://t", sport.getUrls().get("tickets"));
        assertEquals("aaa", restored.<com.elvaria.android.model.appconfig.School>getParcelableArrayList("schools").get(0).getSchoolCode());
    }

    @Test
    public void configSportsAndStatsSurviveTheProviderCursors() {
        // The feed URL keeps its ${sportCode} placeholder literally; the assertion below shows the
        // cursor trip does not expand it.
        AppConfig config = GSON.fromJson("{\"version\":\"7\",\"feeds\":[{\"type\":\"live\",\"url\":\"http://x/${sportCode}\",\"maxAge\":30}],"
                + "\"sections\":{\"default\":[{\"id\":\"live\",\"type\":\"native\",\"title\":\"Live\"}]}}", AppConfig.class);
        AppConfig back = AppConfig.getAppConfigFromCursor(AppConfig.getAppConfigAsCursor(config));
        assertEquals("7", back.getVersion());
        assertEquals("http://x/${sportCode}", back.getFeeds().get(0).getUrl());
        assertEquals("Live", back.getSections().get("default").get(0).getTitle());
        // A null config goes through the cursor and comes back as null.
        assertNull(AppConfig.getAppConfigFromCursor(AppConfig.getAppConfigAsCursor(null)));

        SportsList sports = GSON.fromJson("{\"sports\":[{\"sportCode\":\"w-baskbl\"}]}", SportsList.class);
        assertEquals("w-baskbl", SportsList.getSportsListFromCursor(SportsList.getSportsListAsCursor(sports)).getSports().get(0).getSportCode());

        // Each toCursor call adds one row in the StatDescriptor.COLUMNS layout, and the rows are
        // read back in insertion order, so read[1] is rushing.
        MatrixCursor cursor = new MatrixCursor(StatDescriptor.COLUMNS);
        for (String key : new String[]{"passing", "rushing"}) {
            StatDescriptor descriptor = new StatDescriptor();
            descriptor.key = key;
            descriptor.label = key.toUpperCase();
            descriptor.toCursor(cursor);
        }
        StatDescriptor[] read = StatDescriptor.getStatDescriptorsFromCursor(cursor);
        assertEquals(2, read.length);
        assertEquals("rushing", read[1].key);
        assertEquals("RUSHING", read[1].label);

        // The metadata argument is a JSON string; after the cursor trip getMetadata returns it as
        // a map with sponsor x.
        Section section = new Section("media", "native", "Media", "ic", null, true, false, true, false, null, null, "{\"sponsor\":\"x\"}", null);
        Cursor sectionCursor = section.toCursor();
        // A new cursor sits before its first row, so it is moved onto the row before the
        // Section(Cursor) constructor reads it.
        sectionCursor.moveToFirst();
        Section readSection = new Section(sectionCursor);
        assertEquals("media", readSection.getId());
        assertTrue(readSection.isSelectedFirst());
        assertEquals("x", readSection.getMetadata().get("sponsor"));
    }

    @Test
    public void eventsSortByMediaStartThenDateWithUnknownStartsLast() {
        // tie and early share a mediaStart, and tie's earlier eventDate puts it first; late
        // follows; none has no mediaStart and sorts last even though its eventDate is the
        // earliest.
        List<Event> events = Arrays.asList(
                GSON.fromJson("{\"id\":\"none\",\"eventDate\":\"2016-09-01T18:00:00Z\"}", Event.class),
                GSON.fromJson("{\"id\":\"late\",\"mediaStart\":\"2016-09-03T18:00:00Z\"}", Event.class),
                GSON.fromJson("{\"id\":\"early\",\"mediaStart\":\"2016-09-02T18:00:00Z\",\"eventDate\":\"2016-09-05T18:00:00Z\"}", Event.class),
                GSON.fromJson("{\"id\":\"tie\",\"mediaStart\":\"2016-09-02T18:00:00Z\",\"eventDate\":\"2016-09-04T18:00:00Z\"}", Event.class));
        Collections.sort(events);
        StringBuilder order = new StringBuilder();
        for (Event event : events) {
            order.append(event.getId()).append(' ');
        }
        assertEquals("tie early late none ", order.toString());
    }
}
