/*
 * Compound view holding a notes text field, a negative and a positive button, and an agreement
 * line with a clickable terms-of-use span. All user actions go to one ITmButtonClickListener set
 * through setTmClickListener; clicks that arrive while none is set do nothing. The positive button
 * starts disabled and disables itself when clicked with a listener present, so the caller must
 * call enablePositiveButton(true) to make it usable again. The caller sets visibility and text of
 * the notes area and of both buttons.
 */
package com.dranotix.amgr.sdk.controls;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;

public class TmNotesCheckboxButtons extends LinearLayout
{
	private Context mContext;
    private View mRootView;
    
    private TextView mOfferNotes;
    private Button mLeftBtn;
    private Button mRightBtn;
    private View mLLNotesForSender;
    private TextView mAgreeText;

    private boolean mPostiveButtonCanBeEnabled = true;

    /**
     * Callbacks for the three user actions; onClickPositiveButton receives the positive button,
     * which is already disabled when the call arrives.
     */
    public interface ITmButtonClickListener
	{
        public void onClickTermsOfUse(View v);
        public void onClickNegativeButton();
        public void onClickPositiveButton(Button btn);
    }

    /**
     * Null until setTmClickListener is called; every click handler checks it before calling out.
     */
    ITmButtonClickListener mClickListener = null;


    //------------------------------------------------------------------
    public TmNotesCheckboxButtons(Context context)
    //------------------------------------------------------------------
    {
        super(context);
        doInit(context, null);
    }
    
    //------------------------------------------------------------------
    public TmNotesCheckboxButtons(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
        super(context, attrs);
        doInit(context, attrs);
    }

    //------------------------------------------------------------------
    public TmNotesCheckboxButtons(Context context, AttributeSet attrs, int defStyle)
    //------------------------------------------------------------------
    {
        super(context, attrs, defStyle);
        doInit(context, attrs);
    }
    
    //------------------------------------------------------------------
    private void doInit(Context context, AttributeSet attrs)
    //------------------------------------------------------------------
    {
    	mContext = context;
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = li.inflate(R.layout.tm_notes_checkbox_buttons, this, true);
        // Views are looked up and wired only outside the layout editor; there all view fields stay
        // null.
        if(isInEditMode() == false)
        {
            mOfferNotes = (TextView) mRootView.findViewById(R.id.tmNotesToSender);
            mLeftBtn = (Button) mRootView.findViewById(R.id.tmLeftBtn);
            mRightBtn = (Button) mRootView.findViewById(R.id.tmRightBtn);
            mLLNotesForSender = mRootView.findViewById(R.id.tmLLNotesForSender);
            mAgreeText = (TextView) mRootView.findViewById(R.id.tmAgreeText);

            // InitialState = Right Btn Should be Disabled
            mRightBtn.setEnabled(false);

            mLeftBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(mClickListener != null)
                        mClickListener.onClickNegativeButton();
                }
            });

            mRightBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a listener the click neither disables the button nor does anything
                    // else.
                    if(mClickListener != null) {
                        // Dont click it again - prevent Dbl Click!!!
                        mRightBtn.setEnabled(false);
                        mClickListener.onClickPositiveButton(mRightBtn);
                    }
                }
            });
        }
    }
    
    //------------------------------------------------------------------
    public void setTmClickListener(ITmButtonClickListener listener)
    //------------------------------------------------------------------
    {
        // The listener is read at click time, so it can be set or replaced after the view is
        // built, including after setTermsOfUseText.
        mClickListener = listener;
    }

    //------------------------------------------------------------------
    public String getNotes()
    //------------------------------------------------------------------
    {
        // Returns whatever the notes view currently shows, including text set by setNotes, even
        // when the notes area is hidden.
        return mOfferNotes.getText().toString();
    }
    
    //------------------------------------------------------------------
    public void setNotes(int vis, String msg)
    //------------------------------------------------------------------
    {
        // GONE hides the notes area and leaves its text unchanged; VISIBLE or INVISIBLE applies
        // that visibility and replaces the text with msg.
        if(vis == View.GONE)
            mLLNotesForSender.setVisibility(View.GONE);
        else
        {
            // Set the visibility *before* updating text
            mLLNotesForSender.setVisibility(vis);
            mOfferNotes.setText(msg);
        }
    }

    //------------------------------------------------------------------
    public void setNegativeButton(int vis, String text)
    //------------------------------------------------------------------
    {
        setButtonVisibilityAndText(mLeftBtn, vis, text);
    }

    //------------------------------------------------------------------
    public void enablePositiveButton(boolean enable)
    //------------------------------------------------------------------
    {
        // Needed after a positive click, since the click handler leaves the button disabled.
        mRightBtn.setEnabled(enable);
    }


    //------------------------------------------------------------------
    public void setPositiveButton(int vis, String text)
    //------------------------------------------------------------------
    {
        setButtonVisibilityAndText(mRightBtn, vis, text);
    }

    //------------------------------------------------------------------
    private void setButtonVisibilityAndText(Button button, int vis, String text)
    //------------------------------------------------------------------
    {
        // The visibility is always applied; text changes only for VISIBLE, so an INVISIBLE or GONE
        // button keeps its earlier text and the text argument is ignored.
        button.setVisibility(vis);

        // Set text only if its to be shown
        if(vis == View.VISIBLE)
            button.setText(text);
    }
    
    /**
     * Passes the three strings and a span that forwards taps to onClickTermsOfUse to
     * TmUiUtils.makeClickableText, which fills mAgreeText.
     */
    public void setTermsOfUseText(String msgBeforeClickeableText, String clickableText, String msgAfterClickeableText)
    {
		// Create the ClickableSpan
        ClickableSpan myClickableSpan = new ClickableSpan()
        {
        	@Override
			public void onClick(View widget)
			{
                if(mClickListener != null)
                    mClickListener.onClickTermsOfUse(widget);
            }
        };

        TmUiUtils.makeClickableText(mAgreeText, myClickableSpan, msgBeforeClickeableText, clickableText, msgAfterClickeableText);
    }
}
