/*
 * Verifies the two stages of error handling: turning a Volley failure into a TmApiErrorResponse,
 * and classifying a parsed error body into a TmErrorCode. Server errors take their status from the
 * network response, and for the 401 case the JSON body supplies the error list and description.
 * Failures with no response map straight to an error code. Classification tries the API error code
 * first, falls back to the HTTP status, and ends at a general code.
 */
package com.dranotix.amgr.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmErrorBase;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmErrorParsingTest {

    /**
     * Builds a ServerError around a bare NetworkResponse with the given status and body, no
     * headers and notModified false.
     */
    private static ServerError serverError(int status, String body) {
        return new ServerError(new NetworkResponse(status, body.getBytes(), new HashMap<String, String>(), false));
    }

    @Test
    public void volleyErrorsBecomeApiErrorResponses() {
        Context context = RuntimeEnvironment.getApplication();

        // A 401 whose body is well-formed JSON is read field by field, including each error's list
        // of fields.
        TmApiErrorResponse termsOfUse = VolleyErrorHelper.handleTmApiError(serverError(401,
                "{\"errors\":[{\"fields\":[\"username\"],\"error_code\":4003,\"description\":\"Member Must Accept Terms of Use\"}],"
                        + "\"status_code\":401,\"description\":\"Unauthorized\"}"), context);
        assertEquals(1, termsOfUse.errors.size());
        assertEquals(4003, termsOfUse.errors.get(0).error_code);
        assertEquals(Collections.singletonList("username"), termsOfUse.errors.get(0).fields);
        assertEquals(401, termsOfUse.status_code);
        assertEquals("Unauthorized", termsOfUse.description);

        // A non-JSON body still yields a response object: the status comes from the network
        // response and the error list is empty, not null, so size() can be called without a null
        // check.
        TmApiErrorResponse notJson = VolleyErrorHelper.handleTmApiError(serverError(404, "<html>Not Found</html>"), context);
        assertNotNull(notJson);
        assertEquals(404, notJson.status_code);
        assertEquals(0, notJson.errors.size());

        // For a 500 the body's error entries are not kept, so the list stays empty and only the
        // status from the response remains.
        TmApiErrorResponse serverFault = VolleyErrorHelper.handleTmApiError(serverError(500, "{\"errors\":[{\"error_code\":7000}]}"), context);
        assertEquals(500, serverFault.status_code);
        assertEquals(0, serverFault.errors.size());

        // A timeout has no network response and is classified directly as TimeOut.
        assertEquals(TmErrorCode.TimeOut, VolleyErrorHelper.handleTmApiError(new TimeoutError(), context).errorCode);
        TmApiErrorResponse parse = VolleyErrorHelper.handleTmApiError(new ParseError(), context);
        assertEquals(TmErrorCode.NoData, parse.errorCode);
        // Without a network response there is no HTTP status, so the status is reported as -1.
        assertEquals(-1, parse.status_code);
    }

    /**
     * Parses a JSON error body with Gson; fields absent from the JSON are left as TmErrorBase
     * leaves them.
     */
    private static TmErrorBase errorBody(String json) {
        return new Gson().fromJson(json, TmErrorBase.class);
    }

    @Test
    public void errorBodiesMapToErrorCodesByApiCodeThenHttpStatus() {
        // API error codes are checked first: 7000 with a 401 gives InvalidCredentials, and the
        // next line shows 4004 reaching the same code with no status at all.
        assertEquals(TmErrorCode.InvalidCredentials, TmApiErrorUtils.getErrorType(errorBody("{\"errors\":[{\"error_code\":7000}],\"status_code\":401}")));
        assertEquals(TmErrorCode.InvalidCredentials, TmApiErrorUtils.getErrorType(errorBody("{\"errors\":[{\"error_code\":4004}]}")));
        assertEquals(TmErrorCode.TooManyAttempts, TmApiErrorUtils.getErrorType(errorBody("{\"errors\":[{\"error_code\":7001}]}")));
        assertEquals(TmErrorCode.TermsOfUse, TmApiErrorUtils.getErrorType(errorBody("{\"errors\":[{\"error_code\":4003}]}")));
        assertEquals(TmErrorCode.NeedToLinkAccount, TmApiErrorUtils.getErrorType(errorBody("{\"errors\":[{\"error_code\":5001}]}")));
        assertEquals(TmErrorCode.Posting, TmApiErrorUtils.getErrorType(errorBody("{\"errors\":[{\"error_code\":5006}]}")));
        assertEquals(TmErrorCode.ResourcesNotFound, TmApiErrorUtils.getErrorType(errorBody("{\"errors\":[{\"error_code\":7003}]}")));

        // With no recognised API code the HTTP status decides: 408 is a timeout, 404 with the
        // unknown code 12 a client error, and 503 a server error.
        assertEquals(TmErrorCode.TimeOut, TmApiErrorUtils.getErrorType(errorBody("{\"errors\":[],\"status_code\":408}")));
        assertEquals(TmErrorCode.ClientError, TmApiErrorUtils.getErrorType(errorBody("{\"errors\":[{\"error_code\":12}],\"status_code\":404}")));
        assertEquals(TmErrorCode.ServerError, TmApiErrorUtils.getErrorType(errorBody("{\"status_code\":503}")));
        // A body with neither code nor status yields General, while a null body yields
        // EMPTY_ERROR_TYPE instead.
        assertEquals(TmErrorCode.General, TmApiErrorUtils.getErrorType(errorBody("{}")));
        assertEquals(TmErrorCode.EMPTY_ERROR_TYPE, TmApiErrorUtils.getErrorType(null));
    }
}
