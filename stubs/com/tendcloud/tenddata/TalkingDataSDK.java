// Stand-in for the TalkingData analytics SDK, which its maker ships only as a jar. With no
// analytics server here, each report is written to the Android log under the tag "TalkingDataSDK".
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class TalkingDataSDK {

    private static final String TAG = "TalkingDataSDK";

    public static void onRegister(String accountId, TalkingDataProfile profile, String invitationCode) {
        Log.i(TAG, "register " + accountId + " name=" + profile.getName() + " invitation=" + invitationCode);
    }

    public static void onLogin(String accountId, TalkingDataProfile profile) {
        Log.i(TAG, "login " + accountId + " name=" + profile.getName());
    }

    public static void onEvent(Context context, String eventId, double value, Map<String, Object> params) {
        Log.i(TAG, "event " + eventId + " value=" + value + " params=" + new JSONObject(params));
    }
}
