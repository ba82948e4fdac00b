/*
 * Wraps an API failure as a list of per-error details plus an overall status code, description and
 * error code. It also carries two flags, alertShown and handled, which start false for callers to
 * set.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmApiErrorResponse {

    public List<TmApiError> errors;
    public String description;
    public String stackTrace;
    public int status_code;
    public TmErrorCode errorCode;
    public boolean alertShown = false;
    public boolean handled = false;

    public TmApiErrorResponse() {
        errors = new ArrayList<TmApiError>();
        description = "";
        status_code = 0;
        errorCode = TmErrorCode.Unknown;
    }

    public String toString() {
        String ret = "";
        // When detailed errors exist, the text lists only those, each after a line separator, and
        // leaves out status, description and errorCode. Otherwise errorCode appears only when it
        // is not Unknown.
        if (errors != null && errors.size() > 0){
            for (TmApiError e : errors) {
                ret += System.getProperty("line.separator");
                ret += String.format("%s", e.toString());
            }
        } else {
            if (errorCode != TmErrorCode.Unknown) {
                ret = String.format("ErrorCode %s, Status Code %d, Description '%s' ", errorCode.toString(), status_code, description);
            } else {
                ret = String.format("Status Code %d, Description '%s' ", status_code, description);
            }
        }
        return ret;
    }

}
