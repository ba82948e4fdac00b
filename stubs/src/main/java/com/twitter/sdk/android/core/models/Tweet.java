// Stand-in for the Twitter Kit core models, which no registry serves: one tweet as the statuses API answers it (snake_case JSON names).
package com.twitter.sdk.android.core.models;

public class Tweet {
    public long id;
    public String idStr;
    public String createdAt;
    public String text;
    public User user;
}
