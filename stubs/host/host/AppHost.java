/*
 * The host's part for the start (Android and the page are not rebuilt here):
 * it starts the stand-in VersionServer on loopback and points the app at it,
 * gives the device an id, creates MainActivity under Robolectric as Android
 * would, keeps the main looper running, and plays what the page and the person
 * do, one line of standard input at a time:
 *   METHOD ARGS...  calls that method of the page bridge "luck_m", prints what it returns
 *   back            presses the back key
 *   click LABEL     clicks that button of the dialog showing
 *   fetch URL       the page asks for URL: prints what the app's WebView client answers
 * It prints the app's log, and what the screen shows whenever it changes.
 * Options: --lowest N --newest N, the versions the server announces (the app is 1).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ziqiu.pesaspin.MainActivity;
import com.ziqiu.pesaspin.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.webview.WebViewHost;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static final String END = "\u0000end";
    private static final long QUIET_MILLIS = 1000;

    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            System.setProperty("host." + args[i].replace("--", ""), args[i + 1]);
        }
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private MainActivity activity;
    private Intent lastIntent;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        VersionServer server = new VersionServer(Integer.getInteger("host.lowest", 1), Integer.getInteger("host.newest", 1));
        System.setProperty("app.server", server.url());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        String shown = "";
        long changedAt = System.currentTimeMillis();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            String screen = screen();
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
                changedAt = System.currentTimeMillis();
            }
            // A line is acted on once the screen has been still for a moment, so the app's answers come first.
            String line = System.currentTimeMillis() - changedAt < QUIET_MILLIS ? null : lines.poll();
            if (line == null) {
                Thread.sleep(50);
                continue;
            }
            if (line.equals(END)) break;
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            act(line.trim().split("\\s+"));
            shown = "";
        }
        server.stop();
    }

    private void act(String[] words) throws Exception {
        if (words[0].equals("back")) {
            activity.onBackPressed();
        } else if (words[0].equals("fetch") && words.length == 2) {
            WebView webView = activity.findViewById(R.id.MainWebView);
            WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, words[1]);
            System.out.println(response == null ? "=> to the network"
                    : "=> " + response.getMimeType() + ", " + response.getData().readAllBytes().length + " bytes from the app");
        } else if (words[0].equals("click")) {
            String label = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
            for (Button button : dialogButtons()) {
                if (button.getText().toString().equals(label)) {
                    button.performClick();
                    return;
                }
            }
            System.out.println("no button \"" + label + "\" showing");
        } else {
            callBridge(words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void callBridge(String name, String[] args) throws Exception {
        WebView webView = WebViewHost.instance.webView;
        Object bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface("luck_m");
        if (bridge == null) {
            System.out.println("the page has no luck_m yet");
            return;
        }
        for (Method method : bridge.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != args.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                if (types[i] == int.class) values[i] = Integer.parseInt(args[i]);
                else if (types[i] == double.class) values[i] = Double.parseDouble(args[i]);
                else values[i] = args[i];
            }
            Object result = method.invoke(bridge, values);
            if (method.getReturnType() != void.class) System.out.println("=> " + result);
            return;
        }
        System.out.println("luck_m has no " + name + " taking " + args.length + " arguments");
    }

    /** The buttons of the dialog showing, none when no dialog shows. */
    private static List<Button> dialogButtons() {
        List<Button> buttons = new ArrayList<>();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return buttons;
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getText().length() > 0) buttons.add(button);
        }
        return buttons;
    }

    private String screen() {
        StringBuilder screen = new StringBuilder("--- screen ---");
        TextView status = activity.findViewById(R.id.StatusText);
        line(screen, "status", status == null ? null : status.getText());
        TextView overlay = WebViewHost.instance.statusView;
        line(screen, "overlay", overlay == null || overlay.getParent() == null ? null : overlay.getText());
        WebView webView = activity.findViewById(R.id.MainWebView);
        if (webView != null) {
            line(screen, "page", shadowOf(webView).getLastLoadedUrl());
            line(screen, "script", shadowOf(webView).getLastEvaluatedJavascript());
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder text = new StringBuilder(shadowOf(dialog).getMessage());
            for (Button button : dialogButtons()) text.append(" [").append(button.getText()).append(']');
            line(screen, "dialog", text);
        }
        line(screen, "toast", ShadowToast.getTextOfLatestToast());
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) lastIntent = next;
        line(screen, "intent", lastIntent == null ? null : lastIntent.getAction() + " " + lastIntent.getData());
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        line(screen, "clipboard", clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        line(screen, "permission request", request == null ? null
                : Arrays.toString(request.requestedPermissions) + " code " + request.requestCode);
        return screen.toString();
    }

    private static void line(StringBuilder screen, String name, CharSequence value) {
        if (value != null && value.length() > 0) screen.append('\n').append(name).append(": ").append(value);
    }
}
