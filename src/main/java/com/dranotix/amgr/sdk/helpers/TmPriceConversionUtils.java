package com.dranotix.amgr.sdk.helpers;

import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import com.dranotix.amgr.sdk.controls.TmEditText;
import com.dranotix.amgr.sdk.objects.TmAmount;
import com.dranotix.amgr.sdk.objects.TmPriceFormula;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Converts between strings, BigDecimals and cent counts for price fields. Rounding is HALF_UP
 * throughout.
 */
public class TmPriceConversionUtils {
    private static final String TAG = MiscUtils.makeLogTag(TmPriceConversionUtils.class);

    private static final int DEFAULT_ALLOWED_DECIMAL_PLACES = 2;

    /**
     * Parses the text of a textfield to a 2 place decimal
     *
     * @param field:    Some textfield with content. can handle null
     *
     * @return Null if parameter is null or textfield is empty. Else return a 2 place decimal string.
     */
    public static String updateDecimalField(TmEditText field) {
        return updateDecimalField(field, DEFAULT_ALLOWED_DECIMAL_PLACES);
    }

    /**
     * Parses the text of a textfield to a decimal with the given number of decimal places
     *
     * @param field:    Some textfield with some text
     * @param allowedDecimalPlaces:     number describing how many decimal places to include
     *                                   use negative number to include all decimal places
     *
     * @return Null if parameter is null or textfield is empty. Else return the decimal string.
     */
    public static String updateDecimalField(TmEditText field, int allowedDecimalPlaces) {
        String ret = null;
        // Text that is not a plain number makes the BigDecimal constructor throw
        // NumberFormatException, which reaches the caller.
        if (field != null && !TextUtils.isEmpty(field.getText())) {
            // Not setting the text but only returning a string to "share"
            if (allowedDecimalPlaces < 0) {
                ret = field.getText().toString();
            } else {
                // For example, "12.345" at 2 places gives "12.35", and "7" gives "7.00".
                BigDecimal n = stringToBigDecimal(field.getText().toString(), allowedDecimalPlaces);
                ret = n.toPlainString();
            }
        }
        return ret;
    }

    public static String updateDecimalField(Editable s) {
        return updateDecimalField(s, DEFAULT_ALLOWED_DECIMAL_PLACES);
    }

    /**
     * Parses some text to a decimal with the given number of decimal places
     *
     * @param s: Some text
     * @return Null if parameter is null. Else return the decimal string.
     */
    public static String updateDecimalField(Editable s, int allowedDecimalPlaces) {
        // Empty text with non-negative places gives null, as in the TmEditText overload.
        String ret = null;
        if (s == null || (allowedDecimalPlaces >= 0 && TextUtils.isEmpty(s))) {
            return ret; // null
        }

        // Not setting the text but only returning a string to "share"
        if (allowedDecimalPlaces < 0) {
            ret = s.toString();
        } else {
            BigDecimal n = stringToBigDecimal(s.toString(), allowedDecimalPlaces);
            // toPlainString avoids exponent notation: "0.00000001" at 8 places prints as
            // "0.00000001", not "1E-8".
            ret = n.toPlainString();
        }
        return ret;
    }

    /**
     * Parses a string to a Big Decimal. Rounds and parses to a TWO (2) decimal place.
     *
     * @param input: string to parse as number
     * @return Big Decimal. Null if string is null. See BigDecimal class for exceptions
     */
    public static BigDecimal stringToBigDecimal(String input) {
        BigDecimal ret = null;
        if (input == null) {
            return ret; // null
        }

        BigDecimal n = new BigDecimal(input);
        // Ties round away from zero, so "2.005" becomes 2.01 and "-2.005" becomes -2.01.
        ret = n.setScale(2, RoundingMode.HALF_UP);
        return ret;
    }

    /**
     * Parses a string to a Big Decimal. Rounds and parses to the given scale.
     *
     * @param input:       string to parse as a number
     * @param decimalPlaces: integer respresenting how many numbers to leave after the decimal '.'.
     * @return Big Decimal. Null if string is null. See BigDecimal class for exceptions
     */
    public static BigDecimal stringToBigDecimal(String input, int decimalPlaces) {
        BigDecimal ret = null;
        if (input == null) {
            return ret; // null
        }

        BigDecimal n = new BigDecimal(input);
        // A negative scale rounds to the left of the point. For example, "1250" at -2 gives
        // 1.3E+3.
        ret = n.setScale(decimalPlaces, RoundingMode.HALF_UP);
        return ret;
    }

    /**
     * Converts an string AS ONE UNIT(1) of currency with TWO(2) decimal places TO pennies
     *
     * @param s: String of currency
     * @return Number of one currency value to pennies
     */
    public static int priceStringToCents(String s) {
        int ret = 0;
        if (!TextUtils.isEmpty(s)) {
            // The input must end in a separator followed by exactly two digits. The character
            // three from the end is dropped, so "12.34" becomes "1234", which is 1234. Values
            // above Integer.MAX_VALUE cents throw NumberFormatException.
            int decimalPlaceIndex = s.length() - 3;
            StringBuilder sb = new StringBuilder();
            sb.append(s.substring(0, decimalPlaceIndex)).append(s.substring(decimalPlaceIndex + 1));
            ret = Integer.valueOf(sb.toString());
        }
        return ret;
    }

    /**
     * Converts an int AS PENNIES TO one unit(1) of currency and parses to TWO(2) decimal places
     *
     * @param i: an int of pennies
     * @return one unit(1) of currency respresented in a string
     */
    public static String priceCentsToString(int i) {
        // Negative cents are not formatted; they give "0.00".
        String ret = "0.00";
        if (i >= 0) {
            String intPrice = String.valueOf(i);
            ret = centsToDollars(intPrice);
        }
        return ret;
    }

    /**
     * Takes a string of cent digits. Null or empty input gives "0.00".
     */
    public static String centsToDollars(String s) {
        String ret = "0.00";
        if (!TextUtils.isEmpty(s)) {
            // Pad so that at least one digit precedes the decimal point
            while (s.length() < 3) {
                s = "0" + s;
            }
            int decimalPlaceIndex = s.length() - 2;
            StringBuilder sb = new StringBuilder();
            sb.append(s.substring(0, decimalPlaceIndex)).append(".").append(s.substring(decimalPlaceIndex));
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * Always uses "$"; the two-argument form takes any symbol. A null argument gives null.
     */
    public static String prependCurrencySymbol(String s) {
        return (s != null) ? "$" + s : null;
    }

    public static String prependCurrencySymbol(String currencySymbol, String s) {
        return (currencySymbol != null && s != null) ? currencySymbol + s : null;
    }

    /**
     * Provides buyer price as a String
     *
     * @param sellerPrice Seller's price
     * @param formula     Price formula to be used in price calculation.
     * @return Returns buyer price as string. Throws IllegalStateException if 'sellerPrice' or
     * 'formula' are null.
     */
    public static String getBuyerPriceAsString(TmAmount sellerPrice, TmPriceFormula formula) {
        // Null arguments make calculateBuyerPrice throw IllegalStateException, which is not caught
        // here. NullPointerException and NumberFormatException thrown while building the
        // BigDecimals are logged, and the result stays null.
        String buyerPriceString = null;

        try {
            TmAmount buyerPrice = calculateBuyerPrice(sellerPrice, formula);
            buyerPriceString = String.valueOf(buyerPrice.value);
        } catch (NullPointerException e) {
            // Buyer price stays null in this scenario
            Log.d(TAG, e.getClass().getSimpleName() + " thrown by getBuyerPriceAsString(): "
                    + e.getMessage());
        } catch (NumberFormatException e) {
            // Malformed number; buyer price stays null
            Log.d(TAG, e.getClass().getSimpleName() + " thrown by getBuyerPriceAsString(): "
                    + e.getMessage());
        }

        return buyerPriceString;
    }

    /**
     * Calculates buyer price
     *
     * @param sellerPrice Seller's price
     * @param formula     Price formula to be used in price calculation.
     * @return Returns buyer price as an instance of TmAmount object. Throws exception if
     * 'sellerPrice' or 'formula' are null.
     */
    private static TmAmount calculateBuyerPrice(TmAmount sellerPrice, TmPriceFormula formula) {

        if (sellerPrice == null || formula == null) {
            throw new IllegalStateException("InputFieldUtils: calculateBuyerPrice() arguments cannot be null");
        }

        // Copy the currency from sellerPrice variable. Value will be replaced with formatted sum.
        TmAmount buyerPrice = new TmAmount();
        buyerPrice.currency = sellerPrice.currency;

        // Formula-based calculation. Round the result using HALF_UP method.
        BigDecimal product = new BigDecimal(formula.multiplier).multiply(new BigDecimal(sellerPrice.value));
        BigDecimal sum = product.add(new BigDecimal(formula.addend));
        BigDecimal roundedSum = sum.setScale(0, RoundingMode.HALF_UP);

        // intValue keeps only the low 32 bits, so a sum outside the int range wraps.
        buyerPrice.value = roundedSum.intValue(); // int value from BigDecimal object

        return buyerPrice;
    }

}
