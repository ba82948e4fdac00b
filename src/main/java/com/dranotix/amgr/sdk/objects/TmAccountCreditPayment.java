/*
 * Payout by account credit needs no details, so isValid always returns true and toString is a
 * fixed label.
 */
package com.dranotix.amgr.sdk.objects;

public class TmAccountCreditPayment extends TmPaymentMethodBase {
    public TmAccountCreditPayment() {
        super();
        mPayoutMethod = TmPayoutMethod.account_credit;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        String ret = "Account Credit";
        return ret;
    }
}
