/*
 * Stand-in for the software synthesizer port (a renderer), which is not rebuilt here: it opens,
 * takes instruments and program changes, and its receiver counts the messages it is sent and
 * plays nothing. Under the host it replaces the JDK's class of the same name (see
 * src/test/java/com/velnofen/android/AppTestRunner.java).
 */
package com.sun.media.sound;

import com.jp.kshoji.javax.sound.midi.MidiMessage;
import com.jp.kshoji.javax.sound.midi.Receiver;

public class SoftSynthesizer {
    private boolean open;
    private final Channel[] channels = new Channel[16];
    private final CountingReceiver receiver = new CountingReceiver();

    public SoftSynthesizer() {
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new Channel();
        }
    }

    public static class Channel {
        public void programChange(int program) {
        }
    }

    public static class CountingReceiver implements Receiver {
        public int received;

        @Override
        public void send(MidiMessage message, long timeStamp) {
            received++;
        }

        @Override
        public void close() {
        }
    }

    public void open() {
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    public boolean loadAllInstruments(SF2Soundbank soundbank) {
        return true;
    }

    public Channel[] getChannels() {
        return channels;
    }

    public Receiver getReceiver() {
        return receiver;
    }
}
