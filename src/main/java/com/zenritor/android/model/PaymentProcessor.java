/*
 * Each constant carries a string value, read back through getValue.
 */
package com.zenritor.android.model;

public enum PaymentProcessor {
    ;

    private final String value;

    PaymentProcessor(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
