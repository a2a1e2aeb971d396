/*
 * Holds the account fields the web page asks for, created once per process and then shared. The
 * first getInstance call builds the store: every field starts empty, then uid and sign are read
 * from a private preferences file, while token and pageUrl stay empty. MainActivity.instance must
 * already exist by then.
 */
package app.webview;

import android.content.Context;
import android.content.SharedPreferences;

import com.ziqiu.pesaspin.MainActivity;

public final class AccountStore {
    public String pageUrl;
    public String token;
    public String sign;
    public String uid;

    /** The single shared instance, lazily created the first time it's asked for. */
    public static AccountStore instance;
    public static String downloadUrl = "";
    public static String pid = "0";

    public AccountStore() {
        this.pageUrl = "";
        this.uid = "";
        this.sign = "";
        this.token = "";
        try {
            MainActivity.instance.getPackageManager()
                    .getPackageInfo(MainActivity.instance.getPackageName(), 0);
        } catch (Exception e) {
            MainActivity.log(e.getMessage());
        }
        // Missing keys fall back to "", so a fresh install yields empty uid and sign rather than
        // null.
        SharedPreferences prefs = MainActivity.instance.getSharedPreferences("luck_200004", Context.MODE_PRIVATE);
        this.uid = prefs.getString("uid", "");
        this.sign = prefs.getString("sign", "");
    }

    /**
     * Creates the store on first use and returns the same object on every later call.
     */
    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

}
