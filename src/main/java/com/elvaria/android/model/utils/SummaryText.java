/*
 * Mutable text holder; withText sets it and returns this for chaining.
 */
package com.elvaria.android.model.utils;

public class SummaryText {
    public String text;

    public SummaryText withText(String text) {
        this.text = text;
        return this;
    }
}
