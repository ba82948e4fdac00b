/*
 * The two article kinds, preview and recap.
 */
package com.elvaria.android.model.news;

public enum ArticleType {
    PREVIEW,
    RECAP
}
