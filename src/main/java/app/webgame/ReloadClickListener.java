/*
 * On the dialog's positive button, asks the activity's message handler to open
 * AccountStore.downloadUrl, then resets the content view to the web layout; it holds no state.
 */
package app.webgame;

import android.content.DialogInterface;

import app.webview.AccountStore;
import app.webview.MessageHandler;

import com.ziqiu.pesaspin.MainActivity;
import com.ziqiu.pesaspin.R;

/**
 * 发现新版本，点击去下载新版。
 */
public final class ReloadClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.instance.messageHandler.sendWhat(MessageHandler.MSG_OPEN_URL, AccountStore.downloadUrl);
        MainActivity.instance.setContentView(R.layout.activity_web);
    }
}
