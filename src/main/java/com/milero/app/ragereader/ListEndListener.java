package com.milero.app.ragereader;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.milero.app.ragereader.task.VersionCheckTask;

/**
 * Extends the comic list on load-more callbacks and runs the version check once per session.
 */
class ListEndListener extends EndlessScrollListener {
    final RageReader reader;

    ListEndListener(RageReader reader, int visibleThreshold, int startPage) {
        super(visibleThreshold, startPage);
        this.reader = reader;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // Ignored while the reader is inactive or has no session.
        if (reader.active && reader.session != null) {
            // Skipped while a load is running, so repeated callbacks cannot start several loads.
            if (!reader.session.comicLoader.loading) {
                Log.d("RageReader", "onListEnd, extending list. page#" + page + " totalItemsCount:" + totalItemsCount);
                reader.session.comicLoader.loadMore();
            }

            if (!reader.session.versionChecked) {
                Log.d("RageReader", "checking version update");
                try {
                    new VersionCheckTask(reader.updateListener).execute(new PackageInfo[]{reader.getPackageManager().getPackageInfo(
                            reader.getPackageName(), 0)});
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Marked as checked even when the package lookup fails, so the check is not
                // retried in this session.
                reader.session.versionChecked = true;
            }
        }

    }
}
