/*
 * Runs the in-game WebView stage. enter inflates the web layout, configures the WebView held in
 * the shared WebViewHost, attaches the bridge and starts the home page, then sets state to 1.
 * While state is 1, onNetworkWait sums dt, and past 20000 it drops state to 0 and offers a retry
 * that calls loadHomeUrl again. releaseWebView destroys and clears that WebView, so enter must run
 * again before the page can be loaded.
 */
package app.webgame;

import android.app.AlertDialog;
import android.graphics.Color;
import android.webkit.WebView;

import com.ziqiu.pesaspin.MainActivity;
import com.ziqiu.pesaspin.R;

import app.analytics.Analytics;
import app.webview.AccountStore;
import app.webview.LocalAssetWebViewClient;
import app.webview.TitleChromeClient;
import app.webview.WebViewHost;
import app.core.DeviceIds;
import app.core.FrameListener;

/**
 * 主游戏状态机。
 */
public final class MainState implements FrameListener {
    public static final MainState INSTANCE = new MainState();

    /**
     * 游戏状态：
     * 0=尚未加载完成，
     * 1=正在加载游戏页面
     */
    public static int state = 0;

    @Override
    public final void releaseWebView() {
        WebViewHost webViewHost = WebViewHost.instance;
        webViewHost.layout.removeAllViews();
        webViewHost.webView.clearHistory();
        webViewHost.webView.loadUrl("about:blank");
        webViewHost.webView.destroy();
        webViewHost.webView = null;
    }

    public final void enter() {
        MainActivity.log("进入MainState状态!!!");
        WebViewHost webViewHost = WebViewHost.instance;
        // The layout must be inflated first, because both findViewById lookups below search it.
        MainActivity.instance.setContentView(R.layout.activity_web);
        webViewHost.layout = MainActivity.instance.findViewById(R.id.WebViewBox);
        webViewHost.webView = MainActivity.instance.findViewById(R.id.MainWebView);
        webViewHost.webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webViewHost.context = webViewHost.webView.getContext();
        WebView webView = webViewHost.webView;
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true); //启用js
        webView.getSettings().setUseWideViewPort(true); // 自适应屏幕
        webView.getSettings().setTextZoom(100); // 字体是否缩放
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.setWebChromeClient(new TitleChromeClient());
        webView.setWebViewClient(new LocalAssetWebViewClient());
        webViewHost.webView.addJavascriptInterface(webViewHost.new JsBridge(), "luck_m");
        MainActivity.instance.showStatus("");
        webViewHost.appendLog("Loading game resources...");
        Analytics.reportEvent("301", DeviceIds.getDeviceId(MainActivity.instance));
        loadHomeUrl();
        state = 1;
    }

    /**
     * Sum of dt while state is 1; reset only when the timeout fires.
     */
    public int accumulatedDelay = 0;

    @Override
    public final void onNetworkWait(int dt) {
        if (state == 1) {
            accumulatedDelay += dt;
            // With dt of 16 per call, the dialog shows on the 1251st call (1251*16 = 20016 >
            // 20000); state 0 then stops counting until Retry sets it back to 1.
            if (accumulatedDelay > 20000) {    // 超时
                accumulatedDelay = 0;
                MainActivity.log("网络不好？");
                state = 0; // 切换到刚进入状态
                new AlertDialog.Builder(MainActivity.instance, R.style.UpdateDialogStyle).setMessage("Current network instability").setPositiveButton("Retry", new RetryClickListener(this)).create().show();
            }
        }
    }

    /**
     * 加载主页面的文件，正式进入游戏。
     */
    public final void loadHomeUrl() {
        // pageUrl and token are joined with no separator.
        String url = AccountStore.getInstance().pageUrl + AccountStore.getInstance().token;
        WebViewHost webViewHost = WebViewHost.instance;
        MainActivity.log("进入主WEBVIEW");
        MainActivity.log("弹出地址====" + url);
        webViewHost.webView.loadUrl(url);
        // The WebView is added only when it has no parent, so a retry that reuses it does not add
        // it to the layout a second time.
        if (webViewHost.webView.getParent() == null) {
            webViewHost.layout.addView(webViewHost.webView);
        }
        webViewHost.webView.onResume();
    }
}
