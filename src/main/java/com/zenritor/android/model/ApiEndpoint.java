/*
 * Endpoints that can be requested, each paired with the string value getValue returns.
 */
package com.zenritor.android.model;

public enum ApiEndpoint {
    PRODUCT_INFO("productInfo"),
    USER_INFO("userInfo"),
    ALL_INFO("allInfo");

    private final String value;

    ApiEndpoint(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
