/*
 * Handles Retry in the network-timeout dialog by setting firstLoad, putting the shared state back
 * to 1 and reloading the host's home page, unless state is 2.
 */
package app.webgame;

import android.content.DialogInterface;

import app.webview.WebViewHost;

/**
 * 网络不稳定时，点击重试。
 */
public final class RetryClickListener implements DialogInterface.OnClickListener {
    /**
     * 宿主状态机。
     */
    public final MainState host;

    public RetryClickListener(MainState host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (MainState.state != 2) {
            WebViewHost.firstLoad = true;
            MainState.state = 1;
            host.loadHomeUrl();
        }
    }
}
