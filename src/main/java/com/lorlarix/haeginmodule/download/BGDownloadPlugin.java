/*
 * Runs background file downloads for a Unity game through Android's DownloadManager and reports
 * progress and results to the Unity object "BGWebClient" as comma-separated strings. instance()
 * creates the single plugin and registers a completion receiver. downloads() enqueues a request,
 * stores the destination path in the request description, and polls progress on a thread. When a
 * download completes, the receiver passes it to startMoveFileThread, which copies it with moveFile
 * and then either reports the result or re-enqueues the same URL, counting retries in one shared
 * static counter. getOBBDownloadInfo separately asks the licensing library for expansion file
 * names, sizes and URLs.
 */
package com.lorlarix.haeginmodule.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Native Background Download plugin for Unity
 */
public class BGDownloadPlugin {
    /**
     * Created lazily by instance(). The receiver and the worker threads reach the manager through
     * plugin.dm, so instance() must run before downloads() or startMoveFileThread().
     */
    private static BGDownloadPlugin plugin = null;

    /**
     * The retry test is nRetryCount > MAX_RETRY_COUNT, so the counter goes 1..11 across failed
     * copies and gives up when it reaches 11. That allows up to eleven re-downloads.
     */
    private static final int MAX_RETRY_COUNT = 10;
    /**
     * Static and shared by every download, not kept per download id. It is reset to 0 when a
     * failure is reported to Unity.
     */
    private static int nRetryCount = 0;

    /**
     * Passed together with the package name and ANDROID_ID to build the cipher that the expansion
     * policy uses for its stored values.
     */
    static byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * DownloadManager system service, fetched once in instance() from the current Unity activity.
     */
    private DownloadManager dm = null;

    BGDownloadPlugin() {
    }

    /**
     * First call builds the plugin, fetches the DownloadManager and registers one receiver for
     * ACTION_DOWNLOAD_COMPLETE. Later calls return the same object.
     */
    public static BGDownloadPlugin instance() {
        if (plugin == null) {
            plugin = new BGDownloadPlugin();
            plugin.dm = (DownloadManager) UnityPlayer.currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        // Defaults to id 0 if the extra is missing. The query then finds no row
                        // and the broadcast is ignored.
                        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor c = plugin.dm.query(query);

                        // If no row is found, for example because the download was already
                        // removed, nothing happens. Statuses other than successful or failed fall
                        // through the switch with no action.
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            int status = c.getInt(columnIndex);
                            int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                            int reason = c.getInt(columnReason);

                            switch (status) {
                                case DownloadManager.STATUS_SUCCESSFUL:
                                    // COLUMN_DESCRIPTION holds the destination path that
                                    // downloads() set. Title and URI are passed so that a failed
                                    // copy can re-enqueue the same request. A null error string
                                    // means an exhausted retry is reported as "CopyFailed ...".
                                    plugin.startMoveFileThread(
                                            c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)),
                                            c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)),
                                            c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)),
                                            downloadId, null);
                                    break;
                                case DownloadManager.STATUS_FAILED:
                                    String estr = null;

                                    switch (reason) {
                                        case DownloadManager.ERROR_CANNOT_RESUME:
                                            estr = "ERROR_CANNOT_RESUME";
                                            break;
                                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                            estr = "ERROR_DEVICE_NOT_FOUND";
                                            break;
                                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                            // 해당 파일이 이미 존재하면 이동 작업 시도
                                            estr = null;
                                            // An existing file is not treated as a failure here. A
                                            // copy is attempted instead, and this reason is
                                            // reported only if the copy retries run out.
                                            plugin.startMoveFileThread(
                                                    c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)),
                                                    c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)),
                                                    c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)),
                                                    downloadId, "ERROR_FILE_ALREADY_EXISTS");
                                            break;
                                        case DownloadManager.ERROR_FILE_ERROR:
                                            estr = "ERROR_FILE_ERROR";
                                            break;
                                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                            estr = "ERROR_HTTP_DATA_ERROR";
                                            break;
                                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                            estr = "ERROR_INSUFFICIENT_SPACE";
                                            break;
                                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                            estr = "ERROR_TOO_MANY_REDIRECTS";
                                            break;
                                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                            estr = "ERROR_UNHANDLED_HTTP_CODE";
                                            break;
                                        case DownloadManager.ERROR_UNKNOWN:
                                            estr = "ERROR_UNKNOWN";
                                            break;
                                        default:
                                            // 알 수 없는 reason code 는 숫자로 전달
                                            estr = "ERROR_CODE_" + reason;
                                            break;
                                    }

                                    // Failures are sent as "<uri>,2,<reason>", for example
                                    // "<uri>,2,ERROR_INSUFFICIENT_SPACE". Success elsewhere uses 0
                                    // as the middle field.
                                    if (estr != null) {
                                        nRetryCount = 0;
                                        plugin.dm.remove(downloadId);
                                        UnityPlayer.UnitySendMessage("BGWebClient", "NativeAsyncCompleted",
                                                c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)) +
                                                        "," + 2 +
                                                        "," + estr);
                                    }
                                    break;
                            }
                        }
                    }
                }
            };

            // Registered on the activity that was current when instance() first ran.
            UnityPlayer.currentActivity.registerReceiver(receiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        return plugin;
    }

    // OBB 파일 경로 리턴
    String getObbFilePath(int version) {
        // This empty string is returned if reading package info fails.
        String obbPath = "";

        try {
            // A negative version means the installed versionCode is used. For example, version 42
            // and package p give "<obbDir>/main.42.p.obb".
            if (version < 0)
                version = UnityPlayer.currentActivity.getPackageManager().
                        getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionCode;

            obbPath = UnityPlayer.currentActivity.getObbDir().getAbsolutePath() +
                    "/" + "main." +
                    version + "." + UnityPlayer.currentActivity.getPackageName() +
                    ".obb";
        } catch(Exception except) {
        }

        return obbPath;
    }

    // OBB 다운로드 정보 가져오기
    public void getOBBDownloadInfo(String licenseKey) {
        // The result arrives asynchronously through the license callback as an "OBBInfo" message,
        // not as a return value.
        final Context mContext = UnityPlayer.currentActivity;
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        AESObfuscator aes = new AESObfuscator(SALT, mContext.getPackageName(), deviceId);
        final APKExpansionPolicy aep = new APKExpansionPolicy(mContext, aes);

        // Reset the policy and construct the LicenseChecker with it.
        aep.resetPolicy();

        LicenseChecker mChecker = new LicenseChecker(mContext, aep, licenseKey);
        mChecker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                // Format: the count, then one name,size,url triple per file. For example, two
                // files give "2,a,1000,u1,b,2000,u2", and no files give "0".
                String obbinfo = "";
                int count = aep.getExpansionURLCount();
                obbinfo += count;

                if (count != 0) {
                    for (int i = 0; i < count; i++) {
                        String fileName = aep.getExpansionFileName(i);
                        long fileSize = aep.getExpansionFileSize(i);
                        String fileURL = aep.getExpansionURL(i);

                        obbinfo += "," + fileName + "," + fileSize + "," + fileURL;
                    }
                }
                UnityPlayer.UnitySendMessage("BGWebClient", "OBBInfo", obbinfo);
            }

            @Override
            public void dontAllow(int reason) {
                // A negative first field marks failure. -1 comes with RETRY, NOT_LICENSED or the
                // numeric reason, and -2 comes from applicationError.
                switch (reason) {
                    case Policy.RETRY: // Retry
                        UnityPlayer.UnitySendMessage("BGWebClient", "OBBInfo", "-1,RETRY");
                        break;
                    case Policy.NOT_LICENSED: // Not licensed
                        UnityPlayer.UnitySendMessage("BGWebClient", "OBBInfo", "-1,NOT_LICENSED");
                        break;
                    default:
                        UnityPlayer.UnitySendMessage("BGWebClient", "OBBInfo", "-1," + reason);
                        break;
                }
            }

            @Override
            public void applicationError(int errorCode) {
                UnityPlayer.UnitySendMessage("BGWebClient", "OBBInfo", "-2," + errorCode);
            }
        });
    }

    // 파일 다운로드
    long downloads(String urlString, String dirString, String title) {
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(urlString));
        req.setTitle(title);
        req.setVisibleInDownloadsUi(true);
        // The description carries the destination path, which is read back from COLUMN_DESCRIPTION
        // on completion.
        req.setDescription(dirString);

        final long enqueue = dm.enqueue(req);

        // Polls every 300 ms. It stops when the status is successful or when the row disappears,
        // which is how a failed download ends, since the receiver removes its row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isContinue = true;

                while(isContinue) {
                    DownloadManager.Query dquery = new DownloadManager.Query().setFilterById(enqueue);
                    Cursor cursor = plugin.dm.query(dquery);

                    if(cursor.moveToFirst()) {
                        int bytes_downloaded = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        // Progress is sent only once the total size is known, that is, when it is
                        // greater than 0.
                        if(bytes_total > 0) {
                            UnityPlayer.UnitySendMessage("BGWebClient", "NativeDownloadProgressChanged",
                                                         cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)) +
                                                         "," + bytes_downloaded +
                                                         "," + bytes_total);
                        }

                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            isContinue = false;
                        }
                    } else {
                        isContinue = false;
                    }

                    // Closed on every pass because each pass opens a new query cursor.
                    cursor.close();

                    try {
                        Thread.sleep(300);
                    } catch(Exception e) {
                    }
                }
            }
        }).start();

        return enqueue;
    }

    // 파일이동 쓰레드 발생시킴
    void startMoveFileThread(final String title, final String url, final String dst, final long downloadId, final String estr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // moveFile returns null when the copy succeeded, and otherwise an error string.
                String ret = plugin.moveFile(dst, downloadId);

                if (ret == null) {
                    // The entry is removed only after copying, because openDownloadedFile needs
                    // the entry to still exist.
                    plugin.dm.remove(downloadId);
                    UnityPlayer.UnitySendMessage("BGWebClient", "NativeAsyncCompleted", url + "," + 0 + "," + "Success");
                } else {
                    if (nRetryCount > MAX_RETRY_COUNT) {
                        nRetryCount = 0;
                        plugin.dm.remove(downloadId);
                        if (estr != null) {
                            UnityPlayer.UnitySendMessage("BGWebClient", "NativeAsyncCompleted", url + "," + 2 + "," + estr);
                        } else {
                            UnityPlayer.UnitySendMessage("BGWebClient", "NativeAsyncCompleted", url + "," + 2 + "," + "CopyFailed " + ret);
                        }
                    } else {
                        nRetryCount++;
                        // The new request is enqueued before the old id is removed. The retry
                        // keeps the same title and destination.
                        plugin.downloads(url, dst, title);
                        plugin.dm.remove(downloadId);
                    }
                }
            }
        }).start();
    }

    // 다운로드 된 경로 파일이동
    String moveFile(String dst, long downloadId) {
        String ret = null;

        // Up to five attempts, 100 ms apart. Each attempt reopens the downloaded file and rewrites
        // the destination from the start.
        for (int z = 0; z < 5; z++) {
            ret = null;
            InputStream instream = null;
            OutputStream outstream = null;

            try {
                File file = new File(dst);
                instream = new ParcelFileDescriptor.AutoCloseInputStream(dm.openDownloadedFile(downloadId));
                outstream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int nLength = 0;

                // read returns -1 at end of stream, so the loop stops on any non-positive count.
                while((nLength = instream.read(buffer)) > 0) {
                    outstream.write(buffer, 0, nLength);
                }
                outstream.flush();
                break;
            } catch(Exception except) {
                ret = except.toString();
            } finally {
                // Either stream may still be null if opening failed. Close errors are ignored so
                // the original error stays in ret.
                try {
                    instream.close();
                } catch(Exception except) {
                }

                try {
                    outstream.close();
                } catch(Exception except) {
                }
            }

            if (ret == null) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch(Exception e) {
            }
        }

        // On failure the last attempt's error is returned after the path, as "<dst> <exception>".
        return (ret == null) ? null : dst + " " + ret;
    }
}
