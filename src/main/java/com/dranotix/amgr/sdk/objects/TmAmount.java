/*
 * Money amount as an integer count of minor units plus a currency code, defaulting to USD.
 * greaterThan and equals refuse to mix currencies and throw IllegalStateException instead of
 * converting, so callers must match currencies first.
 */
package com.dranotix.amgr.sdk.objects;

import com.dranotix.amgr.sdk.helpers.TmPriceConversionUtils;

public class TmAmount {

    public static final String DEFAULT_CURRENCY = "USD";
    public static final String DEFAULT_CURRENCY_SYMBOL = "$";
    public int value;       // e.g., For a $20.00 face price, value = 2000.
    public String currency = "";   // e.g., "USD".

    public TmAmount() {
        currency = DEFAULT_CURRENCY;
    }

    /**
     * Takes the value already in minor units, e.g. 2000 for 20.00; it is not scaled.
     */
    public TmAmount(String newCurrency, int newValue) {
        currency = newCurrency;
        value = newValue;
    }

    /**
     * The text becomes cents through TmPriceConversionUtils.priceStringToCents, whose parsing
     * rules apply here.
     */
    public TmAmount(String newCurrency, String newValue) {
        currency = newCurrency;
        value = TmPriceConversionUtils.priceStringToCents(newValue);
    }

    /**
     * Null or a different currency throws; e.g. USD 2000 against USD 1500 returns true, but
     * against EUR 1500 it throws.
     */
    public boolean greaterThan(TmAmount rhs) {
        if (rhs == null) {
            throw new IllegalStateException(this.getClass().getName() + ": IllegalStateException: greaterThan() argument cannot be null");
        } else if (!rhs.currency.equals(this.currency)) {
            throw new IllegalStateException(this.getClass().getName() + ": IllegalStateException: currency of greaterThan() argument must be " + this.currency);
        }
        return this.value > rhs.value;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        // A null or non-TmAmount argument gives false, but a TmAmount in another currency throws
        // instead of returning false.
        if (obj != null && obj instanceof TmAmount) {
            TmAmount amount = (TmAmount) obj;
            if (amount.currency.equals(this.currency)) {
                ret = this.value == amount.value;
            } else {
                throw new IllegalStateException(this.getClass().getName() + ": IllegalStateException: currency of equals() argument must be " + this.currency);
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int hash = 31;
        if (currency != null) {
            hash = 31 * 31 + currency.hashCode();
        }
        hash = hash * 31 + this.value;
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(this.getClass().getSimpleName()).append(" ");
        builder.append("value: ").append(value);
        builder.append(", currency: ").append(currency);
        builder.append("]");

        return builder.toString();
    }

}
