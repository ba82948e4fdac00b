/*
 * Declares the operations a data provider must supply: login, events and tickets, transfers,
 * postings and their policies, pending items, passwords and profile, payout preferences, account
 * linking, terms of use, merge tags and ticket render data. Every method returns void, so results
 * reach callers by some route other than a return value. Most methods take a TmUser for the
 * session. requestChangePassword, updateProfile and getTermsOfUse take a bare session id string
 * instead, and loginUser takes login info.
 */
package com.dranotix.amgr.sdk.sal;

import com.dranotix.amgr.sdk.objects.TmAcceptDecline;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmEditProfileInfo;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmPayoutPreference;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPostingBase;
import com.dranotix.amgr.sdk.objects.TmTransfer;
import com.dranotix.amgr.sdk.objects.TmUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private, so only types in the sal package can implement it or refer to it.
 */
interface ITmDataProvider< T > {

    /**
     * This is the only method with no session input; it takes login credentials instead.
     */
    abstract void loginUser(final TmLoginInfo info);
    abstract void getEventTickets(final TmUser user, final List<String> event_ids);
    abstract void getPostingGuideLineItems(final TmUser user, final String event_id, final String section, final boolean isRecentlySold);
    abstract void postTransfer(final TmUser user, final TmTransfer tmTransfer);
    abstract void acceptDeclineInvite(final TmUser user, final String transferId, final TmAcceptDecline info);
    /**
     * Takes a pending-items type and an email in addition to the user.
     */
    abstract void getPendingItems(final TmUser user, final TmPendingItemsType pendingItemsType, final String email);
    abstract void requestChangePassword(final String sessionId, final TmCreatePasswordInfo info);
    abstract void getMember(final TmUser user);
    abstract void getNextEvents(final TmUser user);
    abstract void updateProfile(final String sessionId, final TmEditProfileInfo info);
    abstract void getPasswordPolicy(final TmUser user);
    abstract void deletePosting(final TmUser user, final String postingId);
    abstract void getPostingPolicy(final TmUser user, final List<String> ticketIds);
    abstract void doPostTickets(final TmUser user, final TmPostingBase postingBase);
    abstract void getPosting(final TmUser user, final String postingId);
    abstract void deleteTransfer(final TmUser user, final String transferId);
    abstract void getPayoutPreference(final TmUser user);
    abstract void updatePayoutPreference(final TmUser user,final TmPayoutPreference tmPayoutPreference);
    abstract void getTransferPolicies(final TmUser user, final List<String> eventIds);
    abstract void requestAccountLinkEmail(final TmUser user);
    abstract void doAccountLink(final TmUser user, final String validationCode);
    abstract void getTermsOfUse(final String sessionId);
    abstract void getMergeTags(final TmUser user);
    abstract void setTermsOfUseAgreed(final TmUser user, final String version);
    abstract void getUpcomingEvents(final TmUser user);
    abstract void getEvent(final TmUser user, final String event_id);

    /**
     * This is the only method typed to take an ArrayList rather than a List, so callers must pass
     * that concrete type.
     */
    abstract void getTicketRenderData(final TmUser user, final ArrayList<String> ticket_ids);
}
