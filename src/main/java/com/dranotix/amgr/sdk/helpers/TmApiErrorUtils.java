package com.dranotix.amgr.sdk.helpers;

import com.dranotix.amgr.sdk.objects.TmErrorBase;
import com.dranotix.amgr.sdk.objects.TmErrorCode;

import java.net.HttpURLConnection;

/**
 * Maps an error response to a TmErrorCode: first by the API code of its first error entry, then by
 * HTTP status.
 */
public class TmApiErrorUtils {

    /**
     * A null result gives EMPTY_ERROR_TYPE. Every other path assigns a value, so the result is
     * never null.
     */
    public static TmErrorCode getErrorType(TmErrorBase result) {
        if (result == null) {
            return TmErrorCode.EMPTY_ERROR_TYPE;
        }

        TmErrorCode error = null;

        int error_code = getErrorCode(result);
        int http_status_code = result.httpStatusCode;

        switch (error_code) {
            case 7000:
            case 4002:
            case 4004:
                error = TmErrorCode.InvalidCredentials;
                break;
            case 7001:
                error = TmErrorCode.TooManyAttempts;
                break;
            case 4005:
                error = TmErrorCode.Unauthorized;
                break;
            case 4003:
                error = TmErrorCode.TermsOfUse;
                break;
            case 4001:
            case 7003:
            case 4006:
                error = TmErrorCode.ResourcesNotFound;
                break;
            case 5001:
                error = TmErrorCode.NeedToLinkAccount;
                break;
            case 5002:
            case 5005:
            case 5006:
            case 5007:
            case 5008:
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

    /**
     * Always false, so NoConnection is never produced.
     */
    private static boolean isConnectionError(TmErrorBase result) {
        // Network connectivity state is not analyzed
        return false;
    }

    private static boolean isTimeOutError(TmErrorBase result) {
        return result.httpStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
    }

    /**
     * Range 400 to 499 inclusive.
     */
    private static boolean isClientError(int status) {
        return HttpURLConnection.HTTP_BAD_REQUEST <= status &&
                status < HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    /**
     * Range 500 to 599 inclusive.
     */
    private static boolean isServerError(int status) {
        return HttpURLConnection.HTTP_INTERNAL_ERROR <= status &&
                status < 600;
    }
}
