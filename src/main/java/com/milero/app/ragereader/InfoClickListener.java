/*
 * Starts an ACTION_VIEW intent for one fixed URL through the given RageReader whenever the
 * attached view is tapped, so the system chooses which app opens it.
 */
package com.milero.app.ragereader;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the update's link when the update header is tapped.
 */
class InfoClickListener implements View.OnClickListener {
    final RageReader reader;
    final String url;

    InfoClickListener(RageReader reader, String url) {
        this.reader = reader;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        reader.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
