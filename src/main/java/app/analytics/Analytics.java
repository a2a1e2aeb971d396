package app.analytics;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.tasks.JsonTasks;
import app.webgame.UpdateChecker;
import app.webview.JsonCallbackImpl;

/**
 * 事件上报与 GET 请求。
 */
public final class Analytics {
    /**
     * 把事件和设备 ID 上报给服务器。
     */
    public static void reportEvent(String event, String deviceId) {
        String url = UpdateChecker.serverUrl() + "report?event=" + Uri.encode(event) + "&eiem=" + Uri.encode(deviceId);
        requestGet(url, new JsonCallbackImpl());
    }

    /**
     * 在后台线程发出 GET 请求，结果（响应内容字符串或异常）交给主线程上的回调。
     */
    public static void requestGet(final String url, final JsonTasks.JsonCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                final String text = body.toString("UTF-8");
                mainHandler.post(() -> {
                    try {
                        callback.onSuccess(text);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                });
            } catch (final Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }
}
