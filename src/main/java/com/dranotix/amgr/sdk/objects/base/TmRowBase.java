/*
 * Holds a row's name, formatted name and label as strings.
 */
package com.dranotix.amgr.sdk.objects.base;

public class TmRowBase {
    public String row_name;
    public String formatted_row_name;
    public String row_label;
}
