/*
 * Facebook post with id, message, creation time and author name, mapped by Gson with created_time
 * renamed; queryFields returns the matching field list to request.
 */
package com.elvaria.android.model.social;

import com.google.gson.annotations.SerializedName;

public class Facebook {

    private static final String QUERY_FIELDS = "id,message,created_time,from";

    private String id;

    private String message;

    @SerializedName("created_time")
    private String createdTime;

    private Author from;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getAuthorName() {
        // Returns null when the post has no author object.
        return from == null ? null : from.name;
    }

    public static String queryFields() {
        return QUERY_FIELDS;
    }

    private static class Author {
        private String name;
    }
}
