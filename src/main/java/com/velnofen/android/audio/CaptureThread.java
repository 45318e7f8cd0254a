package com.velnofen.android.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velnofen.android.listeners.UpdateTuner;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilNoteMidi;
import com.pitchRecognitionPack.PitchDetectionResult;
import com.pitchRecognitionPack.Yin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Thread que captura sonido ambiente y lo analiza según el tipo
 * de análisis establecido.
 * @see Thread 
 */
public class CaptureThread extends Thread {
	/**
	 * Listener que será alertado con resultados.
	 */
	private UpdateTuner listener;
	
	@SuppressWarnings("javadoc")
	public enum Type {TUNER, CHORD};
	
	/**
	 * Tipo de analisis que realizará.
	 * @see #setType(Type)
	 */
	private Type type;
	
	private boolean isRunning;
	
	/**
	 * Frecuencia correspondiente a cada posición del espectro.
	 */
	public ArrayList<Double> frequencyVector = null;
	
	/**
	 * Array con los acordes soportados.
	 */
	public String[] chordTemplatesNote = new String[]{"C", "Cm", "C#", "C#m", "D", "Dm", "D#", "D#m", "E", "Em", "F", "Fm", "F#", "F#m", "G", "Gm", "G#", "G#m", "A", "Am", "Bb", "Bbm", "B", "Bm", "N"};

	private ArrayList<Integer> lastFreq;
	
	private float lastFreqUpdated;
	
	private ArrayList<String> chordDetected;
	
	/**
	 * Contructor por defecto	 
	 * @param listener
	 */
	public CaptureThread(UpdateTuner listener) {
		lastFreq = new ArrayList<Integer>();
		lastFreqUpdated = 0.0f;
		
		chordDetected = new ArrayList<String>();
		
		isRunning = false;
		
		this.listener = listener;
	}

	/**
	 * Establece si está o no capturando sonido.
	 * @param isRunning
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * Establece el tipo de analisis que efectuará - TUNER / CHORD.
	 * @param type
	 */
	public void setType(Type type) {
		this.type = type;
	}

	public int getValidSampleRates() {
		// Returns the first rate the device accepts for 16-bit input, falling back to 44100 if
		// none does.
		for (int rate : new int[] {8000, 11025, 16000, 22050, 32000, 37800, 44056, 44100, 47250, 48000}) {  // add the rates you wish to check against
			int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize > 0) {
				return rate;
			}
		}

		return 44100;
	}

	private float[] shortArrayToFloatArray(short[] shortArray){
		float[] result = new float[shortArray.length];
		for(int i = 0;i<shortArray.length;i++) {
			result[i] = (float)shortArray[i];
		}
		return result;
	}


	public void run() {
		int inRate = getValidSampleRates();
		final int minBufferSize = AudioRecord.getMinBufferSize(inRate, 
				AudioFormat.CHANNEL_IN_DEFAULT,
				AudioFormat.ENCODING_PCM_16BIT);
		// Each read takes a quarter of the minimum buffer size in shorts, so the detector gets
		// short, frequent blocks.
		final int BUFFER_SIZE = minBufferSize / 4;

		AudioRecord ar = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				inRate,
				AudioFormat.CHANNEL_IN_DEFAULT,
				AudioFormat.ENCODING_PCM_16BIT,
				minBufferSize);

		PitchDetectionResult result;
		Yin yinDetector;

		float[] publicBuffer = new float[BUFFER_SIZE];// PYIN y YIN
		
		short[] buffer = new short[BUFFER_SIZE];// AudioRecord
		

		ar.startRecording();
		while(isRunning) {
			int bufferReadResult = ar.read(buffer, 0, BUFFER_SIZE);
			// The conversion runs on the whole array even when fewer samples were read, so stale
			// samples from an earlier read may remain at the end.
			final float[] audioFloatBuffer = shortArrayToFloatArray(buffer);

			if (bufferReadResult > 0) {
				if (type == Type.TUNER) {
					yinDetector = new Yin(inRate, BUFFER_SIZE, 0.20);
					result = yinDetector.getPitch(audioFloatBuffer);
					float pitchInHz;

					// Only pitches strictly between 70 and 500 Hz are kept; anything else,
					// including a detector result with no pitch, is ignored.
					if (result.getPitch() < 500 && result.getPitch() > 70) {
						pitchInHz = result.getPitch();
						
						// Truncating to whole hertz lets small jitter still count as the same
						// reading, for example 110.4 and 110.9 both become 110.
						lastFreq.add((int) pitchInHz);
						
						// The history keeps at most the six newest readings, dropping the oldest
						// first.
						if (lastFreq.size() > 6)
							lastFreq.remove(0);
						
						// Solo se notifica cuando las últimas 6 lecturas coinciden
						if (lastFreq.size() == 6) {
							int ant = lastFreq.get(0);
							boolean camb=true;
							for (Integer item: lastFreq)
								if (item!=ant)
									camb=false;
							
							if (camb) {
								// Clearing after a notification means six more matching readings
								// are needed before the next update.
								lastFreq.clear();
								listener.updateTuner(pitchInHz);
								lastFreqUpdated = pitchInHz;
							}
								
								
						}
					
					}
				} else if (type == Type.CHORD) {
					
					int bufsize = 1024 * 4;
					byte[] mPCM = new byte[bufsize];
					
					// In chord mode a second read follows the short read, so each pass consumes
					// both blocks of audio.
					int bufferRead = ar.read(mPCM, 0, bufsize);

					if(bufferRead > 0) {
						Spectrum spectrum = new Spectrum(mPCM, inRate);
						
						if (frequencyVector == null) {
							// Bin frequencies are computed once from the first spectrum and
							// reused, which assumes its length and the rate stay the same.
							frequencyVector = converToVector(spectrum.spectrum, inRate);
						}
						
						double[] chromagram = chromagram(spectrum.spectrum, frequencyVector);						
						
						ArrayList<Double> chordArray = new ArrayList<Double>();
						for (float[] chord: Util.getInstance().chordTemplates) {
							chordArray.add((double) sum(zip(chromagram, chord)));
						}
						
						ArrayList<Double> chordArray2 = (ArrayList<Double>) chordArray.clone();
						Collections.sort(chordArray2);
						Collections.reverse(chordArray2);
						
						// Index 1 of the descending copy is the second highest score, not the
						// highest: the last template has every bin set and so always scores
						// highest. indexOf then maps that score back to its template position.
						double max = chordArray2.get(1);
						
						// Scores of 5 or less are ignored and leave the chord history unchanged.
						if (max > 5) {
							String chordDetected = chordTemplatesNote[chordArray.indexOf(max)];
							
							this.chordDetected.add(chordDetected);
							
							// The two-element history reports a chord only when two consecutive
							// detections agree.
							if (this.chordDetected.size()>1) {							
								if (this.chordDetected.get(0).equals(this.chordDetected.get(1)))
									listener.updateChord(this.chordDetected.get(0));
								
								this.chordDetected.remove(0);
							}
						}
					}
				}
			}
		}
		ar.stop();
		ar.release();
	}

	void printArray(ArrayList<Double> vector) {
		String result="";
		for (Double i: vector) {
			result += i+",";
		}
		System.out.println("INNVENIO: "+result);
	}
	
	public ArrayList<Double> converToVector(double[] input, double fs) {
		// Bin spacing is half the sample rate divided by the bin count, for example 44100 / 2 /
		// 2048 gives about 10.77 Hz.
		double factor = fs / 2.0 / input.length;

		System.out.println("INNVENIO: "+factor+" " + fs + " "+ input.length);
		
		ArrayList<Double> vector = new ArrayList<Double>();
		for (int i = 0; i < input.length; i++)
			vector.add(i * factor);
		return vector;
	}


	private double[] chromagram(double[] spectrum, ArrayList<Double> freqs) {
		double[] chromagram = new double[]{0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d, 0d};


		// The MIDI numbers 24 to 35 give one pitch class each, C through B.
		int[] baseScale = new int[]{24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35};

		for (int note = 0; note < baseScale.length; note++) {
			int midi = baseScale[note];

			ArrayList<Double> array = new ArrayList<Double>();

			for	(int octave = 0; octave < 6; octave++) {
				int midiOctave = midi + (octave * 12);

				// Only octaves from MIDI 40 to 79 are sampled, so each pitch class averages three
				// or four bins.
				if (midiOctave >= 40) {
					if (midiOctave > 79)
						break;

					double midiNoteFreq = UtilNoteMidi.getInstance().noteMidiToFreq(midiOctave);
					
					ArrayList<Double> aux = new ArrayList<Double>();
					for (Double freq: freqs)
						aux.add(Math.abs(midiNoteFreq - freq));

					// Takes the spectrum value at the bin whose frequency lies closest to the
					// note.
					array.add(spectrum[aux.indexOf(Collections.min(aux))]);
				}
			}

			chromagram[note] = sum(array) / array.size();
		}

		return chromagram;
	}

	public static ArrayList<Double> zip(double[] array1, float[] array2) {
		ArrayList<Double> array = new ArrayList<Double>();
		
		// The result has the length of the first array; the second must be at least that long.
		for (int i=0; i<array1.length; i++) {
			array.add(array1[i] * array2[i]);
		}
		
		return array;
	}
	
	public static float sum(List<Double> array) {
		float sum = 0.0f;

		for (double a: array) {
			sum += a;
		}

		return sum;
	}
	
	// This will normalize the range to [-1,1] since thats what 
	//YIN is expecting.
	private float[] byteToFloat(byte[] inData)
	{
		int bytesPerSample = 2; // fix to 2 bytes / 16 bit
		float[] data = new float[inData.length];
		int     intSample = 0;
		long    normalization_factor = (long) Math.pow(2, bytesPerSample * 8 -1);
		for (int n = 0; n < inData.length; n+=bytesPerSample)
		{
			// All we're doing here is converting from []byte
			// to short (little endian).
			intSample = (int) inData[n] & 0xFF | inData[n+1] << 8;
			// Normalization is easy, 
			// just divide by the normalization value.
			data[n] = (float) (intSample/(double)normalization_factor);
		}
		return data;
	}
}
