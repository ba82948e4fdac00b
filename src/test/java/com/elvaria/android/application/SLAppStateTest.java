/*
 * Exercises SLAppState's lookups over sports and schools parsed from one JSON config, then the
 * current sport and school it passes to the feed URL template. Lookups given upper-case codes
 * still find the lower-case entries, and the template fills ${sportCode} and ${schoolCode} from
 * the current selection.
 */
package com.elvaria.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvaria.android.model.appconfig.School;
import com.elvaria.android.model.appconfig.SportsList;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SLAppStateTest {

    /**
     * Reduces schools to their codes so order and membership can be checked in one assertion.
     */
    private static List<String> codes(List<School> schools) {
        List<String> codes = new ArrayList<>();
        for (School school : schools) {
            codes.add(school.getSchoolCode());
        }
        return codes;
    }

    @Test
    public void looksUpSportsAndSchoolsAndFeedsTheTemplates() {
        // One sport lists three school codes, one with no matching school; the other sport has no
        // codes at all, and one school has an empty code.
        SportsList list = new Gson().fromJson("{sports:[{sportCode:'m-footbl',schoolCodes:['bbb','aaa','zzz']},"
                + "{sportCode:'w-baskbl'}],schools:[{schoolCode:'aaa'},{schoolCode:''},{schoolCode:'bbb'}]}", SportsList.class);
        SLAppState state = new SLAppState();
        state.setSports(list.getSports());
        state.setSchools(list.getSchools());

        assertEquals("w-baskbl", state.getSportBySportCode("W-BASKBL").getSportCode());
        // An unknown sport code gives null.
        assertNull(state.getSportBySportCode("m-golf"));
        // schools come in the sport's order; codes without a school are skipped
        assertEquals(Arrays.asList("bbb", "aaa"), codes(state.getSchoolsForSportCode("m-footbl")));
        // A sport with no school codes yields an empty list rather than null.
        assertTrue(state.getSchoolsForSportCode("w-baskbl").isEmpty());
        assertEquals("aaa", state.getSchoolBySchoolCode("AAA").getSchoolCode());
        // An unknown school code, unlike a sport, gives a school with an empty code instead of
        // null.
        assertEquals("", state.getSchoolBySchoolCode("unknown").getSchoolCode());

        state.setCurrentSport(state.getSportBySportCode("m-footbl"));
        state.setCurrentSchool(null);
        // Schools for the current sport follow the same order and skipping as the lookup by sport
        // code.
        assertEquals(Arrays.asList("bbb", "aaa"), codes(state.getSchoolsForCurrentSport()));
        // With no current school the school placeholder becomes empty, leaving the trailing slash.
        assertEquals("x/m-footbl/", state.getAppConfigManager().getPopulatedFeedUrl("x/${sportCode}/${schoolCode}"));
        state.setCurrentSchool(state.getSchoolBySchoolCode("bbb"));
        assertEquals("x/m-footbl/bbb", state.getAppConfigManager().getPopulatedFeedUrl("x/${sportCode}/${schoolCode}"));
    }
}
