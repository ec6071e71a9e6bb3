/*
 * A static entry point that only forwards to MultiSelectController.create; its simple name also
 * forms part of the controller's saved-state key.
 */
package com.milero.app.ragereader;

import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

public class MultiSelectFactory {

    public static MultiSelectController createController(ListView listView, ActionBarActivity activity, CheckedItemListener callback) {
        return MultiSelectController.create(listView, activity, callback);
    }

}
