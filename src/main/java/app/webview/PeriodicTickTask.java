/*
 * Timer task that posts MSG_TICK on each run, so tick handling happens on the handler's thread.
 */
package app.webview;

import java.util.TimerTask;

public final class PeriodicTickTask extends TimerTask {
    public final MessageHandler handler;

    public PeriodicTickTask(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.sendWhat(MessageHandler.MSG_TICK, null);
    }
}
