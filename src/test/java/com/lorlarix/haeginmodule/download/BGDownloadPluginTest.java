/*
 * Tests BGDownloadPlugin against Robolectric's DownloadManager, widened by the DownloadService
 * shadow so that queries also report a chosen failure reason and byte counts, and any downloaded
 * file opens from a temporary folder. Each test gets a fresh plugin and a newly launched activity.
 * complete sets a request's status and reason, then broadcasts ACTION_DOWNLOAD_COMPLETE and runs
 * the main looper so the plugin's receiver sees it. Progress and completion messages come from the
 * plugin's own thread, so they are awaited rather than read at once.
 */
package com.lorlarix.haeginmodule.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;

import com.lorlarix.haeginmodule.UnityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;

@Config(shadows = BGDownloadPluginTest.DownloadService.class)
public class BGDownloadPluginTest extends UnityTest {
    private static final String URL = "https://cdn.example.com/bundle.unity3d";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity game;
    private DownloadManager downloads;
    private BGDownloadPlugin plugin;

    /** The download service's part that Robolectric's DownloadManager lacks: sizes, reason and the file. */
    @Implements(DownloadManager.class)
    public static class DownloadService extends ShadowDownloadManager {
        /**
         * These fields are static because Robolectric creates the shadow instance itself. Every
         * row reports this one reason, and every opened download gives this one file.
         */
        static int reason;
        static File downloaded;

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Copies each request row from the parent shadow's cursor into a new one that also has
            // the reason and size columns.
            Cursor requests = super.query(query);
            MatrixCursor rows = new MatrixCursor(new String[] {DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
                    DownloadManager.COLUMN_URI, DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
            while (requests.moveToNext()) {
                rows.addRow(new Object[] {requests.getInt(requests.getColumnIndex(DownloadManager.COLUMN_STATUS)), reason,
                        requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_URI)),
                        requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_TITLE)),
                        requests.getString(requests.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)),
                        requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)),
                        requests.getLong(requests.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))});
            }
            return rows;
        }

        /**
         * Ignores the id and opens the shared file read-only.
         */
        @Implementation
        protected ParcelFileDescriptor openDownloadedFile(long id) throws FileNotFoundException {
            return ParcelFileDescriptor.open(downloaded, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Before
    public void launchWithFreshPlugin() throws Exception {
        ShadowEnvironment.addExternalDir(folder.newFolder("external").getPath());
        game = launch(null).get();
        // The plugin keeps its single instance in the private static field plugin. Clearing it
        // stops an earlier test's object from being handed out again.
        Field instance = BGDownloadPlugin.class.getDeclaredField("plugin");
        instance.setAccessible(true);
        instance.set(null, null);
        plugin = BGDownloadPlugin.instance();
        downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadService.reason = 0;
        DownloadService.downloaded = folder.newFile("downloaded");
        Files.write(DownloadService.downloaded.toPath(), "bundle bytes".getBytes());
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(shadowOf(downloads).getRequest(id));
    }

    private void complete(long id, int status, int reason) {
        request(id).setStatus(status);
        DownloadService.reason = reason;
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast reaches receivers only when the main looper runs its queue.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void downloadReportsProgressThenMovesTheFile() throws Exception {
        File dst = new File(folder.getRoot(), "bundle.unity3d");
        // The progress message carries the URL, bytes so far and total size, here 512 and 1024.
        long id = plugin.downloads(URL, dst.getPath(), "Bundle");
        request(id).setBytesSoFar(512);
        request(id).setTotalSize(1024);
        awaitSent("BGWebClient.NativeDownloadProgressChanged(" + URL + ",512,1024)");

        complete(id, DownloadManager.STATUS_SUCCESSFUL, 0);

        // Success sends code 0. The file must then hold the downloaded bytes, and the request must
        // be removed.
        awaitSent("BGWebClient.NativeAsyncCompleted(" + URL + ",0,Success)");
        assertEquals("bundle bytes", new String(Files.readAllBytes(dst.toPath())));
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void failedDownloadSendsItsReasonUnlessTheFileExists() throws Exception {
        // A plain failure sends code 2 with the reason's constant name. ERROR_FILE_ALREADY_EXISTS
        // is instead expected to count as success, with the file still moved.
        complete(plugin.downloads(URL, new File(folder.getRoot(), "a").getPath(), "A"),
                DownloadManager.STATUS_FAILED, DownloadManager.ERROR_INSUFFICIENT_SPACE);
        awaitSent("BGWebClient.NativeAsyncCompleted(" + URL + ",2,ERROR_INSUFFICIENT_SPACE)");

        File dst = new File(folder.getRoot(), "b");
        complete(plugin.downloads(URL, dst.getPath(), "B"), DownloadManager.STATUS_FAILED, DownloadManager.ERROR_FILE_ALREADY_EXISTS);
        awaitSent("BGWebClient.NativeAsyncCompleted(" + URL + ",0,Success)");
        assertEquals("bundle bytes", new String(Files.readAllBytes(dst.toPath())));
    }

    @Test
    public void failedMoveDownloadsAgain() throws Exception {
        // The folder missing does not exist, so moving the finished file fails. The plugin is
        // expected to drop the request and enqueue the same URL again under the next id, with dst
        // as its description and no completion message.
        String dst = new File(folder.getRoot(), "missing/bundle.unity3d").getPath();
        long id = plugin.downloads(URL, dst, "Bundle");

        complete(id, DownloadManager.STATUS_SUCCESSFUL, 0);

        // Waits up to about five seconds, 100 polls of 50 ms, for the first request to go.
        for (int i = 0; i < 100 && shadowOf(downloads).getRequest(id) != null; i++) {
            Thread.sleep(50);
        }
        DownloadManager.Request again = shadowOf(downloads).getRequest(id + 1);
        assertEquals(URL, shadowOf(again).getUri().toString());
        assertEquals(dst, shadowOf(again).getDescription().toString());
        assertFalse(sent().toString(), sent().toString().contains("NativeAsyncCompleted"));
        downloads.remove(id + 1);
    }

    @Test
    public void obbFilePathIsUnderTheObbDir() {
        String obbDir = game.getObbDir().getAbsolutePath();

        // The name joins main, the version, the package and obb with dots. An argument of -1 is
        // expected to give 42.
        assertEquals(obbDir + "/main.5.com.lorlarix.homerunclash.obb", plugin.getObbFilePath(5));
        assertEquals(obbDir + "/main.42.com.lorlarix.homerunclash.obb", plugin.getObbFilePath(-1));
    }

    @Test
    public void obbDownloadInfoIsRefusedWithoutLicence() {
        // The refusal comes back as the last message: code -1 with NOT_LICENSED.
        plugin.getOBBDownloadInfo("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA");

        assertEquals("BGWebClient.OBBInfo(-1,NOT_LICENSED)", sent().get(sent().size() - 1));
    }
}
