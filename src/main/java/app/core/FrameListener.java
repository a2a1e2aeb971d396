package app.core;

/**
 * 当前状态的监听者，由 MessageHandler 驱动。
 */
public interface FrameListener {
    /**
     * 离开该状态时释放它的 WebView。
     */
    void releaseWebView();

    /**
     * 每次计时器触发时调用，dt 为距上一次的毫秒数。
     */
    void onNetworkWait(int dt);
}
