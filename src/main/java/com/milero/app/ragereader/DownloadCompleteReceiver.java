/*
 * Handles the system download-complete broadcast for downloads this pager screen is tracking and
 * looks up the finished row in the download manager. A failed download shows the error toast. A
 * successful one turns the stored local URI into a file, shows its path and hands the file to
 * MediaScanner.
 */
package com.milero.app.ragereader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.milero.app.dolan.R;
import com.milero.app.ragereader.util.MediaScanner;

import java.io.File;
import java.net.URI;

class DownloadCompleteReceiver extends BroadcastReceiver {
    final ZoomPagerActivity activity;

    DownloadCompleteReceiver(ZoomPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // If the extra is missing this yields 0, which is then queried like any other id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // A null id set accepts every completed download, not just ones this activity queued.
            if (activity.downloadIds == null || activity.downloadIds.contains(downloadId)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);

                DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = downloadManager.query(query);
                // An empty cursor shows nothing, but the cursor is still closed below.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                        String text = activity.getString(R.string.error_saving);
                        Toast.makeText(MainApp.instance.getBaseContext(), text, Toast.LENGTH_SHORT).show();
                    } else if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        File saveLocation = null;
                        try {
                            // A URI that File cannot accept throws here; the exception is only
                            // printed and no success toast appears.
                            saveLocation = new File(new URI(filename));
                            Toast.makeText(context, activity.getString(R.string.success_saving) + " " + saveLocation.toString(), Toast.LENGTH_SHORT)
                                    .show();
                            new MediaScanner(saveLocation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                c.close();
            }

        }
    }
}
