package com.google.firebase;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lorlarix.haeginmodule.urlscheme.URLSchemePlugin;

/**
 * MessagingUnityPlayerActivity 를 확장해서
 * URLScheme 을 받는 Custom Activity
 */
public class URLSchemeMessagingUnityPlayerActivity extends MessagingUnityPlayerActivity {

    /**
     * onNewIntent
     *  안드로이드 url scheme 을 받기위해 추가
     * @param intent 새로 전달된 intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("Unity URLSchemeActivity", "here " + intent.getAction());

        // Any exception while forwarding is logged and swallowed, so onNewIntent never throws.
        try {
            // url scheme 을 받았을때
            Uri uri = intent.getData();
            // Intents without data, such as a plain relaunch, carry no URI and are only logged.
            if (uri != null) {
                Log.d("Unity URLSchemeActivity", "urlscheme " + uri.toString());
                // URLSchemePlugin 에 url scheme 전달
                URLSchemePlugin.instance().setUrlScheme(uri.toString());
            }
        } catch (Exception ex) {
            Log.d("Unity URLSchemeActivity", ex.toString());
        }
    }
}
