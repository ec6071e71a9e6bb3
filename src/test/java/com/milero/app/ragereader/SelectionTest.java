/*
 * Works the list's multi-select mode: a long press starts it and shows a context bar titled by the
 * count, taps then toggle rows, and Save queues downloads for the checked rows whose files do not
 * exist yet and ends the mode. The checked positions are also saved to and restored from a Bundle,
 * both through recreation and directly through a MultiSelectController. Helpers find views in the
 * window tree by type and text, and the main looper is idled before each look at the bar so
 * pending main-thread work has run.
 */
package com.milero.app.ragereader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.ActionBarContextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.milero.app.dolan.R;
import com.milero.app.ragereader.adapter.ListItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Selecting rows and saving them, and the selection kept through a Bundle. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Depth-first, parent before children, returning the first view of the type whose text equals
     * text; a null text matches any view of the type. A non-null text only works with TextView
     * types, since the view is cast to TextView.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the bar only while it is visible, otherwise null, so a hidden bar still in the tree
     * counts as no selection mode.
     */
    private static ActionBarContextView contextBar(RageReader reader) {
        shadowOf(Looper.getMainLooper()).idle();
        ActionBarContextView bar = find(reader.getWindow().getDecorView(), ActionBarContextView.class, null);
        return bar != null && bar.getVisibility() == View.VISIBLE ? bar : null;
    }

    /**
     * Positions are list positions, header included, so position n is adapter item n - 1.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Calls the long-click listener directly with the same arguments a real long press would pass.
     */
    private static ListView longPress(RageReader reader, int position) {
        ListView list = (ListView) reader.findViewById(R.id.items_list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return list;
    }

    /**
     * Takes an adapter index, not a list position, and builds a fresh row so the color reflects
     * the adapter's current selection state.
     */
    private static int background(ListView list, int item) {
        return ((ColorDrawable) MainApp.instance.getAdapter().getView(item, null, list).getBackground()).getColor();
    }

    @Test
    public void longPressSelectsTapsToggleAndSaveQueuesRowsNotSavedYet() throws Exception {
        RageReader reader = standIn.openReader().get();
        ListView list = longPress(reader, 1);
        // A single selection shows this title instead of a count.
        assertEquals("Download selected", contextBar(reader).getTitle().toString());
        // List position 1 is adapter item 0, which now has the selected color.
        assertEquals(0x7032A8E6, background(list, 0));

        tap(list, 3);
        assertEquals("2 selected", contextBar(reader).getTitle().toString());
        assertEquals(0x7032A8E6, background(list, 2));
        ListItem saved = MainApp.instance.getAdapter().getItem(2);
        // Creates an empty file where the comic at adapter item 2 would be saved, so Save must
        // skip it.
        assertTrue(ZoomPagerActivity.getComicFile(saved.getTitle(), "Rage Reader", saved.getUrl()).createNewFile());

        // Clicks the context bar's Save item, found by its text.
        find(reader.getWindow().getDecorView(), TextView.class, "Save").performClick();
        DownloadManager manager = (DownloadManager) reader.getSystemService(Context.DOWNLOAD_SERVICE);
        // Of the two checked rows only item 0 has no file yet, so exactly one download request is
        // queued, for its URL.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(MainApp.instance.getAdapter().getItem(0).getUrl(), shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
        // Saving ends the mode: the bar is gone, the list leaves choice mode and the row loses its
        // selected color.
        assertNull(contextBar(reader));
        assertEquals(AbsListView.CHOICE_MODE_NONE, list.getChoiceMode());
        assertNotEquals(0x7032A8E6, background(list, 0));
    }

    @Test
    public void uncheckingTheLastRowEndsTheSelection() throws Exception {
        RageReader reader = standIn.openReader().get();
        ListView list = longPress(reader, 2);
        assertNotNull(contextBar(reader));

        // Unchecking the only checked row ends the mode without any save.
        tap(list, 2);
        assertNull(contextBar(reader));
    }

    @Test
    public void selectionSurvivesRotation() throws Exception {
        ActivityController<RageReader> controller = standIn.openReader();
        tap(longPress(controller.get(), 1), 4);

        // The checked list positions 1 and 4 are saved with the activity's state and restored into
        // the new one, with the mode running again.
        controller.recreate();
        ListView list = (ListView) controller.get().findViewById(R.id.items_list);
        assertEquals("2 selected", contextBar(controller.get()).getTitle().toString());
        assertTrue(list.isItemChecked(1));
        assertTrue(list.isItemChecked(4));
    }

    @Test
    public void restoredPositionsStartTheModeOnlyWhenTheListHasThem() throws Exception {
        RageReader reader = standIn.openReader().get();
        ListView list = (ListView) reader.findViewById(R.id.items_list);
        // A separate controller on the same list, so restoreState can be fed Bundles directly.
        MultiSelectController controller = MultiSelectFactory.createController(list, reader, new DownloadActionModeCallback(
                list, "", "", "Rage Reader", null, reader.tracker));
        Bundle state = new Bundle();
        // No saved key, then an empty list, then only position 99, beyond the list's rows: none of
        // these starts the mode or checks anything, so saveState has nothing to write and returns
        // false.
        controller.restoreState(state);
        state.putIntegerArrayList("MultiSelectFactory_" + R.id.items_list, new ArrayList<Integer>());
        controller.restoreState(state);
        state.putIntegerArrayList("MultiSelectFactory_" + R.id.items_list, new ArrayList<Integer>(Arrays.asList(99)));
        controller.restoreState(state);
        assertNull(contextBar(reader));
        assertFalse(controller.saveState(new Bundle()));

        // Of 2 and 99 only 2 exists, so the mode starts with it and saving writes back just that
        // one position.
        state.putIntegerArrayList("MultiSelectFactory_" + R.id.items_list, new ArrayList<Integer>(Arrays.asList(2, 99)));
        controller.restoreState(state);
        Bundle saved = new Bundle();
        assertTrue(controller.saveState(saved));
        assertEquals(Arrays.asList(2), saved.getIntegerArrayList("MultiSelectFactory_" + R.id.items_list));
    }
}
