/*
 * Carries a Facebook post payload alongside the base social post fields. It moves through a Parcel
 * by writing the base fields first and then the payload as one Gson JSON string, which the Parcel
 * constructor reads back in that same order.
 */
package com.elvaria.android.model.social;

import android.os.Parcel;

import com.google.gson.Gson;

public class FacebookSocialPost extends BaseSocialPost {

    private static final String CLASS_NAME = FacebookSocialPost.class.getName();

    private Facebook data;

    public FacebookSocialPost() {}

    public FacebookSocialPost(Parcel in) {
        super(in);
        String dataJson = in.readString();
        data = new Gson().fromJson(dataJson, Facebook.class);
    }

    public Facebook getData() {
        return data;
    }

    public void setData(Facebook data) {
        this.data = data;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        String dataJson = new Gson().toJson(data);
        dest.writeString(dataJson);
    }

    @Override
    public String getClassNameForParcel() {
        return CLASS_NAME;
    }
}
