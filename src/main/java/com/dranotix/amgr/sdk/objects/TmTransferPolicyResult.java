/*
 * Result type that carries a list of transfer policies.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmTransferPolicyResult extends TmResultBase {
    public List<TmTransferPolicy> transfer_policies = new ArrayList<TmTransferPolicy>();

    /**
     * Seeds the list with one default policy, so a new result holds one entry with a null expiry.
     */
    public TmTransferPolicyResult() {
        transfer_policies.add(new TmTransferPolicy());
    }
}
