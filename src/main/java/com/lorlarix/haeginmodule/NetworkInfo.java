/*
 * Static helpers that Unity calls for device facts and small UI actions, all through
 * UnityPlayer.currentActivity. They cover VPN detection, carrier name, real display size, language
 * code, toasts and rotation locking. Every getter except isVPNActive catches exceptions and
 * returns a fallback ("", 0, "en" or "eng"), so a Java exception does not surface to Unity.
 */
package com.lorlarix.haeginmodule;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class NetworkInfo {
    /**
     * Checks only the transports of the default active network. getNetworkCapabilities yields null
     * when there is no active network, which the null check turns into false.
     */
    public static boolean isVPNActive() {
        final ConnectivityManager conMgr = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final Network activeNetwork = conMgr.getActiveNetwork();
        final NetworkCapabilities capabilities = conMgr.getNetworkCapabilities(activeNetwork);
        // No active network means no VPN either
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * Returns the carrier name, or "" when the name is null or the service lookup throws.
     */
    public static String getNetworkOperatorName() {
        try {
            TelephonyManager manager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOpName = manager.getNetworkOperatorName();
            String result = "";
            if (networkOpName != null) {
                result = networkOpName;
            }
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * getRealMetrics reports the full physical display, including areas taken by system bars, not
     * just the app window. Any failure returns 0.
     */
    public static int getDisplayWidth() {
        try {
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
            return realDisplayMetrics.widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same approach as getDisplayWidth, returning the real height in pixels, or 0 on failure.
     */
    public static int getDisplayHeight() {
        try {
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
            return realDisplayMetrics.heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A length of 3 returns a three-letter ISO 639 code, and any other value returns two letters.
     * On API 24 and above, the first locale in the configured list is used, with the single legacy
     * locale below that. If the code is shorter than the requested length, substring throws and
     * the English fallback is returned.
     */
    public static String NativeGetISO639Code(int length) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (length == 3) {
                    return UnityPlayer.currentActivity.getResources().getConfiguration().getLocales().get(0).getISO3Language().substring(0, 3);
                }
                return UnityPlayer.currentActivity.getResources().getConfiguration().getLocales().get(0).getLanguage().substring(0, 2);
            }

            if (length == 3) {
                return UnityPlayer.currentActivity.getResources().getConfiguration().locale.getISO3Language().substring(0, 3);
            }
            return UnityPlayer.currentActivity.getResources().getConfiguration().locale.getLanguage().substring(0, 2);
        } catch (Exception e) {
            if (length == 3) {
                return "eng";
            }
            return "en";
        }
    }

    /**
     * Runs on the calling thread, unlike lockDeviceRotation, which posts its work to the UI
     * thread.
     */
    public static void showToast(final String message) {
        Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
    }

    public static void lockDeviceRotation(final boolean value) {
        // Orientation and window changes are made on the UI thread, so this can be called from
        // Unity's thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // true locks to the sensor variant of the current orientation, so the device can
                // still flip 180 degrees. For example, landscape becomes SENSOR_LANDSCAPE.
                if (value) {
                    int currentOrientation = UnityPlayer.currentActivity.getResources().getConfiguration().orientation;
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        UnityPlayer.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        UnityPlayer.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                } else {
                    // Unlocking also clears FLAG_NOT_TOUCHABLE so the window accepts touches
                    // again, whether or not the flag was set, before full user rotation is
                    // restored.
                    UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    UnityPlayer.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                }
            }
        });
    }
}
