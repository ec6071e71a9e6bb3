/*
 * Holds the table and column names shared by the viewed-comics SQLite table and its queries.
 */
package com.milero.app.ragereader.data;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns{

	public static final String TABLE_NAME = "viewed_comics";
	public static final String URL = "url";
	public static final String TIME = "time";

}
