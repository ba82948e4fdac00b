package com.elvaria.android.event.view.state;

/**
 * The team logo variant to show. The order matches the preferredIconType attribute, which is read
 * as an ordinal.
 */
public enum IconType {
    NORMAL, DARK, LIGHT
}
