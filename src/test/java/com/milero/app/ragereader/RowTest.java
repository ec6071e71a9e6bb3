/*
 * Builds rows from the shared RowAdapter for one unread and one viewed comic and checks how each
 * is styled, then checks that RageDatabase keeps viewed URLs once and matches them whole. A row's
 * look depends on whether the database already holds its URL, and a recycled row must lose the
 * style of its previous item.
 */
package com.milero.app.ragereader;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.app.dolan.R;
import com.milero.app.ragereader.adapter.ListItem;
import com.milero.app.ragereader.adapter.RedditItem;
import com.milero.app.ragereader.adapter.RowAdapter;
import com.milero.app.ragereader.data.RageDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a row shows its comic, and the viewed URLs behind it. */
@RunWith(RobolectricTestRunner.class)
public class RowTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * Returns the first span of the given type over the whole text, or null; the text must be a
     * Spanned or the cast throws.
     */
    private static Object span(TextView view, Class<?> type) {
        Object[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), type);
        return spans.length == 0 ? null : spans[0];
    }

    @Test
    public void rowShowsBoldOrDimmedTitleCountsAndThumbnail() throws Exception {
        RowAdapter adapter = MainApp.instance.getAdapter();
        adapter.add(new RedditItem("http://b.thumbs.redditmedia.com/rage01.png", "http://i.imgur.com/rage01.png", "Fresh", 12, 3, 0, "Rage"));
        adapter.add(new RedditItem(null, "http://i.imgur.com/seen.png", "Seen", 5, 1, 0, "Rage"));
        // Only the second item's URL is recorded as viewed, so the first shows as unread.
        MainApp.instance.getDatabase().addViewedUrl("http://i.imgur.com/seen.png", 1L);
        LinearLayout parent = new LinearLayout(MainApp.instance);

        View fresh = adapter.getView(0, null, parent);
        TextView title = (TextView) fresh.findViewById(R.id.toptext);
        assertEquals("Fresh", title.getText().toString());
        assertEquals(Typeface.BOLD, ((StyleSpan) span(title, StyleSpan.class)).getStyle());
        assertEquals(Color.BLACK, ((ColorDrawable) fresh.getBackground()).getColor());
        // The bottom line is built from the item's two counts, 12 and 3.
        assertEquals("U: 12 D: 3", ((TextView) fresh.findViewById(R.id.bottomtext)).getText().toString());
        assertNotNull(((ImageView) fresh.findViewById(R.id.icon)).getDrawable());

        // The first row is passed back as the view to reuse, so title is the same TextView now
        // bound to the second item; its bold span must be gone.
        View seen = adapter.getView(1, fresh, parent);
        assertNull(span(title, StyleSpan.class));
        assertEquals(0xff888888, ((ForegroundColorSpan) span(title, ForegroundColorSpan.class)).getForegroundColor());
        // Viewed rows also get the dimmed background from ListItem.
        assertEquals(ListItem.dimColor, ((ColorDrawable) seen.getBackground()).getColor());
        ImageView icon = (ImageView) seen.findViewById(R.id.icon);
        // This item has no thumbnail URL and its icon may be set only later, so it is waited for.
        assertTrue(StandIn.waitUntil(() -> icon.getDrawable() != null));
    }

    @Test
    public void viewedUrlsAreStoredOnceAndMatchedExactly() {
        RageDatabase database = MainApp.instance.getDatabase();
        // A URL with an apostrophe is added twice with different second arguments; it must still
        // be found, and a prefix of it must not match.
        database.addViewedUrl("http://i.imgur.com/it's.png", 1L);
        database.addViewedUrl("http://i.imgur.com/it's.png", 2L);
        assertTrue(database.isViewedUrl("http://i.imgur.com/it's.png"));
        assertFalse(database.isViewedUrl("http://i.imgur.com/it"));
    }
}
