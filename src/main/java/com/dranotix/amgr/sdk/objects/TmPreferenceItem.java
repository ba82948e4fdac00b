/*
 * One selectable preference option: a key, a value, a type, and selected and valid flags. New
 * items start unselected and valid.
 */
package com.dranotix.amgr.sdk.objects;

public class TmPreferenceItem
{
	public String mKey;
	public String mValue;
 	public TmPreferenceItemType mType;
	public boolean mIsSelected;
	public boolean mIsValid;

	public TmPreferenceItem(String iKey, String iVal,TmPreferenceItemType iType)
	{
		mIsSelected = false;
		mKey = iKey;
		mValue = iVal;
		mType = iType;
		mIsValid = true;
	}

	public String toString()
	{
		// The key and value are joined with no separator. For type PricingMethod, key "k", value
		// "v" and valid set, this gives "PricingMethod, kv is True". mType must not be null.
		return String.format("%s, %s%s is %s", mType.toString(), mKey, mValue, (mIsValid)? "True": "False");
	}
}
