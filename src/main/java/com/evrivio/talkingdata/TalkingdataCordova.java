/*
 * Bridges calls from the Cordova web layer to the TalkingData analytics SDK. execute sends each
 * action name to a handler that reads the JSON arguments, reports a login or a custom event to the
 * SDK, and then resolves the callback; init, onPay and onConsume only acknowledge. Login reporting
 * keeps a per-device record of account ids in SharedPreferences, so registration is reported once
 * per account.
 */
package com.evrivio.talkingdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.tendcloud.tenddata.TalkingDataProfile;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkingdataCordova extends CordovaPlugin {

    private static final String TAG = "TalkingdataCordova";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // Action names must match exactly; a missing or wrongly typed argument throws
        // JSONException out of execute before success is sent.
        if (action.equals("init")) {
            init(args, callbackContext);
            return true;

        } else if (action.equals("onLogin")) {
            onLogin(args, callbackContext);
            return true;

        } else if (action.equals("onPay")) {
            onPay(args, callbackContext);
            return true;

        } else if (action.equals("onConsume")) {
            onConsume(args, callbackContext);
            return true;

        } else if (action.equals("onEvent")) {
            onEvent(args, callbackContext);
            return true;
        }



        // Unknown actions return false, which Cordova answers as an invalid action.
        return false;
    }

    private void init(JSONArray args, CallbackContext callbackContext) throws JSONException {
        callbackContext.success();
    }

    private void onLogin(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject playerInfo = args.getJSONObject(0);
        String accountId = playerInfo.getString("accountId");
        String accountName = playerInfo.getString("accountName");

        TalkingDataProfile userProfile = TalkingDataProfile.createProfile();
        // The display name is set only when it differs from the id, e.g. accountId "u42" with
        // accountName "u42" leaves the profile unnamed.
        if (!accountName.equals(accountId)) {
            userProfile.setName(accountName);
        }
        // Registration is reported before the login, and only for an id not yet recorded on this
        // device.
        if (isAccountFirstAppear(accountId)) {
            TalkingDataSDK.onRegister(accountId, userProfile, null);
        }

        TalkingDataSDK.onLogin(accountId, userProfile);
        callbackContext.success();
    }

    /**
     * Returns true once per account id: the first call for "u42" stores true under key "u42" and
     * returns true, and every later call finds the key and returns false.
     */
    private boolean isAccountFirstAppear(String accountId) {
        SharedPreferences prefs = cordova.getContext().getSharedPreferences(
                "lantanix_tdsdk_reported_account_ids", Context.MODE_PRIVATE);
        if (prefs.getBoolean(accountId, false)) {
            return false;
        }
        prefs.edit().putBoolean(accountId, true).apply();
        return true;
    }

    private void onConsume(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Arguments are read (and so validated) but not reported.
        args.getDouble(0);
        args.getString(1);
        callbackContext.success();
    }

    private void onPay(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Arguments are read (and so validated) but not reported.
        args.getString(0);
        args.getDouble(1);
        args.getString(2);
        args.getString(3);
        callbackContext.success();
    }

    private void onEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String eventId = args.getString(0);
        JSONObject eventParams = args.getJSONObject(1);
        Map<String, Object> params = new HashMap<>();
        for (Iterator<String> iter = eventParams.keys(); iter.hasNext();) {
            String key = iter.next();
            // Each value is read with getString, so a number such as 3 is passed on as the text
            // "3".
            String value = eventParams.getString(key);
            params.put(key, value);
        }
        // The event is reported with a value of 0.0 and the flattened string map.
        TalkingDataSDK.onEvent(cordova.getContext(), eventId, 0.0, params);
        callbackContext.success();
    }
}
