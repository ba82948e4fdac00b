/*
 * Turns an API error result into one of the TmErrorCode categories. getErrorType reads the numeric
 * code of the first error entry and maps known codes to categories such as InvalidCredentials or
 * Posting. Any other code falls back to the HTTP status of the result, which small predicates
 * classify by range.
 */
package com.dranotix.amgr.sdk.helpers;

import com.dranotix.amgr.sdk.objects.TmErrorBase;
import com.dranotix.amgr.sdk.objects.TmErrorCode;

import java.net.HttpURLConnection;

public class TmApiErrorUtils {

    /**
     * A null result gives EMPTY_ERROR_TYPE. Example: with empty errors and httpStatusCode 404, the
     * code is -1, so the default branch runs; 404 is not 408 but lies in 400..499, so the result
     * is ClientError. Likewise 503 gives ServerError and 302 gives General.
     */
    public static TmErrorCode getErrorType(TmErrorBase result) {
        if (result == null) {
            return TmErrorCode.EMPTY_ERROR_TYPE;
        }

        TmErrorCode error = null;

        int error_code = getErrorCode(result);
        int http_status_code = result.httpStatusCode;

        // A matched API code wins over the HTTP status, which is read only in the default branch.
        // Several codes share one category, for example the three credential codes all give
        // InvalidCredentials.
        switch (error_code) {
            case TmErrorCode.INVALID_CREDENTIAL:
            case TmErrorCode.USING_TEMPORARY_PASSWORD:
            case TmErrorCode.USERNAME_NOT_FOUND:
                error = TmErrorCode.InvalidCredentials;
                break;
            case TmErrorCode.ACCOUNT_LOCKED:
                error = TmErrorCode.TooManyAttempts;
                break;
            case TmErrorCode.EDIT_PROFILE_DISABLED:
                error = TmErrorCode.Unauthorized;
                break;
            case TmErrorCode.MUST_ACCEPT_TERMS_OF_USE:
                error = TmErrorCode.TermsOfUse;
                break;
            case TmErrorCode.NOT_FOUND:
            case TmErrorCode.MEMBER_ID_NOT_FOUND:
            case TmErrorCode.NO_CLIENT_EMAIL_CONFIGURED:
                error = TmErrorCode.ResourcesNotFound;
                break;
            case TmErrorCode.CUSTOMER_NEED_TO_LINK_ACCOUNT:
                error = TmErrorCode.NeedToLinkAccount;
                break;
            case TmErrorCode.COULD_NOT_FETCH_POSTING_DATA:
            case TmErrorCode.TICKET_CANNOT_BE_RESOLD:
            case TmErrorCode.POSTING_DOES_NOT_MEET_POSTING_GROUP_POLICY:
            case TmErrorCode.MUST_CALL_PAYMENT_PREFERENCE:
            case TmErrorCode.ERROR_UPON_CREATING_POSTING:
                error = TmErrorCode.Posting;
                break;
            // Also reached when errors is null or empty, since the code is then -1. The order
            // matters: 408 is a 4xx status, so the timeout check must run before the client-error
            // check, or 408 would come out as ClientError.
            default:
                if (isConnectionError(result)) error = TmErrorCode.NoConnection;
                else if (isTimeOutError(result)) error = TmErrorCode.TimeOut;
                else if (isClientError(http_status_code)) error = TmErrorCode.ClientError;
                else if (isServerError(http_status_code)) error = TmErrorCode.ServerError;
                else error = TmErrorCode.General;
                break;
        }

        return error;
    }

    /**
     * Only the first entry of errors is read. A null or empty list gives -1.
     */
    private static int getErrorCode(TmErrorBase result) {
        return (result != null && result.errors != null && !result.errors.isEmpty()) ?
                result.errors.get(0).error_code : -1;
    }

    private static boolean isConnectionError(TmErrorBase result) {
        // Network connectivity state is not analyzed
        return false;
    }

    /**
     * 408 is HTTP_CLIENT_TIMEOUT; the check reads the status straight from the result.
     */
    private static boolean isTimeOutError(TmErrorBase result) {
        return result.httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
    }

    /**
     * Half-open range from 400 to 499: 400 counts as a client error, 500 does not.
     */
    private static boolean isClientError(int status) {
        return HttpURLConnection.HTTP_BAD_REQUEST <= status &&
                status < HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    /**
     * Range from 500 to 599; a status of 600 or above matches neither range and ends as General.
     */
    private static boolean isServerError(int status) {
        return HttpURLConnection.HTTP_INTERNAL_ERROR <= status &&
                status < 600;
    }
}
