/*
 * Stand-in for the Android port of javax.sound.midi, which no registry here serves: the bytes of
 * one MIDI message.
 */
package com.jp.kshoji.javax.sound.midi;

public abstract class MidiMessage {
    protected byte[] data = new byte[0];
}
