/*
 * Product kinds, each with an int code; withValue maps a code back to its constant by scanning
 * values().
 */
package com.zenritor.android.model;

public enum Product {
    UPGRADE(1),
    EXPERIENTIAL(2),
    MERCHANDISE(3),
    AUCTION(4),
    MEMORY(5),
    NOT_GOING(6),
    SWF(7),
    PASS(8);

    private final int value;

    Product(int value) {
        this.value = value;
    }

    public static Product withValue(int value) {
        for (Product product : values()) {
            if (product.value == value) {
                return product;
            }
        }
        // Codes outside 1 to 8, such as 0 or 9, fall through to null, so callers must check.
        return null;
    }
}
