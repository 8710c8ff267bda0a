/*
 * Checks how URLSchemePlugin hands a link from the activity's intent to Unity.
 * nativeCheckURLScheme reports whether a link is held and sends it as
 * LorlarixURLSchemeListener.NativeOpenURL. nativeClearURLScheme drops the link along with the
 * intent's data.
 */
package com.lorlarix.haeginmodule.urlscheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.URLSchemeMessagingUnityPlayerActivity;
import com.lorlarix.haeginmodule.UnityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

public class URLSchemePluginTest extends UnityTest {
    /**
     * Every test shares the one instance, so the Before step clears its held scheme with
     * setUrlScheme(null); otherwise a link from an earlier test could be reported.
     */
    private final URLSchemePlugin plugin = URLSchemePlugin.instance();

    @Before
    public void forgetEarlierLink() {
        plugin.setUrlScheme(null);
    }

    @Test
    public void launchLinkIsSentOnce() {
        launch("homerunclash://invite?code=7");

        assertTrue(plugin.nativeCheckURLScheme());
        assertEquals(Collections.singletonList("LorlarixURLSchemeListener.NativeOpenURL(homerunclash://invite?code=7)"), sent());
    }

    @Test
    public void launchWithoutLinkSendsNothing() {
        launch(null);

        assertFalse(plugin.nativeCheckURLScheme());
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void linkWhileRunningIsSentNext() {
        ActivityController<URLSchemeMessagingUnityPlayerActivity> game = launch("homerunclash://first");

        // A link delivered through newIntent to the running activity replaces the launch link, so
        // only the second link is sent.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("homerunclash://second")));

        assertTrue(plugin.nativeCheckURLScheme());
        assertEquals(Collections.singletonList("LorlarixURLSchemeListener.NativeOpenURL(homerunclash://second)"), sent());
    }

    @Test
    public void clearForgetsTheLaunchLink() {
        URLSchemeMessagingUnityPlayerActivity game = launch("homerunclash://invite").get();
        assertTrue(plugin.nativeCheckURLScheme());

        plugin.nativeClearURLScheme();

        assertEquals(null, game.getIntent().getData());
        assertFalse(plugin.nativeCheckURLScheme());
    }
}
