/*
 * A plain holder for a page's title, image URL and file path.
 */
package com.milero.app.ragereader;

public class PageItem {
    public String title;
    public String imageUrl;
    public String filePath;
}
