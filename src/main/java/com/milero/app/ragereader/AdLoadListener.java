package com.milero.app.ragereader;

import android.view.View;

class AdLoadListener extends com.google.android.gms.ads.a_2 {
    final RageReader reader;

    AdLoadListener(RageReader reader) {
        this.reader = reader;
    }

    @Override
    public void a() {
        // Code to be executed when an ad finishes loading.
        reader.adLoaded = true;
        // On load, the placeholder is hidden and the ad view shown.
        reader.adPlaceholder.setVisibility(View.GONE);
        reader.adView.setVisibility(View.VISIBLE);
        // A successful load cancels any queued retry.
        reader.adHandler.removeCallbacks(reader.adRequestTask);
        reader.tracker.a("Home", "ad", "load-admob", 1);
    }

    @Override
    public void a(int errorCode) {
        // Retries after 30 seconds only while no ad has loaded. Removing first keeps a single
        // retry queued.
        if (!reader.adLoaded) {
            reader.adHandler.removeCallbacks(reader.adRequestTask);
            reader.adHandler.postDelayed(reader.adRequestTask, 30 * 1000);
        }
        reader.tracker.a("Home", "ad", "fail-admob", 1);
    }

}
