/*
 * Holds one gallery Image for a show, exposed read-only through getImage.
 */
package com.elvaria.android.model.schedule;

import com.elvaria.android.model.gallery.Image;

public class Show {
    private Image image;

    public Image getImage() {
        return image;
    }
}
