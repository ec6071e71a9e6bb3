/*
 * Handles a dialog button by recording a cancel event with the reader's tracker and cancelling the
 * dialog, so the app keeps running.
 */
package com.milero.app.ragereader;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
    final RageReader reader;

    ExitCancelListener(RageReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
        reader.tracker.trackEvent("Main", "Exit Dialog", "Cancelled", 1);
        dialog.cancel();
    }
}
