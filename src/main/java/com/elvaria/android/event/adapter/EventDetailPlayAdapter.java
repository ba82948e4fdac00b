/*
 * Feeds a list of Play items into list rows, one inflated row per play, each row showing its play
 * through a view cached in the row's tag. The whole list can be hidden without dropping its items:
 * setItemShown flips a flag that makes getCount report zero. setPlays replaces every item with a
 * single change notification. Rows are never enabled, so none can be selected.
 */
package com.elvaria.android.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvaria.android.event.view.EventDetailPlayView;
import com.elvaria.android.model.schedule.Play;
import com.elvaria.core.R;

import java.util.List;

public class EventDetailPlayAdapter extends ArrayAdapter<Play> {
    /**
     * Shown by default; while false the adapter keeps its items but reports none to the list.
     */
    private boolean mItemShown = true;

    public EventDetailPlayAdapter(Context context)
    {
        // A resource of 0 works because getView inflates its own layout instead of using the base
        // class's default row.
        super(context, 0);
    }

    public void setPlays(List<Play> plays)
    {
        // With notification off, clear and each add do not each refresh the list; the single
        // notifyDataSetChanged below redraws once after the whole list is replaced.
        setNotifyOnChange(false);

        clear();

        for (Play play : plays)
        {
            add(play);
        }

        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EventDetailPlayView playView = null;

        // On a fresh row the play view is looked up once and stored in the tag, so recycled rows
        // skip findViewById.
        if(convertView == null){
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.event_detail_play_item, null);
            playView = (EventDetailPlayView)convertView.findViewById(R.id.event_detail_play_item);
            convertView.setTag(playView);
        }

        if(convertView != null) {
            playView = (EventDetailPlayView) convertView.getTag();
            playView.setPlay(getItem(position), false);
        }
        return playView;
    }

    public void setItemShown(boolean itemShown) {
        // Only a real change triggers a refresh, so repeated calls with the same value do nothing.
        if (itemShown != mItemShown) {
            mItemShown = itemShown;
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        // Reporting zero hides every row while the stored items stay in the underlying array.
        return mItemShown ? super.getCount() : 0;
    }
}
