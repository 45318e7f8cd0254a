/*
 * Pairs a note button number with a time value; the only constructor sets both, so the field
 * defaults never survive construction.
 */
package com.velnofen.android.classes;

import com.velnofen.android.util.UtilFollowTheMelody;

public class NoteMelody {

	private int noteButton = 0;
	private double time = UtilFollowTheMelody.TIME_SHORT;

	public NoteMelody(int noteButton, double time) {
		this.noteButton = noteButton;
		this.time = time;
	}

	public int getNoteButton() {
		return noteButton;
	}

	public void setNoteButton(int noteButton) {
		this.noteButton = noteButton;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}
}
