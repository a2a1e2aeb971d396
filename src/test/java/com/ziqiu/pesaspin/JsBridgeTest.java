package com.ziqiu.pesaspin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import app.webgame.MainState;
import app.webview.MessageHandler;
import app.webview.WebViewHost;

/** Jobs 6 to 16: the game page's bridge luck_m, the handler and the page's client, as the started app wires them. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest extends AppTestBase {
    private WebView webView;
    private WebViewHost.JsBridge page;

    @Before
    public void enterTheGame() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("luck_200004", Context.MODE_PRIVATE)
                .edit().putString("uid", "u7").putString("sign", "s9").commit();
        start(1, 1);
        waitFor(() -> activity.messageHandler.listener == MainState.INSTANCE);
        webView = activity.findViewById(R.id.MainWebView);
        page = (WebViewHost.JsBridge) shadowOf(webView).getJavascriptInterface("luck_m");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> log() {
        return ShadowLog.getLogsForTag("MainActivity").stream().map(item -> item.msg).toList();
    }

    @Test
    public void networkWaitOffersRetryWhichReloadsUnlessThePageIsReady() {
        activity.messageHandler.lastTickMillis = System.currentTimeMillis() - 21000;
        activity.messageHandler.sendWhat(MessageHandler.MSG_TICK, null);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Current network instability", shadowOf(dialog).getMessage());
        webView.loadUrl("about:blank");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(server.url() + "h5/index.html?eiem=" + DEVICE_ID + "&packid=200007", shadowOf(webView).getLastLoadedUrl());
        assertEquals(1, MainState.state);

        activity.messageHandler.lastTickMillis = System.currentTimeMillis() - 21000;
        activity.messageHandler.sendWhat(MessageHandler.MSG_TICK, null);
        idle();
        page.onShowBaseUi();
        webView.loadUrl("about:blank");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageReadyClearsTheOverlayAndReportsOnlyTheFirstLoad() throws Exception {
        page.onShowBaseUi();
        idle();
        assertEquals(2, MainState.state);
        assertNull(shadowOf(activity.getWindow()).getBackgroundDrawable());
        assertNull(WebViewHost.instance.statusView.getParent());
        waitFor(() -> server.reports.contains("302 " + DEVICE_ID));
        page.onShowBaseUi();
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server.reports, "302 " + DEVICE_ID));
    }

    @Test
    public void pageLogsGoToTheAppLog() {
        page.showLog("page says hi");
        page.uploadEvent("level=3");
        idle();
        assertTrue(log().containsAll(List.of("page says hi", "上传事件：level=3")));
    }

    @Test
    public void copyToClipboardToastsOnlyForText() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        page.copyToClipboard("hello");
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        page.copyToClipboard("");
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void go2UrlOpensTheLinkOnlyWhenItsAppIsInstalled() {
        page.go2Url("https://wa.me/1", 1);
        idle();
        assertEquals("Please install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(activity.getPackageManager()).installPackage(messenger);
        page.go2Url("https://m.me/1", 2);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://m.me/1", intent.getDataString());

        page.go2Url(null, 0);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goJFQAsksForTheFirstPermissionNotGranted() {
        page.goJFQ(1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.READ_PHONE_STATE", request.requestedPermissions[0]);
        assertEquals(101, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        page.goJFQ(1);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", request.requestedPermissions[0]);
        assertEquals(102, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        page.goJFQ(1);
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(log().contains("申请权限成功"));
    }

    @Test
    public void userDataComesFromThePreferencesAndTheDevice() {
        assertEquals("u7#s9##0", page.getUD());
        assertEquals("0", page.getPid());
        assertEquals(DEVICE_ID, page.getEIEM());
    }

    @Test
    public void analyticsEventsAreRenamedForTheSdk() {
        page.onEvent_andironsBranch("register", "u7");
        page.onEvent_andironsBranch("play", "spin");
        page.onEvent_andironsBranch("level_up", "3");
        page.onEvent_andironsBranch("play", "spin", 2.5);
        List<String> events = activity.analyticsHolder.analytics.events;
        assertEquals(List.of("sign_up {item_id=u7}", "ecommerce_purchase {item_id=spin}", "level_up {item_id=3}"), events.subList(0, 3));
        String purchase = events.get(3);
        assertTrue(purchase, purchase.startsWith("ecommerce_purchase {")
                && purchase.contains("value=2.5") && purchase.contains("currency=USD") && purchase.contains("item_id=spin"));
    }

    @Test
    public void backKeyCallsThePagesOnBack() {
        activity.onBackPressed();
        idle();
        assertEquals("javascript:onBack()", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void adRequestReachesTheHandlerWithItsJson() {
        page.loadAdVideo(3, 1);
        assertTrue(activity.messageHandler.hasMessages(MessageHandler.MSG_LOAD_AD));
        int logged = log().size();
        idle();
        assertFalse(activity.messageHandler.hasMessages(MessageHandler.MSG_LOAD_AD));
        assertEquals(logged, log().size()); // a JSON error would be logged
    }

    @Test
    public void engineFilesComeFromTheAssets() throws Exception {
        WebResourceResponse response = shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, "http://cdn.example//egretlib/egret.min.js");
        assertEquals("application/javascript", response.getMimeType());
        assertTrue(new String(response.getData().readAllBytes()).startsWith("// Stand-in for the game engine"));
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, "http://cdn.example/game.js"));
    }
}
