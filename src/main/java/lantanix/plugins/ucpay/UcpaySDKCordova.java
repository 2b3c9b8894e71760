/*
 * Connects the Cordova web layer to the UC game SDK for login, payment and exit. initialize builds
 * one SDK event receiver, registers it on the UI thread and starts SDK init, which is retried on
 * failure. The receiver's callbacks set the init flag, run a login queued before init finished,
 * and turn SDK results into JavaScript events or replies to the pending purchase. JavaScript must
 * call setEventListener to learn login results, since login never answers its own callback.
 * onDestroy clears the static flags and unregisters the receiver so a later instance can start
 * over.
 */
package lantanix.plugins.ucpay;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UcpaySDKCordova extends CordovaPlugin
{

  private static final String SDK_NAME = "ucpay";
  private static final String TAG = "UcpaySDKCordova";

  /**
   * These static flags outlive a single plugin instance and are reset only in onDestroy.
   */
  private static boolean s_activityCreateReported = false;
  private static boolean s_initialized = false;

  private boolean m_sdkInitSucceeded = false;
  /**
   * Set when login is requested before init succeeds; several such requests collapse into one
   * login once init reports success.
   */
  private boolean m_loginQueued = false;

  private CallbackContext m_eventCallbackContext = null;
  /**
   * Holds the callback of the one purchase in flight; null means none is pending.
   */
  private CallbackContext m_purchaseCallbackContext = null;

  private SDKEventReceiver m_sdkEventReceiver;

  private static CallbackContext s_InitCallbackContext = null;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    // The flag is static and onDestroy clears it. Only one live instance in the process builds the
    // receiver, registers it and starts init.
    if (!s_initialized) {
      s_initialized = true;
      // The callbacks write the fields of the instance that created this receiver, not those of
      // any other plugin instance.
      m_sdkEventReceiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
          m_sdkInitSucceeded = true;
          if (m_loginQueued) {
            m_loginQueued = false;
            callSDKLogin();
          }
        }

        @Subscribe(event = 2)
        private void onInitFailed(String message) {
          // Retry initialization after a second.
          // There is no retry limit. Each failure schedules another init 1000 ms later.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              initUCSDK();
            }
          }, 1000L);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
          // Delivered to JavaScript as onLogin with {"sdkName":"ucpay","token":sid}.
          Map<String, String> data = new HashMap<String, String>(5);
          data.put("sdkName", SDK_NAME);
          data.put("token", sid);
          raiseJSEvent("onLogin", data);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String message) {
          // Reported through the event listener as onError with errCode "-401" and the SDK's
          // message.
          raiseJSError(-401, message);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc(String message) {
          raiseJSEvent("onLogout", null);
        }

        @Subscribe(event = 7)
        private void onPaySucc(Bundle msg) {
          // A result arriving with no pending purchase is dropped; the field is cleared before
          // replying so a new purchase can start.
          if (m_purchaseCallbackContext != null)
          {
            CallbackContext ctx = m_purchaseCallbackContext;
            m_purchaseCallbackContext = null;
            ctx.success("OK");

            msg.putString("result", "00");

          }
        }

        @Subscribe(event = 8)
        private void onPayFailed(String message) {
          if (m_purchaseCallbackContext != null)
          {
            CallbackContext ctx = m_purchaseCallbackContext;
            m_purchaseCallbackContext = null;

            PluginResult errorCode = new PluginResult(PluginResult.Status.ERROR, -220);
            PluginResult errorMessage = new PluginResult(PluginResult.Status.ERROR, message);

            ArrayList<PluginResult> list = new ArrayList<PluginResult>(2);
            list.add(errorCode);
            list.add(errorMessage);

            // The reply is one error result carrying the code -220 and the message as two parts.
            PluginResult errorObj = new PluginResult(PluginResult.Status.ERROR, list);
            ctx.sendPluginResult(errorObj);
          }
        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
          // Ends the whole process with status 0.
          System.exit(0);
        }
      };
      // Registration comes before init on the UI thread so the init result events reach the
      // receiver.
      cordova.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          UCGameSdk.defaultSdk().registerSDKEventReceiver(m_sdkEventReceiver);
          initUCSDK();
        }
      });
    }
    if (!s_activityCreateReported) {
      s_activityCreateReported = true;
    }
  }

  private void initUCSDK(){
    SDKParams sdkParams = new SDKParams();
    ParamInfo gameParamInfo = new ParamInfo();
    // The game id comes from the Cordova preference UCPAY_APP_ID, falling back to the built-in
    // default when absent; the orientation is fixed to landscape.
    gameParamInfo.setGameId(webView.getPreferences().getInteger("UCPAY_APP_ID", 872731));
    gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
    sdkParams.put("gameParams", gameParamInfo);
    try {
      UCGameSdk.defaultSdk().initSdk(cordova.getActivity(), sdkParams);
    } catch (AliLackActivityException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    s_activityCreateReported = false;
    m_sdkInitSucceeded = false;
    s_InitCallbackContext = null;
    s_initialized = false;

    // After unregistering, SDK events no longer reach this instance.
    UCGameSdk.defaultSdk().unregisterSDKEventReceiver(m_sdkEventReceiver);
    m_sdkEventReceiver = null;
  }

  @Override
  public boolean execute(String action, JSONArray args,
      CallbackContext callbackContext) throws JSONException {
    if (action.equals("setEventListener")) {
      // The callback is kept, not resolved, so raiseJSEvent can send events through it repeatedly.
      m_eventCallbackContext = callbackContext;
      return true;

    } else if (action.equals("exit")) {
      this.exit(args, callbackContext);
      return true;

    } else if (action.equals("login")) {
      this.login(args, callbackContext);
      return true;

    } else if (action.equals("purchase")) {
      this.purchase(args, callbackContext);
      return true;

    } else if (action.equals("init")) {
      this.init(args, callbackContext);
      return true;
    }

    return false;
  }

  private void init(JSONArray args, CallbackContext callbackContext)
      throws JSONException {
    callbackContext.success();
  }

  private void login(JSONArray args, CallbackContext callbackContext)
      throws JSONException {
    // No reply is sent here; the outcome arrives later as an onLogin or onError event.
    if (!m_sdkInitSucceeded) {
      m_loginQueued = true;
    } else {
      callSDKLogin();
    }
  }

  private void callSDKLogin() {
    cordova.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("offline_login", false);
        try {
          UCGameSdk.defaultSdk().login(cordova.getActivity(), sdkParams);
        } catch (AliLackActivityException e) {
          e.printStackTrace();
        } catch (AliNotInitException e) {
          e.printStackTrace();
        }
      }
    });
  }


    /**
     * Reads the application label from the package manager for the current package name.
     */
    public String getApplicationName() {

        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;

        try {
        packageManager = cordova.getActivity().getApplicationContext().getPackageManager();
        applicationInfo = packageManager.getApplicationInfo(cordova.getActivity().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }

        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

  private void purchase(JSONArray args, CallbackContext callbackContext)
      throws JSONException {
    // Fails with -220 until init has succeeded and with -215 while another purchase is pending, so
    // only one purchase runs at a time.
    if (!m_sdkInitSucceeded) {
      callbackContext.error(-220);
    } else if (m_purchaseCallbackContext != null) {
      callbackContext.error(-215);
    } else {
      JSONObject productInfo = args.getJSONObject(0);

      final SDKParams params = new SDKParams();
      // Maps the JavaScript fields Label, price and transactionContext to the SDK keys; notifyurl
      // is optional and passed only when present.
      params.put("product_name", productInfo.getString("Label"));
      params.put("app_name", this.getApplicationName());
      params.put("order_amount", productInfo.getString("price"));
      params.put("attach_info", productInfo.getString("transactionContext"));
        if(productInfo.has("notifyurl")){
            params.put("notify_url", productInfo.getString("notifyurl"));
        }
      // Set once the keys are read, so a JSONException leaves no pending purchase behind.
      m_purchaseCallbackContext = callbackContext;
      cordova.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          try {
            UCGameSdk.defaultSdk().pay(cordova.getActivity(), params);
          } catch (AliLackActivityException e) {
            e.printStackTrace();
          } catch (AliNotInitException e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  private void exit(JSONArray args, CallbackContext callbackContext) {
    cordova.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          UCGameSdk.defaultSdk().exit(cordova.getActivity(), null);
        } catch (AliLackActivityException e) {
          e.printStackTrace();
        } catch (AliNotInitException e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void raiseJSEvent(String eventName, Map<String, String> data) {
    if (m_eventCallbackContext == null)
      return;

    // The event is sent as a multipart result: the event name, then the data object when data is
    // not null, so onLogout carries the name alone.
    ArrayList<PluginResult> list = new ArrayList<PluginResult>(2);
    list.add(new PluginResult(PluginResult.Status.OK, eventName));

    if (data != null)
    {
      list.add(new PluginResult(PluginResult.Status.OK, new JSONObject(data)));
    }

    PluginResult eventObj = new PluginResult(PluginResult.Status.OK, list);
    // Keeping the callback lets later events reuse the same listener.
    eventObj.setKeepCallback(true);
    m_eventCallbackContext.sendPluginResult(eventObj);
  }

  private void raiseJSError(int errCode, String errMsg) {
    // For example raiseJSError(-401, "x") sends onError with {"errCode":"-401","errMessage":"x"}.
    Map<String, String> data = new HashMap<String, String>(2);
    data.put("errCode", Integer.toString(errCode));
    data.put("errMessage", errMsg);
    raiseJSEvent("onError", data);
  }
}
