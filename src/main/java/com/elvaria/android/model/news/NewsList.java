/*
 * Holds the list of articles; the list is null when none was set.
 */
package com.elvaria.android.model.news;

import java.util.List;

public class NewsList {
    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }
}
