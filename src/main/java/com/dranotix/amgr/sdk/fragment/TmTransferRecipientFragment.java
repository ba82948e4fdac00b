/*
 * Lets the user choose who receives a set of tickets, either by typing a name and email or by
 * picking a device contact, and then sends one transfer call per event those tickets belong to.
 * setTickets must be called before beginDataLoading, which requests the transfer policy for the
 * tickets' events and may prefill the recipient from a pending action. The choose-recipient row
 * opens TmNewRecipientDialog, which reaches back into this fragment through its target fragment to
 * pick a contact, validate input and report the chosen person. Once a recipient is chosen,
 * mRecipient is set and the transfer button is enabled. doTransfer records each call in mTransfers
 * keyed by event id, and the success and error callbacks remove entries until none is left. The
 * READ_CONTACTS never-ask-again state is read from SharedPreferences in onStart and written back
 * in onStop.
 */
package com.dranotix.amgr.sdk.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.business.TmEventManagerEx;
import com.dranotix.amgr.sdk.controls.TmEventsAndSeats;
import com.dranotix.amgr.sdk.controls.TmNotesCheckboxButtons;
import com.dranotix.amgr.sdk.controls.TmOfferExpiresIn;
import com.dranotix.amgr.sdk.dialog.TmPermissionNeverAskAgainDialogFragment;
import com.dranotix.amgr.sdk.dialog.TmTermsOfUsePromptDialog;
import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmApiCall;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventAndTickets;
import com.dranotix.amgr.sdk.objects.TmPerson;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTransfer;
import com.dranotix.amgr.sdk.objects.TmTransferPolicyResult;
import com.dranotix.amgr.sdk.objects.base.TmEventBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class TmTransferRecipientFragment extends TmBaseFragment {

  /**
   * The preferences file and key that hold mNeverAskAgainOn between fragment instances, so a
   * second permanent denial can be recognised after the screen is reopened.
   */
  private static final String PERMISSION_FLOW_SHAREDPREFERENCE_FILE = "permission_flow_shared_preferences_file";
  private static final String PERMISSION_NEVER_ASK_AGAIN_FLAG = "permission_never_ask_again_flag";

  ImageView mChooseImg = null;
  View mChooseRecipient;
  TextView mChooseRecipientTxt;
  TmOfferExpiresIn mExpiresIn;
  TmNotesCheckboxButtons mNotesCheckboxButtons;
  TmEventsAndSeats mEventsAndSeats;
  /**
   * Must be set through setTickets before beginDataLoading runs, because that method and
   * doTransfer read its size and contents directly.
   */
  List<TmTicketData> mTickets = null;
  /**
   * Starts as an empty person so the dialog can prefill its fields before any selection;
   * onContactSelected replaces it.
   */
  TmPerson mRecipient = new TmPerson();
  /**
   * Becomes true after the first denial that the system reports as needing no rationale. A later
   * denial of the same kind opens the never-ask-again dialog instead of setting the flag again.
   */
  private boolean mNeverAskAgainOn = false;

  /**
   * Transfer calls still waiting for an answer, keyed by event id. The wait indicator stays up
   * until this map is empty again.
   */
  HashMap<String, TmTransfer> mTransfers = new HashMap<>();
  /**
   * URI scheme combined with the package name to address this app's system settings page.
   */
  static final String SCHEME = "package";
  /**
   * Code used in requesting runtime permission for READ_CONTACTS.
   */
  private static final int PERMISSION_REQUEST_READ_CONTACTS_CODE = 101;
  
  /**
   * Permissions required to read your contacts.
   */
  private static final String[] permissionList = {
    Manifest.permission.READ_CONTACTS
  };

  /**
   * Code used in requesting a contact.
   */
  static final int PICK_CONTACT_REQUEST_CODE = 1;

  /**
   *
   * Code used in app details settings page.
   *
   */
  static final int APP_DETAILS_INFO_REQUEST_CODE = 2;

  /**
   * Expiration from the first transfer policy. It is passed on to the summary fragment and stays
   * null if the policy has not arrived yet.
   */
  private String mTransferExpiresAt;

  public TmTransferRecipientFragment() {
    TAG = MiscUtils.makeLogTag(TmTransferRecipientFragment.class);
  }

  public void setTickets(List<TmTicketData> tickets) {
    mTickets = tickets;
  }

  @Override
  protected void setupActionBar() {
    updateActionBar(View.GONE, getString(R.string.tm_cancel));
  }

  @Override
  protected int getLayout() {
    return R.layout.tm_transfer_recipient;
  }

  @Override
  protected void bindWidgets(View rootView) {
    mChooseImg = rootView.findViewById(R.id.tmChooseRecipientImg);
    mChooseRecipient = rootView.findViewById(R.id.tmChooseRecipient);
    mChooseRecipientTxt = rootView.findViewById(R.id.tmChooseRecipientTxt);
    mNotesCheckboxButtons = rootView.findViewById(R.id.tmNotesCheckboxButtons);
    // Tapping the recipient row opens the entry dialog, which is prefilled from mRecipient.
    mChooseRecipient.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAddNewRecipientDialog(v);
      }
    });
    mExpiresIn = rootView.findViewById(R.id.tmExpires);
    mEventsAndSeats = rootView.findViewById(R.id.tmEventsAndSeats);

    // The negative handler does nothing because beginDataLoading hides that button. The positive
    // button starts the transfer once a recipient has enabled it.
    TmNotesCheckboxButtons.ITmButtonClickListener btnClickListener = new TmNotesCheckboxButtons.ITmButtonClickListener() {
      @Override
      public void onClickNegativeButton() {

      }

      @Override
      public void onClickPositiveButton(Button button) {
        doTransfer(button);
      }

      @Override
      public void onClickTermsOfUse(View anchor) {
        launchTermsOfUseDialog(anchor, TmTermsOfUsePromptDialog.USER_IS_CURIOUS);
      }
    };
    mNotesCheckboxButtons.setTmClickListener(btnClickListener);

    String youAgree = getString(R.string.tm_agree_text_transferring);
    String termsOfUse = getString(R.string.tm_terms_of_user);
    mNotesCheckboxButtons.setTermsOfUseText(youAgree, termsOfUse, "");
  }

  /**
   * Dialog that collects first name, last name and email. It reads and reports to the fragment set
   * with setTargetFragment, so that call must come before show.
   */
  @SuppressLint("ValidFragment")
  public static class TmNewRecipientDialog extends TmUiUtils.TmAlertDialog {

    EditText mFirstName;
    EditText mLastName;
    EditText mEmail;

    ImageView mChooseImgLocal;
    View mChooseRecipientLocal;

    /**
     * Cached on first use by getTransferRecipientTargetFragment.
     */
    TmTransferRecipientFragment mFragment;

    private View source;

    /**
     * Public no-argument constructor that the fragment framework uses when it recreates the
     * dialog.
     */
    public TmNewRecipientDialog() {
    }

    /**
     * Builds a person from the current field text with surrounding spaces trimmed. It does no
     * validation; validateFields does that separately.
     */
    public TmPerson getTmPerson() {
      TmPerson person = new TmPerson();
      person.email = mEmail.getText().toString().trim();
      person.first_name = mFirstName.getText().toString().trim();
      person.last_name = mLastName.getText().toString().trim();
      return person;
    }

    @SuppressLint("ValidFragment")
    public TmNewRecipientDialog(Context context,
                                TmUiUtils.ITmAlertDialogOnClickListener clickListener,
                                String titleText, String yesText, String noText, int primaryColor, View src) {
      // The message is passed as empty because the body comes from the tm_enter_new_recipient
      // layout instead.
      super(context, clickListener, titleText, "", yesText, noText, primaryColor);
      source = src;
    }

    /**
     * Casts the target fragment on first call and reuses it afterwards. It throws if the target is
     * some other fragment type.
     */
    private TmTransferRecipientFragment getTransferRecipientTargetFragment() {
      if (mFragment == null) {
        mFragment = (TmTransferRecipientFragment) getTargetFragment();
      }
      return mFragment;
    }

    @Override
    public int getLayoutId() {
      return R.layout.tm_enter_new_recipient;
    }

    @Override
    public void populateBody(View rootView) {
      mFirstName = rootView.findViewById(R.id.tmFirstName);
      mLastName = rootView.findViewById(R.id.tmLastName);
      mEmail = rootView.findViewById(R.id.tmEmail);

      mChooseImgLocal = rootView.findViewById(R.id.tmChooseRecipientImgLocal);
      mChooseRecipientLocal = rootView.findViewById(R.id.tmChooseRecipientLocal);
      // If the arrow cannot be drawn, the exception is ignored so the dialog still opens.
      try {
        TmUiUtils.drawSvg(getTransferRecipientTargetFragment().mTmContext.getActivity(), mChooseImgLocal, R.raw.tm_ic_right_arrow, TmUiUtils.DEFAULT_RED_TO_REPLACE,
          mPrimaryColor);
      } catch (Exception ex) {
      }
      // The arrow row sends the user to the system contact picker through the fragment, which asks
      // for READ_CONTACTS first when needed.
      mChooseRecipientLocal.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getTransferRecipientTargetFragment().onClickChooseRecipient();
        }
      });

      // Prefills from the recipient already chosen, so reopening the dialog shows the previous
      // choice.
      TmPerson recipient = ((TmTransferRecipientFragment) getTargetFragment()).mRecipient;

      mFirstName.setText(recipient.first_name);
      mLastName.setText(recipient.last_name);
      mEmail.setText(recipient.email);

      // On Enter or Done, a form that passes validation is taken as the recipient right away.
      // Returning false lets the key event continue to the default handling.
      mEmail.setOnKeyListener(new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int actionId, KeyEvent event) {

          if ((actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && validateFields()) {
            TmPerson person = getTmPerson();
            getTransferRecipientTargetFragment().onContactSelected(person);
          }

          return false;
        }
      });
    }

    /**
     * Checks the first name, then the last name, then the email pattern, and stops at the first
     * failure so only one error dialog appears. For example, a first name of "  " trims to empty:
     * the dialog is shown, the field is cleared and focused, and the last-name and email checks
     * are skipped.
     */
    @Override
    protected boolean validateFields() {
      boolean isValid = true;

      if (TextUtils.isEmpty(mFirstName.getText().toString().trim())) {
        isValid = false;
        getTransferRecipientTargetFragment().showAppDialog2(getString(R.string.transfer_recipient_dialog_error_title), getString(R.string.transfer_recipient_dialog_error_first_name));
        mFirstName.setText("");
        mFirstName.requestFocus();
      }

      if (isValid && TextUtils.isEmpty(mLastName.getText().toString().trim())) {
        isValid = false;
        getTransferRecipientTargetFragment().showAppDialog2(getString(R.string.transfer_recipient_dialog_error_title), getString(R.string.transfer_recipient_dialog_error_last_name));
        mLastName.setText("");
        mLastName.requestFocus();
      }

      if (isValid) {

        String emailText = mEmail.getText().toString();
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        isValid = pattern.matcher(emailText).matches();

        if (!isValid) {
          getTransferRecipientTargetFragment().showAppDialog2(getString(R.string.transfer_recipient_dialog_error_title), getString(R.string.transfer_recipient_dialog_error_email));
          mEmail.requestFocus();
        }
      }

      return isValid;
    }

    @Override
    public void onDestroyView() {
      super.onDestroyView();
      // Removes the key listener once the view is gone, so Enter can no longer report a person.
      mEmail.setOnKeyListener(null);
    }
  }

  /**
   * Set by showAddNewRecipientDialog. fillFormOrCompleteSelection writes into its fields, so a
   * contact result expects this dialog to exist.
   */
  TmNewRecipientDialog mChooseRecipientDialog = null;

  /**
   * Opens the contact picker only when the permission is already held. Otherwise a permission
   * request starts, and a grant calls this method again from onRequestPermissionsResult.
   */
  private void onClickChooseRecipient() {
    if (checkIfPermissionIsGrantedAndRequestOtherwise()) {
      Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
      startActivityForResult(intent, PICK_CONTACT_REQUEST_CODE);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    mNeverAskAgainOn = readNeverAskAgainFlag();
  }

  @Override
  public void onStop() {
    super.onStop();
    writeNeverAskAgainFlag(mNeverAskAgainOn);
  }

  private void writeNeverAskAgainFlag(boolean flag){
    // Uses the application context with a private preferences file, keyed by the constants above.
    SharedPreferences sharedPreference = getContext().getApplicationContext().getSharedPreferences(PERMISSION_FLOW_SHAREDPREFERENCE_FILE, Context.MODE_PRIVATE);
    sharedPreference.edit().putBoolean(PERMISSION_NEVER_ASK_AGAIN_FLAG, flag).apply();
  }

  private boolean readNeverAskAgainFlag(){
    return getContext().getApplicationContext().getSharedPreferences(PERMISSION_FLOW_SHAREDPREFERENCE_FILE, Context.MODE_PRIVATE).getBoolean(PERMISSION_NEVER_ASK_AGAIN_FLAG, false);
  }

  boolean checkIfPermissionIsGrantedAndRequestOtherwise() {
    return checkIfPermissionIsGrantedAndRequestOtherwise(true);
  }
  /**
   * Returns true only when READ_CONTACTS is already granted. When it is not and
   * requestIfNotGranted is true, a request is started and the answer arrives in
   * onRequestPermissionsResult, which reopens the picker on a grant. Passing false only checks,
   * with no prompt.
   */
  boolean checkIfPermissionIsGrantedAndRequestOtherwise(boolean requestIfNotGranted) {

    //check if permission is granted
    int permissionCheckResult = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS);

    if (permissionCheckResult != PackageManager.PERMISSION_GRANTED && requestIfNotGranted) {
      // No explanation needed, so we can request the permissions.
      requestPermissions(permissionList, PERMISSION_REQUEST_READ_CONTACTS_CODE);
    }

    return permissionCheckResult == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      // If request is cancelled, the result arrays are empty
      case PERMISSION_REQUEST_READ_CONTACTS_CODE:
        if (grantResults.length > 0) {
          // Only the first result is read, because permissionList asks for READ_CONTACTS alone.
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission granted
            onClickChooseRecipient();
          } else if ( grantResults[0] == PackageManager.PERMISSION_DENIED) {
            //performed when permission is denied, determine if never ask again got clicked
            boolean shouldShowRational = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
            // A denial with no rationale needed is treated as never-ask-again. Tracing it: a
            // denial with rationale resets the flag to false; the first denial without rationale
            // only sets it to true; the next such denial opens the dialog.
            if (!shouldShowRational){
              if (mNeverAskAgainOn){
                TmPermissionNeverAskAgainDialogFragment neverAskAgainDialog = TmPermissionNeverAskAgainDialogFragment.newInstance();
                // The dialog gets this fragment as its target under code 1004, so it can call back
                // into this fragment.
                neverAskAgainDialog.setTargetFragment(this, 1004);
                neverAskAgainDialog.show(getFragmentManager(), "NeverAskAgainDialog");
              }else{
                mNeverAskAgainOn = true;
              }
            }else{
              //permission request denied.
              mNeverAskAgainOn = false;
            }
          }
        }
        break;

      default:
        Log.e(TAG, "Unexpected permission request code.");
        break;
    }
  }

  /**
   * Opens the system details page for this app using a "package:<name>" URI. On return,
   * onActivityResult rechecks the permission without prompting.
   */
  public void launchAppInfoSettingsPage() {
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    String packageName = getContext().getPackageName();
    Uri uri = Uri.fromParts(SCHEME, packageName, null);
    intent.setData(uri);
    startActivityForResult(intent, APP_DETAILS_INFO_REQUEST_CODE);
  }

  /**
   * Marks a transaction as in progress, draws the widgets, sets the buttons, and starts the policy
   * request for every event in the ticket list.
   */
  @Override
  protected void beginDataLoading() {
    AmgrGlobal.getInstance();
    AmgrGlobal.setIsInTransaction(true);

    int primaryColor = mTmContext.getPrimaryColor();

    mEventsAndSeats.updateView(mTmContext, mTickets);

    try {
      TmUiUtils.drawSvg(mTmContext.getActivity(), mChooseImg, R.raw.tm_ic_right_arrow, TmUiUtils.DEFAULT_RED_TO_REPLACE,
        primaryColor);
    } catch (Exception ex) {
    }

    // The expiry view starts empty and is filled by onReceivedTransferPolicy when the policy
    // answer arrives.
    mExpiresIn.updateView(null, "", primaryColor);

    // set the buttons left and right
    mNotesCheckboxButtons.setNegativeButton(View.GONE, "");
    mNotesCheckboxButtons.setPositiveButton(View.VISIBLE, mTmContext.getActivity().getString(R.string.tm_complete_transfer));

    List<TmEvent> events = TmEventManagerEx.getEventsFromTickets(mTickets);
    List<String> eventIds = new ArrayList<>();
    for (TmEvent evt : events) {
      eventIds.add(evt.event_id);
    }

    // The policy answer returns through onTmSalSuccess. Because its apiCall is not Transfer, it is
    // treated there as a policy result.
    TmCallerContext callerContext = new TmCallerContext<>(getGenericSalListener(), false);
    callerContext.apiCall = TmApiCall.GetTransferPolicy;
    TmEventManagerEx manager = new TmEventManagerEx(this);
    manager.getTransferPolicy(callerContext, eventIds);

    // if only one ticket, and it has a pending action, pre-fill this dialog
    if (mTickets.size() == 1) {
      TmTicketData ticket = mTickets.get(0);
      if (ticket.ticket.pending_action != null) {
        TmPerson recipient = new TmPerson();
        recipient.first_name = ticket.ticket.pending_action.recipient_first_name;
        recipient.last_name = ticket.ticket.pending_action.recipient_last_name;
        recipient.email = ticket.ticket.pending_action.recipient_email;
        onContactSelected(recipient);
      }
    }
  }

  /**
   * Makes three ContentResolver queries: the picked contact's id, its structured-name rows and its
   * email rows. Any field with no matching row keeps the TmPerson default.
   */
  private TmPerson buildTmPersonFromContact(Uri contactData) {
    TmPerson contact = new TmPerson();

    String[] projection = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
    ContentResolver contentResolver = mTmContext.getActivity().getContentResolver();

    Cursor cursor = contentResolver.query(contactData, projection, null, null, null);
    if (cursor != null) {

      cursor.moveToFirst();

      // The id from the picked row links the Data and Email tables to this contact.
      String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

      //get first and last name
      String fullNameWhere = ContactsContract.Data.MIMETYPE + " = ? AND " +
        ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID +
        " = ?";
      String[] fullNameWhereParams = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id};
      cursor.close();
      // Rows are sorted by given name, and the loop below overwrites the name on each row. With
      // rows "Ann" and "Bob", the contact ends up as Bob.
      cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, fullNameWhere, fullNameWhereParams, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

      if (cursor != null) {
        while (cursor.moveToNext()) {
          String fname = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
          String lname = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));

          // Null names become empty strings, so trim never sees null and empty checks treat them
          // as missing.
          String firstName = (fname == null) ? "" : fname;
          String lastName = (lname == null) ? "" : lname;

          contact.first_name = firstName.trim();
          contact.last_name = lastName.trim();
        }
      }
      if (cursor != null) {
        cursor.close();
      }
      // get the email
      Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
      // Only the first email row is used.
      if (emailCursor != null && emailCursor.moveToFirst()) {
        contact.email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)).trim();
      }
      if (emailCursor != null) {
        emailCursor.close();
      }
    }

    return contact;
  }

  @Override
  public void onActivityResult(int reqCode, int resCode, Intent data) {
    super.onActivityResult(reqCode, resCode, data);

    switch (reqCode) {
      case PICK_CONTACT_REQUEST_CODE:
        if (resCode == Activity.RESULT_OK) {
          // On RESULT_OK the picker result is expected to carry the chosen contact's URI.
          Uri contactData = data.getData();
          TmPerson contact = buildTmPersonFromContact(contactData);
          fillFormOrCompleteSelection(contact);
        }
        break;
      case APP_DETAILS_INFO_REQUEST_CODE:
        //result of clicking never ask again and going back to app
        if(checkIfPermissionIsGrantedAndRequestOtherwise(false)) {
          onClickChooseRecipient();
        }
        break;
      default:
        Log.e(TAG, "Invalid request code.");
        break;
    }
  }

  /**
   * Copies each field found in the contact into the open dialog and shows a message for any
   * missing one. The first-name message is skipped when the email message already showed. For
   * example, a contact with an email and first name but no last name fills both, prompts for the
   * last name, and keeps the dialog open. A complete contact is selected at once.
   */
  private void fillFormOrCompleteSelection(TmPerson contact) {
    boolean needMoreInfo = false;

    if (TextUtils.isEmpty(contact.email)) {
      showAppDialog2(getString(R.string.tm_contact_no_email_title), getString(R.string.tm_contact_no_email_msg));
      mChooseRecipientDialog.mEmail.setText("");
      mChooseRecipientDialog.mEmail.requestFocus();
      needMoreInfo = true;
    } else {
      mChooseRecipientDialog.mEmail.setText(contact.email);
    }

    if (TextUtils.isEmpty(contact.first_name)) {
      if (!needMoreInfo) {
        showAppDialog2(getString(R.string.tm_contact_no_first_name_title), getString(R.string.tm_contact_no_first_name_msg));
        mChooseRecipientDialog.mFirstName.setText("");
        mChooseRecipientDialog.mFirstName.requestFocus();
        needMoreInfo = true;
      }
    } else {
      mChooseRecipientDialog.mFirstName.setText(contact.first_name);
    }

    if (TextUtils.isEmpty(contact.last_name)) {
      showAppDialog2(getString(R.string.tm_contact_no_last_name_title), getString(R.string.tm_contact_no_last_name_msg));
      mChooseRecipientDialog.mLastName.setText("");
      mChooseRecipientDialog.mLastName.requestFocus();
      needMoreInfo = true;
    } else {
      mChooseRecipientDialog.mLastName.setText(contact.last_name);
    }

    if (!needMoreInfo) {
      onContactSelected(contact);
    }
  }

  /**
   * Closes the dialog if one is open, stores the person, shows the display name in the row and
   * enables the transfer button.
   */
  private void onContactSelected(TmPerson contact) {
    if (mChooseRecipientDialog != null) {
      mChooseRecipientDialog.dismiss();
    }
    mRecipient = contact;

    int primaryColor = mTmContext.getPrimaryColor();
    mChooseRecipientTxt.setText(mTmContext.getActivity().getString(R.string.tm_send_to_recipient, mRecipient.getDisplayName()));

    // enable the button
    mNotesCheckboxButtons.enablePositiveButton(true);
  }

  @Override
  protected void onTmSalError(TmCallerContext callerContext, TmApiErrorResponse tmApiErrorResponse) {
    super.onTmSalError(callerContext, tmApiErrorResponse);
    // A failed transfer is removed from mTransfers. The wait indicator is hidden here once no
    // transfer is still tracked.
    removeTransferAndHideWaitIfNoneLeft(callerContext);
  }

  @Override
  protected void onTmSalSuccess(TmCallerContext callerContext, Object data) {
    // Only Transfer calls take the transfer path. Every other answer is cast to a transfer policy
    // result.
    if (callerContext.apiCall == TmApiCall.Transfer) {
      onTransferSuccess(callerContext);
    } else {
      onReceivedTransferPolicy((TmTransferPolicyResult) data);
    }
  }

  @Override
  protected String getSalErrorTitle(TmCallerContext callerContext) {
    // The error dialog title depends on whether a transfer or the policy request failed.
    return (callerContext.apiCall == TmApiCall.Transfer) ?
      getString(R.string.tm_transfer_failed) :
      getString(R.string.tm_transfer_could_not_get_transfer_policy);
  }

  private void onTransferSuccess(TmCallerContext callerContext) {
    // The summary screen opens only when this success clears the last tracked transfer. With two
    // events, the first success leaves one entry and returns false; the second empties the map.
    if (removeTransferAndHideWaitIfNoneLeft(callerContext)) {
      TmTicketsTransferredFragment fragment = new TmTicketsTransferredFragment();
      fragment.setTickets(mTickets);
      fragment.setRecipient(mRecipient, mNotesCheckboxButtons.getNotes());
      fragment.setExpiration(mTransferExpiresAt);
      launchFragmentEx2(fragment, null, false);
    }
  }

  /**
   * For a transfer call, removes its event's entry from mTransfers. When no transfer is still
   * tracked, hides the wait indicator and returns true.
   */
  private boolean removeTransferAndHideWaitIfNoneLeft(TmCallerContext callerContext) {
    // A policy call has nothing to remove. With no transfers pending, it simply hides the wait
    // indicator and returns true.
    if (callerContext.apiCall == TmApiCall.Transfer) {
      mTransfers.remove(((TmTransfer) callerContext.data1).event.event_id);
    }
    if (mTransfers.size() == 0) {
      hidePleaseWait();
      return true;
    }
    return false;
  }

  /**
   * Disables the button so one tap cannot send twice, then builds one transfer per event group
   * from the tickets with the same note, recipient and sender.
   */
  private void doTransfer(Button button) {

    // disable the button
    mNotesCheckboxButtons.enablePositiveButton(false);

    // check if multiple events
    List<TmEventAndTickets> eventAndTicketsList = TmEventManagerEx.getEventsAndTicketsFromTickets(mTickets);
    if (eventAndTicketsList.size() > 0) {
      // The wait indicator appears only when at least one call will be made. Otherwise no callback
      // would ever hide it.
      showPleaseWait("Transferring Ticket(s)");
    }
    boolean clearCacheAfterCall = false;
    // Counts the calls so only the last one asks for the cache to be cleared. With three events, i
    // runs 1, 2, 3 and only the third call gets true.
    int i = 1;
    int total = eventAndTicketsList.size();

    for (TmEventAndTickets eventAndTickets : eventAndTicketsList) {
      TmTransfer transfer = TmEventManagerEx.buildTransferFromTickets(eventAndTickets.tickets);
      TmEventBase event = new TmEventBase();
      event.event_id = eventAndTickets.event.event_id;
      transfer.event = event;
      transfer.note = mNotesCheckboxButtons.getNotes();
      transfer.recipient = mRecipient;
      transfer.sender = TmAccountManager.getTmPerson();
      // The entry is stored before the call starts, so the callback can find it by event id and
      // remove it.
      mTransfers.put(event.event_id, transfer);

      if (i == total) {
        clearCacheAfterCall = true;
      }
      beginTransfer(transfer, clearCacheAfterCall);
      ++i;
    }
  }

  private void beginTransfer(TmTransfer transfer, boolean clearCacheAfterCall) {
    TmCallerContext callerContext = new TmCallerContext<>(getGenericSalListener(), true);
    // The shared wait indicator is not hidden after each call. removeTransferAndHideWaitIfNoneLeft
    // hides it once every transfer has answered.
    callerContext.hidePleaseWaitAfterCall = false;
    callerContext.data1 = transfer;
    callerContext.apiCall = TmApiCall.Transfer;
    if (clearCacheAfterCall) {
      callerContext.clearCacheAfterCall = true;
    } else {
      callerContext.clearCacheAfterCall = false;
    }

    TmEventManagerEx manager = new TmEventManagerEx(this);
    manager.postTransfer(callerContext, transfer);
  }

  /**
   * The dialog's positive button takes the typed fields as the recipient. The negative button just
   * lets the dialog close.
   */
  TmUiUtils.ITmAlertDialogOnClickListener alertDialogOnClickListener = new TmUiUtils.ITmAlertDialogOnClickListener() {
    @Override
    public void onClickPositive(Object tag) {
      TmPerson contact = mChooseRecipientDialog.getTmPerson();
      onContactSelected(contact);
    }

    @Override
    public void onClickNegative(Object tag) {
    }
  };

  /**
   * Builds a new dialog on each tap and stores it in mChooseRecipientDialog, which contact results
   * write into.
   */
  private void showAddNewRecipientDialog(View source) {
    mChooseRecipientDialog = new TmNewRecipientDialog(mTmContext.getActivity(),
      alertDialogOnClickListener,
      getString(R.string.tm_choose_recipient),
      getString(R.string.tm_use_new_recipient),
      getString(R.string.tm_cancel),
      mTmContext.getPrimaryColor(),
      source);
    // The target fragment is how the dialog reads mRecipient and calls back into this fragment.
    mChooseRecipientDialog.setTargetFragment(this, 1001);
    mChooseRecipientDialog.show(getFragmentManager(), "newRecipient");
  }

  /**
   * Only the first policy's expiration is used. It is both shown and kept for the summary screen.
   */
  private void onReceivedTransferPolicy(TmTransferPolicyResult transferPolicyResult) {
    mTransferExpiresAt = transferPolicyResult.transfer_policies.get(0).expiration_datetime;
    mExpiresIn.updateViewEx(mTransferExpiresAt, "", mTmContext.getPrimaryColor());
  }
  @Override
  public boolean isFullScreenFragment() {
    // Marks this screen as full screen through the base class setter and returns its result.
    return setIsFullScreenFragment(true);
  }
}
