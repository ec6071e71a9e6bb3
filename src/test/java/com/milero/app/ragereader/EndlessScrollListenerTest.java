/*
 * Drives an EndlessScrollListener directly with chosen first-visible, visible-count and total
 * values over an empty ListView, recording every page it asks for, to check one request per
 * growing batch and a restart after the list empties.
 */
package com.milero.app.ragereader;

import static org.junit.Assert.*;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paging thresholds: one request a batch near the end, and a fresh start once the list empties. */
@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {
    @Test
    public void loadsOncePerBatchNearTheEndAndRestartsWhenTheListEmpties() {
        ListView view = new ListView(MainApp.instance);
        view.setAdapter(new ArrayAdapter<String>(MainApp.instance, 0));
        List<Integer> pages = new ArrayList<Integer>();
        // Threshold 5 and starting page 0; the anonymous subclass does nothing but record page
        // numbers.
        EndlessScrollListener listener = new EndlessScrollListener(5, 0) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        };

        listener.onScroll(view, 0, 10, 30);
        assertEquals(Arrays.asList(), pages);
        // With 10 visible, first-visible 20 leaves 30 - 20 - 10 = 0 rows below, within the
        // threshold, so page 2 is requested; the repeated call at 20 asks for nothing more while
        // the total is still 30.
        listener.onScroll(view, 15, 10, 30);
        listener.onScroll(view, 20, 10, 30);
        assertEquals(Arrays.asList(2), pages);
        // The total grows to 50: at 20 there are still 20 rows below, too many, while at 36 only 4
        // remain, so page 3 follows.
        listener.onScroll(view, 20, 10, 50);
        assertEquals(Arrays.asList(2), pages);
        listener.onScroll(view, 36, 10, 50);
        assertEquals(Arrays.asList(2, 3), pages);

        // A total of 0 resets paging, and repeated empty calls request nothing; the first 5 rows
        // after that ask for page 2 again.
        listener.onScroll(view, 0, 0, 0);
        listener.onScroll(view, 0, 0, 0);
        assertEquals(Arrays.asList(2, 3), pages);
        listener.onScroll(view, 0, 5, 5);
        assertEquals(Arrays.asList(2, 3, 2), pages);
    }
}
