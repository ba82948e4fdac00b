/*
 * Two navigation modes, TOTAL and HEADLESS, with no attached data.
 */
package com.zenritor.android.model;

public enum Navigation {
    TOTAL,
    HEADLESS
}
