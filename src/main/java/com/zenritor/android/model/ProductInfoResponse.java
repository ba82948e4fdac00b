/*
 * Open and close dates for a product, set once by the constructor; the Date objects are stored and
 * returned as given, not copied.
 */
package com.zenritor.android.model;

import java.util.Date;

public class ProductInfoResponse {
    private Date openDate;
    private Date closeDate;

    public ProductInfoResponse(Date openDate, Date closeDate) {
        this.openDate = openDate;
        this.closeDate = closeDate;
    }

    public Date getOpenDate() {
        return openDate;
    }

    public Date getCloseDate() {
        return closeDate;
    }
}
