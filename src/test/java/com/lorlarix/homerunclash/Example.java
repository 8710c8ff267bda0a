/*
 * Calls the plug-ins by reflection as a demonstration. It launches the activity with a deep link,
 * then calls the URL scheme, NetworkInfo, InAppBilling and BGDownloadPlugin in turn, printing each
 * return value and any new UnitySendMessage log lines after each call. It asserts nothing, so it
 * fails only when a call throws or a method is not found. Billing runs against a one-product
 * listing that is added before Connect.
 */
package com.lorlarix.homerunclash;

import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.google.firebase.URLSchemeMessagingUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * The Unity engine's part, and no more: it launches the game's activity with a link, then calls the
 * plug-ins by class and method name as the game's scripts do, printing each answer and each message
 * sent to the scripts. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Count of log messages already printed, so each call prints only the new ones.
     */
    private int printed = 0;

    @Test
    public void run() throws Exception {
        ShadowEnvironment.addExternalDir("external");
        Robolectric.buildActivity(URLSchemeMessagingUnityPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("homerunclash://invite?code=HR42"))).setup();

        Object urlScheme = call("com.lorlarix.haeginmodule.urlscheme.URLSchemePlugin", null, "instance");
        call(null, urlScheme, "nativeCheckURLScheme");

        String networkInfo = "com.lorlarix.haeginmodule.NetworkInfo";
        call(networkInfo, null, "isVPNActive");
        call(networkInfo, null, "getNetworkOperatorName");
        call(networkInfo, null, "getDisplayWidth");
        call(networkInfo, null, "getDisplayHeight");
        call(networkInfo, null, "NativeGetISO639Code", 3);
        call(networkInfo, null, "showToast", "Welcome back");
        call(networkInfo, null, "lockDeviceRotation", true);

        String billing = "com.lorlarix.haeginmodule.InAppBilling";
        BillingClient.listing.add(new ProductDetails("gems_100", "inapp", "100 Gems", "A pile of gems", "$0.99", 990000, "USD"));
        call(billing, null, "Connect");
        call(billing, null, "AddProduct", "gems_100", "inapp");
        call(billing, null, "QueryProductDetails");
        call(billing, null, "QueryPurchases", "inapp");
        // Nothing has been added to owned, so BillingClient answers this consume with code 8, not
        // owned.
        call(billing, null, "Consume", "gems_100");

        Object download = call("com.lorlarix.haeginmodule.download.BGDownloadPlugin", null, "instance");
        call(null, download, "getObbFilePath", -1);
        call(null, download, "getOBBDownloadInfo", "game-license-key");
    }

    /** Calls a method by its name, as Unity's JNI bridge does, whatever its access. */
    private Object call(String className, Object target, String name, Object... args) throws Exception {
        // A target's own class is searched; otherwise the named class is searched, and the null
        // target makes a static call. The first declared method with that name and argument count
        // is invoked, so overloads with equal counts are picked in reflection's unordered listing,
        // and inherited methods are not searched.
        Class<?> type = target != null ? target.getClass() : Class.forName(className);
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // invoke unboxes the boxed arguments for primitive parameters such as int and
                // boolean.
                Object result = method.invoke(target, args);
                System.out.println(type.getSimpleName() + "." + name + Arrays.toString(args) + " -> " + result);
                List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("UnitySendMessage");
                for (; printed < sent.size(); printed++) {
                    System.out.println("    UnitySendMessage " + sent.get(printed).msg);
                }
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
