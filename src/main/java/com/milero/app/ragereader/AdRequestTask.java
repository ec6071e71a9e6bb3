/*
 * Builds an ad request and loads it into the reader's ad view, but only when the shared list
 * adapter holds at least one item. The emulator and every id in a string-array resource are marked
 * as test devices.
 */
package com.milero.app.ragereader;

import com.google.android.gms.ads.AdRequest;
import com.milero.app.dolan.R;

class AdRequestTask implements Runnable {
    final RageReader reader;

    AdRequestTask(RageReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (MainApp.instance.getAdapter().getCount() > 0) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

            String[] deviceIds = reader.getResources().getStringArray(R.array.test_device_ids);
            for (String deviceId : deviceIds) {
                adRequestBuilder.addTestDevice(deviceId);
            }

            AdRequest adRequest = adRequestBuilder.build();
            reader.admobView.loadAd(adRequest);
        }
    }
}
