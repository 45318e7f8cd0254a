/*
 * Stand-in for the SF2 soundbank of the software synthesizer port, which is not rebuilt here: it
 * takes the soundfont stream and keeps nothing. Under the host it replaces the JDK's class of the
 * same name (see src/test/java/com/velnofen/android/AppTestRunner.java).
 */
package com.sun.media.sound;

import java.io.InputStream;

public class SF2Soundbank {
    public SF2Soundbank(InputStream in) {
    }
}
