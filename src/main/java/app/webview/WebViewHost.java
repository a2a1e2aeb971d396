/*
 * Owns the game WebView, a full-screen TextView log overlay drawn on top of it, and the JsBridge
 * object whose @JavascriptInterface methods page script calls. Most bridge calls post a what code
 * to MainActivity's MessageHandler, so UI work and activity launches run there rather than on the
 * bridge's calling thread. The data getters read AccountStore and DeviceIds directly. Shared state
 * is the static firstLoad flag and logText, which only grows.
 */
package app.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ziqiu.pesaspin.MainActivity;
import com.ziqiu.pesaspin.R;

import java.lang.ref.WeakReference;

import app.analytics.Analytics;
import app.core.DeviceIds;
import app.webgame.MainState;

/**
 * Owns the WebView, the on-screen log overlay and the JS bridge.
 */
public final class WebViewHost {

    /** Singleton instance — WebViewHost.instance is the canonical access point. */
    public static final WebViewHost instance = new WebViewHost();

    /**
     * Used only by copyToClipboard, so it must be assigned before the page calls that method.
     */
    public Context context;

    public RelativeLayout layout;
    public WebView webView;
    public TextView statusView;

    /** Whether the first-load event still has to be reported. */
    public static boolean firstLoad = true;

    /** Debug log buffer for the on-screen overlay text view. */
    public String logText;

    public WebViewHost() {
        new HostHandler(this);
        logText = "";
    }

    /**
     * Reports whether the package manager knows the package; NameNotFoundException is turned into
     * false.
     */
    public static synchronized boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return pkg != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Appends a line to the on-screen log overlay; an empty string clears and removes it. */
    public final void appendLog(String text) {
        // The WebView is looked up again on every call, so the overlay always goes onto the view
        // currently in the activity layout.
        this.webView = MainActivity.instance.findViewById(R.id.MainWebView);
        // The overlay covers the whole screen with bottom gravity, so the newest lines pile up at
        // the bottom edge.
        int screenH = Resources.getSystem().getDisplayMetrics().heightPixels;
        int screenW = Resources.getSystem().getDisplayMetrics().widthPixels;

        // The TextView is created and attached only once; later calls reuse it.
        if (this.statusView == null) {
            this.statusView = new TextView(MainActivity.instance);
            webView.addView(this.statusView);
            this.statusView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            this.statusView.setWidth(screenW);
            this.statusView.setHeight(screenH);
            this.statusView.setGravity(Gravity.BOTTOM);
            this.statusView.setTextColor(0xFF4E4E4E);
            this.statusView.setTextSize(12.0f);
        }

        // An empty string clears and detaches the view, but logText is kept, so the next append
        // shows the earlier lines again.
        if (text.equals("")) {
            this.statusView.setText("");
            webView.removeView(this.statusView);
        } else {
            // Starting from "", appending "a" and then "b" gives "a\nb\n".
            logText = logText + text + "\n";
            this.statusView.setText(logText);
        }
    }

    public static final class HostHandler extends Handler {
        public HostHandler(WebViewHost host) {
            new WeakReference<>(host);
        }
    }

    // ------------------------------------------------------------------
    // JS bridge methods, grouped by purpose.
    // ------------------------------------------------------------------
    public final class JsBridge {

        // ---- Web → Java: page lifecycle + debugging ----

        @JavascriptInterface
        public void onShowBaseUi() { // 显示基础UI
            // Marks the page as shown (state 2) and posts MSG_REMOVE_BG to drop the background and
            // overlay.
            MainActivity.log("页面已经初始化完成 显示Web");
            MainState.state = 2;
            MainActivity.instance.messageHandler.sendWhat(MessageHandler.MSG_REMOVE_BG, null);

            // Report event 302 on the first page load only.
            if (firstLoad) {
                // The device id is sent with event 302 only while firstLoad is still true.
                Analytics.reportEvent("302", DeviceIds.getDeviceId(MainActivity.instance));
            }
            // Cleared after the check, so later calls in the same process skip the report.
            firstLoad = false;
        }

        @JavascriptInterface
        public void showLog(String log) {
            MainActivity.log(log);
        }

        @JavascriptInterface
        public void uploadEvent(String eventData) {
            // MessageHandler takes MSG_DEBUG without doing anything, so this call only logs.
            MainActivity.log("上传事件：" + eventData);
            MainActivity.instance.messageHandler.sendWhat(MessageHandler.MSG_DEBUG, eventData);
        }

        @JavascriptInterface
        public void copyToClipboard(String text) {
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(null, text));
            // The clip is set even for empty text; only the success toast is skipped.
            if (!TextUtils.isEmpty(text)) {
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            }
        }

        // ---- Web → Java: ad triggers ----

        @JavascriptInterface
        public void loadAdVideo(int shareId, int shareType) {
            MainActivity.log("请求视频广告 奖品ID:" + shareId + ",type=" + shareType);

            // For example, shareId 5 and shareType 2 give {"id":5,"type":2}, which is read back
            // under MSG_LOAD_AD.
            String json = "{\"id\":" + shareId + ",\"type\":" + shareType + "}";
            MainActivity.instance.messageHandler.sendWhat(MessageHandler.MSG_LOAD_AD, json);
        }

        @JavascriptInterface
        public void showCPAd() {
        }

        // ---- Web → Java: user data binding + URL navigation ----

        @JavascriptInterface
        public void go2Url(String url, int type) { // type: 1=WhatsApp, 2=Messenger

            // Types 1 and 2 need a specific messaging app installed; if it is missing, a toast is
            // shown and nothing opens, while any other type opens directly.
            if (type == 1) {
                boolean installed = isPackageInstalled(MainActivity.instance, "com.whatsapp");
                if (!installed) {
                    Toast.makeText(MainActivity.instance, "Please install Whatsapp", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (type == 2) {
                boolean installed = isPackageInstalled(MainActivity.instance, "com.facebook.orca");
                if (!installed) {
                    Toast.makeText(MainActivity.instance, "Please install Messenger", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Opening is handed to MSG_OPEN_URL, which starts an ACTION_VIEW activity.
            MainActivity.instance.messageHandler.sendWhat(MessageHandler.MSG_OPEN_URL, url);
        }

        @JavascriptInterface
        public void go2UrlBuiltIN(String url, String param) {
        }

        @JavascriptInterface
        public void goJFQ(int id) {
            // Only id 1 triggers permissions, and requestAll asks for just the first permission
            // not yet granted on each call.
            if (id == 1) {
                PermissionRequester.instance.requestAll(MainActivity.instance);
            }
        }

        @JavascriptInterface
        public void bangD(String uid, String token) { // 绑定用户
            MainActivity.log("请求绑定 用户:" + uid);
        }

        // ---- Web → Java: data retrieval ----

        @JavascriptInterface
        public String getUD() { // 获取用户数据
            String uid = AccountStore.getInstance().uid;
            String sign = AccountStore.getInstance().sign;
            // uid "u1" and sign "s9" give "u1#s9##0"; an empty store gives "###0".
            String result = uid + "#" + sign + "##0";
            MainActivity.log("请求了结果:" + uid);
            return result;
        }

        @JavascriptInterface
        public void reLogin(String uid, String pass) { // 重新登陆
            MainActivity.log("请求重新登陆 用户名:" + uid);
        }

        @JavascriptInterface
        public String getPid() {
            // Static value that starts as "0" unless other code changes it.
            return AccountStore.pid;
        }

        @JavascriptInterface
        public String getEIEM() {
            return DeviceIds.getDeviceId(MainActivity.instance);
        }

        // ---- Analytics bridges ----

        @JavascriptInterface
        public void onEvent_andironsBranch(String eventName, String eventValue) {
            // "register" and "play" are renamed to the standard event names; any other name is
            // passed through as is, with eventValue as the first argument.
            if (eventName.equals("register")) {
                MainActivity.instance.logEvent(eventValue, "sign_up");
            } else if (eventName.equals("play")) {
                MainActivity.instance.logEvent(eventValue, "ecommerce_purchase");
            } else {
                MainActivity.instance.logEvent(eventValue, eventName);
            }
        }

        /**
         * With an amount, "play" skips MainActivity.logEvent and logs a purchase bundle directly:
         * the item id, a fixed item name, the value and USD as currency.
         */
        @JavascriptInterface
        public void onEvent_andironsBranch(String eventName, String eventValue, double amountUsd) {
            if (eventName.equals("register")) {
                MainActivity.instance.logEvent(eventValue, "sign_up");
            } else if (eventName.equals("play")) {
                Bundle params = new Bundle();
                params.putString("item_id", eventValue);
                params.putString("item_name", "winink");
                params.putString("content_type", "ecommerce_purchase");
                params.putDouble("value", amountUsd);
                params.putString("currency", "USD");
                MainActivity.instance.analyticsHolder.analytics.logEvent("ecommerce_purchase", params);
            } else {
                MainActivity.instance.logEvent(eventValue, eventName);
            }
        }
    }
}
