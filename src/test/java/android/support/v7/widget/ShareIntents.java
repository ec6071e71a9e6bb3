/*
 * Returns the intent held by the chooser model stored under the default share history file name;
 * being declared in this package is what makes that model reachable.
 */
package android.support.v7.widget;

import android.content.Context;
import android.content.Intent;

/** Reads the intent that a ShareActionProvider shares; its model is package-private. */
public class ShareIntents {
    public static Intent current(Context context) {
        return ActivityChooserModel.get(context, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
    }
}
