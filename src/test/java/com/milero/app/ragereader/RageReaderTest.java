/*
 * Exercises the RageReader activity with the StandIn rule serving the sample posts: list setup,
 * filtering and paging, switching sources, row taps, the rate prompt, the back dialog, the update
 * header, the banner fallback with its retries, and recreation. Every test reads the adapter and
 * database shared through MainApp, and most start with openReader, which returns once the first
 * page has rows. Later results are either polled for with waitUntil or reached by advancing the
 * main looper's clock.
 */
package com.milero.app.ragereader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.milero.app.dolan.R;
import com.milero.app.ragereader.adapter.RowAdapter;
import com.milero.app.ragereader.fragment.RetainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen, with the stand-in server behind it. */
@RunWith(RobolectricTestRunner.class)
public class RageReaderTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The one RowAdapter held by MainApp; the list shows it wrapped in a HeaderViewListAdapter, so
     * list positions run one ahead of adapter positions.
     */
    private static RowAdapter adapter() {
        return MainApp.instance.getAdapter();
    }

    /**
     * Collects the adapter's titles in order, for checks on which posts were kept.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter().getCount(); i++) {
            titles.add(adapter().getItem(i).getTitle());
        }
        return titles;
    }

    /**
     * For a header position HeaderViewListAdapter returns the header view itself instead of
     * building one, so this finds the header_holder actually shown in the list and its visibility
     * can be watched.
     */
    private static View header(RageReader reader) {
        ListView list = (ListView) reader.findViewById(R.id.items_list);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.header_holder);
    }

    /**
     * The preference file holding the launch counters; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return MainApp.instance.getSharedPreferences("RageReaderPrefs", 0);
    }

    @Test
    public void startOpensTheListWithDropdownAndAds() {
        // Uses open rather than openReader, since these checks do not need the first page to have
        // arrived.
        RageReader reader = standIn.open(RageReader.class, null).get();

        assertNotNull(MainApp.instance.getDatabase());
        ListView list = (ListView) reader.findViewById(R.id.items_list);
        assertSame(adapter(), ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
        // One header (the update row) and one footer (the loading indicator) wrap the adapter.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        ActionBar bar = reader.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        // The dropdown offers three sources to switch between.
        assertEquals(3, bar.getNavigationItemCount());
        assertNotNull(reader.admobView);
        assertNotNull(reader.adView);
    }

    @Test
    public void browseKeepsImagePostsWithDirectLinks() throws Exception {
        standIn.openReader();

        // 20 posts on the first page, of which a self post, an album, a video and a gallery are no images.
        assertEquals(16, adapter().getCount());
        assertFalse(titles().contains("Best of last year (album)"));
        // Both rows keep their URL exactly as the listing gives it, whether the host is the bare
        // domain or its image subdomain.
        assertEquals("http://imgur.com/rage02.jpg", adapter().getItem(1).getUrl());
        assertEquals("http://i.imgur.com/rage05.jpg", adapter().getItem(3).getUrl());
    }

    @Test
    public void nextPageFollowsTheAfterTokenWithTheFooterShownUntilTheListingEnds() throws Exception {
        RageReader reader = standIn.openReader().get();
        ListView list = (ListView) reader.findViewById(R.id.items_list);
        // The footer is the wrapping adapter's last position, and HeaderViewListAdapter returns
        // the footer view itself.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.GONE, footer.getVisibility());

        // What nearing the end calls; the scroll listener's thresholds have a test of their own.
        reader.dataFragment.parser.loadNextPage();
        // The footer shows as soon as the request starts, before any rows arrive.
        assertEquals(View.VISIBLE, footer.getVisibility());
        // The second page adds three image posts to the first page's 16.
        assertTrue(StandIn.waitUntil(() -> adapter().getCount() == 19));
        assertEquals(View.GONE, footer.getVisibility());
        assertEquals("Bus leaves as I arrive", adapter().getItem(18).getTitle());

        // Scrolling near the end after the listing has ended starts no further request, so loading
        // stays false.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(reader.dataFragment.parser.loading);
    }

    @Test
    public void anotherSourceClearsTheListAndLoadsIt() throws Exception {
        RageReader reader = standIn.openReader().get();

        // Picking the third dropdown entry clears the list and loads that source alone; its
        // listing holds two image posts.
        reader.getSupportActionBar().setSelectedNavigationItem(2);
        assertTrue(StandIn.waitUntil(() -> titles().contains("A comic about coffee")));
        assertEquals(2, reader.dataFragment.sourceIndex);
        assertEquals(2, adapter().getCount());
    }

    @Test
    public void tappingARowRecordsItAndOpensThePagerAtIt() throws Exception {
        RageReader reader = standIn.openReader().get();
        ListView list = (ListView) reader.findViewById(R.id.items_list);

        // List position 2 is adapter item 1 because of the header, which is why PAGER_POS is 1 and
        // only item 1 is marked viewed.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));

        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(ZoomPagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("PAGER_POS", -1));
        assertEquals("Rage: top of the week", started.getStringExtra("URL_NAME"));
        assertTrue(MainApp.instance.getDatabase().isViewedUrl(adapter().getItem(1).getUrl()));
        assertFalse(MainApp.instance.getDatabase().isViewedUrl(adapter().getItem(0).getUrl()));
    }

    @Test
    public void ratePromptOpensOncePerSessionAfterEnoughLaunches() throws Exception {
        // With the rating threshold at its default of 4, four earlier launches make this start
        // open the rate screen.
        prefs().edit().putInt("timesAppLoaded", 4).commit();
        RageReader reader = standIn.openReader().get();
        assertEquals(RateActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

        // Another list event in the same session must not open it a second time.
        MainApp.instance.getBus().post(new ComicItemList());
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void backAsksAndOnlyYesClosesAndCountsALaunch() throws Exception {
        ActivityController<RageReader> controller = standIn.openReader();
        RageReader reader = controller.get();

        // The negative button only dismisses the dialog; the activity keeps running.
        reader.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(reader.isFinishing());

        // Only the positive button finishes; once the activity is also destroyed, the launch
        // counter has gone from 0 to 1.
        reader.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, prefs().getInt("timesAppLoaded", 0));
    }

    @Test
    public void newerVersionShowsTheUpdateHeaderWhoseTapOpensTheLink() throws Exception {
        RageReader reader = standIn.openReader().get();
        View header = header(reader);
        // The version check runs in the background, so the header becomes visible only once its
        // result is delivered.
        assertTrue(StandIn.waitUntil(() -> header.getVisibility() == View.VISIBLE));

        assertEquals("A new version with more comics", ((TextView) header.findViewById(R.id.toptext)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.icon).getVisibility());
        assertTrue(reader.dataFragment.versionChecked);
        // The tap reaches the header's click listener, which opens the update link with
        // ACTION_VIEW.
        header.performClick();
        Intent opened = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/update", opened.getDataString());
    }

    @Test
    public void mopubFailureFallsBackToAdmobWhichRetriesEvery30sUntilStopped() throws Exception {
        ActivityController<RageReader> controller = standIn.openReader();
        RageReader reader = controller.get();
        // The MoPub stand-in fails on the first batch, so the AdMob request follows 1 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, reader.admobView.getVisibility());
        assertEquals(View.GONE, reader.adView.getVisibility());

        // Cleared so the failure below is handled as if no banner had loaded yet; the view is
        // hidden so the retry shows up as it becoming visible again.
        reader.adLoaded = false;
        reader.admobView.setVisibility(View.GONE);
        new AdLoadListener(reader).onAdFailedToLoad(0);
        // The retry waits 30 s: at 29 s the view is still hidden, and by 31 s it shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(View.GONE, reader.admobView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, reader.admobView.getVisibility());

        reader.adLoaded = false;
        // A second failure schedules another retry, which stopping the activity must remove from
        // the handler.
        reader.onBannerFailed(reader.adView, null);
        controller.pause().stop();
        assertFalse(reader.handler.hasCallbacks(reader.retryAdRunnable));
    }

    @Test
    public void rotationKeepsSourceParserUpdateAndListWithoutCountingALaunch() throws Exception {
        ActivityController<RageReader> controller = standIn.openReader();
        RetainFragment kept = controller.get().dataFragment;
        // Waits until the update result is held in the retained fragment, so it is there before
        // the activity is recreated.
        assertTrue(StandIn.waitUntil(() -> kept.pendingUpdate != null));
        int count = adapter().getCount();

        controller.recreate();
        RageReader again = controller.get();
        // Recreation hands the same RetainFragment to the new activity, which rebuilds its list
        // and update header from it.
        assertSame(kept, again.dataFragment);
        assertEquals(count, adapter().getCount());
        assertEquals(View.VISIBLE, header(again).getVisibility());
        // Recreating is not a launch, so the counter stays at 0.
        assertEquals(0, prefs().getInt("timesAppLoaded", 0));
    }
}
