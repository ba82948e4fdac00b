/*
 * Gathers the text names the SDK uses when it records analytics events as public static final
 * String constants, so callers share one spelling. The class has no state and no methods. Callers
 * read the constants directly, such as AmgrFlurryEvent.LoggingIn.
 */
package com.dranotix.amgr.sdk.objects;

// This is simply a class listing the names of Flurry events committed by the SDK.
public class AmgrFlurryEvent {

    /**
     * These are compile-time constants, so the text is inlined into code that reads them, and
     * changing a value means rebuilding those callers too.
     */
    public static final String LoggingIn                            = "Logging In";
    public static final String AccountSwitch                        = "Account Switch";
    public static final String EditProfile                          = "Edit Profile";
    public static final String PasswordChange                       = "Password Change";
    public static final String ForgotPassword                       = "Forgot Password";
    public static final String  CreatePosting                       = "Create Posting";
    public static final String  EditPosting                         = "Edit Posting";
    public static final String CancelPosting                        = "Cancel Posting";
    public static final String ViewBarcode                          = "View Barcode";
    public static final String Transferring                         = "Transferring";
    public static final String TransferAccepted                     = "Transfer Accepted";
    public static final String TransferDeclined                     = "Transfer Declined";
    public static final String TransferConfirmationSingleEvent      = "Transfer Confirmation Single Event";
    public static final String TransferConfirmationMultipleEvents   = "Transfer Confirmation Multiple Events";
    public static final String TransferCancel                       = "Cancel Sent Transfer";


}
