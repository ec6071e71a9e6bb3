/*
 * Caches a row's icon, two text views and root layout. RowAdapter stores it as the row's tag, so
 * recycled rows skip repeated findViewById lookups.
 */
package com.milero.app.ragereader.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    public final ImageView icon;
    public final TextView topText;
    public final TextView bottomText;
    public final LinearLayout container;

    public ViewHolder(ImageView iconView, TextView topText, TextView bottomText, LinearLayout container) {
        icon = iconView;
        this.topText = topText;
        this.bottomText = bottomText;
        this.container = container;
    }
}
