/*
 * Robolectric tests for AppConfigManager. One fills ${...} URL templates from persistent
 * properties and per-call key/value pairs. The other builds an AppConfig from JSON with Gson and
 * checks feed lookups, feed time-to-live and per-sport section lists.
 */
package com.elvaria.android.networking.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvaria.android.model.appconfig.AppConfig;
import com.elvaria.android.model.appconfig.Sport;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {

    /**
     * As the asserts show, ${name=key} becomes name=value when key has a value and vanishes
     * otherwise. ${key} becomes the bare value or nothing. Text outside braces, such as s=, is
     * always kept.
     */
    private static final String TEMPLATE = "http://h/${env}/feed?${sport=sportCode}&${page=pageNum}&${missing}&s=${season}";

    @Test
    public void fillsTemplatesFromPersistentAndPerCallValues() {
        AppConfigManager manager = new AppConfigManager();
        manager.setPersistentProperty("sportCode", "m-footbl");
        manager.setPersistentProperty("env", "prod");

        // Only env and sportCode are set, so the result is prod, then sport=m-footbl, then empty
        // page and missing slots between the ampersands, then an empty season after s=.
        assertEquals("http://h/prod/feed?sport=m-footbl&&&s=", manager.getPopulatedFeedUrl(TEMPLATE));
        // per-call pairs win for that call only; values are inserted literally
        assertEquals("http://h/prod/feed?sport=w-baskbl&page=2&&s=a$1\\b",
                manager.getPopulatedFeedUrl(TEMPLATE, "sportCode", "w-baskbl", "pageNum", "2", "season", "a$1\\b"));
        // an odd trailing key gets "", which drops its prefix too
        assertEquals("http://h/prod/feed?sport=m-footbl&&&s=", manager.getPopulatedFeedUrl(TEMPLATE, "pageNum"));
        // Setting null clears the property, so ${env} becomes empty and leaves a double slash in
        // the path.
        manager.setPersistentProperty("env", null);
        assertEquals("http://h//feed?sport=m-footbl&&&s=", manager.getPopulatedFeedUrl(TEMPLATE));
        assertNull(manager.getPopulatedFeedUrl(""));
    }

    @Test
    public void looksUpFeedsSectionsAndTimeToLive() {
        // Both feeds match the section id scores apart from case. Only the first has a maxAge and
        // a URL template.
        AppConfig config = new Gson().fromJson("{feeds:[{sectionId:'Scores',type:'schedule',url:'http://h/${sportCode}',maxAge:60},"
                + "{sectionId:'scores',type:'other',url:'http://second'}],"
                + "sections:{'default':[{id:'a'}],'m-footbl':[{id:'b'}]}}", AppConfig.class);
        Sport football = new Sport();
        football.setSportCode("m-footbl");
        AppConfigManager manager = new AppConfigManager(config, football);

        // Lookups ignore case and return the first match. Its ${sportCode} is filled from the
        // sport given to the constructor.
        assertEquals("http://h/m-footbl", manager.getFeedUrlBySectionId("SCORES"));
        assertEquals("http://second", manager.getFeedByType("OTHER").getUrl());
        assertNull(manager.getFeedBySectionId("none"));

        long before = System.currentTimeMillis();
        // The TTL is an absolute expiry in epoch milliseconds. A maxAge of 60 adds 60000 to the
        // clock, so the result lies between the two clock readings plus that amount; no maxAge
        // gives 0.
        long ttl = manager.getFeedTimeToLive(manager.getFeedByType("schedule"));
        assertTrue(ttl >= before + 60000 && ttl <= System.currentTimeMillis() + 60000);
        assertEquals(0, manager.getFeedTimeToLive(manager.getFeedByType("other")));

        assertEquals("b", manager.getSectionsForSport(football).get(0).getId());
        Sport unknown = new Sport();
        unknown.setSportCode("w-softbl");
        // A sport code without its own list, or a null sport, falls back to the default list.
        assertEquals("a", manager.getSectionsForSport(unknown).get(0).getId());
        assertEquals("a", manager.getSectionsForSport(null).get(0).getId());
    }
}
