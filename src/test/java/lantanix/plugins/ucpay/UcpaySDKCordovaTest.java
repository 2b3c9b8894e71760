/*
 * Tests the UcpaySDKCordova plugin against UCGameSdk, whose answers are tasks posted to the main
 * looper, so each test idles the Robolectric main looper after a call before it checks results.
 * The app id comes from the UCPAY_APP_ID preference: 0 makes init fail, and the configured id lets
 * it succeed. SDK events reach the page through the callback kept by setEventListener, while each
 * purchase answers on its own callback. The SDK is one static instance, so after each test its
 * paid flag is reset and the activity is destroyed.
 */
package lantanix.plugins.ucpay;

import static com.evrivio.presidentgirl.uc.CordovaHost.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.UCGameSdk;

import com.evrivio.presidentgirl.uc.CordovaHost;
import com.evrivio.presidentgirl.uc.CordovaHost.Callback;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UcpaySDKCordovaTest {

    /**
     * Matches one login event: a kept multipart result of "onLogin" and an object with sdkName
     * ucpay and a 36-character token, the length of a UUID string.
     */
    private static final String LOGIN = "OK \\[\"onLogin\",\\{\"sdkName\":\"ucpay\",\"token\":\"[-0-9a-f]{36}\"\\}\\] keep";
    /**
     * A complete order; the lenient JSON parser accepts the unquoted keys and single quotes.
     */
    private static final String ORDER = "[{Label: 'Gems', price: 6, transactionContext: 't1'}]";

    private CordovaHost host;

    @Before
    public void startApp() {
        host = new CordovaHost();
    }

    @After
    public void stopApp() throws Exception {
        // defaultSdk() is shared by every test, so paid must be put back, or later purchase tests
        // would see paid orders.
        setPaid(false);
        if (!host.activity.get().isDestroyed()) {
            // The recreate test below shows that a destroyed activity's listener gets no more SDK
            // events, so destroying here keeps one test's plugin from receiving the next test's
            // events.
            host.activity.destroy();
        }
    }

    private static void setPaid(boolean paid) throws Exception {
        // paid has no setter, so it is set by reflection on the shared instance.
        Field field = UCGameSdk.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(UCGameSdk.defaultSdk(), paid);
    }

    private CordovaPlugin plugin(int appId) {
        // This is set before the plugin is fetched and the looper idled, so the plugin's init
        // attempt reads this id.
        host.webView().getPreferences().set("UCPAY_APP_ID", appId);
        return plugin();
    }

    private CordovaPlugin plugin() {
        CordovaPlugin plugin = host.plugin("UcpaySDKCordova");
        // Running the posted tasks delivers the SDK's init answer, so the plugin is ready, or has
        // seen the failure, before a test calls it.
        ShadowLooper.idleMainLooper();
        return plugin;
    }

    @Test
    public void failedInitIsRetriedEverySecondAndAQueuedLoginIsReplayedOnce() throws JSONException {
        CordovaPlugin plugin = plugin(0);
        Callback events = execute(plugin, "setEventListener", "[]");
        execute(plugin, "login", "[]");
        execute(plugin, "login", "[]");
        // With id 0, the retry after one second fails again, so both logins stay queued and no
        // event is sent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(), events.results);
        host.webView().getPreferences().set("UCPAY_APP_ID", 872731);
        // The next one-second retry reads 872731 and succeeds, and the two queued logins are
        // replayed as one, so exactly one login event arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, events.results.size());
        assertTrue(events.results.get(0).matches(LOGIN));
    }

    @Test
    public void loginGivesTheListenerANewTokenEachTimeOrAnError() throws JSONException {
        CordovaPlugin plugin = plugin();
        execute(plugin, "login", "[]");
        // This login ends before any listener is set, so its event is not replayed to the listener
        // set next; only the two later logins and the error are counted.
        ShadowLooper.idleMainLooper();
        Callback events = execute(plugin, "setEventListener", "[]");
        execute(plugin, "login", "[]");
        execute(plugin, "login", "[]");
        ShadowLooper.idleMainLooper();
        // Event 5, dispatched directly, reaches the listener as onError with errCode -401 and the
        // SDK's message.
        UCGameSdk.defaultSdk().dispatch(5, "cancelled");
        assertEquals(3, events.results.size());
        assertTrue(events.results.get(0).matches(LOGIN));
        // Each login gets a fresh random UUID, so two logins give different tokens.
        assertNotEquals(events.results.get(0), events.results.get(1));
        assertEquals("OK [\"onError\",{\"errCode\":\"-401\",\"errMessage\":\"cancelled\"}] keep", events.results.get(2));
    }

    @Test
    public void purchaseIsRefusedBeforeInitWhilePendingOrWithAMissingKey() throws JSONException {
        CordovaPlugin plugin = plugin(0);
        // Before init has succeeded, a purchase is refused at once on its own callback with -220.
        assertEquals(List.of("ERROR -220"), execute(plugin, "purchase", ORDER).results);
        host.webView().getPreferences().set("UCPAY_APP_ID", 872731);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A missing transactionContext throws JSONException out of execute.
        assertThrows(JSONException.class, () -> execute(plugin, "purchase", "[{Label: 'Gems', price: 6}]"));
        Callback pending = execute(plugin, "purchase", ORDER);
        // The first order is still waiting for the SDK's posted answer, so this second purchase is
        // refused at once with -215, and the first is answered only once the looper runs.
        assertEquals(List.of("ERROR -215"), execute(plugin, "purchase", ORDER).results);
        assertEquals(List.of(), pending.results);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pending.results.size());
    }

    @Test
    public void purchaseSendsTheOrderAndAnswersUnpaidOrPaid() throws Exception {
        CordovaPlugin plugin = plugin();
        Callback unpaid = execute(plugin, "purchase", ORDER);
        ShadowLooper.idleMainLooper();
        Callback withUrl = execute(plugin, "purchase", "[{Label: 'Gems', price: 6, transactionContext: 't1', notifyurl: 'n1'}]");
        ShadowLooper.idleMainLooper();
        setPaid(true);
        Callback paid = execute(plugin, "purchase", ORDER);
        ShadowLooper.idleMainLooper();
        String order = "order not paid: {'app_name':'Game','order_amount':'6','attach_info':'t1',";
        // The unpaid answer reaches the callback as an error of -220 plus the order text; replace
        // turns escaped quotes into single ones. The order shows price sent as order_amount and
        // transactionContext sent as attach_info.
        assertEquals("ERROR [-220,\"" + order + "'product_name':'Gems'}\"]", unpaid.results.get(0).replace("\\\"", "'"));
        // notify_url appears only when the order gives notifyurl.
        assertEquals("ERROR [-220,\"" + order + "'notify_url':'n1','product_name':'Gems'}\"]", withUrl.results.get(0).replace("\\\"", "'"));
        // With paid set, the SDK answers with a success event, and the purchase ends with a plain
        // OK.
        assertEquals(List.of("OK \"OK\""), paid.results);
    }

    @Test
    public void logoutFromTheSdkReachesTheListener() throws JSONException {
        Callback events = execute(plugin(), "setEventListener", "[]");
        // Event 13 from the SDK reaches the listener as onLogout.
        UCGameSdk.defaultSdk().dispatch(13, "");
        assertEquals(List.of("OK [\"onLogout\"] keep"), events.results);
    }

    @Test
    public void exitConfirmedBySdkEndsTheProcessWithStatusZero() throws JSONException {
        CordovaPlugin plugin = plugin();
        List<Integer> statuses = new ArrayList<>();
        SecurityManager old = System.getSecurityManager();
        // This manager records System.exit and throws instead, so the test process survives; the
        // empty checkPermission lets every other check pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                statuses.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            execute(plugin, "exit", "[]");
            // The SDK answers exit on the looper and the plugin's handler then calls System.exit,
            // so the exception comes out of idling.
            assertThrows(SecurityException.class, ShadowLooper::idleMainLooper);
        } finally {
            System.setSecurityManager(old);
        }
        // Exactly one exit was attempted, and its status was 0.
        assertEquals(List.of(0), statuses);
    }

    @Test
    public void initGivesOk() throws JSONException {
        assertEquals(List.of("OK \"OK\""), execute(plugin(), "init", "[]").results);
    }

    @Test
    public void recreatedActivityLogsInAndTheDestroyedOneNoLongerReceivesSdkEvents() throws JSONException {
        Callback events = execute(plugin(), "setEventListener", "[]");
        // recreate destroys the old activity and builds a new one with its own web view and plugin
        // instances.
        host.activity.recreate();
        // The destroyed activity's plugin no longer receives SDK events, so the logout reaches
        // nothing.
        UCGameSdk.defaultSdk().dispatch(13, "");
        assertEquals(List.of(), events.results);
        CordovaPlugin plugin = plugin();
        Callback recreated = execute(plugin, "setEventListener", "[]");
        execute(plugin, "login", "[]");
        ShadowLooper.idleMainLooper();
        assertEquals(1, recreated.results.size());
        assertTrue(recreated.results.get(0).matches(LOGIN));
    }
}
