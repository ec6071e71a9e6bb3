/*
 * Wraps each test: before starts a StandInServer on a posts file and a files folder, points the
 * JVM's HTTP proxy properties at it and clears the AppLaunchCounter singleton. Activities built
 * through open or openReader are remembered and closed in after, which then stops the server.
 * waitUntil is how tests let background work finish while advancing the main looper.
 */
package com.milero.app.ragereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test rule: the stand-in server on the sample data (or another files folder), the JVM's proxy
 * pointed at it, and a fresh launch counter; afterwards the activities it opened are closed.
 */
public class StandIn extends ExternalResource {
    private final File files;
    private StandInServer server;
    /**
     * Every controller built through open, closed in after so no activity outlives its test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    public StandIn() {
        // The folder can be chosen with the stub.files system property.
        this(new File(System.getProperty("stub.files", "stubs/data/files")));
    }

    public StandIn(File files) {
        this.files = files;
    }

    @Override
    protected void before() throws Throwable {
        // The posts file likewise comes from stub.posts; the server has to be started before its
        // port can go into the proxy setting.
        server = StandInServer.start(new File(System.getProperty("stub.posts", "stubs/data/posts.tsv")), files);
        // Only the http proxy properties are set, so plain HTTP requests that use the JVM's
        // default proxy settings reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Nulls the private static instance so the next getInstance builds a counter that reads
        // the preferences afresh.
        Field counter = AppLaunchCounter.class.getDeclaredField("instance");
        counter.setAccessible(true);
        counter.set(null, null);
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : opened) {
            // Activities are closed first, while the server is still running.
            controller.close();
        }
        server.stop();
    }

    public <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create and resume and makes it
        // visible, so its views are laid out on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Opens RageReader and waits for its first page. */
    public ActivityController<RageReader> openReader() throws InterruptedException {
        ActivityController<RageReader> controller = open(RageReader.class, null);
        // Returns once rows have arrived or after waitUntil's time limit, whichever comes first.
        waitUntil(() -> MainApp.instance.getAdapter().getCount() > 0);
        return controller;
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds (10 s at most). */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds: each advances the main looper's clock 20 ms and then sleeps 20 ms so
        // background threads get real time, about 10 s in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Evaluated once more so the result reflects the state after the last round.
        return condition.getAsBoolean();
    }
}
