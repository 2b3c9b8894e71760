/*
 * Drives the TalkingdataCordova plugin inside a started app and checks both its callback answers
 * and the reports that reach TalkingDataSDK, which logs each one under the tag TalkingDataSDK.
 * reports() reads those log lines back in order, so each test asserts the exact sequence of
 * analytics calls that an action produced.
 */
package com.evrivio.talkingdata;

import static com.evrivio.presidentgirl.uc.CordovaHost.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.evrivio.presidentgirl.uc.CordovaHost;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TalkingdataCordovaTest {

    /**
     * One plain success, as Callback formats it: status OK, the JSON string "OK", and no kept
     * callback.
     */
    private static final List<String> OK = List.of("OK \"OK\"");

    private final CordovaPlugin plugin = new CordovaHost().plugin("TalkingdataCordova");

    private static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingDataSDK")) {
            reports.add(item.msg);
        }
        return reports;
    }

    @Test
    public void initGivesOkAndAnUnknownActionIsNotHandled() throws JSONException {
        assertEquals(OK, execute(plugin, "init", "[]").results);
        assertFalse(plugin.execute("onPurchase", new JSONArray(), new CordovaHost.Callback()));
    }

    @Test
    public void loginRegistersAnAccountOnlyOnItsFirstLoginOnThisInstall() throws JSONException {
        assertEquals(OK, execute(plugin, "onLogin", "[{accountId: 'a1', accountName: 'Ann'}]").results);
        // This uses a second app and a fresh plugin instance, yet a1 is still only logged in and
        // not registered again, so the record of registered accounts outlives the plugin object.
        execute(new CordovaHost().plugin("TalkingdataCordova"), "onLogin", "[{accountId: 'a1', accountName: 'Ann'}]");
        // The accountName equals the accountId here, and the expected lines show that such a name
        // is reported as null.
        execute(plugin, "onLogin", "[{accountId: 'b2', accountName: 'b2'}]");
        assertEquals(List.of("register a1 name=Ann invitation=null", "login a1 name=Ann", "login a1 name=Ann",
                "register b2 name=null invitation=null", "login b2 name=null"), reports());
    }

    @Test
    public void loginWithAMissingKeyThrowsAndReportsNothing() {
        // A missing accountName throws before anything is logged, so even a new account gets no
        // register line.
        assertThrows(JSONException.class, () -> execute(plugin, "onLogin", "[{accountId: 'a1'}]"));
        assertEquals(List.of(), reports());
    }

    @Test
    public void payChecksItsArgumentsAndReportsNothing() throws JSONException {
        assertEquals(OK, execute(plugin, "onPay", "['o1', 6, 'CNY', 'alipay']").results);
        // The amount must be a number and a fourth argument is required; either fault throws
        // JSONException out of execute.
        assertThrows(JSONException.class, () -> execute(plugin, "onPay", "['o1', 'six', 'CNY', 'alipay']"));
        assertThrows(JSONException.class, () -> execute(plugin, "onPay", "['o1', 6, 'CNY']"));
        assertEquals(List.of(), reports());
    }

    @Test
    public void consumeGivesOkAndReportsNothing() throws JSONException {
        assertEquals(OK, execute(plugin, "onConsume", "[3, 'gems']").results);
        assertEquals(List.of(), reports());
    }

    @Test
    public void eventIsReportedWithValueZeroAndEveryParamAsAString() throws JSONException {
        // The value is always reported as 0 and each param is turned into a string, so n: 1 is
        // logged as "1" and b: true as "true".
        assertEquals(OK, execute(plugin, "onEvent", "['level_up', {n: 1, b: true}]").results);
        assertEquals(List.of("event level_up value=0.0 params={\"b\":\"true\",\"n\":\"1\"}"), reports());
    }
}
