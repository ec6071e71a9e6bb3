/*
 * Adds multi-select with a contextual action bar to a ListView. A long press, or saved state with
 * matching positions, records pending rows and starts the action mode. onCreateActionMode then
 * installs this object as the click listener, switches the list to multiple choice and checks the
 * pending rows, forwarding each change to the CheckedItemListener. Clicks toggle rows until none
 * remain, which finishes the mode. onDestroyActionMode then unchecks everything, restores the
 * previous click listener and posts the reset to no-choice mode.
 */
package com.milero.app.ragereader;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MultiSelectController implements ActionMode.Callback, OnItemClickListener, OnItemLongClickListener {

    /**
     * Bound to the thread that builds the controller and used to post the choice-mode reset.
     */
    private Handler handler = new Handler();
    private ActionMode actionMode;
    /**
     * Holds the click listener that was in place before the action mode began, so it can be put
     * back when the mode ends.
     */
    private OnItemClickListener previousItemClickListener;
    ListView listView = null;
    private ActionBarActivity activity = null;
    private CheckedItemListener callback = null;
    private Runnable resetChoiceModeTask = new ChoiceModeResetTask(this);
    /**
     * Rows, as (position, id) pairs, to check when the next action mode is created.
     */
    private HashSet<Pair<Integer, Long>> pendingSelections;
    /**
     * Positions read from a Bundle that wait for an adapter containing them.
     */
    private HashSet<Integer> savedPositions;

    /**
     * Private, so instances come only from create, which also wires up the long-click listener.
     */
    private MultiSelectController() {
    }

    public static MultiSelectController create(ListView listView, ActionBarActivity activity, CheckedItemListener callback) {
        MultiSelectController controller = new MultiSelectController();
        controller.listView = listView;
        controller.activity = activity;
        controller.callback = callback;
        listView.setOnItemLongClickListener(controller);
        return controller;
    }

    private String getStateKey() {
        // Keyed by the list's id, so several lists in one activity keep separate entries.
        return MultiSelectFactory.class.getSimpleName() + "_" + listView.getId();
    }

    private void restoreCheckedPositions(Bundle bundle) {
        // Cleared first so stale positions never carry into a new restore.
        savedPositions = null;

        if (bundle != null) {
            List<Integer> checkedPositions = bundle.getIntegerArrayList(getStateKey());
            // An empty list is treated the same as no saved state.
            if (checkedPositions != null && checkedPositions.size() > 0) {
                savedPositions = new HashSet<Integer>();
                for (int position : checkedPositions) {
                    savedPositions.add(position);
                }
            }

        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Restores the checked positions from the given Bundle and starts the action mode if any of them are
     * present in the current adapter.
     *
     * @param savedInstanceState state previously written by saveState, may be null
     */
    public void restoreState(Bundle savedInstanceState) {
        restoreCheckedPositions(savedInstanceState);
        startPendingActionMode();
    }

    public void startPendingActionMode() {
        // Can be called again once an adapter is set, if restoreState ran before the list had one.
        if (savedPositions != null && listView.getAdapter() != null) {
            Adapter adapter = listView.getAdapter();

            boolean anyPending = false;
            // Only positions below the adapter's count match. For a saved set {1, 7} and 5 items,
            // row 1 becomes pending and 7 is dropped.
            for (int i = adapter.getCount() - 1; i >= 0; i--) {
                if (savedPositions.contains(i)) {
                    anyPending = true;
                    if (pendingSelections == null) {
                        pendingSelections = new HashSet<Pair<Integer, Long>>();
                    }
                    pendingSelections.add(new Pair<Integer, Long>(i, adapter.getItemId(i)));
                }
            }

            if (anyPending) {
                // Cleared only when something matched, so a later call with a fuller adapter can
                // still try.
                savedPositions = null;
                actionMode = activity.startSupportActionMode(this);
            }
        }
    }

    /**
     * Saves selected checkboxes, if there are any, to the given Bundle.
     *
     * @param outState
     * @return true if there are selected items
     */
    public boolean saveState(Bundle outState) {
        boolean selectionsExist = false;
        // Positions are written only while the action mode is active; otherwise the Bundle is left
        // unchanged and false is returned.
        if (actionMode != null) {
            ArrayList<Integer> positions = new ArrayList<Integer>();
            SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
            for (int index = 0; index < checkedPositions.size(); index++) {
                if (checkedPositions.valueAt(index)) {
                    positions.add(checkedPositions.keyAt(index));
                }
            }

            outState.putIntegerArrayList(getStateKey(), positions);
            selectionsExist = true;
        }
        return selectionsExist;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean shouldCreate = callback.onCreateActionMode(mode, menu);
        if (shouldCreate) {
            actionMode = mode;
            // Cache the listener, so we can reset it after the action mode goes away.
            previousItemClickListener = listView.getOnItemClickListener();
            // Replace the listener, so onItemClick() will be called.
            listView.setOnItemClickListener(this);
            // Allow ListView to maintain checkbox states.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            // Disable the reset task, in case it has been scheduled.
            handler.removeCallbacks(resetChoiceModeTask);

            // Checks and reports rows from a long press or restored state, so the callback's title
            // and selection match the list.
            if (pendingSelections != null) {
                for (Pair<Integer, Long> pair : pendingSelections) {
                    listView.setItemChecked(pair.first, true);
                    callback.onItemCheckedStateChanged(actionMode, pair.first, pair.second, true);
                }
            }
        }
        return shouldCreate;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);

        // Unchecks every key, including ones already false, so no check marks remain after the
        // mode ends.
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        if (checkedPositions != null) {
            for (int i = 0; i < checkedPositions.size(); i++) {
                listView.setItemChecked(checkedPositions.keyAt(i), false);
            }
        }

        // Restore the original ItemClickListener.
        listView.setOnItemClickListener(previousItemClickListener);
        // Cleared so the next long press can start a new mode.
        actionMode = null;

        // Turn multi selection off later on the handler instead of inline.
        handler.post(resetChoiceModeTask);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // In multiple-choice mode the list has already toggled the row, so this reads its new
        // state.
        boolean checked = listView.isItemChecked(position);
        callback.onItemCheckedStateChanged(actionMode, position, id, checked);

        // Finish the CAB if there's no more selected entries.
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        int checkedCount = 0;
        if (checkedPositions != null) {
            for (int index = 0; index < checkedPositions.size(); index++) {
                checkedCount += checkedPositions.valueAt(index) ? 1 : 0;
            }
        }
        // Unchecking the last row ends the mode, which runs onDestroyActionMode.
        if (checkedCount <= 0) {
            actionMode.finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = false;
        // Returns false while a mode is active, so the long press is not consumed.
        if (actionMode != null) {
            return result;
        } else {
            // A fresh set drops older pending rows, so only the pressed row gets checked.
            pendingSelections = new HashSet<Pair<Integer, Long>>();
            pendingSelections.add(new Pair<Integer, Long>(position, id));
            actionMode = activity.startSupportActionMode(this);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean result = false;
        // The mode is recorded only when the callback reports a menu change.
        if (callback.onPrepareActionMode(mode, menu)) {
            result = true;
            actionMode = mode;
        }
        return result;
    }

}
