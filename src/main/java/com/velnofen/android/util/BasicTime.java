package com.velnofen.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * JavaScript-like timers on the main looper, so the runnables may touch views. Delays are in
 * milliseconds; int, long and double delays all widen to the double parameter.
 */
public class BasicTime {

    /**
     * Handle of a pending timeout or a running interval; invalidate cancels it.
     */
    public static class TaskHandle {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile boolean valid = true;
        private final Runnable step;

        private TaskHandle(final Runnable task, double delay, final boolean repeat) {
            final long delayMs = (long) delay;
            step = new Runnable() {
                @Override
                public void run() {
                    if (!valid) {
                        return;
                    }
                    task.run();
                    // The next run is queued only after this one, and only if the task did not
                    // invalidate its own handle.
                    if (repeat && valid) {
                        handler.postDelayed(this, delayMs);
                    }
                }
            };
            handler.postDelayed(step, delayMs);
        }

        /**
         * Drops a timeout that has not run yet, or stops an interval; calling it again is
         * harmless.
         */
        public void invalidate() {
            valid = false;
            handler.removeCallbacks(step);
        }
    }

    /**
     * Runs the task once after the delay.
     */
    public static TaskHandle setTimeout(Runnable task, double delay) {
        return new TaskHandle(task, delay, false);
    }

    /**
     * Runs the task every delay milliseconds, the first time one delay from now, until the handle
     * is invalidated.
     */
    public static TaskHandle setInterval(Runnable task, double delay) {
        return new TaskHandle(task, delay, true);
    }
}
