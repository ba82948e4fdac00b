package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranotix.amgr.sdk.R;

/**
 * EditText that validates its own input per field type and shows an error state (error text
 * color and an optional error icon). Evaluations return true when the input is in error, the same
 * convention as InputFieldUtils.
 */
public class TmEditText extends EditText
{
	public enum FieldType
	{
		GENERAL,
		EMAIL,
		PHONE
	}

	private boolean mInputError = false;
	private boolean mComboError = false;
	private int mStandardColor;
	private int mErrorColor;

	//------------------------------------------------------------------
	public TmEditText(Context context)
	//------------------------------------------------------------------
	{
		super(context);
		doInit(context);
	}

	//------------------------------------------------------------------
	public TmEditText(Context context, AttributeSet attrs)
	//------------------------------------------------------------------
	{
		super(context, attrs);
		doInit(context);
	}

	//------------------------------------------------------------------
	public TmEditText(Context context, AttributeSet attrs, int defStyle)
	//------------------------------------------------------------------
	{
		super(context, attrs, defStyle);
		doInit(context);
	}

	//------------------------------------------------------------------
	private void doInit(Context context)
	//------------------------------------------------------------------
	{
		mStandardColor = getCurrentTextColor();
		mErrorColor = isInEditMode() ? mStandardColor : context.getResources().getColor(R.color.tm_general_input_field_error);
	}

	public int inputLength()
	{
		return getText() == null ? 0 : getText().length();
	}

	/**
	 * GENERAL is in error when blank; EMAIL and PHONE also when the input does not match the
	 * address or number pattern.
	 */
	public boolean evaluateField(FieldType type)
	{
		String input = getText() == null ? "" : getText().toString();
		if (TextUtils.isEmpty(input))
		{
			return true;
		}
		return !matchesType(type, input);
	}

	/**
	 * Like evaluateField, but a blank field is never in error.
	 */
	public boolean evaluateFieldAllowingBlanks(FieldType type)
	{
		String input = getText() == null ? "" : getText().toString();
		if (TextUtils.isEmpty(input))
		{
			return false;
		}
		return !matchesType(type, input);
	}

	private static boolean matchesType(FieldType type, String input)
	{
		switch (type)
		{
			case EMAIL:
				return Patterns.EMAIL_ADDRESS.matcher(input.trim()).matches();
			case PHONE:
				return Patterns.PHONE.matcher(input.trim()).matches();
			default:
				return true;
		}
	}

	//------------------------------------------------------------------
	public void applyTextColor(int color)
	//------------------------------------------------------------------
	{
		mStandardColor = color;
		if (!mInputError && !mComboError)
		{
			setTextColor(color);
		}
	}

	/**
	 * Sets or clears the input error: the text takes the error or the standard color, and the
	 * icon, when given, is shown or hidden (INVISIBLE, so the layout keeps its place).
	 */
	public void assertInputError(boolean error, ImageView errorIcon)
	{
		mInputError = error;
		setTextColor(error ? mErrorColor : mStandardColor);
		if (errorIcon != null)
		{
			errorIcon.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public boolean hasInputError()
	{
		return mInputError;
	}

	public void setInputError(boolean error)
	{
		mInputError = error;
	}

	public boolean hasComboError()
	{
		return mComboError;
	}

	public void setComboError(boolean error)
	{
		mComboError = error;
	}
}
