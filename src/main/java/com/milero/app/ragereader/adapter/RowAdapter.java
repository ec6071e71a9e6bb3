/*
 * Adapts a list of ListItems to row views, reusing inflated rows through a ViewHolder tag. It also
 * keeps a set of selected positions. For each row it asks the app database whether the item's URL
 * was viewed, lets the item bind itself, and then paints a highlight over selected rows. Each
 * selection change calls notifyDataSetChanged so the visible rows redraw.
 */
package com.milero.app.ragereader.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milero.app.dolan.R;
import com.milero.app.ragereader.MainApp;

import java.util.List;

public class RowAdapter extends ArrayAdapter<ListItem> {

    private final LayoutInflater inflater;

    /**
     * Holds only the positions set to true. Unselected positions are deleted, so get() returns
     * false for them by default.
     */
    private SparseBooleanArray selection;

    public RowAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selection=new SparseBooleanArray();
    }

    public void clearSelection() {
        // Replacing the array drops every selection at once. The notify call redraws rows that
        // were still highlighted.
        selection = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * For example, an unselected position 3 reads false here, so it is stored as true. A second
     * toggle deletes it again.
     */
    public void toggleSelection(int position) {
        setSelected(position, !selection.get(position));
    }

    public void setSelected(int position, boolean value) {
        if (value)
            selection.put(position, value);
        else
            selection.delete(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        // A new row is inflated only when there is no view to recycle. Its child views are looked
        // up once and cached as the row's tag.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.row, null);

            ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
            TextView topTextView = (TextView) rowView.findViewById(R.id.toptext);
            TextView bottomTextView = (TextView) rowView.findViewById(R.id.bottomtext);
            // The row root is the LinearLayout, so the holder's container and rowView are the same
            // view.
            LinearLayout container = (LinearLayout) rowView;

            holder = new ViewHolder(icon, topTextView, bottomTextView, container);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // The three child views are made visible again, because a recycled row carries whatever
        // state its previous item left.
        holder.icon.setVisibility(View.VISIBLE);
        holder.topText.setVisibility(View.VISIBLE);
        holder.bottomText.setVisibility(View.VISIBLE);

        ListItem item = getItem(position);
        // This runs a database lookup on each bind to decide whether the row is drawn dimmed.
        boolean viewed = MainApp.instance.getDatabase().isViewedUrl(item.getUrl());
        // bindView sets the container background, and the container is the row itself. The
        // selection colour therefore has to be applied after this call, and unselected rows need
        // no reset.
        item.bindView(holder, viewed, getContext());

        // highlight items that are selected
        if (selection.get(position))
            rowView.setBackgroundColor(0x7032A8E6);

        return rowView;
    }

}
