package com.milero.app.ragereader;

import static org.junit.Assert.*;

import android.support.v7.app.ActionBar;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.milero.app.dolan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app process starts and the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainScreenOpensWithListDropdownAndAds() {
        RageReader reader = Robolectric.buildActivity(RageReader.class).setup().get();

        assertNotNull(MainApp.instance.getDatabase());
        ListView list = (ListView) reader.findViewById(R.id.items_list);
        assertSame(MainApp.instance.getAdapter(), ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter());
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());

        ActionBar bar = reader.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(reader.getResources().getStringArray(R.array.url_list).length, bar.getNavigationItemCount());
        assertNotNull(reader.admobView);
        assertNotNull(reader.adView);
        assertNotNull(reader.dataFragment.parser);
    }
}
