/*
 * Callback that accepts both JSON task results and errors and drops them without doing anything.
 */
package app.webview;

import org.json.JSONException;

import app.tasks.JsonTasks.JsonCallback;

public final class JsonCallbackImpl extends JsonCallback {
    @Override
    public final void onError(Exception e) {
        // errors are ignored
    }

    @Override
    public final void onSuccess(Object r) throws JSONException {
        // answers are ignored
    }
}
