/*
 * Full-screen pager over the items in the shared list adapter. Pager positions are used directly
 * as adapter positions. The current page drives the share intent, the save action and the
 * viewed-URL record. A save enqueues a DownloadManager request that writes to a slug-named file in
 * a folder under the public Pictures directory. The ids of enqueued downloads are collected while
 * a completion receiver is registered between onStart and onStop. The share provider is created
 * with the options menu and updated on every page change.
 */
package com.milero.app.ragereader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.milero.app.dolan.R;
import com.milero.app.ragereader.adapter.ListItem;
import com.milero.app.ragereader.util.Market;
import com.milero.app.ragereader.util.NetUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ZoomPagerActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, ShareActionProvider.OnShareTargetSelectedListener {

    /**
     * Taken from the launching intent and inserted into the save and share tracking paths.
     */
    private String urlName = "";

    /**
     * Collects the id of each download enqueued from this screen.
     */
    Set<Long> downloadIds;

    private GoogleAnalyticsTracker tracker;

    /**
     * URLs already enqueued by this instance. This blocks a second request for a file that has not
     * finished downloading yet.
     */
    private Set<String> savedUrls;

    private ShareActionProvider shareProvider;

    private ViewPager pager;

    private ZoomPagerAdapter pagerAdapter;

    private BroadcastReceiver downloadReceiver;

    /**
     * Static so it can be called with any DownloadManager. The request writes to the given file,
     * is hidden from the downloads UI, and is described with the app tag. The returned id
     * identifies the download.
     */
    public static long enqueueDownload(String ourTag, DownloadManager manager, String title, String imageUrl, File comicFile) {
        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
        request.setTitle(title);
        request.setDescription("via " + ourTag);
        request.setDestinationUri(Uri.fromFile(comicFile));
        request.setVisibleInDownloadsUi(false);
        return manager.enqueue(request);
    }

    /**
     * Builds the share text as the trimmed title, "..", a newline and the URL. The long suffix is
     * added only if the total stays within 140 characters, and the short suffix is used otherwise.
     * For example, 100 characters plus a 50-character long text would be 150, so the short text is
     * appended.
     */
    private static Intent buildShareIntent(int pageNo) {

        final ListItem item = MainApp.instance.getAdapter().getItem(pageNo);
        String itemTitle = item.getTitle();
        String itemUrl = item.getUrl();

        String retval = itemTitle.trim() + "..\n" + itemUrl;
        String longText = Market.getLongShareText();
        String shortText = Market.getShortShareText();
        if (retval.length() + longText.length() <= 140) {
            retval += longText;
        } else {
            retval += shortText;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemTitle.trim());
        shareIntent.putExtra(Intent.EXTRA_TEXT, retval);
        return shareIntent;
    }

    public static File getComicFile(String comicTitle, String ourTag, String imageUrl) {
        File retval = null;
        // Keeps only word and whitespace characters for the folder name. For example, "Rage
        // Reader!" becomes "Rage Reader".
        ourTag = ourTag.replaceAll("[^\\w\\s]", "");
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File comicDir = new File(storageDir, ourTag);
        if (comicDir != null) {
            boolean dirExists = comicDir.exists();
            // An existing path counts only if it is a directory. Otherwise the folders are
            // created, and any failure makes the method return null.
            boolean created = (dirExists) ? comicDir.isDirectory() : comicDir.mkdirs();
            if (created) {
                final String comicTitleSlug = NetUtils.slugify(comicTitle);
                // Takes the extension from the URL and falls back to "jpg" when there is none. For
                // example, ".../abc.png" gives "png".
                String fileExt = MimeTypeMap.getFileExtensionFromUrl(imageUrl);
                if (fileExt.isEmpty()) {
                    fileExt = "jpg";
                }
                final String fileName = comicTitleSlug + "." + fileExt;
                retval = new File(comicDir, fileName);
            }
        }
        return retval;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        tracker = GoogleAnalyticsTracker.getInstance();
        setContentView(R.layout.zoom_pager);
        Bundle extras = getIntent().getExtras();
        // Both extras come from the launching intent. A missing PAGER_POS reads as 0.
        int pagerPos = extras.getInt("PAGER_POS");
        urlName = extras.getString("URL_NAME");
        // Uses this activity's fragment manager. The adapter is detached in onDestroy.
        pagerAdapter = new ZoomPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(pagerPos);
        pager.setPageMargin(16);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The saved-URL and download-id sets start empty for each new instance.
        savedUrls = new HashSet<String>();

        downloadIds = new HashSet<Long>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Tracking failures are swallowed so the menu still builds.
        try {
            tracker.trackPageView("/home/zoom/menu");
        } catch (Exception e) {

        }
        inflater.inflate(R.menu.zoom_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.share_comic);
        // The share intent is built for the page showing when the menu is created. onPageSelected
        // keeps it current after that, once shareProvider is set.
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        Intent shareIntent = buildShareIntent(pager.getCurrentItem());
        shareProvider.setShareIntent(shareIntent);
        shareProvider.setOnShareTargetSelectedListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current item is read before the switch, so it is looked up even for the home button.
        int pageNo = pager.getCurrentItem();
        final ListItem comicItem = MainApp.instance.getAdapter().getItem(pageNo);
        final String comicTitle = comicItem.getTitle();
        final String imageUrl = comicItem.getUrl();
        switch (item.getItemId()) {
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
        case R.id.save_comic:
            final String savingText = getString(R.string.saving_comic);
            final String duplicateText = getString(R.string.already_saved);
            final String errorText = getString(R.string.error_saving);
            final String ourTag = getString(R.string.app_name);
            final File comicFile = getComicFile(comicTitle, ourTag, imageUrl);
            // Three outcomes: null means the folder could not be used, an existing file reports
            // its folder, and an unqueued URL is enqueued. A URL already queued in this session
            // does nothing.
            if (comicFile == null) {
                Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
            } else if (comicFile.exists()) {
                Toast.makeText(this, duplicateText + "\n" + comicFile.getParent(), Toast.LENGTH_SHORT).show();
            } else if (!savedUrls.contains(imageUrl)) {
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                long downloadId = enqueueDownload(ourTag, manager, comicTitle, imageUrl, comicFile);
                // Records both the download id and the URL, so a second tap before the file exists
                // does not queue the same URL again.
                downloadIds.add(downloadId);
                savedUrls.add(imageUrl);
                Toast.makeText(this, savingText, Toast.LENGTH_SHORT).show();
            }
            try {
                tracker.trackPageView("/home/zoom/menu/" + urlName + "/save");
            } catch (Exception e) {
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pageNo) {
        // Records each page the user lands on as viewed, with the current time.
        final String imageUrl = MainApp.instance.getAdapter().getItem(pageNo).getUrl();
        MainApp.instance.getDatabase().addViewedUrl(imageUrl, System.currentTimeMillis());
        // shareProvider stays null until the options menu is created, and is not rebuilt before
        // then.
        if (shareProvider != null) {
            Intent shareIntent = buildShareIntent(pager.getCurrentItem());
            shareProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        try {
            tracker.trackPageView("/home/zoom/menu/" + urlName + "/share");
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * A new receiver is registered on each start and paired with the unregister in onStop, so
     * completions are only heard while the screen is visible.
     */
    @Override protected void onStart() {
        super.onStart();
        downloadReceiver = new DownloadCompleteReceiver(this);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
    }
    
    @Override
    protected void onStop() {
        unregisterReceiver(downloadReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches the pager adapter before the activity's own teardown.
        pagerAdapter.detach();
        super.onDestroy();
    }
}
