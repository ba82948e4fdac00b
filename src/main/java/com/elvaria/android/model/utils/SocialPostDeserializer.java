/*
 * Lets Gson build the right BaseSocialPost subtype from JSON. It reads the object's "type" field
 * and passes the same JSON back to the context along with the matching concrete class.
 */
package com.elvaria.android.model.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.elvaria.android.model.social.BaseSocialPost;
import com.elvaria.android.model.social.FacebookSocialPost;
import com.elvaria.android.model.social.InstagramSocialPost;
import com.elvaria.android.model.social.TwitterSocialPost;

import java.lang.reflect.Type;

public class SocialPostDeserializer implements JsonDeserializer<BaseSocialPost> {
    private static final String TAG = SocialPostDeserializer.class.getSimpleName();


    /**
     * The input must be a JSON object, since getAsJsonObject is called on it unconditionally.
     * Matching ignores case, so "Twitter" and "twitter" both give a TwitterSocialPost. A missing
     * type field or an unrecognised value returns null instead of throwing.
     */
    @Override
    public BaseSocialPost deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {

        String type = null;
        BaseSocialPost toReturn = null;

        JsonElement typeElement = json.getAsJsonObject().get("type");
        if (typeElement != null) {
            type = typeElement.getAsString();
        }

        if (type != null) {
            if (type.equalsIgnoreCase("twitter")) {
                toReturn = context.deserialize(json, TwitterSocialPost.class);
            } else if (type.equalsIgnoreCase("instagram")) {
                toReturn = context.deserialize(json, InstagramSocialPost.class);
            } else if (type.equalsIgnoreCase("facebook")) {
                toReturn = context.deserialize(json, FacebookSocialPost.class);
            }
        }

        return toReturn;
    }
}
