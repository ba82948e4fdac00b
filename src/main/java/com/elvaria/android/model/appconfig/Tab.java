/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package com.elvaria.android.model.appconfig;

public class Tab {
}
