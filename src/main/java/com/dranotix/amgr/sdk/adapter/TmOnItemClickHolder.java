/*
 * Bundles a clicked item, the kind of click and the item's position into one value.
 */
package com.dranotix.amgr.sdk.adapter;

public class TmOnItemClickHolder<Y> {
    public Y mItem;
    public TmBaseAdapter.TmClickType mClickType;
    public int mPosition;

    public TmOnItemClickHolder(Y item, TmBaseAdapter.TmClickType buttonType, int position) {
        mItem = item;
        mClickType = buttonType;
        mPosition = position;
    }
}
