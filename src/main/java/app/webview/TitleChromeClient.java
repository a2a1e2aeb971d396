/*
 * Chrome client that ignores page titles and keeps WebChromeClient defaults for everything else.
 */
package app.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class TitleChromeClient extends WebChromeClient {
    @Override
    public final void onReceivedTitle(WebView view, String title) {
        // titles are ignored
    }
}
