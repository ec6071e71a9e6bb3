/*
 * Reacts to the reader's list nearing its end by asking the data fragment's parser for the next
 * page. On the first such call it also starts a one-time version check. Nothing happens unless the
 * reader is resumed and its data fragment exists.
 */
package com.milero.app.ragereader;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.milero.app.ragereader.task.VersionCheckTask;

class ListEndListener extends EndlessScrollListener {
    final RageReader reader;

    ListEndListener(RageReader reader, int visibleThreshold, int startPage) {
        super(visibleThreshold, startPage);
        this.reader = reader;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        if (reader.resumed && reader.dataFragment != null) {
            // Skipped while a page is still loading, so fast scrolling does not start overlapping
            // loads.
            if (!reader.dataFragment.parser.loading) {
                Log.d("RageReader", "onListEnd, extending list. page#" + page + " totalItemsCount:" + totalItemsCount);
                reader.dataFragment.parser.loadNextPage();
            }

            if (!reader.dataFragment.versionChecked) {
                Log.d("RageReader", "checking version update");
                try {
                    new VersionCheckTask(reader.bus).execute(new PackageInfo[]{reader.getPackageManager().getPackageInfo(
                            reader.getPackageName(), 0)});
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Set even when the package lookup fails, so the check runs at most once per data
                // fragment.
                reader.dataFragment.versionChecked = true;
            }
        }

    }
}
