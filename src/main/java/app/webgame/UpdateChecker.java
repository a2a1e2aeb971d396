/*
 * Runs the startup version check. checkVersion gathers package and device details into a GET
 * query. On success the JSON reply either stores the page address and token and makes MainState
 * the message handler's active listener, or stores the download address and shows an update
 * dialog. Request and parse failures go to onRequestFailed, which calls checkVersion again while
 * retryCount is below 3. The FrameListener methods do nothing, so replacing this listener releases
 * nothing.
 */
package app.webgame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ziqiu.pesaspin.MainActivity;
import com.ziqiu.pesaspin.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.webview.AccountStore;
import app.webview.MessageHandler;
import app.tasks.JsonTasks;
import app.core.DeviceIds;
import app.core.FrameListener;

/**
 * 更新检查器。
 */
public final class UpdateChecker implements FrameListener {
    public static final UpdateChecker INSTANCE = new UpdateChecker();

    @Override
    public final void releaseWebView() {
        // do nothing.
    }

    /**
     * 请求重试计数器
     */
    public int retryCount = 0;

    @Override
    public final void onNetworkWait(int dt) {
        // do nothing.
    }

    /**
     * Only increments retryCount: from 0, failures at counts 1 and 2 start a new check, and the
     * third failure (count 3) stops retrying.
     */
    public static void onRequestFailed(UpdateChecker host) {
        MainActivity.instance.showStatus("Request network return exception");
        host.retryCount += 1;
        int maxTimes = 3;
        if (host.retryCount < maxTimes) {
            host.checkVersion();
        }
    }

    public final void checkVersion () {
        MainActivity.instance.showStatus("Start the game,Initialization data...");
        AccountStore.getInstance();
        Analytics.reportEvent("201", DeviceIds.getDeviceId(MainActivity.instance));
        String packageName = "";
        String deviceId = "";
        String versionCode = "";
        String androidVersion = "";
        // 依次获取设备信息，出错时其后的各项保持为空
        try {
            final Context context = MainActivity.instance.getApplicationContext();
            packageName = context.getPackageName();
            deviceId = DeviceIds.getDeviceId(MainActivity.instance);
            versionCode = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            try {
                androidVersion = Build.VERSION.RELEASE;
            } catch (Exception e) {}
        } catch (Exception e) {}
        int sourceId = 200007;
        // Any field left empty by a failed lookup above is still sent, as an empty parameter.
        final String url = serverUrl() + "?ver=" + "2019122301" + "&appv=" + getVersionName(MainActivity.instance) + "&packageName=" + packageName + "&eiem=" + deviceId + "&versionCode=" + versionCode + "&andriodVer=" + androidVersion + "&packid=" + sourceId;
        MainActivity.log("请求检查版本:" + url);
        Analytics.requestGet(url, new JsonTasks.JsonCallback() {
            @Override
            public final void onError(Exception e) {
                Analytics.reportEvent("202", DeviceIds.getDeviceId(MainActivity.instance));
                MainActivity.log("请求地址:" + url + "错误内容:" + e.getMessage());
                onRequestFailed(UpdateChecker.this);
            }

            @Override
            public final void onSuccess(Object obj) throws JSONException {
                String verinfo = (String) obj;
                Analytics.reportEvent("203", DeviceIds.getDeviceId(MainActivity.instance));
                try {
                    MainActivity.instance.showStatus("Initialize data completed");
                    MainActivity.log("checkVerUrl:" + verinfo);
                    JSONObject json = new JSONObject(verinfo);
                    String res = json.getString("res");
                    // The value is unused, but reading it makes a reply without apkver throw and
                    // take the failure path.
                    json.getString("apkver");
                    String isUp = json.getString("isUp");
                    // token is stored before the branch, so it is set whether the version is
                    // playable or outdated.
                    AccountStore.getInstance().token = json.getString("apkh5CS");
                    // Play goes ahead only when res is "0" and isUp is anything but "1"; res "0"
                    // with isUp "1", or any other res, leads to the update dialog.
                    if (res.equals("0") && !isUp.equals("1")) {
                        AccountStore.downloadUrl = json.getString("apkdownurl");
                        AccountStore.getInstance().pageUrl = json.getString("apkh5");

                        MessageHandler messageHandler = MainActivity.instance.messageHandler;
                        MainState mainState = MainState.INSTANCE;
                        FrameListener current = messageHandler.listener;
                        // A repeated success does not re-enter MainState; otherwise the old
                        // listener frees its WebView before enter builds a new one, and the
                        // listener changes only after enter returns.
                        if (current != mainState) {
                            if (current != null) {
                                current.releaseWebView();
                            }
                            mainState.enter();
                            messageHandler.listener = mainState;
                        }
                    } else {
                        AccountStore.downloadUrl = json.getString("apkdownurl");
                        new AlertDialog.Builder(MainActivity.instance, R.style.UpdateDialogStyle).setMessage("The current version is outdated, please download and reinstall the updated version").setPositiveButton("sure", new ReloadClickListener()).create().show();
                        MainActivity.instance.setContentView(R.layout.activity_web);
                    }
                } catch (Throwable t) {
                    MainActivity.instance.showStatus("Initialization data fail");
                    MainActivity.log(t.getMessage());
                    onRequestFailed(UpdateChecker.this);
                }
            }
        });
    }

    /**
     * 版本检查与事件上报服务器的地址，可由系统属性 app.server 指定。
     */
    public static String serverUrl() {
        // Falls back to the default address when the app.server property is unset.
        return System.getProperty("app.server", "https://version-check.example/");
    }

    /**
     * 获取当前版本名称。
     * @return 版本名称字符串。如出错，返回"0.0"。
     */
    private static String getVersionName(Context context) {
        // Only NameNotFoundException becomes "0.0"; any other exception reaches checkVersion,
        // where this call sits outside its try.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0";
        }
    }
}
