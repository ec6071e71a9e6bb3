/*
 * A list row for one image post. It keeps the post's thumbnail, image URL, title, vote counts and
 * subreddit, and draws them into a recycled row. When tapped, it opens the zoom pager at this
 * row's index within the named subreddit.
 */
package com.milero.app.ragereader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.milero.app.dolan.R;
import com.milero.app.ragereader.ZoomPagerActivity;

public class RedditItem implements ListItem {
    private final int ups, downs, commentCount;
    private final String thumbnailUrl, url, title, subreddit;

    public RedditItem(String thumbnailUrl, String fullUrl, String title, int upvotes, int downvotes, int commentCount, String subreddit) {
        this.thumbnailUrl = thumbnailUrl;
        this.url = fullUrl;
        this.title = title;
        this.ups = upvotes;
        this.downs = downvotes;
        this.commentCount = commentCount;
        this.subreddit = subreddit;
    }

    @Override
    public Intent createIntent(Context context, int index) {
        // The pager receives the row index and the subreddit name, not the item's own URL.
        Intent i = new Intent(context, ZoomPagerActivity.class);
        i.putExtra("PAGER_POS", index);
        i.putExtra("URL_NAME", subreddit);
        return i;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void bindView(ViewHolder holder, boolean dim, Context context) {
        // With no thumbnail URL, the placeholder drawable itself is loaded, so a recycled row does
        // not keep the previous item's icon.
        if (thumbnailUrl != null) {
            Picasso.with(context)
                    .load(thumbnailUrl)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.icon);
        } else {
            Picasso.with(context)
                    .load(R.drawable.placeholder)
                    .into(holder.icon);
        }
        try {
            String titleText = title;
            // Both branches set the background, because the row may be reused: viewed items get a
            // grey title on dimColor, and unviewed ones a bold title on black.
            if (dim) {
                titleText = "<font color=#888888>" + titleText + "</font>";
                holder.container.setBackgroundColor(ListItem.dimColor);
            } else {
                titleText = "<b>" + titleText + "</b>";
                holder.container.setBackgroundColor(Color.BLACK);
            }

            // Html.fromHtml turns the font and bold tags into styled text, so the title is sent
            // through it and not shown as raw markup.
            holder.topText.setText(Html.fromHtml(titleText));

            holder.bottomText.setVisibility(View.VISIBLE);
            // The subtitle shows only the up and down counts, for example "U: 12 D: 3" in small
            // coloured labels.
            String subtitle = "<small><font color=#006600><b>U:</b></font> " + ups + " <font color=#660000><b>D:</b></font> " + downs +"</small>";

            holder.bottomText.setText(Html.fromHtml(subtitle));
        }
        catch (Exception e) {
            // A failure while setting text is logged and swallowed, so the row may stay partly
            // bound instead of crashing the list.
            Log.e("RedditItem", "Exception " + e + " while setting icon");
            e.printStackTrace();
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
