/*
 * Holds the request timeout, 45 seconds in milliseconds, shared by service subclasses.
 */
package com.dranotix.amgr.sdk.sal;

class TmSalBase {
    protected static int msTimeOutMilliSecs = 45 * 1000;
}
