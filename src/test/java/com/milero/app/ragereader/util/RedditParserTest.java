/*
 * Checks the helpers that turn a Reddit listing URL into its endpoint and time filter, decide
 * which links are images, rewrite them to direct image links and choose thumbnails. It then drives
 * a parser through a failed load and an empty page. The parser posts its results on the app's Otto
 * bus, where an Events subscriber records them in order; the loading test waits on the parser's
 * loading flag and then feeds an empty response straight to a ParserCallback.
 */
package com.milero.app.ragereader.util;

import static org.junit.Assert.*;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.milero.app.ragereader.ComicItemList;
import com.milero.app.ragereader.EmptyPlaceholder;
import com.milero.app.ragereader.MainApp;
import com.milero.app.ragereader.StandIn;
import com.milero.app.ragereader.data.RedditApi;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The listing rules: its URL, which posts are images, their links and thumbnails, empty and failed pages. */
@RunWith(RobolectricTestRunner.class)
public class RedditParserTest {
    @Rule
    public final StandIn standIn = new StandIn();

    public static class Events {
        final List<Object> posted = new ArrayList<Object>();

        @Subscribe
        public void page(ComicItemList page) {
            posted.add(page);
        }

        @Subscribe
        public void started(EmptyPlaceholder started) {
            posted.add(started);
        }
    }

    @Test
    public void listingUrlSplitsIntoEndpointAndTime() {
        // The .json suffix is dropped and t becomes the time, with t removed from the URL; other
        // query parameters stay on the URL.
        UrlParts parts = UrlParts.parse("http://www.reddit.com/r/x/top.json?t=week");
        assertEquals("http://www.reddit.com/r/x/top", parts.url);
        assertEquals("week", parts.time);

        parts = UrlParts.parse("http://www.reddit.com/r/x/top.json?limit=5");
        assertEquals("http://www.reddit.com/r/x/top?limit=5", parts.url);
        assertNull(parts.time);
    }

    @Test
    public void imagePostsTheirDirectLinksAndThumbnails() {
        // An imgur page link counts as an image, but album and gallery links do not unless they
        // end in an image extension; extensions match in any letter case.
        assertTrue(RedditParser.isImageUrl("http://example.com/a.JPG"));
        assertTrue(RedditParser.isImageUrl("http://imgur.com/abc"));
        assertFalse(RedditParser.isImageUrl("http://imgur.com/a/abc"));
        assertFalse(RedditParser.isImageUrl("http://imgur.com/gallery/abc"));
        assertTrue(RedditParser.isImageUrl("http://imgur.com/a/abc.png"));
        assertFalse(RedditParser.isImageUrl("http://www.youtube.com/watch?v=a"));

        // Mobile imgur links move to i.imgur.com and gain .jpg; a bare imgur.com link only gains
        // .jpg; a link that already has an extension comes back unchanged.
        assertEquals("http://i.imgur.com/abc.jpg", RedditParser.toDirectImageUrl("http://m.imgur.com/abc"));
        assertEquals("http://imgur.com/abc.jpg", RedditParser.toDirectImageUrl("http://imgur.com/abc"));
        assertEquals("http://example.com/a.gif", RedditParser.toDirectImageUrl("http://example.com/a.gif"));

        // A real thumbnail URL is kept; "default" falls back to the imgur image with s before its
        // extension, and "self" with a non-imgur link gives null.
        assertEquals("http://t.example.com/a.png", RedditParser.pickThumbnail("http://t.example.com/a.png", "http://i.imgur.com/b.jpg"));
        assertEquals("http://i.imgur.com/bs.jpg", RedditParser.pickThumbnail("default", "http://i.imgur.com/b.jpg"));
        assertNull(RedditParser.pickThumbnail("self", "http://example.com/b.jpg"));
    }

    @Test
    public void emptyPageKeepsThePlaceAndAFailedOneIsAskedAgain() throws Exception {
        Events events = new Events();
        MainApp.instance.getBus().register(events);
        RedditParser parser = new RedditParser("http://www.reddit.com/r/none/top.json?t=week", "None",
                MainApp.instance.getBus(), GoogleAnalyticsTracker.getInstance());

        // loading is set before the request returns; the "none" listing yields one posted event
        // and leaves pageIndex at 0, and the next call loads that same page again.
        parser.loadNextPage();
        assertTrue(parser.loading);
        assertTrue(StandIn.waitUntil(() -> !parser.loading));
        assertEquals(1, events.posted.size());
        assertEquals(0, parser.pageIndex);
        parser.loadNextPage();
        assertTrue(parser.loading);

        // Setting afterToken before the empty response shows that it is kept, so the following
        // load asks from the same place.
        parser.afterToken = "t3_9";
        RedditApi.Response empty = new RedditApi.Response();
        empty.data = new RedditApi.Data();
        empty.data.children = new ArrayList<RedditApi.Child>();
        // An empty page still posts an empty ComicItemList and clears loading, but moves neither
        // afterToken nor pageIndex.
        new ParserCallback(parser).handleResponse(empty, null);
        assertFalse(parser.loading);
        assertTrue(((ComicItemList) events.posted.get(2)).comicItems.isEmpty());
        assertEquals("t3_9", parser.afterToken);
        assertEquals(0, parser.pageIndex);
        MainApp.instance.getBus().unregister(events);
    }
}
