/*
 * Covers the seller-side price rules: the buyer price computed from a posting policy's formula and
 * rounding strategy, the payout limits a ticket group enforces for fixed and declining pricing,
 * and conversions between price text, cents and BigDecimal. The policy helper writes straight into
 * the formula and limit objects nested in a new TmPostingPolicy, so a fresh policy must already
 * hold them.
 */
package com.dranotix.amgr.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingPolicy;
import com.dranotix.amgr.sdk.objects.TmPriceRoundingStrategy;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmPriceRulesTest {

    /**
     * Limits are whole cents, and the worked values below show the addend is read as cents too.
     */
    private static TmPostingPolicy policy(String multiplier, String addend, TmPriceRoundingStrategy rounding, int min, int max) {
        TmPostingPolicy policy = new TmPostingPolicy();
        policy.price_formula.multiplier = multiplier;
        policy.price_formula.addend = addend;
        policy.price_formula.rounding_strategy = rounding;
        policy.minimum_price.value = min;
        policy.maximum_price.value = max;
        return policy;
    }

    @Test
    public void buyerPriceAppliesFormulaThenRoundingStrategy() {
        TmPostingPolicy truncate = policy("1.1", "250", TmPriceRoundingStrategy.truncate_decimals, 0, 0);
        // 50.00 × 1.1 = 55.00, plus the 250-cent addend, gives 57.50, which has nothing beyond two
        // decimals to truncate.
        assertEquals(57.50, TmUiUtils.getCalculatedAmount2(truncate, 50.00, 1), 0.0);
        // 33.33 × 1.1 = 36.663, plus 2.50, gives 39.163; truncation keeps two decimals and drops
        // the rest, giving 39.16.
        assertEquals(39.16, TmUiUtils.getCalculatedAmount2(truncate, 33.33, 1), 0.0);

        TmPostingPolicy roundUp = policy("1.1", "250", TmPriceRoundingStrategy.round_up_dollar, 0, 0);
        // The same 57.50 is raised to the next whole dollar, 58.
        assertEquals(58.0, TmUiUtils.getCalculatedAmount2(roundUp, 50.00, 1), 0.0);
        // 100 × 1.1 is exactly 110, so rounding up must leave it at 110; the double product of 100
        // and 1.1 lies just above 110 and would reach 111 under a plain ceiling.
        assertEquals(110.0, TmUiUtils.getCalculatedAmount2(policy("1.1", "0", TmPriceRoundingStrategy.round_up_dollar, 0, 0), 100.00, 1), 0.0);

        // An empty multiplier and addend leave the payout unchanged.
        assertEquals(20.0, TmUiUtils.getCalculatedAmount2(policy("", "", TmPriceRoundingStrategy.truncate_decimals, 0, 0), 20.00, 1), 0.0);
        // A multiplier that is not a number also returns the payout unchanged; the addend is not
        // applied on its own.
        assertEquals(30.0, TmUiUtils.getCalculatedAmount2(policy("x", "250", TmPriceRoundingStrategy.truncate_decimals, 0, 0), 30.00, 1), 0.0);
    }

    @Test
    public void payoutMustLieWithinPolicyLimits() {
        TmTicketGroupForSale group = new TmTicketGroupForSale();
        group.mPostingGroupPolicy = new TmPostingGroupPolicy();
        // Limits of 1999 and 2599 cents bound the payout, which is set in dollars below.
        group.mPostingGroupPolicy.posting_policy = policy("1.1", "250", TmPriceRoundingStrategy.truncate_decimals, 1999, 2599);

        // Both limits are inclusive: 25.99 and 19.99 pass, one cent beyond either fails, and zero
        // fails.
        group.setStartingPayout(TmPricingMethod.fixed, 25.99);
        assertTrue(group.isValidAmount(TmPricingMethod.fixed));
        group.setStartingPayout(TmPricingMethod.fixed, 19.99);
        assertTrue(group.isValidAmount(TmPricingMethod.fixed));
        group.setStartingPayout(TmPricingMethod.fixed, 26.00);
        assertFalse(group.isValidAmount(TmPricingMethod.fixed));
        group.setStartingPayout(TmPricingMethod.fixed, 19.98);
        assertFalse(group.isValidAmount(TmPricingMethod.fixed));
        group.setStartingPayout(TmPricingMethod.fixed, 0);
        assertFalse(group.isValidAmount(TmPricingMethod.fixed));

        // Declining pricing checks two payouts: the minimum must lie within the policy limits
        // (15.00 is below 19.99), and a minimum above the starting payout (21.00 over 20.00)
        // fails.
        group.setStartingPayout(TmPricingMethod.declining, 25.00);
        group.setMinimumPayout(TmPricingMethod.declining, 21.00);
        assertTrue(group.isValidAmount(TmPricingMethod.declining));
        group.setMinimumPayout(TmPricingMethod.declining, 15.00);
        assertFalse(group.isValidAmount(TmPricingMethod.declining));
        group.setStartingPayout(TmPricingMethod.declining, 20.00);
        group.setMinimumPayout(TmPricingMethod.declining, 21.00);
        assertFalse(group.isValidAmount(TmPricingMethod.declining));
    }

    @Test
    public void priceTextAndCentsConvertBothWays() {
        // Text with two decimals becomes whole cents, and empty text becomes 0.
        assertEquals(1234, TmPriceConversionUtils.priceStringToCents("12.34"));
        assertEquals(0, TmPriceConversionUtils.priceStringToCents(""));
        assertEquals("0.05", TmPriceConversionUtils.priceCentsToString(5));
        assertEquals("12.34", TmPriceConversionUtils.priceCentsToString(1234));
        // A negative cent amount renders as 0.00 rather than as a signed value.
        assertEquals("0.00", TmPriceConversionUtils.priceCentsToString(-1));
        // 2.005 becomes 2.01, so the half cent rounds up; BigDecimal.equals also compares scale,
        // so the result must carry exactly two decimals.
        assertEquals(new BigDecimal("2.01"), TmPriceConversionUtils.stringToBigDecimal("2.005"));
        // The overload that takes a scale pads a whole number to that many decimals.
        assertEquals("7.00", TmPriceConversionUtils.stringToBigDecimal("7", 2).toPlainString());
    }
}
