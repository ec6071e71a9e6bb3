/*
 * Handles a dialog button by recording an exit event with the reader's tracker and then finishing
 * the reader activity.
 */
package com.milero.app.ragereader;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final RageReader reader;

    ExitConfirmListener(RageReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        reader.tracker.trackEvent("Main", "Exit Dialog", "App Exited", 1);
        reader.finish();
    }
}
