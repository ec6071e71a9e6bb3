/*
 * Writes a version file into a folder that the StandIn server serves, runs VersionCheckTask for an
 * installed version code of 1, and captures any PageItem the task posts on the app's bus. The test
 * registers itself on the bus only around each run, so one check's event cannot leak into the
 * next.
 */
package com.milero.app.ragereader;

import static org.junit.Assert.*;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.milero.app.ragereader.task.VersionCheckTask;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The version file's layouts and the newer-version rule. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private static final File FILES = new File("target/version-check");

    @Rule
    public final StandIn standIn = new StandIn(FILES);

    private PageItem update;

    /**
     * The bus delivers events by parameter type, so every PageItem posted while registered lands
     * here whatever the method is called.
     */
    @Subscribe
    public void updateInfoAvailableEvent(PageItem update) {
        this.update = update;
    }

    private PageItem check(String versionFile) throws Exception {
        FILES.mkdirs();
        Files.write(new File(FILES, "version.txt").toPath(), versionFile.getBytes(StandardCharsets.UTF_8));
        // Cleared first so a run that posts nothing returns null.
        update = null;
        PackageInfo installed = new PackageInfo();
        installed.versionCode = 1;
        MainApp.instance.getBus().register(this);
        VersionCheckTask task = new VersionCheckTask(MainApp.instance.getBus());
        task.execute(installed);
        // Waits until the task reports FINISHED before the captured event is read and the test
        // unregisters.
        assertTrue(StandIn.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        MainApp.instance.getBus().unregister(this);
        return update;
    }

    @Test
    public void onlyANewerVersionIsDeliveredWithOrWithoutItsFourthLine() throws Exception {
        // The lines are read as version, title, the link kept in imageUrl and the icon kept in
        // filePath.
        PageItem update = check("2\nNew comics\nhttp://example.com/update\nhttp://example.com/icon.png\n");
        assertEquals("New comics", update.title);
        assertEquals("http://example.com/update", update.imageUrl);
        assertEquals("http://example.com/icon.png", update.filePath);

        // Without a fourth line or a final newline the update still arrives, with filePath null.
        update = check("3\nMore comics\nhttp://example.com/update");
        assertEquals("More comics", update.title);
        assertNull(update.filePath);

        // An equal version code and a file that is no version file both deliver nothing.
        assertNull(check("1\nSame version\nhttp://example.com/update\n"));
        assertNull(check("not a version file"));
    }
}
