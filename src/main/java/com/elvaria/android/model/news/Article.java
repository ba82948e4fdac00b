/*
 * Data holder for a news article: uid, headline, byline, dates, body text, thumbnail and type.
 * Every field except thumbnail and articleType has a setter. The dates are kept as raw strings, so
 * no parsing or time zone handling happens here.
 */
package com.elvaria.android.model.news;

import java.util.List;

public class Article {
    private String uid;
    private String headline;
    /**
     * A list of strings rather than one string; null until it is set.
     */
    private List<String> byline;
    private String creationDate;
    private String lastEditDate;
    private String fullText;
    private String thumbnail;
    private ArticleType articleType;

    /**
     * Leaves every field null.
     */
    public Article() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public List<String> getByline() {
        return byline;
    }

    public void setByline(List<String> byline) {
        this.byline = byline;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getLastEditDate() {
        return lastEditDate;
    }

    public void setLastEditDate(String lastEditDate) {
        this.lastEditDate = lastEditDate;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public ArticleType getArticleType() {
        return articleType;
    }
}
