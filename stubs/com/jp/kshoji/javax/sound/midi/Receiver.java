/*
 * Stand-in for the Android port of javax.sound.midi, which no registry here serves: where MIDI
 * messages are sent.
 */
package com.jp.kshoji.javax.sound.midi;

public interface Receiver {
    void send(MidiMessage message, long timeStamp);

    void close();
}
