/*
 * Receives Retrofit results for one listing page and turns them into a ComicItemList posted on the
 * parser's bus. It clears the parser's loading flag first. It saves the next-page token, keeps
 * only children whose link is an image, builds RedditItems with direct image and thumbnail URLs,
 * and advances the page index. A failure only clears the loading flag.
 */
package com.milero.app.ragereader.util;

import android.util.Log;

import com.milero.app.ragereader.ComicItemList;
import com.milero.app.ragereader.adapter.RedditItem;
import com.milero.app.ragereader.data.RedditApi;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ParserCallback implements Callback {
    final RedditParser parser;

    ParserCallback(RedditParser parser) {
        this.parser = parser;
    }

    public void handleResponse(RedditApi.Response r, Response response) {
        // The flag is cleared before any early return, so loadNextPage can be called again on
        // every path.
        parser.loading = false;
        List<RedditItem> comicItems;
        ComicItemList result = new ComicItemList();

        // An empty or missing page posts a result whose comicItems was never set. afterToken and
        // pageIndex are left unchanged.
        if (r == null ||
                r.data == null ||
                r.data.children == null ||
                r.data.children.size() == 0) {
            parser.bus.post(result);
            return;
        }

        // A null after value stops loadNextPage from requesting any page past the first.
        parser.afterToken = r.data.after;

        comicItems = new ArrayList<RedditItem>();
        for (RedditApi.Child c : r.data.children) {
            RedditApi.OtherData d = c.data;
            // Non-image posts are skipped, so a page can yield fewer than the 20 items requested.
            if (RedditParser.isImageUrl(d.url)) {
                String url = RedditParser.toDirectImageUrl(d.url);
                String thumbnailUrl = RedditParser.pickThumbnail(d.thumbnail, url);
                RedditItem item = new RedditItem(thumbnailUrl, url, d.title, d.ups, d.downs, d.num_comments, parser.subreddit);
                comicItems.add(item);
            }
        }
        Log.d("RedditParser", "Fetched page # " + parser.pageIndex + " items: " + comicItems.size() + " mAfterHash: " + parser.afterToken);
        parser.pageIndex += 1;
        result.comicItems = comicItems;
        parser.bus.post(result);
    }


    @Override
    public void failure(RetrofitError error) {
        // Nothing is posted on failure, so listeners receive no result for this request.
        parser.loading = false;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((RedditApi.Response) o, response);
    }
}
