/*
 * Bank account payout method holding account number, account type and routing number, all starting
 * empty. isValid needs all three to be non-empty, and equals matches the same three fields
 * ignoring letter case.
 */
package com.dranotix.amgr.sdk.objects;

import android.text.TextUtils;

public class TmBankAccount extends TmPaymentMethodBase {
    public String account_number;
    public String account_type;
    public String routing_number;

    public TmBankAccount() {
        super();
        account_type = "";
        routing_number = "";
        account_number = "";
        mPayoutMethod = TmPayoutMethod.bank_account;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(this.getClass().getSimpleName()).append(" ");
        builder.append("Type: ").append(account_type);
        builder.append(", Routing: ").append(routing_number);
        builder.append(", Account: ").append(account_number);
        builder.append("]");

        return builder.toString();
    }

    @Override
    public boolean isValid() {
        boolean ret = true;
        // TextUtils.isEmpty treats null and zero-length strings as empty, so a newly built account
        // is invalid until all three fields are set.
        if ((TextUtils.isEmpty(routing_number)) || (TextUtils.isEmpty(account_number)) || (TextUtils.isEmpty(account_type))) {
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = true;
        if (obj == this) {
            return ret;
        } else if (!(obj instanceof TmBankAccount)) {
            ret = false;
        } else {
            TmBankAccount tb = (TmBankAccount) obj;
            // Each field is compared with compareToIgnoreCase, so "Checking" matches "CHECKING"; a
            // null obj fails the instanceof test above and gives false.
            ret = ((this.account_number.compareToIgnoreCase(tb.account_number) == 0) &&
                    (this.routing_number.compareToIgnoreCase(tb.routing_number) == 0) &&
                    (this.account_type.compareToIgnoreCase(tb.account_type) == 0));
        }
        return ret;
    }
}
