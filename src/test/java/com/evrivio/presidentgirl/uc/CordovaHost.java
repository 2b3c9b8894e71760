/*
 * Test helper that runs MainActivity through Robolectric's full startup, then reaches into its
 * Cordova web view to fetch plugins by feature name. execute runs one plugin action with JSON-text
 * arguments on a recording Callback, so tests then read the Callback's results list. Each
 * CordovaHost builds a fresh activity, and callers destroy it themselves.
 */
package com.evrivio.presidentgirl.uc;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity under Robolectric and calls its plugins as Cordova's bridge does. */
public class CordovaHost {

    public final ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();

    public CordovaWebView webView() {
        // CordovaActivity gives its web view the id 100; the cast assumes the system web view
        // engine is the one in use.
        return ((SystemWebView) activity.get().findViewById(100)).getCordovaWebView();
    }

    public CordovaPlugin plugin(String feature) {
        return webView().getPluginManager().getPlugin(feature);
    }

    public static Callback execute(CordovaPlugin plugin, String action, String args) throws JSONException {
        Callback callback = new Callback();
        // A false return means the plugin did not handle the action, so this makes an unknown
        // action fail the test; a test that expects false must call plugin.execute itself.
        assertTrue(plugin.execute(action, new JSONArray(args), callback));
        return callback;
    }

    /** Records each result sent on it as "STATUS message", with " keep" when the callback is kept. */
    public static class Callback extends CallbackContext {
        public final List<String> results = new ArrayList<>();

        public Callback() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            String message = result.getMessage();
            if (result.getMessageType() == PluginResult.MESSAGE_TYPE_MULTIPART) {
                List<String> parts = new ArrayList<>();
                for (int i = 0; i < result.getMultipartMessagesSize(); i++) {
                    parts.add(result.getMultipartMessage(i).getMessage());
                }
                message = "[" + String.join(",", parts) + "]";
            }
            // The status number indexes the Status enum, so status 1 with message "OK" and
            // keepCallback set is recorded as OK "OK" keep.
            results.add(PluginResult.Status.values()[result.getStatus()] + " " + message + (result.getKeepCallback() ? " keep" : ""));
        }
    }
}
