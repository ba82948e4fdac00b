/*
 * Wraps the set of Product values a user has used and answers category questions about it. Each
 * has-method builds the products that count for its category and passes them to containsAny.
 * containsAny returns true when the set holds at least one of them. productsUsed must be non-null
 * before any has-method runs, since contains on a null set throws NullPointerException.
 */
package com.zenritor.android.model;

import java.util.Set;

public class UserInfoResponse {
    private Set<Product> productsUsed;

    public UserInfoResponse(Set<Product> productsUsed) {
        this.productsUsed = productsUsed;
    }

    public boolean hasSeatUpgrades() {
        Product validProducts[] = new Product[]{Product.UPGRADE};
        return containsAny(validProducts);
    }

    public boolean hasNonSeatUpgrades() {
        // True if any one of these four is present. For example, {MEMORY} alone returns true.
        Product validProducts[] = new Product[]{Product.EXPERIENTIAL, Product.MERCHANDISE, Product.AUCTION, Product.MEMORY};
        return containsAny(validProducts);
    }

    public boolean hasReturned() {
        Product validProducts[] = new Product[]{Product.NOT_GOING};
        return containsAny(validProducts);
    }

    public boolean hasModified() {
        Product validProducts[] = new Product[]{Product.SWF};
        return containsAny(validProducts);
    }

    public void setProductsUsed(Set<Product> productsUsed) {
        this.productsUsed = productsUsed;
    }

    public boolean hasPass() {
        Product validProducts[] = new Product[]{Product.PASS};
        return containsAny(validProducts);
    }

    /**
     * Stops at the first match. An empty set or an empty array yields false.
     */
    private boolean containsAny(Product[] validProducts) {
        boolean found = false;

        for (Product product: validProducts) {
            if (productsUsed.contains(product)) {
                found = true;
                break;
            }
        }

        return found;
    }

    @Override
    public String toString() {
        // Uses the Set's own toString, so a null set prints "Products Used: null".
        return "Products Used: " + productsUsed;
    }
}
