/*
 * Twitter post that adds a Data object holding a string id. In the Parcel form, the base fields
 * come first and Data follows as one JSON string made by Gson, so the constructor reads it right
 * after super(in). When parsed, Data accepts either id_str or idStr as the key.
 */
package com.elvaria.android.model.social;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TwitterSocialPost extends BaseSocialPost {

    private static final String CLASS_NAME = TwitterSocialPost.class.getName();

    private Data data;

    public TwitterSocialPost() {}

    public TwitterSocialPost(Parcel in) {
        super(in);
        String dataJson = in.readString();
        data = new Gson().fromJson(dataJson, Data.class);
    }

    public Data getData() {
        return data;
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

    public static class Data {
        @SerializedName(value = "id_str", alternate = {"idStr"})
        private String idStr;

        public String getIdStr() {
            return idStr;
        }
    }
}
