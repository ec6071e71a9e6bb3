/*
 * Contract for one list row: it builds the intent opened for it, binds itself into a recycled row
 * and reports its title, URL and sticky flag.
 */
package com.milero.app.ragereader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

public interface ListItem {
    public static final int dimColor = Color.rgb(12,12,12);

    // intent that opens the item at the given index
    public Intent createIntent(Context context, int index);

    public String getTitle();

    /**
     * RowAdapter passes dim as true when the item's URL is recorded as viewed.
     */
    public void bindView(ViewHolder holder, boolean dim, Context context);

    public String getUrl();

    boolean isSticky();
}
