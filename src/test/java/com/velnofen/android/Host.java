package com.velnofen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelix.loogar.app.views.activity.CameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for the start and the tests: the stand-in game server, Robolectric's media and
 * microphone shadows as the devices, and an activity stack that follows the intents the app sends,
 * as the system would.
 */
public class Host {

    private static server.GameServer gameServer;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private final List<String> opened = new ArrayList<>();

    public Host() {
        if (gameServer == null) {
            try {
                gameServer = server.GameServer.start(URI.create(System.getProperty("game.server")).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "host");
        // Each launch is a new process for the app: no tasks of an earlier run are remembered.
        com.velnofen.android.util.UtilTasks.getInstance().lastTasks.clear();
        // Frames come as the clock moves, as on a device, so an endless animation never stalls the looper.
        ShadowChoreographer.setPaused(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        microphone(0);
    }

    /** A new user dressed in the character's defaults, as YouActivity's next button saves one. */
    public static com.velnofen.android.classes.User user(String id, String name) {
        com.velnofen.android.components.CharacterFragment c = new com.velnofen.android.components.CharacterFragment();
        com.velnofen.android.classes.User user = new com.velnofen.android.classes.User();
        user.setId(id);
        user.setName(name);
        user.setLoogSelected(c.loogSelected); user.setDrumSelected(c.drumSelected);
        user.setHandsFrontsSelected(c.handsFrontsSelected); user.setHandsBackSelected(c.handsBackSelected);
        user.setSleeveSelectedRight(c.sleeveSelectedRight); user.setSleeveSelectedLeft(c.sleeveSelectedLeft);
        user.setShirtSelected(c.shirtSelected); user.setPantsSelected(c.pantsSelected);
        user.setShoesSelected(c.shoesSelected); user.setHatSelected(c.hatSelected);
        user.setFaceSelected(c.faceSelected); user.setBodySelected(c.bodySelected);
        return user;
    }

    /** Starts the manifest's launcher activity. */
    public Host launch() {
        return launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    public Host launch(Class<? extends Activity> screen, Intent intent) {
        stack.push(Robolectric.buildActivity(screen, intent).setup());
        requestCodes.push(-1);
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        settle();
        return this;
    }

    public Activity current() {
        return stack.peek().get();
    }

    /** Addresses of the intents that left the app (ACTION_VIEW and others without an activity of ours). */
    public List<String> opened() {
        return opened;
    }

    /** Runs the main looper for ms of its clock, in step with real time for the app's own threads. */
    public Host waitFor(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            settle();
        }
        return this;
    }

    /** Lets time pass until the screen shows (at most a minute, for slow machines). */
    public Host waitFor(Class<? extends Activity> screen) {
        for (int i = 0; i < 600 && !screen.isInstance(current()); i++) waitFor(100);
        if (!screen.isInstance(current())) throw new AssertionError(screen + " never showed: " + current());
        return this;
    }

    /** Follows started and finished activities until the current one stays. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            ShadowActivity.IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
            if (next != null) {
                changed = true;
                Intent intent = next.intent;
                Class<? extends Activity> screen = screenOf(intent);
                if (screen == null) {
                    opened.add(intent.getAction() + " " + intent.getDataString());
                } else {
                    stack.peek().pause().stop();
                    stack.push(Robolectric.buildActivity(screen, intent).setup());
                    requestCodes.push(next.requestCode);
                    // A frame passes, so the new screen is laid out before anything touches it.
                    shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                }
            } else if (current().isFinishing() && stack.size() > 1) {
                changed = true;
                // The closed screen and every finished one under it are destroyed; the first live one resumes.
                for (boolean top = true; top || current().isFinishing() && stack.size() > 1; top = false) {
                    ActivityController<? extends Activity> done = stack.pop();
                    int requestCode = requestCodes.pop();
                    Activity finished = done.get();
                    if (top) done.pause().stop();
                    done.destroy();
                    if (requestCode >= 0) {
                        shadowOf(current()).receiveResult(finished.getIntent(),
                                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                }
                stack.peek().restart().resume();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenOf(Intent intent) {
        if (intent.getComponent() == null) return null;
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Finds a shown view by its id name, or else by its text: the first match on screen, or else
     * the first one scrolled into view, as a finger scrolling its list would.
     */
    public View find(String target) {
        View root = current().getWindow().getDecorView();
        int id = current().getResources().getIdentifier(target, "id", current().getPackageName());
        List<View> matches = new ArrayList<>();
        if (id != 0) find(root, id, null, true, matches);
        if (matches.isEmpty()) find(root, 0, target, true, matches);
        if (matches.isEmpty()) find(root, 0, target, false, matches);
        View view = null;
        for (View match : matches) {
            if (view == null && match.getGlobalVisibleRect(new Rect())) view = match;
        }
        if (view == null && !matches.isEmpty()) {
            view = matches.get(0);
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Views the screen builds in code have no id name: they go by the screen's field name.
        for (Class<?> c = current().getClass(); view == null && c != Activity.class; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(target);
                field.setAccessible(true);
                view = (View) field.get(current());
            } catch (ReflectiveOperationException | ClassCastException e) {
                // not a field of this class
            }
        }
        if (view == null) throw new IllegalArgumentException("no view " + target + " on " + current());
        return view;
    }

    private static void find(View view, int id, String text, boolean exact, List<View> matches) {
        if (!view.isShown()) return;
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (id != 0 ? view.getId() == id
                : shown != null && (exact ? shown.equals(text) : shown.contains(text))) {
            matches.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                find(group.getChildAt(i), id, text, exact, matches);
            }
        }
    }

    /** Taps a view as a finger would; an item of a list is tapped through its list. */
    public Host tap(String target) {
        View view = find(target);
        View item = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                settle();
                return this;
            }
            item = (View) parent;
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performClick();
        } else {
            // The finger lands on the middle of the view's shown part and the window hands the touch down.
            Rect shown = shown(view);
            long now = SystemClock.uptimeMillis();
            touch(now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY());
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            touch(now, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY());
        }
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        settle();
        return this;
    }

    /** Drags a finger across the middle 60% of the view: left, right, up or down. */
    public Host swipe(String target, String direction) {
        int way = java.util.Arrays.asList("left", "right", "up", "down").indexOf(direction);
        if (way < 0) throw new IllegalArgumentException("swipe left, right, up or down, not " + direction);
        Rect shown = shown(find(target));
        float dx = way == 0 ? -0.3f * shown.width() : way == 1 ? 0.3f * shown.width() : 0;
        float dy = way == 2 ? -0.3f * shown.height() : way == 3 ? 0.3f * shown.height() : 0;
        float x = shown.exactCenterX() - dx, y = shown.exactCenterY() - dy;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            touch(down, MotionEvent.ACTION_MOVE, x + 2 * dx * i / 10, y + 2 * dy * i / 10);
        }
        touch(down, MotionEvent.ACTION_UP, x + 2 * dx, y + 2 * dy);
        waitFor(500);
        return this;
    }

    /** The part of the view inside the window, in window coordinates. */
    private static Rect shown(View view) {
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            shown.set(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        }
        return shown;
    }

    private void touch(long down, int action, float x, float y) {
        current().getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Sets the active network: wifi, mobile (Robolectric's default) or off. */
    public Host network(String kind) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        switch (kind) {
            case "off": shadowOf(cm).setActiveNetworkInfo(null); break;
            case "wifi": case "mobile":
                shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        kind.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
                break;
            default: throw new IllegalArgumentException("network wifi, mobile or off, not " + kind);
        }
        settle();
        return this;
    }

    public Host type(String target, String text) {
        ((EditText) find(target)).setText(text);
        settle();
        return this;
    }

    public Host back() {
        current().onBackPressed();
        settle();
        return this;
    }

    /** From now on the microphone hears a sine of hz (0: silence). */
    public Host microphone(double... hz) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            /** 16-bit little-endian samples, as the chord capture reads them. */
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                short[] samples = new short[size / 2];
                readInShortArray(samples, 0, samples.length, blocking);
                for (int i = 0; i < samples.length; i++) {
                    buffer[offset + 2 * i] = (byte) samples[i];
                    buffer[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
                }
                return samples.length * 2;
            }

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    double v = 0;
                    for (double f : hz) {
                        v += Math.sin(2 * Math.PI * f * sample / record.getSampleRate());
                    }
                    buffer[offset + i] = (short) (hz.length == 0 ? 0 : 12000 * v / hz.length);
                }
                // A read takes as long as its samples last, as on a device.
                try {
                    Thread.sleep(size * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        return this;
    }

    public Host permission(String permission, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = current().checkSelfPermission(request.requestedPermissions[i]);
            }
            current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        settle();
        return this;
    }

    /** Gives the camera screen a frame from an image file, where no camera device is. */
    public Host camera(String imageFile) {
        Bitmap frame = BitmapFactory.decodeFile(imageFile);
        ((CameraActivity) current()).feedFrame(frame);
        settle();
        return this;
    }

    public Host screenshot(String pngFile) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(pngFile))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return this;
    }

    /** Capture threads running now that were not running earlier. */
    public static long capturing(java.util.Set<Thread> earlier) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.velnofen.android.audio.CaptureThread
                && t.isAlive() && !earlier.contains(t)).count();
    }

    /** The texts shown on the current screen, in view order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
