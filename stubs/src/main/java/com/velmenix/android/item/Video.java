// Stand-in for the velmenix video player SDK, which no registry serves: the item an embed code names; no content server is asked, so it is taken as on demand.
package com.velmenix.android.item;

public class Video {
    private final String mEmbedCode;

    public Video(String embedCode) {
        mEmbedCode = embedCode;
    }

    public String getEmbedCode() {
        return mEmbedCode;
    }

    public boolean isLive() {
        return false;
    }
}
