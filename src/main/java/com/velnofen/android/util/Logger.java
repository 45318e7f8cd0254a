package com.velnofen.android.util;

import com.velnofen.android.asyncs.SendLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Collects log lines and posts them in batches through SendLogger. log may be called from any
 * thread (GetSongs logs from its background thread); the send is queued on the main looper.
 */
public class Logger {

    /**
     * Lines logged within this many milliseconds of the first unsent one go out in one post.
     */
    private static final int SEND_DELAY = 5000;

    private static Logger instance;

    private final ArrayList<String> lines = new ArrayList<>();
    private boolean sendPending = false;

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    /**
     * Starts a new session: lines not yet sent are dropped and a start line is logged.
     */
    public synchronized void startApp() {
        lines.clear();
        log("start-app " + android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE);
    }

    public synchronized void log(String text) {
        lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text);
        if (!sendPending) {
            sendPending = true;
            BasicTime.setTimeout(new Runnable() {
                @Override
                public void run() {
                    send();
                }
            }, SEND_DELAY);
        }
    }

    private void send() {
        String text;
        synchronized (this) {
            sendPending = false;
            if (lines.isEmpty()) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            for (String line : lines) {
                builder.append(line).append('\n');
            }
            lines.clear();
            text = builder.toString();
        }
        new SendLogger().execute(text);
    }
}
