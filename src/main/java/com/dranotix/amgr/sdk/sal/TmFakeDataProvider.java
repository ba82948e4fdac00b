/*
 * Stands in for the network provider when local data is switched on. It feeds canned JSON into the
 * parse methods it inherits from TmBaseDataProvider. Read calls go through readFile, which loads a
 * whole raw resource into a string. Write calls pass getDummySuccessResult for a no-content
 * status, and updatePayoutPreference passes a parsed error instead. Each method reads and parses
 * on the calling thread.
 */
package com.dranotix.amgr.sdk.sal;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmVolleyWrapper;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.VolleyErrorHelper;
import com.dranotix.amgr.sdk.objects.TmAcceptDecline;
import com.dranotix.amgr.sdk.objects.TmAccountLinkResult;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmAuthResultEx;
import com.dranotix.amgr.sdk.objects.TmCreatePasswordInfo;
import com.dranotix.amgr.sdk.objects.TmEditProfileInfo;
import com.dranotix.amgr.sdk.objects.TmLoginInfo;
import com.dranotix.amgr.sdk.objects.TmPayoutPreference;
import com.dranotix.amgr.sdk.objects.TmPendingItemsType;
import com.dranotix.amgr.sdk.objects.TmPostingBase;
import com.dranotix.amgr.sdk.objects.TmServiceParams;
import com.dranotix.amgr.sdk.objects.TmTransfer;
import com.dranotix.amgr.sdk.objects.TmUser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;

/**
 * Local-data provider. Each call answers synchronously from a bundled raw resource or a built
 * result, and, except for getPosting, ignores the ids and payloads passed in.
 */
class TmFakeDataProvider<T> extends TmBaseDataProvider implements ITmDataProvider {
    private static final String TAG = MiscUtils.makeLogTag(TmFakeDataProvider.class);


    public TmFakeDataProvider(Context context, TmServiceParams serviceParams,
                              TmVolleyWrapper volley,
                              TmEventServiceEx.ISalDataListener listener, TmEventServiceEx.CallerReference callerRef) {
        super(context, serviceParams, volley, listener, callerRef);
    }

    /**
     * Sizes the buffer from available() and decodes it with the platform default charset. Any
     * failure is printed and leaves the result as an empty string, so callers parse "" instead of
     * seeing an exception. The stream is closed in finally whether or not the read succeeded.
     */
    private String readFile(int id) {
        String sRet = "";

        InputStream is = this.mContext.getResources().openRawResource(id);
        try {

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);

            // Convert the buffer into a string.
            sRet = new String(buffer);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sRet;
    }

    @Override
    public void getNextEvents(TmUser user) {
        // This try only catches what the parser throws, since readFile already handles its own
        // errors. A parse exception is printed and the method returns normally.
        try {
            parseTmEventsResult(readFile(R.raw.tm_next_events));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void getUpcomingEvents(TmUser user) {
        try {
            parseTmUpcomingEventsResult(readFile(R.raw.tm_upcoming_events));
        }
        catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @Override
    public void getTicketRenderData(TmUser user, ArrayList ticketIds) {
        try {
            parseTicketRenderDataResult(readFile(R.raw.tm_render_ticket_data));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void getEventTickets(TmUser user, List idList) {
        try {
            // Runs the same parser as getNextEvents, but over a separate tickets resource.
            parseTmEventsResult(readFile(R.raw.tm_upcoming_tickets));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void getPendingItems(TmUser user, TmPendingItemsType itemsType, String email) {
        // Three item types map to their own resources. Any other type, including null, parses an
        // empty string.
        if (itemsType == TmPendingItemsType.OutgoingOffers) {
            parsePendingItemsResult(itemsType, readFile(R.raw.tm_outgoing_offers));
        }
        else if (itemsType == TmPendingItemsType.IncomingOffers) {
            parsePendingItemsResult(itemsType, readFile(R.raw.tm_incoming_offers));
        }
        else if (itemsType == TmPendingItemsType.PostedForSale) {
            parsePendingItemsResult(itemsType, readFile(R.raw.tm_posted_for_sale));
        }
        else {
            parsePendingItemsResult(itemsType, "");
        }

    }

    @Override
    public void postTransfer(TmUser user, TmTransfer transferInfo) {
        // Write calls ignore their payload and pass a built success result for HTTP 204 to the
        // matching parser.
        parsePostTransfer(getDummySuccessResult(HttpStatus.SC_NO_CONTENT));
    }

    @Override
    public void getTransferPolicies(TmUser user, List eventIds) {
        // Unlike the reads wrapped in try above, a parse exception here reaches the caller. The
        // same holds for getPayoutPreference, getMember, getTermsOfUse, getEvent, getMergeTags and
        // getPasswordPolicy.
        parseTransferPolicyResult(readFile(R.raw.tm_transfer_policy));
    }

    @Override
    public void acceptDeclineInvite(TmUser user, String transferId, TmAcceptDecline acceptDecline) {
        parseAcceptDeclineInvite(getDummySuccessResult(HttpStatus.SC_NO_CONTENT));
    }

    @Override
    public void deleteTransfer(TmUser user, String transferId) {
        parseDeleteTransfer(getDummySuccessResult(HttpStatus.SC_NO_CONTENT));
    }

    @Override
    public void getPostingPolicy(TmUser user, List ticketIds) {
        try {
            parsePostingPolicyResult(readFile(R.raw.tm_posting_policy));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void getPayoutPreference(TmUser user) {
        parseGetPayoutPreferenceResult(readFile(R.raw.tm_payout_preferences));
    }

    @Override
    public void updatePayoutPreference(TmUser user, TmPayoutPreference payoutPreference) {
        // Always fails, whatever preference is given. A fixed error body is parsed into a
        // TmApiErrorResponse and passed to handleError, so no success result is produced.
        String error = "{\"errors\":[{\"fields\":[\"username\", \"password\"],\"error_code\":5001,\"description\":\"Customer need to link account\"}],\"status_code\":500,\"description\":\"Internal Server Error\"}";
        TmApiErrorResponse errorResponse = VolleyErrorHelper.parseResponse(error);
        handleError(errorResponse);
    }

    @Override
    public void doAccountLink(TmUser user, String validationCode) {
        parseAccountLinkResult(getDummySuccessResult(HttpStatus.SC_NO_CONTENT));
    }

    @Override
    public void getPostingGuideLineItems(TmUser user, String eventId, String section, boolean soldDetails) {
        try {
            parsePostingGuideLineItemsResult(readFile(R.raw.tm_posting_sellers_guide));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void doPostTickets(TmUser user, TmPostingBase postingData) {
        // Any exception, from Gson or from the parser, is printed and the method returns without
        // parsing a result.
        try {
            new Gson().toJson(postingData);
            parsePostTicketsResult(getDummySuccessResult(HttpStatus.SC_NO_CONTENT));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void deletePosting(TmUser user, String postingId) {
        parseDeletePosting(getDummySuccessResult(HttpStatus.SC_NO_CONTENT));
    }

    /**
     * Answers with the posting of that id from the posted-for-sale resource, or with the first
     * posting there when none has the id.
     */
    @Override
    public void getPosting(TmUser user, String postingId) {
        JsonElement posting = null;
        try {
            JsonArray postings = new JsonParser().parse(readFile(R.raw.tm_posted_for_sale))
                    .getAsJsonObject().getAsJsonArray("postings");
            for (JsonElement element : postings) {
                // Worked example: with postings A, B, C and postingId "B", A is taken first
                // because posting is still null, then B replaces it, and C is skipped. With
                // postingId "Z", A stays. A later match also replaces an earlier one, so the last
                // match wins. An element without posting_id throws here, and the catch keeps
                // whatever posting was chosen up to then.
                if (posting == null || element.getAsJsonObject().get("posting_id").getAsString().equals(postingId)) {
                    posting = element;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // posting is still null if the array is empty or if parsing failed before the first
        // element. In that case an empty string is parsed.
        parseGetPostingResult(posting != null ? posting.toString() : "");
    }

    @Override
    public void getMember(TmUser user) {
        parseGetMemberResult(readFile(R.raw.tm_get_member));
    }

    @Override
    public void setTermsOfUseAgreed(TmUser user, String version) {
        parseDeletePosting(getDummySuccessResult(HttpStatus.SC_NO_CONTENT));
    }

    @Override
    public void getTermsOfUse(String sessionId) {
        parseGetTermsOfUseResult(readFile(R.raw.tm_get_terms_of_use));
    }

    @Override
    public void requestAccountLinkEmail(TmUser user) {
        // Builds the result in code instead of reading a resource. Validation is marked as not
        // required, and the object is serialized to JSON so it goes through the same parser as
        // doAccountLink.
        TmAccountLinkResult result = new TmAccountLinkResult();
        result.is_validation_required = false;
        String s = new Gson().toJson(result);
        parseAccountLinkResult(s);
    }

    @Override
    public void requestChangePassword(String sessionId, TmCreatePasswordInfo createPasswordInfo) {
        parseChangePasswordResult(getDummySuccessResult(HttpStatus.SC_NO_CONTENT));
    }

    @Override
    public void updateProfile(String sessionId, TmEditProfileInfo info) {
        parseChangePasswordResult(getDummySuccessResult(HttpStatus.SC_NO_CONTENT));
    }

    @Override
    public void getEvent(TmUser user, String eventId) {
        parseEventResult(readFile(R.raw.tm_event_289));
    }

    @Override
    public void loginUser(TmLoginInfo loginInfo) {

        // Builds a successful login with fixed session and member ids. loginInfo is never read, so
        // any credentials succeed.
        TmAuthResultEx result = new TmAuthResultEx();
        result.session_id = "1234567890";
        result.member_id = "resale610.103358.567";
        result.success = true;
        String s = new Gson().toJson(result);
        parseLoginResult(s.toString());
    }


    @Override
    public void getMergeTags(TmUser user) {
        parseMergeTagsResult(readFile(R.raw.tm_merge_tags));
    }


    private void doDummySleep() {
        try {
            Thread.sleep(5000);
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void getPasswordPolicy(TmUser user) {
        parsePasswordPolicyResult(readFile(R.raw.tm_password_policy));
    }
}
