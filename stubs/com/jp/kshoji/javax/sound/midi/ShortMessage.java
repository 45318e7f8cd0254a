/*
 * Stand-in for the Android port of javax.sound.midi, which no registry here serves: a channel
 * message of a status byte and two data bytes.
 */
package com.jp.kshoji.javax.sound.midi;

public class ShortMessage extends MidiMessage {
    public static final int NOTE_OFF = 0x80;
    public static final int NOTE_ON = 0x90;

    public void setMessage(int command, int channel, int data1, int data2) throws InvalidMidiDataException {
        if (command < 0x80 || command > 0xEF || channel < 0 || channel > 15
                || data1 < 0 || data1 > 127 || data2 < 0 || data2 > 127) {
            throw new InvalidMidiDataException("Invalid short message " + command + " " + channel + " " + data1 + " " + data2);
        }
        data = new byte[]{(byte) ((command & 0xF0) | channel), (byte) data1, (byte) data2};
    }
}
