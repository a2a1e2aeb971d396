package com.ziqiu.pesaspin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import app.webgame.MainState;
import app.webgame.UpdateChecker;
import app.webview.WebViewHost;

/** Jobs 1 to 5: the start, the version check's three outcomes (a failing check with the start) and the reports. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends AppTestBase {

    private String status() {
        return ((TextView) activity.findViewById(R.id.StatusText)).getText().toString();
    }

    @Test
    public void startChecksTheVersionAndTriesAFailedCheckThreeTimes() throws Exception {
        ServerSocket silent = new ServerSocket(0); // takes the request and never answers
        start("http://127.0.0.1:" + silent.getLocalPort() + "/");
        assertNotNull(activity.findViewById(R.id.MainWebView));
        assertEquals("Start the game,Initialization data...", status());
        assertSame(UpdateChecker.INSTANCE, activity.messageHandler.listener);
        waitFor(() -> activity.messageHandler.lastTickMillis > 0);
        silent.close(); // no answer: the check fails and is tried again, three tries in all
        waitFor(() -> UpdateChecker.INSTANCE.retryCount == 3);
        assertEquals("Request network return exception", status());
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(3, UpdateChecker.INSTANCE.retryCount);
    }

    @Test
    public void upToDateEntersMainStateAndLoadsTheGamePage() throws Exception {
        start(1, 1);
        waitFor(() -> activity.messageHandler.listener == MainState.INSTANCE);
        WebView webView = activity.findViewById(R.id.MainWebView);
        assertEquals(server.url() + "h5/index.html?eiem=" + DEVICE_ID + "&packid=200007", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("luck_m"));
        assertEquals("Loading game resources...\n", WebViewHost.instance.statusView.getText().toString());
        assertEquals(1, MainState.state);
        waitFor(() -> server.reports.size() == 3);
        assertTrue(server.reports.containsAll(java.util.List.of("201 " + DEVICE_ID, "203 " + DEVICE_ID, "301 " + DEVICE_ID)));
    }

    @Test
    public void outdatedShowsTheDialogWhoseSureOpensTheDownload() throws Exception {
        start(2, 3);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The current version is outdated, please download and reinstall the updated version", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.url() + "download/com.ziqiu.pesaspin-3.apk", intent.getDataString());
        assertSame(UpdateChecker.INSTANCE, activity.messageHandler.listener);
    }
}
