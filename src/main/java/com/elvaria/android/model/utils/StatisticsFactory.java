/*
 * Turns raw stat maps into display models, with StatDescriptor entries supplying labels, short
 * labels, total types, chart types and priorities. createDescriptorMap indexes descriptors by key
 * for both paths. The player path builds one StatGrouping per group key, with priority-sorted
 * columns and one StatItem row per player. The team path builds one TeamStat per stat found in
 * either team's map. Priorities are parsed from strings, with unparseable values treated as 0, and
 * both results are sorted ascending by priority.
 */
package com.elvaria.android.model.utils;

import com.elvaria.android.model.stats.StatDescriptor;
import com.elvaria.android.model.stats.StatGrouping;
import com.elvaria.android.model.stats.StatItem;
import com.elvaria.android.model.stats.TeamStat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsFactory {

    private static final String TAG = StatisticsFactory.class.getSimpleName();

    /**
     * Placeholder for a stat a player or team has no value for, so each row keeps one cell per
     * column.
     */
    private static final String EMPTY_STAT = "--";
    /**
     * Identity keys in each player map; they are kept out of the stat columns and copied into the
     * StatItem's name and id fields instead.
     */
    private static final String PLAYER_STAT_FIRST_NAME = "firstName";
    private static final String PLAYER_STAT_LAST_NAME = "lastName";
    private static final String PLAYER_STAT_PLAYER_UID = "playerUid";

    /**
     * Builds a list of StatGroups
     * @param statDescriptors - The descriptor entity that contains the key to label map
     * @param playerStats - The player stats.  This is the groupings of stats by key
     * @return list of player stat groups
     */
    public static List<StatGrouping> createPlayerStatGroupingList(Map<String, StatDescriptor> statDescriptors, Map<String, List<Map<String, Object>>> playerStats) {
        // Groups with no rows or no labels are dropped; a group has no labels when none of its
        // players' stat keys has a descriptor.
        List<StatGrouping> statGroupings = new ArrayList<>();
        // playerStats must not be null, since keySet is called on it directly. Collections.sort is
        // stable, so groups with equal priority keep this map's iteration order.
        for (String key : playerStats.keySet()) {
            StatGrouping statGroup = createPlayerStatGrouping(key, playerStats.get(key), statDescriptors);
            if (statGroup != null && statGroup.statItems != null && !statGroup.statItems.isEmpty() && statGroup.labels != null && statGroup.labels.length > 0) {
                statGroupings.add(statGroup);
            }
        }

        // Sort the groups by priority
        Collections.sort(statGroupings, new StatGroupingComparator());

        return statGroupings;
    }

    /**
     * Returns null when playerStats is null or empty, or when statDescriptors is null.
     */
    public static StatGrouping createPlayerStatGrouping(String groupKey, List<Map<String, Object>> playerStats, Map<String, StatDescriptor> statDescriptors) {

        StatGrouping statGroup = null;

        if (playerStats != null && !playerStats.isEmpty() && statDescriptors != null) {

            // Build a list of all of the available stats
            List<String> labelList = new ArrayList<>();
            List<StatDescriptor> descriptors = new ArrayList<>();
            // The columns are the union of stat keys across all players, in first-seen order,
            // keeping only keys that have a descriptor. labelList stops a key shared by several
            // players from being added twice. Example: players {goals, assists} and {goals,
            // saves}, with descriptors for goals and saves only, yield the columns goals and
            // saves. The stable sort that follows keeps this order among equal priorities.
            for (Map<String, Object> map : playerStats) {
                for (String statKey : map.keySet()) {
                    if (!statKey.equals(PLAYER_STAT_FIRST_NAME) && !statKey.equals(PLAYER_STAT_LAST_NAME) && !statKey.equals(PLAYER_STAT_PLAYER_UID)) {
                        if (!labelList.contains(statKey) && statDescriptors.containsKey(statKey)) {
                            descriptors.add(statDescriptors.get(statKey));
                            labelList.add(statKey);
                        }
                    }
                }
            }

            // Sort the statDescriptors based on priority
            Collections.sort(descriptors, new DescriptorComparator());

            // Now we build the stat grouping
            statGroup = new StatGrouping();
            statGroup.key = groupKey;
            // Without a descriptor for the group key itself, the raw key becomes the title and the
            // priority is 0. A null or non-numeric priority string also becomes 0, because
            // parseInt throws NumberFormatException for both.
            if(statDescriptors.containsKey(groupKey)) {
                statGroup.title =  statDescriptors.get(groupKey).label;
                int priority;
                try {
                    priority = Integer.parseInt(statDescriptors.get(groupKey).priority);
                } catch (NumberFormatException e) {
                    priority = 0;
                }
                statGroup.priority = priority;
            } else {
                statGroup.title = groupKey;
                statGroup.priority = 0;
            }

            List<String> labels = new ArrayList<>();
            List<String> totalTypes = new ArrayList<>();
            for (StatDescriptor descriptor : descriptors) {
                // Uses the short label when it is non-empty and the full label otherwise. labels
                // and totalTypes stay index-aligned with the sorted descriptors.
                labels.add(((descriptor.shortlabel == null || descriptor.shortlabel.length() <= 0)?descriptor.label:descriptor.shortlabel));
                totalTypes.add(descriptor.totalType);
            }

            statGroup.labels = labels.toArray(new String[labels.size()]);
            statGroup.totalTypes = totalTypes.toArray(new String[totalTypes.size()]);


            // Now for each player
            for (Map<String, Object> map : playerStats) {

                // Each player row holds one value per sorted column, so stats[i] lines up with
                // labels[i]. Example: with columns goals and saves, a player map {goals=3} gives
                // ["3", "--"].
                StatItem stat = new StatItem();
                List<String> stats = new ArrayList<>();
                for (StatDescriptor descriptor : descriptors) {
                    if (map.containsKey(descriptor.key)) {
                        stats.add(map.get(descriptor.key).toString());
                    } else {
                        stats.add(EMPTY_STAT);
                    }
                }

                stat.stats = stats.toArray(new String[stats.size()]);

                // Pick up the player identity fields
                for (String key : map.keySet()) {
                    // Identity fields are copied only when present; an absent name or id leaves
                    // that StatItem field unset.
                    if (PLAYER_STAT_FIRST_NAME.equals(key)) {
                        stat.firstName = map.get(key).toString();
                    } else if (PLAYER_STAT_LAST_NAME.equals(key)) {
                        stat.lastName = map.get(key).toString();
                    } else if (PLAYER_STAT_PLAYER_UID.equals(key)) {
                        stat.playerUid = map.get(key).toString();
                    }
                }

                statGroup.statItems.add(stat);
            }
        }

        return statGroup;
    }

    /**
     * statDescriptors must not be null here, since containsKey is called on it, while either team
     * map may be null.
     */
    public static List<TeamStat> createTeamStatList(Map<String, StatDescriptor> statDescriptors, Map<String, Object> awayTeamStats, Map<String, Object> homeTeamStats) {

        List<TeamStat> teamStats = new ArrayList<>();
        List<String> labelList = new ArrayList<>();
        List<StatDescriptor> descriptors = new ArrayList<>();

        // Build a list of all of the available stats
        if (awayTeamStats != null) {
            // Stat keys are gathered from the away map and then the home map without duplicates,
            // so a stat present for only one team still gets a row.
            for (String statKey : awayTeamStats.keySet()) {
                if (!labelList.contains(statKey) && statDescriptors.containsKey(statKey)) {
                    labelList.add(statKey);
                    descriptors.add(statDescriptors.get(statKey));
                }
            }
        }
        if (homeTeamStats != null) {
            for (String statKey : homeTeamStats.keySet()) {
                if (!labelList.contains(statKey) && statDescriptors.containsKey(statKey)) {
                    labelList.add(statKey);
                    descriptors.add(statDescriptors.get(statKey));
                }
            }
        }

        // We iterate the available descriptors instead of the awayTeamStats or homeTeamStats individually
        // so we can sort on priority before building team stats
        if (descriptors != null) {
            // The sort is stable, so stats with equal priority keep their away-then-home
            // first-seen order.
            Collections.sort(descriptors, new DescriptorComparator());

            for (StatDescriptor descriptor : descriptors) {
                TeamStat teamStat = new TeamStat();
                teamStat.title = descriptor.label;
                teamStat.chartType = descriptor.chartType;
                teamStat.parentKey = descriptor.parentKey;

                teamStat.priority = descriptor.priority;
                // A stat gets a category only when its parent descriptor exists and its
                // isTeamStatsCategory is "true" in any case. The category is then the parent's
                // key; in every other case it is "none".
                if (statDescriptors.containsKey(teamStat.parentKey) && statDescriptors.get(descriptor.parentKey).isTeamStatsCategory != null && statDescriptors.get(descriptor.parentKey).isTeamStatsCategory.equalsIgnoreCase("true")) {
                    teamStat.category = statDescriptors.get(descriptor.parentKey).key;
                } else {
                    teamStat.category = "none";
                }

                // Under the same parent condition, the parent's priority is used when non-empty;
                // every other case gives "0". Example: a parent with isTeamStatsCategory "TRUE"
                // and priority "" yields "0".
                if (statDescriptors.containsKey(teamStat.parentKey) && statDescriptors.get(descriptor.parentKey).isTeamStatsCategory != null && statDescriptors.get(descriptor.parentKey).isTeamStatsCategory.equalsIgnoreCase("true")) {
                    if (statDescriptors.containsKey(teamStat.parentKey) && statDescriptors.get(descriptor.parentKey).priority != null && !statDescriptors.get(descriptor.parentKey).priority.isEmpty()) {
                        teamStat.parentPriority = statDescriptors.get(descriptor.parentKey).priority;
                    } else {
                        teamStat.parentPriority = "0";
                    }
                } else {
                    teamStat.parentPriority = "0";
                }

                // The parent label follows the same rule, defaulting to "Overall" when the parent
                // is not a category or has an empty label.
                if (statDescriptors.containsKey(teamStat.parentKey) && statDescriptors.get(descriptor.parentKey).isTeamStatsCategory != null && statDescriptors.get(descriptor.parentKey).isTeamStatsCategory.equalsIgnoreCase("true")) {
                    if (statDescriptors.containsKey(teamStat.parentKey) && statDescriptors.get(descriptor.parentKey).label != null && !statDescriptors.get(descriptor.parentKey).label.isEmpty()) {
                        teamStat.parentLabel = statDescriptors.get(descriptor.parentKey).label;
                    } else {
                        teamStat.parentLabel = "Overall";
                    }
                } else {
                    teamStat.parentLabel = "Overall";
                }

                // When a team's map is null, that side's value stays null instead of "--", which
                // is distinct from a key missing from a present map.
                if (awayTeamStats != null) {
                    if (awayTeamStats.containsKey(descriptor.key)) {
                        teamStat.awayTeamStat = awayTeamStats.get(descriptor.key).toString();
                    } else {
                        teamStat.awayTeamStat = EMPTY_STAT;
                    }
                }
                if (homeTeamStats != null) {
                    if (homeTeamStats.containsKey(descriptor.key)) {
                        teamStat.homeTeamStat = homeTeamStats.get(descriptor.key).toString();
                    } else {
                        teamStat.homeTeamStat = EMPTY_STAT;
                    }
                }

                teamStats.add(teamStat);
            }
        }


        return teamStats;
    }

    /**
     * A later descriptor with the same key replaces an earlier one in the map, and a null array
     * gives an empty map.
     */
    public static Map<String, StatDescriptor> createDescriptorMap(StatDescriptor[] descriptors) {
        Map<String, StatDescriptor> statDescriptorsMap = new HashMap<>();

        if (descriptors != null) {
            for (StatDescriptor descriptor : descriptors) {
                statDescriptorsMap.put(descriptor.key, descriptor);
            }
        }

        return statDescriptorsMap;
    }

    /**
     * Orders descriptors ascending by integer priority, with null or non-numeric priorities
     * counted as 0. Example: priorities "2", "x" and "1" sort as "x", "1", "2".
     */
    static class DescriptorComparator implements Comparator<StatDescriptor> {
        @Override
        public int compare(StatDescriptor descriptor1, StatDescriptor descriptor2) {
            int priority1, priority2;
            try {
                priority1 = Integer.parseInt(descriptor1.priority);
            } catch (NumberFormatException e) {
                priority1 = 0;
            }
            try {
                priority2 = Integer.parseInt(descriptor2.priority);
            } catch (NumberFormatException e) {
                priority2 = 0;
            }

            return priority1 - priority2;
        }
    }

    /**
     * Orders groups ascending by the int priority already parsed when each group was built.
     */
    static class StatGroupingComparator implements Comparator<StatGrouping> {
        @Override
        public int compare(StatGrouping group1, StatGrouping group2) {
            return group1.priority - group2.priority;
        }
    }
}
