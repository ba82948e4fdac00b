/*
 * Groups the open and close windows of three products: upgrades, sit-with-friends and not-going.
 * Each is set once by the constructor and is not null-checked, and the getters return the same
 * ProductInfoResponse objects.
 */
package com.zenritor.android.model;

public class ProductInfosResponse {
    private ProductInfoResponse upgrades;
    private ProductInfoResponse sitWithFriends;
    private ProductInfoResponse notGoing;

    public ProductInfosResponse(ProductInfoResponse upgrades, ProductInfoResponse sitWithFriends, ProductInfoResponse notGoing) {
        this.upgrades = upgrades;
        this.sitWithFriends = sitWithFriends;
        this.notGoing = notGoing;
    }

    public ProductInfoResponse getUpgrades() {
        return upgrades;
    }

    public ProductInfoResponse getSitWithFriends() {
        return sitWithFriends;
    }

    public ProductInfoResponse getNotGoing() {
        return notGoing;
    }
}
