// Stand-in for the Twitter Kit tweet composer, which no registry serves: the Builder opens the web tweet form with the text filled in.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {
    private static final String WEB_INTENT_URL = "https://twitter.com/intent/tweet";

    public static class Builder {
        private final Context mContext;
        private String mText;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            mContext = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null.");
            }
            if (mText != null) {
                throw new IllegalStateException("text already set.");
            }
            mText = text;
            return this;
        }

        /**
         * Only the web tweet form is opened here; the Twitter Kit builder first looks for an
         * installed Twitter app and falls back to this web URL.
         */
        private Intent createIntent() {
            Uri.Builder uri = Uri.parse(WEB_INTENT_URL).buildUpon();
            if (mText != null) {
                uri.appendQueryParameter("text", mText);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        public void show() {
            mContext.startActivity(createIntent());
        }
    }
}
