package app.webview;

import android.content.res.AssetManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ziqiu.pesaspin.MainActivity;

import java.io.InputStream;

/**
 * Intercepts requests whose URL contains the literal marker "//egretlib/"
 * and serves assets from the APK bundle instead of going to the network.
 * Everything else falls through to the default WebViewClient behavior.
 */
public final class LocalAssetWebViewClient extends WebViewClient {

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            int idx = url.indexOf("//egretlib/");
            if (idx != -1) {
                String[] parts = url.split("//egretlib/");
                if (parts.length >= 2) {
                    MainActivity.log(parts[1] + "基础JS使用本地资源");
                    AssetManager assets = MainActivity.instance.getAssets();
                    InputStream stream = assets.open(parts[1]);
                    return new WebResourceResponse("application/javascript", "UTF-8", stream);
                }
            }
        } catch (Throwable t) {
            MainActivity.log(t.getMessage());
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }
}
