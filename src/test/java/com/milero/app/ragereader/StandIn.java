package com.milero.app.ragereader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server and points the JVM's proxy at it; waits on the app's main looper. */
final class StandIn {
    static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(
                new File(System.getProperty("stub.posts", "stubs/data/posts.tsv")),
                new File(System.getProperty("stub.files", "stubs/data/files")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds (10 s at most). */
    static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
