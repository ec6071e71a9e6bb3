package com.milero.app.ragereader;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
    final RageReader reader;

    AdLoadListener(RageReader reader) {
        this.reader = reader;
    }

    @Override
    public void onAdLoaded() {
        // Code to be executed when an ad finishes loading.
        reader.adLoaded = true;
        // On load, the MoPub banner is hidden and the AdMob view shown.
        reader.adView.setVisibility(View.GONE);
        reader.admobView.setVisibility(View.VISIBLE);
        // A successful load cancels any queued retry.
        reader.handler.removeCallbacks(reader.retryAdRunnable);
        reader.tracker.trackEvent("Home", "ad", "load-admob", 1);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Retries after 30 seconds only while no ad has loaded. Removing first keeps a single
        // retry queued.
        if (!reader.adLoaded) {
            reader.handler.removeCallbacks(reader.retryAdRunnable);
            reader.handler.postDelayed(reader.retryAdRunnable, 30 * 1000);
        }
        reader.tracker.trackEvent("Home", "ad", "fail-admob", 1);
    }

}
