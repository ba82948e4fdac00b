package com.elvaria.android.model.social;

public class Facebook {

    private static final String QUERY_FIELDS = "id";

    private String id;

    public String getId() {
        return id;
    }

    public static String queryFields() {
        return QUERY_FIELDS;
    }
}
