/*
 * Reads the installed version code, records analytics events, and downloads a short text file from
 * the store-specific version URL. It parses that file into a remote version, a title, a link and
 * optional notes. All of this runs on the background thread, and fields carry the results to
 * onPostExecute. Both AsyncTask overrides delegate to the fetchVersion and deliverResult methods.
 */
package com.milero.app.ragereader.task;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.squareup.otto.Bus;
import com.milero.app.ragereader.PageItem;
import com.milero.app.ragereader.util.Market;
import com.milero.app.ragereader.util.NetUtils;

/**
 * Runs the version check off the UI thread and, only when the remote version code is newer than
 * the installed one, posts a PageItem describing the update to bus on the UI thread.
 */
public class VersionCheckTask extends AsyncTask<PackageInfo, Void, Void> {
    private final Bus bus;
    private final GoogleAnalyticsTracker tracker;
    private String updateTitle;
    private String updateUrl;
    private String updateNotes;
    /**
     * The -1 defaults make deliverResult post nothing unless both the installed and remote
     * versions were read.
     */
    private int versionCode = -1;
    private int remoteVersion = -1;

    public VersionCheckTask(Bus bus) {
        this.bus = bus;
        tracker = GoogleAnalyticsTracker.getInstance();
    }

    protected Void fetchVersion(PackageInfo... params) {
        try {
            versionCode = params[0].versionCode;
            tracker.trackPageView("/home/ver_" + versionCode);
            tracker.trackEvent("Version", "Update", "Fetch", 1);
            String textUrl = Market.getVersionUrl();
            String resp = NetUtils.fetchText(textUrl);
            // The response is expected as lines: version number, title, URL, then optional notes.
            // fetchText returns an empty string on failure, so parseInt throws and the outer catch
            // records an exception event.
            if(resp != null) {
                String[] lines = resp.split("\n");
                remoteVersion = Integer.parseInt(lines[0]);
                updateTitle = lines[1];
                updateUrl = lines[2];
                // the fourth line is optional
                try {
                    // When the fourth line is missing, the index error is swallowed and
                    // updateNotes stays null.
                    updateNotes = lines[3];
                } catch (Exception e) {
                }
                tracker.trackEvent("VersionUpdate", "Fetch", "finish", 1);
            }
        } catch (Exception e) {
            tracker.trackEvent("VersionUpdate", "Fetch", "exception", 1);
            e.printStackTrace();
        }
        return null;
    }

    protected void deliverResult(Void result) {
        super.onPostExecute(result);
        // For example, installed 12 and remote 13 post an update, while a remote value of 12 or -1
        // posts nothing.
        if (versionCode > 0 && remoteVersion > versionCode) {
            tracker.trackEvent("VersionUpdate", "Process", "display", 1);
            PageItem page = new PageItem();
            // PageItem fields are reused here: the notes go into filePath and the update link into
            // imageUrl.
            page.filePath = updateNotes;
            page.title = updateTitle;
            page.imageUrl = updateUrl;
            bus.post(page);
        }
    }

    @Override
    protected Void doInBackground(PackageInfo... params) {
        return fetchVersion(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute runs on the UI thread, so bus.post in deliverResult happens there too.
        deliverResult(result);
    }
}
