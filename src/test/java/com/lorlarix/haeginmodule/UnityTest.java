/*
 * Base for the plug-in tests, run under Robolectric. launch builds the Unity player activity
 * through setup, from create to resume. sent collects every message logged under the
 * UnitySendMessage tag, oldest first, including those from earlier calls in the same test.
 */
package com.lorlarix.haeginmodule;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.URLSchemeMessagingUnityPlayerActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches the game's activity as Android does and reads the messages that the plug-ins sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTest {
    protected static ActivityController<URLSchemeMessagingUnityPlayerActivity> launch(String link) {
        // A null link gives a plain launch; otherwise the link becomes the intent's data, as a
        // tapped deep link would.
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(URLSchemeMessagingUnityPlayerActivity.class, intent).setup();
    }

    protected static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Waits for a message that a plug-in's own thread sends. */
    protected static void awaitSent(String message) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, then asserts, printing all sent
        // messages if the one asked for never came.
        for (int i = 0; i < 100 && !sent().contains(message); i++) {
            Thread.sleep(50);
        }
        assertTrue(sent().toString(), sent().contains(message));
    }
}
