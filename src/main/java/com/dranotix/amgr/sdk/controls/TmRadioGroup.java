package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.adapter.TmSectionRowSeatAdapter;
import com.dranotix.amgr.sdk.objects.TmRadioButtonData;

import java.util.List;

/**
 * Radio group whose buttons are built at runtime from TmRadioButtonData. It inflates no layout,
 * and doInit only keeps the context.
 */
public class TmRadioGroup extends RadioGroup {


    // member vars
    private Context mContext;
    private View mRootView;
    TmSectionRowSeatAdapter mAdapter;
    ListView mSeats;


    /**
     * Constructor
     */
    public TmRadioGroup(Context context) {
        super(context);
        doInit(context, null);
    }

    /**
     * Constructor
     */
    public TmRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        doInit(context, attrs);
    }

    /**
     * do any create time setup. create any member familiars
     */
    private void doInit(Context context, AttributeSet attrs) {
        // pick up the context (needed for resources). we really don't do more than this in the blank designer view
        mContext = context;

        // we don't setup any control local logic when in design mode.
        if (!isInEditMode()) {
        }
    }



    public void addRadioButtons(Context c, List<TmRadioButtonData> items) {
        int cnt = 0;
        int subStyle = R.style.tm_checkbox_text_style_prompt;
        int mainStyle = 0;

        final String cSeparator = "   ";

        // add each button
        for (TmRadioButtonData item : items) {
            // create a radio button
            RadioButton radioButton = new RadioButton(mContext);

            // configure it
            radioButton.setId(item.mId);
            // RadioGroup tracks the checked button by view id, so each item's mId should be
            // distinct within the group.
            radioButton.setTag(item.mTag);

            // check first one
            if (cnt == 0) {
                // Checked before addView so the group records it as its checked button. An empty
                // list adds no buttons, so nothing is checked.
                radioButton.setChecked(true);
            }

            // go to next item in list
            cnt++;

            // add sub text if we have it
            if (!TextUtils.isEmpty(item.mSubText)) {
                SpannableString modText = new SpannableString(item.mText + cSeparator + item.mSubText);

                modText.setSpan(new TextAppearanceSpan(c, mainStyle), 0, item.mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The sub style covers the separator and the sub text. For example, text "Row" (3
                // chars) and sub text "A1" (2 chars) give a main span of 0–3 and a sub span of
                // 3–8, the full length.
                modText.setSpan(new TextAppearanceSpan(c, subStyle), item.mText.length(), item.mText.length() + item.mSubText.length() + cSeparator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                radioButton.setText(modText, TextView.BufferType.SPANNABLE);

            } else {
                radioButton.setText(item.mText);
            }

            // add to group
            this.addView(radioButton);
        }
    }

}
