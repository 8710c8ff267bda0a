/*
 * Keeps one deep-link URL for Unity: a lazily created singleton takes the URL from setUrlScheme or
 * from the current activity's VIEW intent data. It forwards the URL to the Unity object
 * LorlarixURLSchemeListener through NativeOpenURL. nativeClearURLScheme drops the URL and strips
 * the intent, so a later check finds nothing to send.
 */
package com.lorlarix.haeginmodule.urlscheme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class URLSchemePlugin {
    private static URLSchemePlugin plugin = null;
    private String urlscheme = null;

    URLSchemePlugin() {

    }

    /**
     * Creates the instance on the first call, and later calls return that same object.
     */
    public static URLSchemePlugin instance() {
        if(plugin == null) {
            plugin = new URLSchemePlugin();
        }

        return plugin;
    }

    public void setUrlScheme(String url)
    {
        urlscheme = url;
    }

    /**
     * A stored URL takes precedence, so the intent is read only when the field is null.
     */
    public boolean nativeCheckURLScheme()
    {
        try {
            if (urlscheme != null) {
                UnityPlayer.UnitySendMessage("LorlarixURLSchemeListener", "NativeOpenURL", urlscheme);
                Log.d("Unity URLScheme0 ", "return true");
                return true;
            }

            Log.d("Unity URLScheme1 ", "getAction() = " + UnityPlayer.currentActivity.getIntent().getAction());
            if (Intent.ACTION_VIEW.equals(UnityPlayer.currentActivity.getIntent().getAction())) {
                Uri uri = UnityPlayer.currentActivity.getIntent().getData();
                // A VIEW intent with no data leaves the field null, so the method returns false.
                if(uri != null)
                {
                    urlscheme = uri.toString();
                }

                Log.d("Unity URLScheme2 ", "urlScheme = " + urlscheme);
                if (urlscheme != null) {
                    UnityPlayer.UnitySendMessage("LorlarixURLSchemeListener", "NativeOpenURL", urlscheme);
                    Log.d("Unity URLScheme3 ", "return true");
                    return true;
                }
            }
        }
        catch(Exception e) {
            Log.d("Unity URLScheme4 ", e.toString());
        }

        urlscheme = null;
        return false;
    }

    public void nativeClearURLScheme() {

        try {
            Bundle bd = new Bundle();
            // Empty extras, an empty action, null data and zero flags make the ACTION_VIEW test
            // fail on later checks.
            UnityPlayer.currentActivity.getIntent().replaceExtras(bd);
            UnityPlayer.currentActivity.getIntent().setAction("");
            UnityPlayer.currentActivity.getIntent().setData(null);
            UnityPlayer.currentActivity.getIntent().setFlags(0);
        }
        catch(Exception e) {

        }

        urlscheme = null;
    }
}
