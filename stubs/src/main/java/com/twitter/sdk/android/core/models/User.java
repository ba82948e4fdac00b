// Stand-in for the Twitter Kit core models, which no registry serves: the author of a tweet as the statuses API answers it (snake_case JSON names).
package com.twitter.sdk.android.core.models;

public class User {
    public long id;
    public String name;
    public String screenName;
    public String profileImageUrlHttps;
}
