/*
 * Holds a list of list items that starts empty and accepts any ListItem subtype.
 */
package com.milero.app.ragereader;

import com.milero.app.ragereader.adapter.ListItem;

import java.util.ArrayList;
import java.util.List;

public class ComicItemList {

    public List<? extends ListItem> comicItems = new ArrayList<ListItem>();

}
