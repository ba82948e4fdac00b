/*
 * Event holding a url and an id, both stored without checks.
 */
package com.elvaria.android.application.state.event;

public class WebSectionClickEvent {

    public String url;
    public String id;

    public WebSectionClickEvent(String url, String id) {
        this.url = url;
        this.id = id;
    }
}
