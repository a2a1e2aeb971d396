/*
 * Receives the messages that the JS bridge and the tick timer post through sendWhat and acts on
 * them on this handler's looper thread. Each message is chosen by its what code: it may forward a
 * frame delta to the FrameListener, run a script in the WebView, strip the window background or
 * open a URL. The WebView is reached through WebViewHost.instance, and it is touched only while it
 * is attached to a parent. Codes 104 and 400 are accepted but do nothing.
 */
package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ziqiu.pesaspin.MainActivity;

import org.json.JSONObject;

import app.core.FrameListener;

/**
 * Dispatches bridge and timer messages by their what code.
 */
public final class MessageHandler extends Handler {
    /**
     * What codes that the bridge and the timer use with sendWhat, so the senders and this switch
     * must agree on them.
     */
    public static final int MSG_TICK = 101;
    public static final int MSG_REMOVE_BG = 102;
    public static final int MSG_OPEN_BROWSER = 104;
    public static final int MSG_BACK_PRESSED = 105;
    public static final int MSG_LOAD_AD = 110;
    public static final int MSG_LOGIN_FAILURE = 145;
    public static final int MSG_OPEN_URL = 200;
    public static final int MSG_DEBUG = 400;

    public long lastTickMillis = 0L;

    public FrameListener listener = null;

    public final void sendWhat(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        sendMessage(message);
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what == MSG_TICK) { // 101
            long now = System.currentTimeMillis();
            // The first tick reports 0, because nothing has been recorded yet; ticks at 1000 ms
            // and 1016 ms give dt = 16.
            int dt = lastTickMillis == 0L ? 0 : (int) (now - lastTickMillis);
            lastTickMillis = now;
            FrameListener l = getListener();
            if (l != null) {
                l.onNetworkWait(dt);
            }
        } else if (what == MSG_REMOVE_BG) { // 102
            // Clearing the window background and then passing "" to appendLog also detaches the
            // log overlay once the page is shown.
            MainActivity.instance.getWindow().setBackgroundDrawable(null);
            WebViewHost.instance.appendLog("");
        } else if (what == MSG_LOGIN_FAILURE) { // 145
            // obj has to be an Integer here; for example, code 3 runs onloginRest(3) in the page.
            int code = (Integer) message.obj;
            WebViewHost host = WebViewHost.instance;
            String script = "javascript:onloginRest(" + code + ")";
            View view = host.webView;
            if (view != null && view.getParent() != null) {
                host.webView.evaluateJavascript(script, null);
            }
        } else if (what == MSG_OPEN_BROWSER) { // 104
            // nothing to do
        } else if (what == MSG_DEBUG) { // 400
            // nothing to do
        } else if (what == MSG_BACK_PRESSED) { // 105
            WebViewHost host = WebViewHost.instance;
            View view = host.webView;
            if (view != null && view.getParent() != null) {
                host.webView.evaluateJavascript("javascript:onBack()", null);
            }
            Log.e("Testback", "点击了返回");
        } else if (what == MSG_LOAD_AD) { // 110
            try {
                // obj is the JSON text built by loadAdVideo, and a parse error or a missing key is
                // only logged.
                String jsonStr = (String) message.obj;
                JSONObject json = new JSONObject(jsonStr);
                int id = json.getInt("id"); // parsed but not used
                int type = json.getInt("type"); // parsed but not used
            } catch (Throwable t) {
                MainActivity.log(t.getMessage());
            }
        } else if (what == MSG_OPEN_URL) { // 200
            try {
                // Opens the URL in whatever app handles ACTION_VIEW; if no app does, the exception
                // is caught and logged.
                String url = (String) message.obj;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                MainActivity.instance.startActivity(intent);
            } catch (Throwable t) {
                MainActivity.log(t.getMessage());
            }
        }
    }

    public final FrameListener getListener() {
        return listener;
    }
}
