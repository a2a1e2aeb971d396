package com.ziqiu.pesaspin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.util.Timer;

import app.webgame.UpdateChecker;
import app.webview.MessageHandler;
import app.webview.PeriodicTickTask;
import sdk.AnalyticsHolder;

/**
 * 启动界面：显示游戏页面的容器，开始计时器并检查版本。
 */
public class MainActivity extends Activity {
    public static MainActivity instance;

    public MessageHandler messageHandler;
    public AnalyticsHolder analyticsHolder;
    public Timer timer;

    public static void log(String msg) {
        Log.i("MainActivity", String.valueOf(msg));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        analyticsHolder = new AnalyticsHolder();
        messageHandler = new MessageHandler();
        setContentView(R.layout.activity_web);
        messageHandler.listener = UpdateChecker.INSTANCE;
        timer = new Timer();
        timer.schedule(new PeriodicTickTask(messageHandler), 0, 1000);
        UpdateChecker.INSTANCE.checkVersion();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        messageHandler.sendWhat(MessageHandler.MSG_BACK_PRESSED, null);
    }

    /**
     * 在状态栏显示一行文字。
     */
    public void showStatus(String text) {
        ((TextView) findViewById(R.id.StatusText)).setText(text);
    }

    /**
     * 记录一条统计事件，值放在 item_id 参数中。
     */
    public void logEvent(String value, String name) {
        Bundle params = new Bundle();
        params.putString("item_id", value);
        analyticsHolder.analytics.logEvent(name, params);
    }
}
