/*
 * Checks how StatisticsFactory turns stat descriptors and raw stat rows into the player groupings
 * and team rows that carry labels, values and categories. descriptor() fills the public fields of
 * a StatDescriptor, and row() builds an ordered map from alternating keys and values. DESCRIPTORS,
 * built once through createDescriptorMap, is shared by both tests.
 */
package com.elvaria.android.model.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elvaria.android.model.stats.StatDescriptor;
import com.elvaria.android.model.stats.StatGrouping;
import com.elvaria.android.model.stats.TeamStat;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticsFactoryTest {

    private static StatDescriptor descriptor(String key, String label, String shortLabel, String priority,
                                             String parentKey, String totalType, String isCategory) {
        StatDescriptor d = new StatDescriptor();
        d.key = key;
        d.label = label;
        d.shortlabel = shortLabel;
        d.priority = priority;
        d.parentKey = parentKey;
        d.totalType = totalType;
        d.isTeamStatsCategory = isCategory;
        return d;
    }

    /**
     * Pairs are read two at a time, so an odd number of arguments throws
     * ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException; LinkedHashMap
     * keeps the keys in the order given.
     */
    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    /**
     * pts (priority 1) and ast (priority 3) fall under scoring, reb under defense; scoring and
     * defense are the category entries, and only scoring is marked with isTeamStatsCategory
     * "true". Priorities and flags are strings.
     */
    private static final Map<String, StatDescriptor> DESCRIPTORS = StatisticsFactory.createDescriptorMap(new StatDescriptor[] {
            descriptor("ast", "Assists", "AST", "3", "scoring", "average", null),
            descriptor("pts", "Points", "PTS", "1", "scoring", "sum", null),
            descriptor("reb", "Rebounds", null, "2", "defense", "none", null),
            descriptor("scoring", "Scoring", null, "2", null, null, "true"),
            descriptor("defense", "Defense", null, "1", null, null, null)});

    @Test
    public void playerGroupsSortByPriorityWithOneColumnPerDescribedStat() {
        // Four groups: scoring and defense have descriptors, misc has none, and empty has no rows.
        Map<String, List<Map<String, Object>>> players = new HashMap<>();
        players.put("scoring", Arrays.asList(
                row("firstName", "John", "lastName", "Smith", "playerUid", "p1", "reb", "3", "pts", 12),
                row("lastName", "Team", "ast", 4, "unknownStat", 1)));
        players.put("defense", Arrays.asList(row("lastName", "Doe", "reb", 5)));
        players.put("misc", Arrays.asList(row("lastName", "Roe", "pts", 2)));
        players.put("empty", new ArrayList<Map<String, Object>>());

        List<StatGrouping> groups = StatisticsFactory.createPlayerStatGroupingList(DESCRIPTORS, players);

        // The empty group yields no grouping; the rest come in the order misc, Defense (priority
        // 1), Scoring (priority 2), and misc keeps its key as title.
        assertEquals(3, groups.size());
        assertEquals("misc", groups.get(0).title);
        assertEquals("Defense", groups.get(1).title);
        StatGrouping scoring = groups.get(2);
        assertEquals("Scoring", scoring.title);
        // Columns are the described stats found in the group, ordered by priority: pts 1, reb 2,
        // ast 3. A short label is used where set, otherwise the label (reb has none, so Rebounds),
        // and unknownStat gets no column.
        assertArrayEquals(new String[] {"PTS", "Rebounds", "AST"}, scoring.labels);
        assertArrayEquals(new String[] {"sum", "none", "average"}, scoring.totalTypes);
        // The integer 12 comes back as the string "12", and a stat the row lacks shows as "--".
        assertArrayEquals(new String[] {"12", "3", "--"}, scoring.statItems.get(0).stats);
        assertEquals("John", scoring.statItems.get(0).firstName);
        assertEquals("p1", scoring.statItems.get(0).playerUid);
        assertArrayEquals(new String[] {"--", "--", "4"}, scoring.statItems.get(1).stats);
        assertEquals("Team", scoring.statItems.get(1).lastName);
    }

    @Test
    public void teamStatRowsJoinBothSidesUnderTheirCategory() {
        // The first row gives the away side and the second the home side, as the assertions below
        // show.
        List<TeamStat> rows = StatisticsFactory.createTeamStatList(DESCRIPTORS,
                row("pts", 70, "reb", 30), row("pts", 65, "ast", 12));

        // One row for each described stat found on either side: pts, reb and ast.
        assertEquals(3, rows.size());
        TeamStat points = rows.get(0);
        assertEquals("Points", points.title);
        assertEquals("70", points.awayTeamStat);
        assertEquals("65", points.homeTeamStat);
        // Category, parent label and parent priority come from pts's parent, the scoring
        // descriptor.
        assertEquals("scoring", points.category);
        assertEquals("Scoring", points.parentLabel);
        assertEquals("2", points.parentPriority);
        TeamStat rebounds = rows.get(1);
        assertEquals("--", rebounds.homeTeamStat);
        // reb's parent defense is not marked as a team stats category, and its row carries
        // category none, label Overall and priority "0".
        assertEquals("none", rebounds.category);
        assertEquals("Overall", rebounds.parentLabel);
        assertEquals("0", rebounds.parentPriority);
        // The third row is ast, which only the home side has: 12 home and "--" away.
        assertEquals("--", rows.get(2).awayTeamStat);
        assertEquals("12", rows.get(2).homeTeamStat);
    }
}
