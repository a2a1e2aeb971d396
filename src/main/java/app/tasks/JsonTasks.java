package app.tasks;

import org.json.JSONException;

/**
 * 网络请求的回调类型。
 */
public final class JsonTasks {
    /**
     * 请求结果回调，在主线程上调用。
     */
    public abstract static class JsonCallback {
        public abstract void onError(Exception e);

        public abstract void onSuccess(Object r) throws JSONException;
    }
}
