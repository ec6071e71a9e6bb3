/*
 * An action mode callback that is also told whenever a list row's checked state changes.
 */
package com.milero.app.ragereader;

import android.support.v7.view.ActionMode;

public interface CheckedItemListener extends ActionMode.Callback {

    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);

}
