/*
 * Data for one radio button: an id, a text, an optional sub-text and an arbitrary tag.
 */
package com.dranotix.amgr.sdk.objects;

public class TmRadioButtonData
 {
    public int mId;
    public String mText;
    public String mSubText;
    public Object mTag;

    /**
     * This constructor does not set mSubText, so it stays null; use the four-argument form to set
     * it.
     */
    public TmRadioButtonData(int iId,String iText,Object iTag)
    {
        mId = iId;
        mText = iText;
        mTag = iTag;
    }

    public TmRadioButtonData(int iId,String iText,String iSubText,Object iTag)
    {
        mId = iId;
        mText = iText;
        mSubText = iSubText;
        mTag = iTag;
    }
 }
