/*
 * Stand-in for the Android port of javax.sound.midi, which no registry here serves: thrown for a
 * message value out of its range.
 */
package com.jp.kshoji.javax.sound.midi;

public class InvalidMidiDataException extends Exception {
    public InvalidMidiDataException(String message) {
        super(message);
    }
}
