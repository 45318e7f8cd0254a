package com.velnofen.android.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import com.velnofen.android.listeners.UpdateTuner;

/**
 * Tarea asícrona que captura sonido a través del microfóno y la analiza
 * para determinar la altura de la nota tocada por el usuario.
 */
public class CaptureTask extends AsyncTask<Float, Float, Void> {
	/**
	 * Listener que será notificado cuando haya una nueva
	 * medición del usuario.
	 */
	private UpdateTuner listener;

	/**
	 * Constructor por defecto 
	 * @param listener
	 */
	public CaptureTask(UpdateTuner listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Void doInBackground(Float... params) {
		// Each read fills up to 65536 bytes, 32768 16-bit mono samples, about 0.74 s of audio at
		// 44100 Hz, so one reading is published per block.
		int buffsize = 1024 * 64;
		AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffsize);

		byte[] buffer = new byte[buffsize];
		Spectrum spectrum;
		float freq;

		boolean isActive = true;

		ar.startRecording();
		while(isActive) {
			int bufferReadResult = ar.read(buffer, 0, buffsize);
			if (bufferReadResult > 0) {
				spectrum = new Spectrum(buffer, 44100);
				// params[0] must be supplied by the caller of execute; an empty argument list
				// throws here.
				freq = spectrum.getFrequency(params[0]);				
				publishProgress(freq);
			}

			// Cancellation is only checked after a read returns, so stopping can lag by up to one
			// buffer.
			if (this.isCancelled()) {
				isActive = false;
			}
		}
		ar.stop();
		ar.release();

		return null;
	}

	@Override
	protected void onProgressUpdate(Float... freq) {
		// Runs on the thread that delivers progress, so the listener receives one value per
		// analysed block.
		listener.updateTuner(freq[0]);
	}
}
