/*
 * Feeds an expandable list from a list of group objects that each hold child items, looking groups
 * up by position in that list. Child rows show one or two text lines. Group rows show a heading
 * and an up or down arrow SVG tinted with the context's primary color. onGroupExpanded and
 * onGroupCollapsed record the expansion on the group object, and getGroupView reads that flag back
 * to choose the arrow. Rows are inflated through the activity's layout inflater only when no
 * recycled view is passed, and each bound row then gets the context's style applied.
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

public class TmExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference as passed in, so changes made to that list elsewhere are what this adapter
     * reports.
     */
    List<TmExpandableGroupData> mExpandableData;
    private TmBaseContext mTmContext;
    /**
     * Fixed at construction, so every child row in one adapter uses the same layout.
     */
    private boolean mUseHorizontalLayout = false;

    public TmExpandableListAdapter(TmBaseContext baseContext, List<TmExpandableGroupData> expandableData, boolean useHorizontalLayout) {
        super();

        mTmContext = baseContext;
        mExpandableData = expandableData;
        mUseHorizontalLayout = useHorizontalLayout;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Goes through getGroup, so a group index outside the list throws from the list's get.
        TmExpandableGroupData grp = (TmExpandableGroupData) this.getGroup(groupPosition);
        return grp.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, so an id follows whatever item sits at that index.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Both lines come from two separate getChild lookups of the same item.
        final String line1 = ((TmExpandableItemData)getChild(groupPosition, childPosition)).mLine1;
        final String line2 = ((TmExpandableItemData)getChild(groupPosition, childPosition)).mLine2;

        // The layout is chosen only at inflation, so a recycled view keeps whatever layout it was
        // built with; this holds because mUseHorizontalLayout never changes.
        if (convertView == null) {
            LayoutInflater infalInflater =
                    (LayoutInflater) mTmContext.getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mUseHorizontalLayout) {
                convertView = infalInflater.inflate(R.layout.tm_expandable_list_item_horiz, null);
            }
            else {
                convertView = infalInflater.inflate(R.layout.tm_expandable_list_item, null);
            }
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.tmListItem1);
            TextView txtListChild2 = (TextView) convertView
                    .findViewById(R.id.tmListItem2);
            txtListChild.setText(line1);
            // isEmpty treats null and "" alike; VISIBLE must be restored in the else branch
            // because a recycled view may have been hidden for an earlier one-line row.
            if (TextUtils.isEmpty(line2)) { //only show 2nd line when needed
                txtListChild2.setVisibility(View.GONE);
            } else {
                txtListChild2.setVisibility(View.VISIBLE);
                txtListChild2.setText(line2);
            }

            // apply branding
            mTmContext.applyTmStyle(convertView);

        return convertView;
    }

    /**
     * Storing the state on the group object keeps it with the data rather than the view, so it
     * survives view recycling and drives the arrow choice.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        ((TmExpandableGroupData) this.getGroup(groupPosition)).isExpanded = true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        ((TmExpandableGroupData) this.getGroup(groupPosition)).isExpanded = false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        TmExpandableGroupData grp = (TmExpandableGroupData) this
                .getGroup(groupPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        TmExpandableGroupData groupData = (TmExpandableGroupData) this.getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mTmContext.getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tm_expandable_group_item, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.tmListHeader);
        ImageView imgDropDown = (ImageView) convertView.findViewById(R.id.tmImg);

        // Uses the flag stored by onGroupExpanded and onGroupCollapsed, not the isExpanded
        // parameter, to pick up or down.
        if (groupData.isExpanded) {
            // show up arrow
            TmUiUtils.drawSvg(mTmContext.getActivity(), imgDropDown, R.raw.tm_ic_up_arrow, TmUiUtils.DEFAULT_RED_TO_REPLACE, mTmContext.getPrimaryColor());
        } else {
            // show down arrow
            TmUiUtils.drawSvg(mTmContext.getActivity(), imgDropDown, R.raw.tm_ic_down_arrow, TmUiUtils.DEFAULT_RED_TO_REPLACE, mTmContext.getPrimaryColor());
        }

        lblListHeader.setText(groupData.mHeading);

        // apply branding
        mTmContext.applyTmStyle(convertView);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Matches ids that are plain positions and so move when the list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's listeners.
        return true;
    }
}
