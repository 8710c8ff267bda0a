/*
 * Checks NetworkInfo's static device queries and actions against Robolectric shadows: connectivity
 * transports, the telephony operator, display size from resource qualifiers, the locale, toasts
 * and the activity's requested orientation. Each test launches the game activity before calling
 * NetworkInfo.
 */
package com.lorlarix.haeginmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

public class NetworkInfoTest extends UnityTest {
    @Test
    public void vpnIsActiveOnlyOnAVpnTransport() {
        // Robolectric's default active network has no VPN transport, so the first check is false.
        // Giving that network capabilities with TRANSPORT_VPN makes it true.
        ConnectivityManager connectivity = (ConnectivityManager) launch(null).get().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertFalse(NetworkInfo.isVPNActive());

        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);

        assertTrue(NetworkInfo.isVPNActive());
    }

    @Test
    public void operatorNameIsTheDevicesOwn() {
        TelephonyManager telephony = (TelephonyManager) launch(null).get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Lorlarix Mobile");

        assertEquals("Lorlarix Mobile", NetworkInfo.getNetworkOperatorName());
    }

    @Test
    public void displaySizeIsTheRealOne() {
        // 360 by 640 dp at xhdpi, a density factor of 2, gives 720 by 1280 pixels.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        launch(null);

        assertEquals(720, NetworkInfo.getDisplayWidth());
        assertEquals(1280, NetworkInfo.getDisplayHeight());
    }

    @Test
    public void languageCodeHasTheAskedLength() {
        // The argument picks the ISO 639 form: 2 for the two-letter code, 3 for the three-letter
        // one.
        RuntimeEnvironment.setQualifiers("ko-rKR");
        launch(null);

        assertEquals("ko", NetworkInfo.NativeGetISO639Code(2));
        assertEquals("kor", NetworkInfo.NativeGetISO639Code(3));
    }

    @Test
    public void toastShowsTheMessage() {
        launch(null);

        NetworkInfo.showToast("Saved");

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationLocksToTheCurrentOrientationAndUnlocks() {
        // The activity is launched again after each qualifier change so its configuration has the
        // new orientation. Locking is expected to allow both directions of the current
        // orientation, and unlocking to give FULL_USER.
        RuntimeEnvironment.setQualifiers("port");
        Activity game = launch(null).get();
        NetworkInfo.lockDeviceRotation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, game.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("land");
        game = launch(null).get();
        NetworkInfo.lockDeviceRotation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());

        NetworkInfo.lockDeviceRotation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, game.getRequestedOrientation());
    }
}
