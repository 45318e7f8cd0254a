package com.velnofen.android;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under its host (Robolectric): launches SplashScreenActivity through App with the
 * stand-in game server, then runs the steps given in -Dsteps (';'-separated), printing the current
 * screen and its texts after each. Steps: tap:ID_OR_TEXT, type:ID=TEXT, swipe:ID,left|right|up|down, back,
 * wait:MS, mic:HZ[,HZ...] (a chord of tones; 0: silence), network:wifi|mobile|off, camera:IMAGE_FILE,
 * grant:PERMISSION, deny:PERMISSION, shot:FILE.png.
 * Run: mvn -q test -Dtest=Start -Dsteps="wait:4000;tap:..."
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        Host host = new Host().launch();
        print("start", host);
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            String[] s = step.trim().split(":", 2);
            String arg = s.length > 1 ? s[1] : "";
            switch (s[0]) {
                case "tap": host.tap(arg); break;
                case "type": host.type(arg.split("=", 2)[0], arg.split("=", 2)[1]); break;
                case "swipe": host.swipe(arg.split(",", 2)[0], arg.split(",", 2)[1]); break;
                case "network": host.network(arg); break;
                case "back": host.back(); break;
                case "wait": host.waitFor(Long.parseLong(arg)); break;
                case "mic": host.microphone(Arrays.stream(arg.split(",")).mapToDouble(Double::parseDouble).filter(hz -> hz > 0).toArray()); break;
                case "camera": host.camera(arg); break;
                case "grant": host.permission("android.permission." + arg, true); break;
                case "deny": host.permission("android.permission." + arg, false); break;
                case "shot": host.screenshot(arg); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            print(step, host);
        }
    }

    private static void print(String step, Host host) {
        System.out.println("> " + step + "\n  screen: " + host.current().getClass().getSimpleName()
                + "\n  texts: " + host.texts()
                + (host.opened().isEmpty() ? "" : "\n  opened: " + host.opened()));
    }
}
