package app.webgame;

import android.content.DialogInterface;

import app.webview.AccountStore;

import com.ziqiu.pesaspin.MainActivity;
import com.ziqiu.pesaspin.R;

/**
 * 发现新版本，点击去下载新版。
 */
public final class ReloadClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.instance.messageHandler.sendWhat(200, AccountStore.downloadUrl);
        MainActivity.instance.setContentView(R.layout.activity_web);
    }
}
