package com.milero.app.ragereader;

import com.milero.app.dolan.R;

class AdRequestTask implements Runnable {
    final RageReader reader;

    AdRequestTask(RageReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // No request is made while the comic adapter is empty.
        if (MainApp.instance.getAdapter().getCount() > 0) {
            com.google.android.gms.ads.d_2 adRequestBuilder = new com.google.android.gms.ads.d_2();
            adRequestBuilder.b(com.google.android.gms.ads.b_2.a);

            // Each id from the test_device_ids array is passed to the builder.
            String[] deviceIds = reader.getResources().getStringArray(R.array.test_device_ids);
            for (String deviceId : deviceIds) {
                adRequestBuilder.b(deviceId);
            }

            com.google.android.gms.ads.b_2 adRequest = adRequestBuilder.a();
            reader.adView.a(adRequest);
        }
    }
}
