/*
 * Instagram post that adds no fields; it only names its class so BaseSocialPost's CREATOR can
 * rebuild it from a Parcel.
 */
package com.elvaria.android.model.social;

import android.os.Parcel;

public class InstagramSocialPost extends BaseSocialPost {

    private static final String CLASS_NAME = InstagramSocialPost.class.getName();

    public InstagramSocialPost() {}

    public InstagramSocialPost(Parcel in) {
        super(in);
    }

    @Override
    public String getClassNameForParcel() {
        return CLASS_NAME;
    }
}
