/*
 * Names SDK API operations as plain constants carrying no data; NA comes first, with ordinal 0.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmApiCall {
    NA,
    Login,
    GetMember,
    CancelTransfer,
    RemovePosting,
    PostingPolicy,
    Posting,
    Transfer,
    RequestAccountLinkEmail,
    LinkAccount,
    Logoff,
    GetPosting,
    GetTransferPolicy,
    GetMergeTags,
    ChangePassword,
    GetPayoutPreference,
    UpdatePayoutPreference,
    GetEvent,
    GetPasswordPolicy
}
