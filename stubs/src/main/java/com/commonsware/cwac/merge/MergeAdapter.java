// Stands in for the CommonsWare CWAC MergeAdapter, which no package registry serves.
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<Piece> pieces = new ArrayList<Piece>();
    private final DataSetObserver childObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(new Piece(adapter));
        adapter.registerDataSetObserver(childObserver);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean enabled) {
        pieces.add(new Piece(new ViewAdapter(view, enabled)));
        notifyDataSetChanged();
    }

    public void setActive(ListAdapter adapter, boolean isActive) {
        for (Piece piece : pieces) {
            if (piece.adapter == adapter) {
                setPieceActive(piece, isActive);
            }
        }
    }

    public void setActive(View view, boolean isActive) {
        for (Piece piece : pieces) {
            if (piece.adapter instanceof ViewAdapter && ((ViewAdapter) piece.adapter).view == view) {
                setPieceActive(piece, isActive);
            }
        }
    }

    private void setPieceActive(Piece piece, boolean isActive) {
        if (piece.active != isActive) {
            piece.active = isActive;
            notifyDataSetChanged();
        }
    }

    public ListAdapter getAdapter(int position) {
        Piece piece = pieceAt(position);
        return piece == null ? null : piece.adapter;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : pieces) {
            if (piece.active) {
                count += piece.adapter.getCount();
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Piece piece = pieceAt(position);
        return piece == null ? null : piece.adapter.getItem(localPosition(position));
    }

    @Override
    public long getItemId(int position) {
        Piece piece = pieceAt(position);
        return piece == null ? -1 : piece.adapter.getItemId(localPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : pieces) {
            count += piece.adapter.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        int remaining = position;
        for (Piece piece : pieces) {
            if (piece.active) {
                int size = piece.adapter.getCount();
                if (remaining < size) {
                    int type = piece.adapter.getItemViewType(remaining);
                    return type < 0 ? type : typeOffset + type;
                }
                remaining -= size;
            }
            typeOffset += piece.adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (Piece piece : pieces) {
            if (piece.active && !piece.adapter.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        Piece piece = pieceAt(position);
        return piece != null && piece.adapter.isEnabled(localPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Piece piece = pieceAt(position);
        if (piece == null) {
            return null;
        }
        return piece.adapter.getView(localPosition(position), convertView, parent);
    }

    private Piece pieceAt(int position) {
        int remaining = position;
        for (Piece piece : pieces) {
            if (piece.active) {
                int size = piece.adapter.getCount();
                if (remaining < size) {
                    return piece;
                }
                remaining -= size;
            }
        }
        return null;
    }

    private int localPosition(int position) {
        int remaining = position;
        for (Piece piece : pieces) {
            if (piece.active) {
                int size = piece.adapter.getCount();
                if (remaining < size) {
                    return remaining;
                }
                remaining -= size;
            }
        }
        return -1;
    }

    private static class Piece {
        final ListAdapter adapter;
        boolean active = true;

        Piece(ListAdapter adapter) {
            this.adapter = adapter;
        }
    }

    private static class ViewAdapter extends BaseAdapter {
        final View view;
        final boolean enabled;

        ViewAdapter(View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return enabled;
        }

        @Override
        public boolean isEnabled(int position) {
            return enabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }
    }
}
