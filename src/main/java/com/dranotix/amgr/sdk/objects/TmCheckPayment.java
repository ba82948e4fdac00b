/*
 * Payout by check, holding a mailing address that starts as a new empty TmAddress; toString is a
 * fixed label.
 */
package com.dranotix.amgr.sdk.objects;

import android.text.TextUtils;

public class TmCheckPayment extends TmPaymentMethodBase {
    public TmAddress address;

    public TmCheckPayment() {
        super();
        address = new TmAddress();
        mPayoutMethod = TmPayoutMethod.check;
    }

    @Override
    public boolean isValid() {
        boolean ret = true;
        if (address == null) {
            ret = false;
        } else {
            // All seven fields, including both the home and the mobile phone, must be non-empty,
            // so a blank region alone makes the payment invalid; line_2, unit and type_name are
            // not checked.
            if ((TextUtils.isEmpty(address.line_1)) ||
                    ((TextUtils.isEmpty(address.city)) ||
                            ((TextUtils.isEmpty(address.region)) ||
                                    ((TextUtils.isEmpty(address.postal_code)) ||
                                            ((TextUtils.isEmpty(address.country)) ||
                                                    ((TextUtils.isEmpty(address.home_phone)) ||
                                                            (TextUtils.isEmpty(address.mobile_phone)))))))) {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        String ret = "Check Payment";
        return ret;
    }
}
