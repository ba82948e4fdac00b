/*
 * Feeds an expandable list of sellers guide groups, each with a heading and child items of one or
 * two text lines. The expand and collapse callbacks record the state in the group data.
 * getGroupView reads it back to draw an up or down arrow tinted with the primary color. Group and
 * child ids are plain positions.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmExpandableGroupData;
import com.dranotix.amgr.sdk.objects.TmExpandableItemData;

import java.util.List;

public class TmSellersGuideExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Each entry is one group; its list position serves as both index and id.
     */
    List<TmExpandableGroupData> mExpandableData;
    private TmBaseContext mTmContext;

    public TmSellersGuideExpandableListAdapter(TmBaseContext baseContext, List<TmExpandableGroupData> expandableData) {
        mTmContext = baseContext;
        mExpandableData = expandableData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Child lookup goes through getGroup, so both positions index straight into the lists.
        TmExpandableGroupData grp = (TmExpandableGroupData)getGroup(groupPosition);
        return grp.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // The child is fetched once per line, and each fetch is cast to TmExpandableItemData.
        String line1 = ((TmExpandableItemData) getChild(groupPosition, childPosition)).mLine1;
        String line2 = ((TmExpandableItemData) getChild(groupPosition, childPosition)).mLine2;

        // A row is inflated only when no recycled view is given; its text views are found again on
        // every bind since no holder is kept.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mTmContext.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tm_expandable_list_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.tmListItem1);
        TextView txtListChild2 = (TextView) convertView.findViewById(R.id.tmListItem2);

        txtListChild.setText(line1);
        // An empty or null second line hides its view; the other branch makes it visible again,
        // because a recycled row may have been hidden.
        if (TextUtils.isEmpty(line2) ) {
            txtListChild2.setVisibility(View.GONE);
        }
        else
        {
            txtListChild2.setVisibility(View.VISIBLE);
            txtListChild2.setText(line2);
        }

        // Styling is applied on every bind, for recycled and new views alike.
        mTmContext.applyTmStyle(convertView);
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        TmExpandableGroupData data = (TmExpandableGroupData)getGroup(groupPosition);
        // Stored in the group so getGroupView can draw the matching arrow even on a recycled view.
        data.isExpanded = true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        TmExpandableGroupData data = (TmExpandableGroupData)getGroup(groupPosition);
        data.isExpanded = false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        TmExpandableGroupData grp = (TmExpandableGroupData)getGroup(groupPosition);
        // Counts the group's mItems list, while getChild reads children through the group's get
        // method.
        return grp.mItems.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mExpandableData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mExpandableData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        TmExpandableGroupData groupData = (TmExpandableGroupData) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mTmContext.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tm_expandable_group_item, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.tmListHeader);
        ImageView imgDropDown = (ImageView) convertView
                .findViewById(R.id.tmImg);

        // Reads the stored flag rather than the isExpanded argument.
        if (groupData.isExpanded)
        {
            TmUiUtils.drawSvg(mTmContext.getActivity(), imgDropDown, R.raw.tm_ic_up_arrow, TmUiUtils.DEFAULT_RED_TO_REPLACE, mTmContext.getPrimaryColor());
        }
        else
        {
            TmUiUtils.drawSvg(mTmContext.getActivity(), imgDropDown, R.raw.tm_ic_down_arrow, TmUiUtils.DEFAULT_RED_TO_REPLACE, mTmContext.getPrimaryColor());
        }
        lblListHeader.setText(groupData.mHeading);

        mTmContext.applyTmStyle(convertView);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions and shift when the data changes, so the list is told not to rely on
        // them.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
