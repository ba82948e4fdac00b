/*
 * Describes an image by string id, name, URL and pixel size.
 */
package com.dranotix.amgr.sdk.objects;

public class TmImageInformation {
    public String image_id;
    public String name;
    public String url;
    public int width;
    public int height;

    /**
     * This is a separate int id, independent of the string image_id.
     */
    public int image_id_internal;
}
