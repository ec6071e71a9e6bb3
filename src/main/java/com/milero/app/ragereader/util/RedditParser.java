/*
 * Fetches a subreddit listing one page at a time through a Retrofit interface. It tracks the
 * next-page token, the page index and an in-flight flag that ParserCallback updates. Each request
 * first posts an EmptyPlaceholder, and results arrive on the bus as ComicItemLists. The static
 * helpers filter and rewrite post URLs into loadable image and thumbnail URLs.
 */
package com.milero.app.ragereader.util;

import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.squareup.otto.Bus;
import com.milero.app.ragereader.EmptyPlaceholder;
import com.milero.app.ragereader.data.RedditApi;

import retrofit.RestAdapter;

public class RedditParser {
    final String subreddit;
    /**
     * This is the listing's continuation token. It is null before the first page and after the
     * last one.
     */
    String afterToken = null;
    /**
     * Counts pages loaded so far. A value of 0 allows the first request even without a token.
     */
    int pageIndex = 0;

    private final String time;
    private final RedditApi api;
    private final GoogleAnalyticsTracker tracker;
    /**
     * This is true while a request is in flight. ParserCallback clears it on success and on
     * failure.
     */
    public boolean loading = false;
    final Bus bus;

    /**
     * listingUrl has the form "<url>.json?t=<time>"; the part before ".json" becomes the REST endpoint.
     */
    public RedditParser(String listingUrl, String subredditName, Bus bus, GoogleAnalyticsTracker tracker) {
        UrlParts parts = UrlParts.parse(listingUrl);

        this.time = parts.time;
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(parts.url)
                .build();
        api = restAdapter.create(RedditApi.class);
        this.bus = bus;
        subreddit = subredditName;
        this.tracker = tracker;
        Log.d("RedditParser", "url:" + parts.url + " name:" + subredditName + " time:" + time);
    }

    static String pickThumbnail(String thumbnail, String url) {
        if (!(thumbnail != null && thumbnail.startsWith("http://"))) {
            if (url.contains("imgur.com")) {
                thumbnail = url.substring(0, url.lastIndexOf(".")) + "s.jpg"; // small thumb
            } else {
                thumbnail = null;
            }
        }
        return thumbnail;
    }

    /**
     * Because && binds tighter than ||, the album and gallery exclusions apply only to the imgur
     * clause. "imgur.com/a/x.jpg" still passes through its jpg ending.
     */
    static boolean isImageUrl(String url) {
        String lowUrl = url.toLowerCase();
        return lowUrl.endsWith("jpg") || lowUrl.endsWith("jpeg") ||
                lowUrl.endsWith("png") || lowUrl.endsWith("gif") || lowUrl.contains("imgur.com") &&
                !lowUrl.contains("imgur.com/a/") &&
                !lowUrl.contains("imgur.com/gallery/");

    }

    /**
     * A URL without an image extension has its mobile imgur host swapped and ".jpg" appended. For
     * example, "m.imgur.com/abc" becomes "i.imgur.com/abc.jpg".
     */
    static String toDirectImageUrl(String url) {
        String lowUrl = url.toLowerCase();
        if (!(lowUrl.endsWith("jpg") || lowUrl.endsWith("jpeg") ||
                lowUrl.endsWith("png") || lowUrl.endsWith("gif"))) {

            if (url.contains("m.imgur.com")) {
                url = url.replaceFirst("m.imgur.com", "i.imgur.com");
            }
            url += ".jpg";
        }
        return url;
    }

    public void loadNextPage() {
        // If we want more than the first page, we need a node to continue from.

        if (pageIndex == 0 || afterToken != null) {
            if (loading) {
                Log.d("RedditParser", "already loading");
                return;
            }
            loading = true;
            bus.post(new EmptyPlaceholder());
            tracker.trackPageView("/home/page/" + subreddit + "/" +pageIndex);
            Log.d("RedditParser", "Fetching page # " + pageIndex);
            // The request is asynchronous and always asks for 20 items. ParserCallback handles the
            // reply.
            api.getPage("20", afterToken, time, new ParserCallback(this));
        }
    }
}
