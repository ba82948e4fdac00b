package com.dranotix.amgr.sdk.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.controls.TmEditText;

/**
 * Utilities to update error state of various fields in particular forms.
 */
public final class InputFieldUtils {

    /**
     * Log tag for this class.
     */
    private static final String TAG = MiscUtils.makeLogTag(InputFieldUtils.class);
    /**
     * These are read once at class load, so AmgrGlobal must already be initialised before any
     * method here is called.
     */
    private static final Context APP = AmgrGlobal.getInstance().getApplicationContext();
    private static final int STANDARD_COLOR = APP.getResources().getColor(R.color.tm_general_input_field_text);
    private static final int ERROR_COLOR = APP.getResources().getColor(R.color.tm_general_input_field_error);
    /**
     * Convention for every method here: true means the field is in error.
     */
    private static final boolean INPUT_ERROR = true;

    /**
     * Update standard input field state whether or not data being passed in contains data itself.
     *
     * @param input The data being passed in.
     * @param field The target input field.
     * @return Whether or not the error state has been updated.
     */
    public static boolean updateField(String input, EditText field) {
        if (TextUtils.isEmpty(input)) {
            return errant(field);
        } else {
            return allsWell(field);
        }
    }

    /**
     * No error was found in the target field.
     *
     * @param field The target input field.
     * @return Whether or not the error state has been updated. In this case, it will have been updated to the default state.
     */
    private static boolean allsWell(EditText field) {
        field.setTextColor(STANDARD_COLOR);
        return !INPUT_ERROR;
    }

    /**
     * An error was found in the target field.
     *
     * @param field The target input field.
     * @return Whether or not the error state has been updated. In this case, it will have been updated to the error state.
     */
    private static boolean errant(EditText field) {
        field.setTextColor(ERROR_COLOR);
        // When several fields are checked in turn, focus ends on the last one in error.
        field.requestFocus();
        return INPUT_ERROR;
    }

    /**
     * Update standard input field with a certain message if said field is blank.
     *
     * @param input         The data being passed in.
     * @param field         The target input field.
     * @param blankFieldMsg The message to display if the field is blank.
     * @return Whether or not the error state has been updated. In this case, it will not have been updated.
     */
    public static boolean updateFieldAllowingBlanks(String input, EditText field, String blankFieldMsg) {
        if (TextUtils.isEmpty(input))
            field.setHint(blankFieldMsg);
        return allsWell(field);
    }

    /**
     * Update standard input field with a certain hint allowing for blank fields.
     *
     * @param field        The target input field.
     * @param standardHint The new hint for when the field isn't blank.
     * @param blankHint    The hint to display if the field is blank.
     * @return Whether or not the error state has been updated. In this case, it will not have been updated.
     */
    public static boolean updateFieldHintAllowingBlanks(EditText field, String standardHint, String blankHint) {
        if (TextUtils.isEmpty(field.getText()))
            field.setHint(blankHint);
        else
            field.setHint(standardHint);
        return !INPUT_ERROR;
    }

    /**
     * Update standard email input field state whether or not data being passed in contains data itself.
     *
     * @param input The data being passed in.
     * @param field The target input field.
     * @return Whether or not the error state has been updated.
     */
    public static boolean updateEmailField(String input, EditText field) {
        if (!TextUtils.isEmpty(input) && !Patterns.EMAIL_ADDRESS.matcher(input).matches())
            return errant(field);
        else
            return updateField(input, field);
    }

    /**
     * Update standard email input field with a certain message if said field is blank.
     *
     * @param input         The data being passed in.
     * @param field         The target input field.
     * @param blankFieldMsg The message to display if the field is blank.
     * @return Whether or not the error state has been updated.
     */
    public static boolean updateEmailFieldAllowingBlanks(String input, EditText field, String blankFieldMsg) {
        // This initial value is always overwritten by one of the branches.
        boolean errant = INPUT_ERROR;
        if (!TextUtils.isEmpty(input)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                errant = errant(field);
            } else
                errant = allsWell(field);
        } else {
            field.setHint(blankFieldMsg);
            errant = allsWell(field);
        }
        return errant;
    }

    /**
     * Update standard email input field with a certain message if said field is blank.
     * <p/>
     * Difference between this and {@link #updateEmailFieldAllowingBlanks} is that this will
     * not set the target field to error state even if it is poorly formatted.
     *
     * @param field        The target input field.
     * @param standardHint The hint to use when the field is not blank.
     * @param blankHint    The hint to display if the field is blank.
     * @return Whether or not the value in the field is poorly formatted.
     */
    public static boolean updateEmailFieldHintAllowingBlanks(EditText field, String standardHint, String blankHint) {
        boolean errant = !INPUT_ERROR;
        String input = field.getText().toString();
        if (TextUtils.isEmpty(input))
            field.setHint(blankHint);
        else {
            field.setHint(standardHint);
            if (!Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                errant = INPUT_ERROR;
            }
        }
        return errant;
    }

    /**
     * Update standard password input field state whether or not data being passed in contains data itself,
     * and matches the other password field's data.
     *
     * @param input         The data being passed in.
     * @param field         The target input field.
     * @param validPassword The password to compare the target to.
     * @return Whether or not the error state has been updated.
     */
    public static boolean updatePasswordField(String input, EditText field, String validPassword) {
        // Error when empty or not equal to validPassword. On a match, updateField returns false
        // because input is non-empty.
        boolean errant = !INPUT_ERROR;
        if (TextUtils.isEmpty(input))
            errant = errant(field);
        else if (!input.equals(validPassword)) {
            field.setTextColor(ERROR_COLOR);
            errant = errant(field);
        } else
            errant = updateField(input, field);
        return errant;
    }

    /**
     * Update both standard password input fields state whether or not data being passed in contains data itself.
     * Compares latter field's data to former's.
     *
     * @param passwordField        The first password input field.
     * @param confirmPasswordField The second password input field.
     * @return Whether or not the error state has been updated.
     */
    public static boolean compareAndUpdatePasswordFields(EditText passwordField, EditText confirmPasswordField) {
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        boolean errant = false;
        if (!password.equals(confirmPassword) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword)) {
            errant(passwordField);
            errant = errant(confirmPasswordField);
        } else {
            errant = updateField(password, passwordField);
            errant = updateField(confirmPassword, confirmPasswordField) || errant;
        }
        return errant;
    }

    /****************************
     * EXTERNAL UTILITIES
     ****************************/

    /**
     * Update combo field utility.
     *
     * @param comboError      Whether or not to enter error state.
     * @param firstField      The first field of the combo field.
     * @param secondField     The second field of the combo field (if applicable).
     * @param txtErrorNotice  The error text notice to display.
     * @param firstErrorIcon  Error icon for the first field of the combo.
     * @param secondErrorIcon Error icon for the second field of the combo.
     */
    public static void updateComboError(boolean comboError, TmEditText firstField, TmEditText secondField,
                                        TextView txtErrorNotice, ImageView firstErrorIcon, ImageView secondErrorIcon) {
        if (comboError) {
            txtErrorNotice.setVisibility(View.VISIBLE);
            firstField.setComboError(INPUT_ERROR);
            secondField.setComboError(INPUT_ERROR);
            toggleFieldDisplay(!comboError, firstField, secondField);
            toggleErrorIcon(!comboError, firstErrorIcon, secondErrorIcon);
        } else {
            txtErrorNotice.setVisibility(View.GONE);
            firstField.setComboError(!INPUT_ERROR);
            secondField.setComboError(!INPUT_ERROR);
            toggleFieldDisplay(!comboError, firstField, secondField);
            toggleErrorIcon(!comboError, firstErrorIcon, secondErrorIcon);
        }
    }

    /**
     * Half combo field error update utility.
     *
     * @param comboError     Whether or not to enter error state.
     * @param field          The first field of the combo field.
     * @param txtErrorNotice The error text notice to display.
     * @param errorIcon      Error icon for the field.
     */
    public static void updateHalfComboError(boolean comboError, TmEditText field, TextView txtErrorNotice, ImageView errorIcon) {
        if (comboError) {
            txtErrorNotice.setVisibility(View.VISIBLE);
            field.setComboError(INPUT_ERROR);
            toggleFieldDisplay(!comboError, field);
            toggleErrorIcon(!comboError, errorIcon);
        } else {
            txtErrorNotice.setVisibility(View.GONE);
            field.setComboError(!INPUT_ERROR);
            toggleFieldDisplay(!comboError, field);
            toggleErrorIcon(!comboError, errorIcon);
        }
    }

    /**
     * Set text color of input fields to either error state of default state.
     *
     * @param noError Whether the fields are free of errors.
     * @param fields  The input fields to toggle.
     */
    public static void toggleFieldDisplay(boolean noError, EditText... fields) {
        if (noError)
            for (EditText et : fields)
                et.setTextColor(STANDARD_COLOR);
        else
            for (EditText et : fields)
                et.setTextColor(ERROR_COLOR);
    }

    /**
     * Set text color of an input field to default state.
     *
     * @param field The input field to toggle.
     */
    public static void toggleFieldToNoError(EditText field) {
        // A null field is ignored; otherwise focus also moves to it.
        if (field != null) {
            field.setTextColor(STANDARD_COLOR);
            field.requestFocus();
        }
    }

    /**
     * Hide error icons while not in error state.
     *
     * @param noError Whether the fields are free of errors.
     * @param icons   The error icons.
     */
    public static void toggleErrorIcon(boolean noError, ImageView... icons) {
        if (noError)
            for (ImageView view : icons) {
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
                view.setVisibility(View.INVISIBLE);
            }
        else
            for (ImageView view : icons) {
                view.setVisibility(View.VISIBLE);
            }
    }

    /****************************
     * EVALUATION UTILITIES
     ****************************/
    public static boolean evaluateField(EditText field) {
        return TextUtils.isEmpty(field.getText());
    }

    /**
     * Always false.
     */
    public static boolean evaluateFieldAllowingBlanks(EditText field) {
        return !INPUT_ERROR;
    }

    /**
     * Blank counts as an error, via evaluateField.
     */
    public static boolean evaluateEmailField(EditText field) {
        String input = field.getText().toString();
        if (!TextUtils.isEmpty(input) && !Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
            return INPUT_ERROR;
        } else
            return evaluateField(field);
    }

    /**
     * Blank is not an error; only a non-empty malformed address is.
     */
    public static boolean evaluateEmailFieldAllowingBlanks(EditText field) {
        String input = field.getText().toString();
        return (!TextUtils.isEmpty(input) && !Patterns.EMAIL_ADDRESS.matcher(input).matches());
    }

    /**
     * On a match the field is non-empty, so evaluateField returns false.
     */
    public static boolean evaluatePasswordField(EditText field, String validPassword) {
        String input = field.getText().toString();
        if (TextUtils.isEmpty(input) || !input.equals(validPassword))
            return INPUT_ERROR;
        else
            return evaluateField(field);
    }

    /**
     * True only when both fields are filled and they differ. A blank field alone is not reported.
     */
    public static boolean comparePasswordFields(EditText passwordField, EditText confirmPasswordField) {
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        return (!password.equals(confirmPassword) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(confirmPassword));
    }
}
