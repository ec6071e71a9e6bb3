/*
 * Holds the objects shared across activities. onCreate builds one database and one list adapter,
 * and publishes this instance through a static field. The event bus is static, so every caller of
 * getBus gets the same one.
 */
package com.milero.app.ragereader;

import android.app.Application;

import com.squareup.otto.Bus;
import com.milero.app.dolan.R;
import com.milero.app.ragereader.adapter.ListItem;
import com.milero.app.ragereader.adapter.RowAdapter;
import com.milero.app.ragereader.data.RageDatabase;

import java.util.ArrayList;

public class MainApp extends Application {

    /**
     * Assigned only at the end of onCreate. Activities read the adapter, database and bus through
     * it, so it is null until the application has been created.
     */
    public static MainApp instance;

    /**
     * A single bus for the whole process. Activities register and unregister themselves on it, and
     * posters and subscribers meet here.
     */
    private static final Bus bus = new Bus();

    private RowAdapter adapter;

    private RageDatabase database;

    public RowAdapter getAdapter() {
        return adapter;
    }

    public RageDatabase getDatabase() {
        return database;
    }

    public Bus getBus() {
        return bus;
    }

    @Override public void onCreate() {
        super.onCreate();

        // These guards create the database and adapter only when they are still null.
        if (database == null) {
            database = new RageDatabase(this);
        }
        if (adapter == null) {
            // Starts with an empty list. RageReader fills it from bus events, and
            // ZoomPagerActivity pages over it by position.
            adapter = new RowAdapter(this, R.layout.row, new ArrayList<ListItem>());
        }

        MainApp.instance = this;
    }
    
    /**
     * Closes the database opened in onCreate, when the platform invokes this callback.
     */
    @Override public void onTerminate() {
        super.onTerminate();
        if (database != null) {
            database.close();
        }
    }
}
