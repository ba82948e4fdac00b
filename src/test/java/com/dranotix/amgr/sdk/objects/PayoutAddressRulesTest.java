/*
 * Tests the equality rules for TmAddress and the completeness check for check payouts. Each case
 * starts from one fixed address and varies only its second line and unit. The second test adds the
 * two phones and then removes fields one at a time to show which of them the check requires.
 */
package com.dranotix.amgr.sdk.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayoutAddressRulesTest {
    private static TmAddress address(String line2, String unit) {
        TmAddress address = new TmAddress();
        address.line_1 = "1 Main St";
        address.line_2 = line2;
        address.unit = unit;
        address.city = "Springfield";
        address.region = "IL";
        address.postal_code = "62701";
        address.country = "US";
        return address;
    }

    @Test
    public void addressesCompareOnStreetCityPostalCodeAndCountryOnly() {
        // Region and home phone differ, yet the addresses stay equal with equal hash codes, so
        // neither field takes part in equals or hashCode.
        TmAddress a = address("", "4");
        TmAddress b = address("", "4");
        b.region = "XX";
        b.home_phone = "555";
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        // Unit does take part, a null second line does not match an empty one, and two nulls still
        // match.
        b.unit = "5";
        assertNotEquals(a, b);
        assertFalse(address(null, "4").equals(address("", "4")));
        assertTrue(address(null, null).equals(address(null, null)));
    }

    @Test
    public void checkPayoutNeedsTheWholeAddressAndBothPhones() {
        // A new check payment has no address and is invalid.
        TmCheckPayment check = new TmCheckPayment();
        assertFalse(check.isValid());
        check.address = address(null, null);
        check.address.home_phone = "555-0100";
        assertFalse(check.isValid());
        // Both phones are required, while the second line and unit may stay null.
        check.address.mobile_phone = "555-0101";
        assertTrue(check.isValid());
        // An empty region fails the check, even though equals ignores region.
        check.address.region = "";
        assertFalse(check.isValid());
        check.address = null;
        assertFalse(check.isValid());
    }
}
