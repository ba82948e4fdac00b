package com.dranotix.amgr.sdk.fragment;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.dranotix.amgr.sdk.adapter.TmBaseAdapter;

/**
 * Base class for handling multi-selection in a list view
 */
public class TmBaseSelectableListFragment extends TmBaseListFragment implements View.OnClickListener
{
    /**
     * Menu resource and behavior come from the overridable hooks below, so one callback serves
     * every subclass.
     */
    protected ActionMode.Callback mActionModeCallback = new ActionMode.Callback()
    {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            // getActionModeMenuId() returns 0 here, so a subclass must override it to get any menu
            // items in the bar.
            inflater.inflate(getActionModeMenuId(), menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            return handleOnPrepareActionMode(menu);
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            int itemId = item.getItemId();
            // Only a handled action finishes the mode. Returning false tells the framework the
            // click was not consumed.
            boolean actionHandled = handleActionItemClicked(itemId);
            if (actionHandled)
            {
                // close the CAB once the action was handled
                mode.finish();
            }
            return actionHandled;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // The stored mode is cleared first so the next startActionBarMode() creates a new mode
            // rather than reusing a finished one.
            setActionMode(null);
            onActionModeDestroyed();
        }
    };

    protected TmBaseAdapter mAdapter = null;

    /*
     * Things to override in subclasses
     */

    /**
     * Called when a checkbox in the list is clicked
     */
    protected void handleCheckBoxClick()
    {
    }

    /**
     * Called when actionModeCallback calls onPrepareActionMode
     * @param menu the action bar menu
     * @return false if nothing was done, or true if the menu was updated
     */
    protected boolean handleOnPrepareActionMode(Menu menu)
    {
        return false;
    }

    int getActionModeMenuId()
    {
        // menu resource providing context menu items
        return 0;
    }

    boolean handleActionItemClicked(int itemId)
    {
        // Respond to clicks on the actions in the CAB
        return false;
    }

    /**
     * Called when the action mode is destroyed
     */
    void onActionModeDestroyed()
    {
        restoreTmActionModeBar();
        // mAdapter must be set by the time the mode ends, because it is dereferenced without a
        // null check.
        mAdapter.clearSelection();
        // Shared static selections are cleared together with the adapter's, so no other screen
        // sees stale selected events.
        TmLocal.clearSelectedEvents();
        setTmActionBarVisibility(View.GONE);
    }

    /**
     * Called when a list item other than a checkbox is clicked
     */
    void handleSingleListItemClick(View v)
    {
    }

    /**
     * Starts the action mode and shows the number of selected items as its title
     *
     * @param numSeatsSelected
     */
    protected void startActionBarMode(int numSeatsSelected)
    {
        // Only one mode exists at a time. Later calls just refresh the title and menu.
        if (getActionMode() == null)
        {
            ActionMode actionMode = getActivity().startActionMode(mActionModeCallback);
            setActionMode(actionMode);
        }
        setTmActionBarVisibility(View.VISIBLE);
        hideTmActionModeBar();
        ActionMode actionMode = getActionMode();
        // startActionMode() can return null when no mode was started, so the title update is
        // guarded.
        if (actionMode != null)
        {
            // The title is the bare count, e.g. three selected seats show "3".
            actionMode.setTitle(String.valueOf(numSeatsSelected));
            actionMode.invalidate();
        }
    }

    /**
     * Terminates the CAB
     */
    protected void closeActionBarMode()
    {
        if (getActionMode() != null)
        {
            getActionMode().finish();
        }
    }

    protected int getSelectionCount()
    {
        int ret = 0;
        // With no adapter attached the count is 0, which callers treat as nothing selected.
        if (mAdapter != null)
        {
            ret = mAdapter.getSelectedCount();
        }
        return ret;
    }

    /*
     * Events
     */

    @Override
    public void onClick(View v)
    {
        // This is read before handleCheckBoxClick(), so it reflects the state before the click. A
        // mode started below is not this local, and the block after that branch only touches a
        // mode that already existed.
        ActionMode actionMode = getActionMode();
        if (v instanceof CheckBox)
        {
            handleCheckBoxClick();

            // fire up the action bar mode or terminate it, depending on state changes
            int numSeatsSelected = getSelectionCount();
            boolean bHasItemsSelected = numSeatsSelected > 0;
            if (bHasItemsSelected && actionMode == null)
            {
                startActionBarMode(numSeatsSelected);
                v.setSelected(true);
            }
            else if (!bHasItemsSelected && actionMode != null)
            {
                // this terminates the CAB and brings back the action mode bar
                actionMode.finish();
                restoreTmActionModeBar();
            }

            if (actionMode != null)
            {
                actionMode.setTitle(String.valueOf(numSeatsSelected));
                // When the count reaches 0 the mode has just been finished, so only the title is
                // set and the menu is not re-prepared.
                if (bHasItemsSelected)
                {
                    // only invalidate when items are selected, since the mode may have just been finished
                    actionMode.invalidate();
                }
            }
        }
        else
        {
            // A click on anything but a checkbox ends the selection mode. The destroy callback
            // then clears all selections before the item click is handled.
            if (actionMode != null) {
                actionMode.finish();
            }
            handleSingleListItemClick(v);
        }
    }

    /**
     * hides the action mode bar when we enter ActionMode
     */
    protected void hideTmActionModeBar()
    {
        mCommonFragment.showHideTmActionModeBar(mActionModeBar, View.GONE);
    }

    /**
     * restores our view after selections are complete
     */
    protected void restoreTmActionModeBar()
    {
        mCommonFragment.showHideTmActionModeBar(mActionModeBar, View.VISIBLE);
    }

    /**
     * @param visibility
     */
    protected void setTmActionBarVisibility(int visibility)
    {
        mCommonFragment.setTmActionBarVisibility(visibility);
    }
}
