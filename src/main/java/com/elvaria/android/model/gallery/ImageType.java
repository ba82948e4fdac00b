/*
 * The size keys that Image maps to its small, medium and large fields.
 */
package com.elvaria.android.model.gallery;

public enum ImageType {
    SMALL,
    MEDIUM,
    LARGE
}
