/*
 * Read-only list of social posts, of any BaseSocialPost subclass.
 */
package com.elvaria.android.model.social;

import java.util.List;

public class Stream {
    private List<BaseSocialPost> content;

    public List<BaseSocialPost> getContent() {
        return content;
    }
}
