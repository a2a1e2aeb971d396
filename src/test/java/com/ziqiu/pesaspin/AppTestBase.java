package com.ziqiu.pesaspin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import app.webgame.MainState;
import app.webgame.UpdateChecker;
import app.webview.AccountStore;
import app.webview.WebViewHost;
import host.VersionServer;

/** Starts the app as Android would, against a server URL; the app's statics start afresh, as in a new process. */
public abstract class AppTestBase {
    public static final String DEVICE_ID = "0123456789abcdef";

    public VersionServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public MainActivity start(String serverUrl) {
        System.setProperty("app.server", serverUrl);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        MainState.state = 0;
        MainState.INSTANCE.accumulatedDelay = 0;
        UpdateChecker.INSTANCE.retryCount = 0;
        AccountStore.instance = null;
        WebViewHost.firstLoad = true;
        WebViewHost.instance.statusView = null;
        WebViewHost.instance.logText = "";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    public MainActivity start(int lowest, int newest) throws Exception {
        server = new VersionServer(lowest, newest);
        return start(server.url());
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    @After
    public void stop() {
        if (controller != null) controller.destroy();
        if (server != null) server.stop();
    }
}
