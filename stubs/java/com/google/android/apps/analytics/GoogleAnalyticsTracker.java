// Stand-in for the Google Analytics v1 tracker: it writes each session change, page view and event
// to the log instead of sending it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Unlike the real tracker, nothing is sent; dispatchPeriod and context are ignored.
     */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        Log.i(TAG, "session " + accountId);
    }

    public void trackPageView(String page) {
        Log.i(TAG, "page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }

    public void stopSession() {
        Log.i(TAG, "session stopped");
    }
}
