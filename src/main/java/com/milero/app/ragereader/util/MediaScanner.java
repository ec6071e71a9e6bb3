/*
 * Asks the system media scanner to index one file. The constructor connects, the connected
 * callback scans the file, and the completion callback disconnects. Each instance handles a single
 * file through the application context.
 */
package com.milero.app.ragereader.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.milero.app.ragereader.MainApp;

import java.io.File;

public class MediaScanner
        implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final File file;

    public MediaScanner(File file) {
        this.file = file;
        connection = new MediaScannerConnection(MainApp.instance, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        connection.scanFile(file.toString(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting once the single scan completes releases the connection to the scanner
        // service.
        connection.disconnect();
    }
}
