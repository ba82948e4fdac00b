/*
 * Read-only view of one side of an event: a home-or-away marker, the school's code, name, alias
 * and abbreviation, three logo URLs, and a nested Record of results. Nothing here sets the private
 * fields, so each getter returns null until something outside fills them.
 */
package com.elvaria.android.model.schedule;

public class Participant {
    private String homeOrAway;
    private String schoolCode;
    private String schoolName;
    private String schoolAlias;
    private String schoolAbbreviation;
    private String logoUrl;
    private String logoUrlDark;
    private String logoUrlLight;
    private Record record;

    public String getHomeOrAway() {
        return homeOrAway;
    }

    public String getSchoolCode() {
        return schoolCode;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolAlias() {
        return schoolAlias;
    }

    public String getSchoolAbbreviation() {
        return schoolAbbreviation;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLogoUrlDark() {
        return logoUrlDark;
    }

    public String getLogoUrlLight() {
        return logoUrlLight;
    }

    public Record getRecord() {
        return record;
    }

    /**
     * Win, loss and draw counts plus national rank, held as boxed Integer so a missing value stays
     * null instead of reading as 0.
     */
    public static class Record {
        private Integer wins;
        private Integer losses;
        private Integer draws;
        private Integer nationalRank;

        public Integer getWins() {
            return wins;
        }

        public Integer getLosses() {
            return losses;
        }

        public Integer getDraws() {
            return draws;
        }

        public Integer getNationalRank() {
            return nationalRank;
        }
    }
}
