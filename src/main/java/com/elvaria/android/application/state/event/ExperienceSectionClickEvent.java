/*
 * Event holding the url of a clicked experience section.
 */
package com.elvaria.android.application.state.event;

public class ExperienceSectionClickEvent {

    public String url;

    public ExperienceSectionClickEvent(String url) {
        this.url = url;
    }
}
