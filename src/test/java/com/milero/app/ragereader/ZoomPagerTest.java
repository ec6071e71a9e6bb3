/*
 * Drives the comic pager activity under Robolectric against three comics that are added to the
 * app's shared list before each test and opened by list position through each item's own intent.
 * The tests read the current page's title and web views, the viewed-URL records in the app
 * database, the share intent for the current page, and the toasts and download requests that the
 * save menu item produces. The save test creates and deletes real files in the public Pictures
 * folder and removes what it made before it ends.
 */
package com.milero.app.ragereader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareIntents;
import android.webkit.WebView;
import android.widget.TextView;

import com.milero.app.dolan.R;
import com.milero.app.ragereader.adapter.RedditItem;
import com.milero.app.ragereader.util.NetUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The pager, sharing and saving, and the rules of the save file and its download. */
@RunWith(RobolectricTestRunner.class)
public class ZoomPagerTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Long enough that the share text switches from the long signature to the short one, as the
     * last check of the share test expects.
     */
    private static final String LONG_TITLE = "A title long enough that the link and the long signature "
            + "together pass the hundred and forty characters";

    /**
     * Every save path below is checked against this "Rage Reader" folder under the public Pictures
     * directory.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Rage Reader");

    /**
     * Runs before every test, so positions 0, 1 and 2 are these three items; the second's title
     * and .gif link give the slug and extension checked by the save test, and the third's link has
     * no extension at all.
     */
    @Before
    public void addComics() {
        MainApp.instance.getAdapter().add(new RedditItem(null, "http://i.imgur.com/one.png", "First one", 1, 0, 0, "Rage"));
        MainApp.instance.getAdapter().add(new RedditItem(null, "http://i.imgur.com/two.gif", "Second: the one!", 2, 0, 0, "Rage"));
        MainApp.instance.getAdapter().add(new RedditItem(null, "http://i.imgur.com/three", LONG_TITLE, 3, 0, 0, "Rage"));
    }

    /**
     * Builds the intent from the item itself, then idles the main looper so that work the activity
     * posted while starting has run before any assertion.
     */
    private ZoomPagerActivity openAt(int position) {
        Intent intent = MainApp.instance.getAdapter().getItem(position).createIntent(MainApp.instance, position);
        ZoomPagerActivity activity = standIn.open(ZoomPagerActivity.class, intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Casts what the pager's adapter holds for the current position to a Fragment, so the adapter
     * must hand out fragments; the tests then read that fragment's views.
     */
    private static Fragment page(ZoomPagerActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /**
     * True once the database holds the URL of the item at that position as viewed.
     */
    private static boolean viewed(int position) {
        return MainApp.instance.getDatabase().isViewedUrl(MainApp.instance.getAdapter().getItem(position).getUrl());
    }

    @Test
    public void pagerShowsTheComicRecordsEachPageFollowsTheListAndGoesUp() {
        // Opening at position 1 shows its title, loads HTML that contains its image URL and
        // records it as viewed.
        ZoomPagerActivity activity = openAt(1);
        Fragment page = page(activity);
        assertEquals("Second: the one!", ((TextView) page.getView().findViewById(R.id.web_title)).getText().toString());
        WebView web = (WebView) page.getView().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("http://i.imgur.com/two.gif"));
        assertTrue(viewed(1));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Selecting page 2 records it too, while position 0, never the current item, stays
        // unrecorded.
        pager.setCurrentItem(2);
        assertTrue(viewed(2));
        assertFalse(viewed(0));

        // Adding to the shared list while the pager is open grows its count from 3 to 4, so the
        // pager adapter follows that list live.
        MainApp.instance.getAdapter().add(new RedditItem(null, "http://i.imgur.com/four.png", "Fourth", 4, 0, 0, "Rage"));
        assertEquals(4, pager.getAdapter().getCount());

        // Up navigates to the manifest's parent; Robolectric's host does not carry it out.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(RageReader.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void closedPagerNoLongerFollowsTheList() {
        // After the activity is destroyed, a change to the shared list must not reach the pager
        // adapter; the test needs the activity to stop listening when it is destroyed, and any
        // notification would set the flag.
        ActivityController<ZoomPagerActivity> controller = standIn.open(ZoomPagerActivity.class,
                MainApp.instance.getAdapter().getItem(0).createIntent(MainApp.instance, 0));
        PagerAdapter pagerAdapter = ((ViewPager) controller.get().findViewById(R.id.pager)).getAdapter();
        controller.pause().stop().destroy();
        // A one-element array lets the anonymous observer set the flag, because captured locals
        // must be effectively final.
        final boolean[] notified = {false};
        pagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notified[0] = true;
            }
        });
        MainApp.instance.getAdapter().add(new RedditItem(null, "http://i.imgur.com/four.png", "Fourth", 4, 0, 0, "Rage"));
        assertFalse(notified[0]);
    }

    @Test
    public void shareCarriesTitleLinkAndTheSignatureThatFits140Characters() {
        ZoomPagerActivity activity = openAt(0);
        Intent share = ShareIntents.current(activity);
        assertEquals("First one", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Expected text: the title, two dots, a newline, the link, a space, a blank line, then the
        // long signature for this short title.
        assertEquals("First one..\nhttp://i.imgur.com/one.png \n\nShared with RageReader for Android: http://example.com/google",
                share.getStringExtra(Intent.EXTRA_TEXT));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // After moving to position 2 the intent is rebuilt for that page, and LONG_TITLE switches
        // the text to the short signature.
        assertEquals(LONG_TITLE + "..\nhttp://i.imgur.com/three \n\nvia RageReader http://example.com/google",
                ShareIntents.current(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveQueuesTheDownloadOnceAndReportsSavedOrErrors() throws Exception {
        ZoomPagerActivity activity = openAt(1);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        File file = new File(folder, "second-the-one.gif");

        // The first save shows the progress toast and queues exactly one request; its destination
        // is the slug of "Second: the one!" plus the link's .gif extension.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_comic));
        assertEquals("Saving comic…", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(file.toURI().getPath(), shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath());
        // A second save while that request is still queued adds no request and no toast, so the
        // total toast count stays 1.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_comic));
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(1, ShadowToast.shownToastCount());

        // With the file already on disk, the save names the folder instead, even though the first
        // download is still queued.
        assertTrue(file.createNewFile());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_comic));
        assertEquals("Already saved in\n" + folder, ShadowToast.getTextOfLatestToast());

        // Replacing the folder with a plain file of the same name makes saving fail;
        // folder.delete() works only because the folder is empty once the file is gone.
        assertTrue(file.delete() && folder.delete() && folder.createNewFile());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_comic));
        assertEquals("Could not save the comic", ShadowToast.getTextOfLatestToast());
        // Removes that plain file, so later runs can create the folder again.
        assertTrue(folder.delete());
    }

    @Test
    public void finishedDownloadShowsSuccessAndFailedOneTheError() {
        ZoomPagerActivity activity = openAt(0);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.save_comic));
        // Id 0 is the id this test expects the shadow download manager to give the first queued
        // request.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

        // A completion broadcast for a request that is still running changes nothing, so the
        // latest toast is still the progress one.
        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_RUNNING);
        activity.sendBroadcast(complete);
        // Idling lets the main looper deliver the broadcast to the activity's receiver before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saving comic…", ShadowToast.getTextOfLatestToast());

        // Success names the saved file: the slug first-one plus the link's .png.
        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved to " + new File(folder, "first-one.png"), ShadowToast.getTextOfLatestToast());

        // The same receiver handles a third broadcast, so it stays registered after a finished
        // download; a failed status gives the error toast.
        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(complete);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not save the comic", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveFileIsTheTitleSlugInTheTagFolderWithJpgByDefault() {
        // Slugs lower-case the text, turn each run of other characters into one hyphen and drop
        // hyphens at both ends, so v2.0 gives v2-0.
        assertEquals("hello-world", NetUtils.slugify("Hello World!"));
        assertEquals("v2-0-is-out-yes", NetUtils.slugify("  v2.0 is out -- (yes) "));
        // Null gives the text "null" rather than an error.
        assertEquals("null", NetUtils.slugify(null));
        // A link with no extension gets .jpg, and the name "Rage Reader!" still resolves to the
        // same folder the save tests use.
        assertEquals(new File(folder, "untitled.jpg"),
                ZoomPagerActivity.getComicFile("Untitled", "Rage Reader!", "http://imgur.com/abc"));
    }
}
