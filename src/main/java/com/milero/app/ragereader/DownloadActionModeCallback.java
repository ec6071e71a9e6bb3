/*
 * Drives the contextual action bar used to pick list rows and download their images. Each check
 * change is copied into the shared adapter's selection, and the bar title follows the checked
 * count. The save action walks the checked rows and queues downloads through ZoomPagerActivity
 * helpers for images that are neither on disk nor queued already. It then reports the counts to
 * the tracker. The set of queued URLs lasts as long as this callback, so a URL queued in one
 * action mode counts as already saved in later ones.
 */
package com.milero.app.ragereader;

import android.app.DownloadManager;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.milero.app.dolan.R;
import com.milero.app.ragereader.adapter.ListItem;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DownloadActionModeCallback implements CheckedItemListener {

    private final GoogleAnalyticsTracker tracker;
    /**
     * Holds the URLs this instance has already handed to the download manager, so an image is not
     * queued twice before its file appears.
     */
    private final Set<String> savedUrls;
    private final ListView listView;
    private final DownloadManager downloadManager;
    private final String errorMessage;
    private final String savingMessage;
    private final String ourTag;

    public DownloadActionModeCallback(ListView listView, String savingMessage, String errorMessage, String ourTag, DownloadManager downloadManager, GoogleAnalyticsTracker tracker) {
        this.listView = listView;
        this.savingMessage = savingMessage;
        this.errorMessage = errorMessage;
        this.ourTag = ourTag;
        this.savedUrls = new HashSet<String>();
        this.downloadManager = downloadManager;
        this.tracker = tracker;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        // List positions are one ahead of the shared adapter's indices: list position 3 selects
        // adapter item 2.
        MainApp.instance.getAdapter().setSelected(position - 1, checked);

        int checkedCount = 0;
        // The sparse array can keep unchecked positions with a false value, so only true entries
        // are counted.
        for (int index = 0; index < checkedPositions.size(); index++) {
            if (checkedPositions.valueAt(index)) {
                checkedCount++;
            }
        }

        // A single checked row keeps the hint shown at creation. Any other count shows, for
        // example, "3 selected" and drops the subtitle.
        if (checkedCount == 1) {
            mode.setTitle("Download selected");
            mode.setSubtitle("You can download more than one!");
        } else {
            mode.setTitle(checkedCount + " selected");
            mode.setSubtitle(null);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean clicked = false;

        int id = item.getItemId();
        switch (id) {
            case R.id.save_all_comic:
                SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();

                int savedNewCount = 0;
                int savedAlreadyCount = 0;

                for (int index = 0; index < checkedPositions.size(); index++) {
                    if (checkedPositions.valueAt(index)) {
                        int position = checkedPositions.keyAt(index);
                        // Unlike the shared adapter above, the list view's own adapter is indexed
                        // with the raw list position.
                        ListItem listItem = ((ListItem) listView.getAdapter().getItem(position));
                        String label = listItem.getTitle();
                        String imageUrl = listItem.getUrl();

                        // When there is no save location, the row is skipped and counted nowhere.
                        File saveLocation = ZoomPagerActivity.getComicFile(label, ourTag, imageUrl);
                        if (saveLocation != null) {
                            if (saveLocation.exists()) {
                                savedAlreadyCount++;
                            } else if (savedUrls.contains(imageUrl)) {
                                savedAlreadyCount++;
                            } else {
                                ZoomPagerActivity.enqueueDownload(ourTag, downloadManager, label, imageUrl, saveLocation);
                                savedUrls.add(imageUrl);
                                savedNewCount++;
                            }
                        }
                    }
                }
                // One toast covers both new and repeated saves; nothing is shown if no row
                // produced a location.
                if (savedNewCount > 0 || savedAlreadyCount > 0) {
                    Toast.makeText(MainApp.instance, savingMessage, Toast.LENGTH_SHORT).show();
                    if (savedNewCount > 0) {
                        tracker.trackPageView("/home/zoom/menu/save-cnt/" + savedNewCount);
                    }
                    if (savedAlreadyCount > 0) {
                        tracker.trackPageView("/home/zoom/menu/already-save-cnt/" + savedAlreadyCount);
                    }

                }

                // Finishing the mode leads to onDestroyActionMode, which clears the shared
                // adapter's selection.
                mode.finish();
                clicked = true;
                break;
        }

        return clicked;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);

        mode.setTitle("Download selected");
        mode.setSubtitle("You can download more than one!");

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        MainApp.instance.getAdapter().clearSelection();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

}
