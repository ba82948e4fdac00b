// Stand-in for the Twitter Kit tweet UI kit, which no registry serves: registered with Fabric; tweets are loaded through TweetUtils.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
}
