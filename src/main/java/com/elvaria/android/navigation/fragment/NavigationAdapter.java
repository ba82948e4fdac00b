/*
 * Turns a list of Section objects into rows for an Android list view, inflating each row from the
 * layout id given to the constructor. getView reuses a recycled row or builds one through
 * createView, which tags it with a holder caching its child views, and updateView then writes the
 * section title. Replacing the list through setSections redraws the rows.
 */
package com.elvaria.android.navigation.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaria.android.model.appconfig.Section;
import com.elvaria.core.R;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

  protected List<Section> mSections;
  protected int mLayoutId;

  public NavigationAdapter(List<Section> sections, int layoutId) {
    mSections = sections;
    mLayoutId = layoutId;
  }

  public List<Section> getSections() {
    return mSections;
  }

  public void setSections(List<Section> sections) {
    mSections = sections;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so no rows are shown.
    return mSections != null ? mSections.size() : 0;
  }

  @Override
  public Section getItem(int position) {
    // Positions at or past the end give null, which updateView turns into a hidden row.
    return mSections != null && mSections.size() > position ? mSections.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // Only new rows are inflated; recycled rows already carry the holder set in createView.
      convertView = createView(position, parent);
    }
    updateView(convertView, getItem(position));
    return convertView;
  }

  public View createView(int position, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // Passing false keeps the row detached, so the list view adds it itself while the parent's
    // layout params still apply.
    View view = inflater.inflate(mLayoutId, parent, false);
    view.setTag(new ListItemViewHolder(view));
    return view;
  }

  public void updateView(View convertView, Section picItem) {
    ListItemViewHolder viewHolder = (ListItemViewHolder) convertView.getTag();
    // A null item or a row without a holder is hidden with GONE rather than left showing old text.
    if (picItem != null && viewHolder != null) {
      viewHolder.titleText.setText(picItem.getTitle());
      convertView.setVisibility(View.VISIBLE);
    } else {
      convertView.setVisibility(View.GONE);
    }
  }

  protected static class ListItemViewHolder {
    public ImageView imageView;
    public TextView titleText;

    public ListItemViewHolder(View view) {
      // The row layout must hold these ids; the image view is cached but never filled here.
      imageView = (ImageView) view.findViewById(R.id.image_view);
      titleText = (TextView) view.findViewById(R.id.title_text);
    }
  }
}
