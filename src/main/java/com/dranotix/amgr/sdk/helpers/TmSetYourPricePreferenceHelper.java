package com.dranotix.amgr.sdk.helpers;

import com.dranotix.amgr.sdk.business.TmPostingManager;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmPayoutMethod;
import com.dranotix.amgr.sdk.objects.TmPostingGroupPolicy;
import com.dranotix.amgr.sdk.objects.TmPreference;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmSeatDescription;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class for creating and accessing data
 * for preference validations.
 */
public class TmSetYourPricePreferenceHelper {

    private static final String TAG = MiscUtils.makeLogTag(TmSetYourPricePreferenceHelper.class);

    /**
     * Multiplying an int by this long constant makes the product a long, so the
     * minute-to-millisecond step itself cannot overflow int.
     */
    private static final long CONVERSION_FACTOR = 60000L;   // 60000 ms per minute
    /**
     * Method names are compared by only their first three characters, case-insensitively. Two
     * names sharing a prefix therefore count as equal, and a name shorter than three characters
     * after trimming makes substring throw.
     */
    private static final int PRICING_METHOD_SUBSTRING_LENGTH = 3;

    /** Whether the preferences have been verified at least once */
    private boolean mPreferencesInitiallyVerified = false;

    /**
     * Stays null until verifyPreferences runs. putPreferenceValid and isPreferenceValid
     * dereference it, so they require a prior verification.
     */
    private Map<TmPreference, Boolean> mIsPreferenceValid;
    /**
     * All five preferences start as false, so isPreferenceCorrected never returns null for them.
     */
    private Map<TmPreference, Boolean> mIsPreferenceCorrected = initializeIsPreferenceCorrected();

    private Map<TmPreference, Boolean> initializeIsPreferenceCorrected() {
        Map<TmPreference, Boolean> isPreferenceCorrected = new HashMap<>(5);
        isPreferenceCorrected.put(TmPreference.PRICING_METHOD, false);
        isPreferenceCorrected.put(TmPreference.END_SALE_TIME, false);
        isPreferenceCorrected.put(TmPreference.PAYOUT_METHOD, false);
        isPreferenceCorrected.put(TmPreference.SPLITS_ALLOWED, false);
        isPreferenceCorrected.put(TmPreference.SEAT_DETAILS, false);
        return isPreferenceCorrected;
    }

    /**
     * Verify that the preferences established for a prospective posting group are
     * consistent with the posting policies and allowed values.
     */
    public void verifyPreferences() {
        mPreferencesInitiallyVerified = true;

        // A fresh map on each call, so flags set earlier through putPreferenceValid are replaced.
        // Correction flags are left untouched.
        mIsPreferenceValid = new HashMap<>();

        boolean validPricingMethod = verifyPricingMethod(TmPostingManager.getPricingMethod());
        mIsPreferenceValid.put(TmPreference.PRICING_METHOD, validPricingMethod);

        boolean validEndSaleTime = verifyEndSaleTime(TmPostingManager.getDayToEndSale(),
                TmPostingManager.getTimeToEndSale());
        mIsPreferenceValid.put(TmPreference.END_SALE_TIME, validEndSaleTime);

        boolean validPayoutMethod = verifyPayoutMethod(TmPostingManager.getPayoutMethod());
        mIsPreferenceValid.put(TmPreference.PAYOUT_METHOD, validPayoutMethod);

        boolean validSplitsAllowed = verifySplitsAllowed();
        mIsPreferenceValid.put(TmPreference.SPLITS_ALLOWED, validSplitsAllowed);

        boolean validSeatDetails = verifySeatDetails(TmPostingManager.getSeatDetails());
        mIsPreferenceValid.put(TmPreference.SEAT_DETAILS, validSeatDetails);
    }


    private boolean verifyPricingMethod(TmPricingMethod proposedMethod) {
        String proposedMethodAsStr = getInitialSubstring(proposedMethod.toString());

        List<TmPostingGroupPolicy> policies = TmPostingManager.getPostingPolicies();
        // The break counts each policy at most once, so the totals are equal only when every
        // policy accepts the proposed method. With no policies, 0 == 0 and the check passes.
        int matchCount = 0;
        for (TmPostingGroupPolicy policy : policies) {
            List<String> pricingMethods = policy.posting_policy.pricing_methods;

            for (String pricingMethod : pricingMethods) {
                if (getInitialSubstring(pricingMethod).equalsIgnoreCase(proposedMethodAsStr)) {
                    matchCount++;
                    break;
                }
            }
        }
        return (matchCount == policies.size());
    }

    /** Take the initial characters of the trimmed string, for comparing method names. */
    private String getInitialSubstring(String string) {
        return string.trim().substring(0, PRICING_METHOD_SUBSTRING_LENGTH);
    }

    private boolean verifyEndSaleTime(int dayToEndSale, int timeToEndSale) {
        int endOfSaleOffsetInMinutes = dayToEndSale + timeToEndSale;
        // For example, day 1440 + time 120 = 1560 minutes gives 93,600,000 ms. An event 25 hours
        // away (90,000,000 ms) fails that check.
        long endOfSaleOffset = (endOfSaleOffsetInMinutes * CONVERSION_FACTOR);
        long currentTime = new Date().getTime();

        Set<TmEvent> eventSet = TmPostingManager.getEventSet();
        for (TmEvent event : eventSet) {
            long eventTime = event.event_date.datetime.getTime();
            // Every event must be at least the offset in the future. Exactly the offset passes,
            // and an empty event set passes.
            if ((eventTime - currentTime) < endOfSaleOffset) {
                return false;
            }
        }

        return true;
    }

    private boolean verifyPayoutMethod(TmPayoutMethod proposedMethod) {
        String proposedMethodAsStr = getInitialSubstring(proposedMethod.toString());

        List<TmPayoutMethod> allowedPayoutMethods = TmPostingManager.getAllowedPayoutMethods();

        // Returns false when no payout methods are allowed.
        for (TmPayoutMethod payoutMethod : allowedPayoutMethods) {
            if (getInitialSubstring(payoutMethod.toString()).equalsIgnoreCase(proposedMethodAsStr)) {
                return true;
            }
        }

        return false;
    }

    private boolean verifySplitsAllowed() {
        // There is currently no capability to verify this preference.
        return true;
    }

    private boolean verifySeatDetails(List<TmSeatDescription> proposedSeatDetails) {
        // There is currently no capability to verify this preference.
        TmPostingManager.getSeatDetails();

        for (TmSeatDescription proposedSeatDescription : proposedSeatDetails) {
            if (proposedSeatDescription.is_required) {
                // TODO: Add verification details.
            }
        }

        return true;
    }

    public void putPreferenceValid(TmPreference preference, Boolean isValid) {
        mIsPreferenceValid.put(preference, isValid);
    }

    /**
     * Determine if a specified preference is valid.
     * If it is, return valid; if not, return invalid.
     *
     * @param preference the preference requiring validation
     * @return whether or not the preference is valid (and has been checked)
     */
    public Boolean isPreferenceValid(TmPreference preference) {
        return mIsPreferenceValid.get(preference);
    }

    public void putPreferenceCorrected(TmPreference preference, Boolean isCorrected) {
        mIsPreferenceCorrected.put(preference, isCorrected);
    }

    /**
     * Determine whether a specific preference has been corrected and so
     * requires validation.
     *
     * @param preference the preference requiring validation
     * @return whether or not the preference requires validation
     */
    public Boolean isPreferenceCorrected(TmPreference preference) {
        // Unboxed by needToVerifyPreferences, so a null stored through putPreferenceCorrected
        // would throw there.
        return mIsPreferenceCorrected.get(preference);
    }


    /**
     * Determine if any preference requires validation.
     *
     * @return whether or not any of the preferences require validation
     */
    public boolean needToVerifyPreferences() {

        // Before the first verification, this always reports that verification is needed, whatever
        // the correction flags say.
        if (isInitiallyVerified()) {
            Set<TmPreference> preferences = mIsPreferenceCorrected.keySet();

            Iterator<TmPreference> it = preferences.iterator();
            TmPreference preference;

            while(it.hasNext()) {
                preference = it.next();

                if (isPreferenceCorrected(preference)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    private boolean isInitiallyVerified() {
        return mPreferencesInitiallyVerified;
    }


    /*
     *  Methods for testing and verifying this implementation.
     * ===============================================================
     */

    private String printPricingMethods(List<String> pricingMethods) {
        StringBuilder builder = new StringBuilder();

        int i = 0;
        for (String pricingMethod : pricingMethods) {
            builder.append("pricing method").append(i).append(": ").append(pricingMethod);
            if (i < (pricingMethods.size() - 1)) {
                builder.append(", ");
            }
            i++;
        }

        return builder.toString();
    }


    private String printPayoutMethods(List<TmPayoutMethod> payoutMethods) {
        StringBuilder builder = new StringBuilder();

        int i = 0;
        for (TmPayoutMethod payoutMethod : payoutMethods) {
            builder.append("payout method").append(i).append(": ").append(payoutMethod);
            if (i < (payoutMethods.size() - 1)) {
                builder.append(", ");
            }
            i++;
        }

        return builder.toString();
    }
}
