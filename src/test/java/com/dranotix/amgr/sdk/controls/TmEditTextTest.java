/*
 * Checks TmEditText validation and error display under Robolectric. The field helper builds a
 * fresh TmEditText holding the given text. evaluateField returns true for blank or malformed input
 * of the chosen FieldType. evaluateFieldAllowingBlanks returns true for malformed input but false
 * for blank. assertInputError shows or hides an error icon and switches the text color, keeping
 * the color last passed to applyTextColor so it can be restored when the error is cleared.
 */
package com.dranotix.amgr.sdk.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.controls.TmEditText.FieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmEditTextTest {

    /**
     * Robolectric application context, shared by every field and icon built in this class.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call creates a new, unattached field, so no test shares widget state with another.
     */
    private TmEditText field(String text) {
        TmEditText field = new TmEditText(context);
        field.setText(text);
        return field;
    }

    @Test
    public void evaluateFieldReportsBlankOrMalformedInputPerFieldType() {
        // GENERAL has no format rule, so only the empty string is reported.
        assertTrue(field("").evaluateField(FieldType.GENERAL));
        assertFalse(field("temp-pass").evaluateField(FieldType.GENERAL));

        assertTrue(field("").evaluateField(FieldType.EMAIL));
        // An @ with no domain after it is reported as malformed, not just blank.
        assertTrue(field("fan@").evaluateField(FieldType.EMAIL));
        assertFalse(field("fan@example.com").evaluateField(FieldType.EMAIL));

        assertTrue(field("").evaluateField(FieldType.PHONE));
        // Letters fail the phone check, while digits with a leading plus and spaces pass.
        assertTrue(field("call me").evaluateField(FieldType.PHONE));
        assertFalse(field("+1 555 123 4567").evaluateField(FieldType.PHONE));
    }

    @Test
    public void evaluateFieldAllowingBlanksOnlyReportsMalformedInput() {
        assertFalse(field("").evaluateFieldAllowingBlanks(FieldType.EMAIL));
        assertFalse(field("").evaluateFieldAllowingBlanks(FieldType.PHONE));
        assertFalse(field("anything").evaluateFieldAllowingBlanks(FieldType.GENERAL));
        assertTrue(field("not-an-address").evaluateFieldAllowingBlanks(FieldType.EMAIL));
        assertFalse(field("fan@example.com").evaluateFieldAllowingBlanks(FieldType.EMAIL));
    }

    @Test
    public void inputErrorShowsTheIconAndErrorColorUntilCleared() {
        TmEditText field = field("x");
        ImageView icon = new ImageView(context);
        int errorColor = context.getResources().getColor(R.color.tm_general_input_field_error);
        // Blue is applied before the error so the test can later show that a color applied during
        // the error replaces it once the error is cleared.
        field.applyTextColor(Color.BLUE);

        field.assertInputError(true, icon);
        assertTrue(field.hasInputError());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(errorColor, field.getCurrentTextColor());

        // The brand color is kept for later but does not hide the error.
        field.applyTextColor(Color.GREEN);
        assertEquals(errorColor, field.getCurrentTextColor());

        // Clearing makes the icon INVISIBLE rather than GONE and restores green, the color last
        // applied, not the blue set before the error.
        field.assertInputError(false, icon);
        assertFalse(field.hasInputError());
        assertEquals(View.INVISIBLE, icon.getVisibility());
        assertEquals(Color.GREEN, field.getCurrentTextColor());
    }
}
