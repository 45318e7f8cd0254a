/*
 * Plays a song's MIDI file with a scrolling strip of chord cards and per-instrument mute buttons.
 * openMidi loads everything on a background thread: it reads tempo, length and instrument tracks,
 * builds chord cards from the track named NOTAS, and opens a software synthesizer and a
 * MidiProcessor. The processor then calls onEvent for every event. Notes from allowed tracks go to
 * the synthesizer's receiver, while sounding NOTAS notes only scroll and highlight the strip, and
 * the seek bar follows the elapsed time. Track buttons edit activesTracks, which onEvent checks,
 * and the speed buttons and seek bar rewrite tempo or position and restart the processor. A camera
 * mode swaps the scene for a camera fragment that can record a clip and show its thumbnail.
 */
package com.velnofen.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jp.kshoji.javax.sound.midi.InvalidMidiDataException;
import com.jp.kshoji.javax.sound.midi.Receiver;
import com.jp.kshoji.javax.sound.midi.ShortMessage;
import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOff;
import com.leff.midi.event.NoteOn;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TrackName;
import com.leff.midi.util.MidiEventListener;
import com.leff.midi.util.MidiProcessor;
import com.velnofen.android.classes.Chord;
import com.velnofen.android.classes.ChordTime;
import com.velnofen.android.components.Camera2BasicFragment;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.components.NoteSmallFragment;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilNoteMidi;
import com.velnofen.android.util.UtilTasks;
import com.sun.media.sound.SF2Soundbank;
import com.sun.media.sound.SoftSynthesizer;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Also the processor's listener: onStart and onStop only log, and onEvent does the playback work.
 */
public class SongActivity extends CustomActivity implements MidiEventListener {

    ImageButton btnPlay;
    ImageButton btnCamera;

    Button btnSlower;
    Button btnSlow;
    Button btnNormal;

    ProgressBar progressBar;
    SeekBar seekBar;

    ImageButton btnRec;

    /**
     * Created anew each time camera mode opens; btnRec, which uses it, only becomes visible then.
     */
    Camera2BasicFragment fragmentCamera;

    MidiFile midi;
    /**
     * One entry per sounding note of the NOTAS track, in file order; index i here matches index i
     * of notesView.
     */
    ArrayList<ChordTime> notes;
    /**
     * Filled on the UI thread in the same order as notes, so one chord index picks both the timing
     * and its card.
     */
    ArrayList<NoteSmallFragment> notesView;
    /**
     * Synthesizer input; every note forwarded from onEvent is sent here.
     */
    private Receiver recv;
    ImageButton btnTrack1, btnTrack2, btnTrack3, btnTrack4;
    /**
     * Icon resource names, added in the same order as activesTracks, so index i of both lists
     * describes track button i+1.
     */
    ArrayList<String> iconsTracks = new ArrayList<>();
    int updateTiming = -1;
    FrameLayout viewContentScene1;
    FrameLayout viewContentCamera;
    FrameLayout contentPolaroid;
    MidiProcessor processorNotes;
    CharacterFragment character;
    View vCharacter;
    BasicTime.TaskHandle intervalRecording;
    HorizontalScrollView scrollView;
    FrameLayout noteDuration;
    /**
     * Index into notesView of the next chord card to highlight; each sounding note on the "NOTAS"
     * track sets it from that note's time and then advances it.
     */
    int lastChord = 0;
    /**
     * Latest non-zero elapsed time from the processor, in ms; it drives the seek bar and is where
     * changeTempo resumes.
     */
    long lastMs = 0;
    /**
     * Seek target in ms, updated while the thumb moves and applied only when it is released.
     */
    long changeSongToMs = 0;
    boolean updateSeekBar = true;
    /**
     * Set only at the end of a successful load; the speed buttons, the seek bar and changeTempo do
     * nothing while it is false.
     */
    boolean midiLoaded = false;
    SoftSynthesizer synth;
    /**
     * Tempo in bpm read from the first track at load. changeTempo scales from it but never changes
     * it, and every tick-to-ms conversion in this class uses it.
     */
    float actualTempo = 0;

    /**
     * Uppercase names of instrument tracks that should sound; onEvent drops events from other
     * named tracks except BASS, COUNT IN and NOTAS.
     */
    ArrayList<String> activesTracks = new ArrayList<>();
    /**
     * Never changed in the shown code, so every forwarded note goes to channel 0.
     */
    private int channel = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a TABLET device gets the tablet layout; every other device type uses the phone
        // layout.
        int layout = R.layout.activity_song;
        Util.DeviceType dt = Util.getInstance().device;
        if (dt != Util.DeviceType.PHONE) {
            if (dt == Util.DeviceType.TABLET) {
                layout = R.layout.activity_song_tablet;
            }
        }

        setContentView(layout);
        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        TextView txtTitleSong = (TextView) findViewById(R.id.txtTitleSong);

        TextView txtSubTitleSong = (TextView) findViewById(R.id.txtSubTitleSong);

        btnSlower = (Button) findViewById(R.id.btnSlower);
        btnSlow = (Button) findViewById(R.id.btnSlow);
        btnNormal = (Button) findViewById(R.id.btnNormal);

        btnRec = (ImageButton) findViewById(R.id.btnRec);

        btnCamera = (ImageButton) findViewById(R.id.btnCamera);
        viewContentScene1 = (FrameLayout) findViewById(R.id.viewContentScene1);
        viewContentCamera = (FrameLayout) findViewById(R.id.viewContentCamera);
        contentPolaroid = (FrameLayout) findViewById(R.id.contentPolaroid);

        viewContentCamera.setVisibility(View.INVISIBLE);
        contentPolaroid.setVisibility(View.INVISIBLE);
        // Recording is only offered in camera mode.
        btnRec.setVisibility(View.INVISIBLE);

        btnTrack1 = (ImageButton) findViewById(R.id.btnTrack1);
        btnTrack2 = (ImageButton) findViewById(R.id.btnTrack2);
        btnTrack3 = (ImageButton) findViewById(R.id.btnTrack3);
        btnTrack4 = (ImageButton) findViewById(R.id.btnTrack4);

        // Hidden until loading knows how many instrument tracks the song has.
        btnTrack1.setVisibility(View.INVISIBLE);
        btnTrack2.setVisibility(View.INVISIBLE);
        btnTrack3.setVisibility(View.INVISIBLE);
        btnTrack4.setVisibility(View.INVISIBLE);

        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        noteDuration = (FrameLayout) findViewById(R.id.noteDuration);
        // Shown once loading finishes; its width is kept at 0 here and again whenever a chord note
        // plays.
        noteDuration.setVisibility(View.INVISIBLE);

        this.scrollView.setVerticalScrollBarEnabled(false);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        // Consuming every touch stops the user from scrolling the chord strip by hand; only
        // onEvent moves it.
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewGroup.LayoutParams params = noteDuration.getLayoutParams();
        params.width = 0;
        noteDuration.setLayoutParams(params);

        findViewById(R.id.btnClosePolaroid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentPolaroid.setVisibility(View.INVISIBLE);
            }
        });

        // Toggles recording on the camera fragment; while recording, the record icon blinks.
        btnRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment's recording flag, not the icon, decides whether this press starts
                // or stops.
                if (fragmentCamera.mIsRecordingVideo) {
                    // The blink timer is stopped before the idle image is set, so a pending flip
                    // cannot replace it.
                    intervalRecording.invalidate();
                    btnRec.setImageResource(R.mipmap.btn_grabar);
                    try {
                        // Stopping returns a thumbnail of the clip, shown in the polaroid overlay;
                        // any failure is only printed and the overlay stays hidden.
                        Bitmap thumbnail = fragmentCamera.stopRecordingVideo();
                        ((ImageView)findViewById(R.id.imgPolaroid)).setImageBitmap(thumbnail);
                        contentPolaroid.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    fragmentCamera.startRecordingVideo();

                    // Every 400 ms the icon flips between the idle and recording images; the
                    // handle is kept so the stop branch can cancel it.
                    intervalRecording = BasicTime.setInterval(new Runnable() {
                        @Override
                        public void run() {
                            if (resourceIconBtnRecord == R.mipmap.btn_grabar) {
                                resourceIconBtnRecord = R.mipmap.btn_grabando;
                            } else {
                                resourceIconBtnRecord = R.mipmap.btn_grabar;
                            }
                            btnRec.setImageResource(resourceIconBtnRecord);
                        }
                    }, 400);
                }
            }
        });

        // Switches between the scene and the camera view; btnRec's visibility doubles as the
        // record of which mode is on.
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                if (btnRec.getVisibility() == View.INVISIBLE) {
                    btnRec.setVisibility(View.VISIBLE);
                    viewContentScene1.setVisibility(View.INVISIBLE);
                    viewContentCamera.setVisibility(View.VISIBLE);
                    // A new camera fragment replaces the previous one each time camera mode opens.
                    fragmentCamera = Camera2BasicFragment.newInstance();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.viewContentCamera, fragmentCamera).commit();
                } else {
                    // Leaving camera mode only hides its views; the fragment stays in its
                    // container.
                    viewContentScene1.setVisibility(View.VISIBLE);
                    viewContentCamera.setVisibility(View.INVISIBLE);
                    btnRec.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Each track button's tag is the uppercase track name set during loading. A press adds the
        // name to activesTracks or removes it, which onEvent reads on that track's next event, and
        // swaps the icon for its _off variant or back. Buttons 2 to 4 do the same with their own
        // index.
        btnTrack1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String track = (String) view.getTag();
                if (activesTracks.contains(track)) {
                    // The muted icon is the icon name plus _off, for example track_guitar becomes
                    // track_guitar_off.
                    int res = Util.getImageId(SongActivity.this, iconsTracks.get(0) + "_off");
                    activesTracks.remove(track);
                    btnTrack1.setImageResource(res);
                } else {
                    int res = Util.getImageId(SongActivity.this, iconsTracks.get(0));
                    btnTrack1.setImageResource(res);
                    activesTracks.add(track);
                }
            }
        });
        btnTrack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String track = (String)view.getTag();
                if (activesTracks.contains(track)) {
                    int res = Util.getImageId(SongActivity.this, iconsTracks.get(1)  + "_off");
                    activesTracks.remove(track);
                    btnTrack2.setImageResource(res);
                } else {
                    int res = Util.getImageId(SongActivity.this, iconsTracks.get(1));
                    btnTrack2.setImageResource(res);
                    activesTracks.add(track);
                }
            }
        });
        btnTrack3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String track = (String)view.getTag();
                if (activesTracks.contains(track)) {
                    int res = Util.getImageId(SongActivity.this, iconsTracks.get(2)  + "_off");
                    activesTracks.remove(track);
                    btnTrack3.setImageResource(res);
                } else {
                    int res = Util.getImageId(SongActivity.this, iconsTracks.get(2));
                    btnTrack3.setImageResource(res);
                    activesTracks.add(track);
                }
            }
        });

        btnTrack4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String track = (String)view.getTag();
                if (activesTracks.contains(track)) {
                    int res = Util.getImageId(SongActivity.this, iconsTracks.get(3)  + "_off");
                    activesTracks.remove(track);
                    btnTrack4.setImageResource(res);
                } else {
                    int res = Util.getImageId(SongActivity.this, iconsTracks.get(3));
                    btnTrack4.setImageResource(res);
                    activesTracks.add(track);
                }
            }
        });
        // Each speed button first resets all three to the unselected look and then marks itself.
        // Factors are relative to the file's tempo: 0.5 here, 0.7 for btnSlow and 1.0 for
        // btnNormal.
        btnSlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! midiLoaded) {
                    return;
                }

                btnSlower.setBackgroundResource(R.mipmap.btn_chords_on);
                btnSlower.setTextColor(getResources().getColor(R.color.colorWhite));

                btnSlow.setBackgroundResource(R.mipmap.btn_chords_on);
                btnSlow.setTextColor(getResources().getColor(R.color.colorWhite));

                btnNormal.setBackgroundResource(R.mipmap.btn_chords_on);
                btnNormal.setTextColor(getResources().getColor(R.color.colorWhite));

                Button btn = (Button) view;
                btn.setTextColor(getResources().getColor(R.color.greenDark));
                btn.setBackgroundResource(R.mipmap.btn_chords_off);

                // Half the file's tempo, for example 120 bpm becomes 60.
                changeTempo(0.5f);
            }
        });
        btnSlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! midiLoaded) {
                    return;
                }

                btnSlower.setBackgroundResource(R.mipmap.btn_chords_on);
                btnSlower.setTextColor(getResources().getColor(R.color.colorWhite));

                btnSlow.setBackgroundResource(R.mipmap.btn_chords_on);
                btnSlow.setTextColor(getResources().getColor(R.color.colorWhite));

                btnNormal.setBackgroundResource(R.mipmap.btn_chords_on);
                btnNormal.setTextColor(getResources().getColor(R.color.colorWhite));

                Button btn = (Button) view;
                btn.setTextColor(getResources().getColor(R.color.greenDark));
                btn.setBackgroundResource(R.mipmap.btn_chords_off);

                // Seventy percent of the file's tempo, for example 120 bpm becomes 84.
                changeTempo(0.7f);
            }
        });
        btnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (! midiLoaded) {
                    return;
                }

                btnSlower.setBackgroundResource(R.mipmap.btn_chords_on);
                btnSlower.setTextColor(getResources().getColor(R.color.colorWhite));

                btnSlow.setBackgroundResource(R.mipmap.btn_chords_on);
                btnSlow.setTextColor(getResources().getColor(R.color.colorWhite));

                btnNormal.setBackgroundResource(R.mipmap.btn_chords_on);
                btnNormal.setTextColor(getResources().getColor(R.color.colorWhite));

                Button btn = (Button) view;
                btn.setTextColor(getResources().getColor(R.color.greenDark));
                btn.setBackgroundResource(R.mipmap.btn_chords_off);

                // Restores the tempo written in the file.
                changeTempo(1.0f);
            }
        });

        Util.getInstance().stopBackgroundMusic();

        notes = new ArrayList<>();
        notesView = new ArrayList<>();

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Disabled until loading finishes and sets the song duration that its progress is scaled
        // by.
        seekBar.setEnabled(false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (! midiLoaded) {
                    return;
                }

                // Progress is a percentage of the song duration: 25 on a 200000 ms song gives
                // 50000 ms. Only the target is recorded here; it is applied on release.
                changeSongToMs = progress * Util.getInstance().songSelected.getDuration() / 100;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (! midiLoaded) {
                    return;
                }

                updateSeekBar = false;
                updateTiming = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (! midiLoaded) {
                    return;
                }

                // The processor jumps to the chosen position, then restarts after 300 ms, and the
                // play button shows it playing; the next chord note sets the chord index from its
                // time.
                processorNotes.setElapsed(changeSongToMs);
                BasicTime.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        processorNotes.start();
                        btnPlay.setSelected(true);
                        btnPlay.setImageResource(R.mipmap.pause);
                        lastChord = 0;
                    }
                }, 300);
            }
        });

        txtTitleSong.setText(Util.getInstance().songSelected.getTitle());
        txtSubTitleSong.setText(Util.getInstance().songSelected.getArtist());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(listenerBtnPlay);

        // Starts in the playing look but hidden behind the progress bar; openMidi switches it to
        // the play icon and shows it once loading is done.
        btnPlay.setSelected(true);
        btnPlay.setImageResource(R.mipmap.pause);
        btnPlay.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        FrameLayout container = (FrameLayout) findViewById(R.id.contentCharacter);
        // The character view is built and added here; onResume loads it and starts its animation.
        character = new CharacterFragment();
        character.setContext(this);
        vCharacter = character.getView(this, container);
        container.addView(vCharacter);

        // Loads the MIDI file, chord strip and synthesizer on a background thread, once for the
        // screen.
        openMidi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Held off until openMidi, started in onCreate, finishes and sets it back to true; a later
        // resume leaves it false.
        updateSeekBar = false;

        // The screen and the play event are logged under the song's title and artist joined by "
        // by ".
        Util.getInstance().saveAnalyticsScreen(this, Util.getInstance().songSelected.getTitle() + " by " + Util.getInstance().songSelected.getArtist());
        Util.getInstance().saveAnalyticsEvent("id-" + Util.getInstance().songSelected.getTitle() + " by " + Util.getInstance().songSelected.getArtist(), Util.getInstance().songSelected.getTitle() + " by " + Util.getInstance().songSelected.getArtist(), "Song", "PlaySong");
        character.loadCharacterSaved();
        character.reloadCharacter();
        character.showCharacter();
        character.playAnimation(CharacterFragment.animationFramesHappy, true, null);

        checkDailyTask(UtilTasks.CheckDailyTask.UNLOCK_SONG, "", "", Util.AchievementType.DAILY_TASKS);
        // The achievement key is the title lowercased with spaces turned into underscores, for
        // example My Song becomes my_song.
        Util.getInstance().checkAchievementsCompleted(Util.getInstance().songSelected.getTitle().toLowerCase().replace(" ", "_"), Util.AchievementType.UNLOCK_SONG);
    }

    /**
     * Selected means playing: a press either stops the processor and shows the play icon, or
     * starts it and shows pause. The button only becomes visible once loading has created
     * processorNotes.
     */
    View.OnClickListener listenerBtnPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            if (btnPlay.isSelected()) {
                btnPlay.setSelected(false);
                btnPlay.setImageResource(R.mipmap.play);
                // stop
                processorNotes.stop();
                character.playAnimation(CharacterFragment.animationFramesBlink, true, null);
            } else {
                // play
                processorNotes.start();
                btnPlay.setSelected(true);
                btnPlay.setImageResource(R.mipmap.pause);

                character.playAnimation(CharacterFragment.animationFramesDance, true, null);
                // Playing the song is what the daily PLAY_SONG task of this song asks for.
                checkDailyTask(UtilTasks.CheckDailyTask.PLAY_SONG, getString(R.string.DAILY_TASK_PLAY_PLAY_SONG) + " " + Util.getInstance().songSelected.getTitle(), "", Util.AchievementType.PLAY_SONG);
            }
        }
    };

    /**
     * Current image of the blinking record button, flipped by the recording interval.
     */
    private int resourceIconBtnRecord = R.mipmap.btn_grabar;
    /**
     * Releases playback before finishing, so no more notes reach the synthesizer once the screen
     * closes.
     */
    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            releasePlayback();
            SongActivity.this.finish();
        }
    };

    /**
     * Tears down in order: the processor stops and drops its listeners first, so onEvent stops
     * sending to recv, and then the synthesizer and its receiver are closed. It may run twice,
     * from the back button and from onDestroy; on a second pass the state checks skip the
     * processor and synthesizer steps.
     */
    private void releasePlayback() {
        // Only a running or started processor is stopped, unregistered and reset; one that never
        // started is left alone.
        if (processorNotes != null && (processorNotes.isRunning() || processorNotes.isStarted())) {
            processorNotes.stop();
            processorNotes.unregisterAllEventListeners();
            processorNotes.reset();
        }

        if (synth != null && synth.isOpen()) {
            synth.close();
        }

        if (recv != null) {
            recv.close();
        }
    }

    /**
     * Leaving by the system back key skips listenerBtnBack, so the processor, synthesizer and
     * receiver are released here too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayback();
    }

    /**
     * Plays the interface sound and opens TunnerActivity on top of this screen.
     */
    View.OnClickListener listenerBtnTuner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);

            Intent intent = new Intent().setClass(SongActivity.this, TunnerActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onStart(boolean fromBeginning) {
        if (fromBeginning) {
            System.out.println("SONGPLAYER:  Started!");
        } else {
            System.out.println("SONGPLAYER:  resumed");
        }
    }

    @Override
    public void onEvent(MidiEvent event, MidiTrack track, long timeStamp, long ms) {
        // A zero ms is skipped, so lastMs keeps the last real position.
        if (ms != 0) {
            lastMs = ms;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Percent of the song played: lastMs 30000 on a 120000 ms song gives 25.
                    // lastMs is read when the post runs, so it may already hold a newer value.
                    int value = (int) (lastMs * 100) / Util.getInstance().songSelected.getDuration();
                    seekBar.setProgress(value);
                }
            });
        }

        String nameTrack = "";
        // A track's name comes from its TrackName event; a track without one keeps the empty name,
        // and its notes go straight to the synthesizer.
        if (track != null) {
            for (MidiEvent eventTrack : track.getEvents()) {
                if (eventTrack.getClass().equals(TrackName.class)) {
                    TrackName tn = (TrackName) eventTrack;
                    nameTrack = tn.getTrackName().toUpperCase();

                    // solo siguen procesando los eventos de las pistas que deben sonar y las de las notas
                    if (!nameTrack.equals("BASS")
                    && !nameTrack.equals("COUNT IN")
                    && !nameTrack.equals("NOTAS")
                    && !activesTracks.contains(nameTrack)) {
                        return;
                    }
                }
            }
        }

        // Only sounding note-ons of NOTAS move the strip; a NOTAS note-on with velocity 0 falls to
        // the else branch and is sent to the synthesizer like any other note.
        if (nameTrack.equals("NOTAS") && event.getClass().equals(NoteOn.class) && ((NoteOn) event).getVelocity() > 0) {
            // Animation of the notes
            SongActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = noteDuration.getLayoutParams();
                    params.width = 0;
                    noteDuration.setLayoutParams(params);
                }
            });

            // The card is the first whose chord starts at this note's time, so the strip stays
            // in step with the audio after a seek or a speed change.
            int from = (int) (event.getTick() * (60000f / (actualTempo * midi.getResolution())));
            // The conversion uses the file's tempo rather than the changed one, so the time
            // matches the from values computed at load: tick 960 at resolution 480 and 120 bpm
            // gives 960 × 60000 / 57600 = 1000 ms. Scanning down from the end leaves lastChord at
            // the lowest matching index; with no match it keeps its previous value.
            for (int i = notes.size() - 1; i >= 0; i--) {
                if (notes.get(i).getFrom() == from) lastChord = i;
            }
            // Copied into a final local so the posted task sees this chord even after lastChord is
            // advanced below.
            final int chord = lastChord;
            // The strip's views are moved on the UI thread, which also fills notesView.
            SongActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each chord card is 60 dp wide, so scrolling by chord cards brings the
                    // current chord to the start of the strip.
                    scrollView.scrollTo(chord * Util.convertDpToPixel(60, SongActivity.this), 0);

                    // All cards are dimmed to 0.4 and only the current one is shown fully; an
                    // index past the end, as after the last chord, only dims.
                    for (NoteSmallFragment view : notesView) {
                        view.setAlpha(0.4f);
                    }

                    if (chord < notesView.size()) {
                        notesView.get(chord).setAlpha(1.0f);
                    }
                }
            });

            SongActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = noteDuration.getLayoutParams();
                    params.width = 0;
                    noteDuration.setLayoutParams(params);
                }
            });

            // Advanced after each chord note, so when the next note's time matches no card, the
            // following card is highlighted.
            lastChord++;
        } else {
            // Notes go to the synthesizer with the processor's timestamp; events other than
            // note-on and note-off, such as tempo or name events, are not forwarded.
            if (event.getClass().equals(NoteOn.class)) {
                NoteOn noteOn = (NoteOn) event;
                try {
                    ShortMessage myMsg = new ShortMessage();
                    // channel is 0 here, so every track plays with the program set on channel 0 at
                    // load.
                    myMsg.setMessage(ShortMessage.NOTE_ON, this.channel, noteOn.getNoteValue(), noteOn.getVelocity());
                    this.recv.send(myMsg, timeStamp);
                } catch (InvalidMidiDataException e) {
                    e.printStackTrace();
                }
            } else if (event.getClass().equals(NoteOff.class)) {
                NoteOff noteOff = (NoteOff) event;
                try {
                    ShortMessage myMsg = new ShortMessage();
                    myMsg.setMessage(ShortMessage.NOTE_OFF, this.channel, noteOff.getNoteValue(), noteOff.getVelocity());
                    this.recv.send(myMsg, timeStamp);
                } catch (InvalidMidiDataException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStop(boolean fromEnd) {
        if (fromEnd) {
            System.out.println("SONGPLAYER:  Finished!");
        } else {
            System.out.println("SONGPLAYER:  paused");
        }
    }

    /**
     * Runs the whole load on a new thread and posts view changes back to the UI thread. Any
     * exception ends the load with midiLoaded false, leaving the play button hidden and the
     * progress bar showing.
     */
    public void openMidi() {
        Thread t = new Thread() {
            @Override
            public void run() {

                // path to the directory where we saved the file
                ContextWrapper cw = new ContextWrapper(SongActivity.this);
                // The app-private midis directory holds both the song file and the soundfont read
                // further down.
                File directory = cw.getDir("midis", Context.MODE_PRIVATE);

                // The file name is the song's midi name plus .midi.
                File midiFile = new File(directory, Util.getInstance().songSelected.getMidi() + ".midi");

                try {
                    midi = new MidiFile(midiFile);

                    // -1 marks that no Tempo event was found; when the first track has several,
                    // the last one wins.
                    actualTempo = -1;
                    // velocidad
                    MidiTrack tempoTrack = midi.getTracks().get(0);
                    for (MidiEvent event : tempoTrack.getEvents()) {
                        if (event.getClass().equals(Tempo.class)) {
                            Tempo tempo = (Tempo)event;
                            actualTempo = tempo.getBpm();
                        }
                    }

                    // Stays -1 when no track is named NOTAS; midi.getTracks().get(-1) below then
                    // throws and the catch ends the load.
                    int noteTrack = -1;
                    int indexTrack = 0;
                    // Obtain information about all the events in the file (these
                    // are split into separate tracks).
                    for (MidiTrack track : midi.getTracks()) {

                        // duración del track en ms; the song lasts as long as its longest track
                        int ms = (int) (track.getLengthInTicks() * (60000f / (actualTempo * midi.getResolution())));
                        // The first track overwrites any duration left from an earlier song, and
                        // later tracks replace it only when longer: tracks of 90000 and 120000 ms
                        // give 120000.
                        if (indexTrack == 0 || ms > Util.getInstance().songSelected.getDuration()) {
                            Util.getInstance().songSelected.setDuration(ms);
                        }

                        // obtener nombre del track
                        for (MidiEvent eventTrack : track.getEvents()) {
                            if (eventTrack.getClass().equals(TrackName.class)) {
                                TrackName tn = (TrackName) eventTrack;
                                // Six instrument names get an icon and start active, and both
                                // lists grow together in file order; NOTAS only records its index.
                                // Other names, such as BASS or COUNT IN, get no button and are
                                // never muted in onEvent.
                                switch (tn.getTrackName().toUpperCase()) {
                                    case "GUITAR":
                                        iconsTracks.add("track_guitar");
                                        activesTracks.add(tn.getTrackName().toUpperCase());
                                        break;
                                    case "STRINGS":
                                        iconsTracks.add("track_violin");
                                        activesTracks.add(tn.getTrackName().toUpperCase());
                                        break;
                                    case "DRUMS":
                                        iconsTracks.add("track_drums");
                                        activesTracks.add(tn.getTrackName().toUpperCase());
                                        break;
                                    case "BRASS":
                                        iconsTracks.add("track_trumpet");
                                        activesTracks.add(tn.getTrackName().toUpperCase());
                                        break;
                                    case "MELODY":
                                        iconsTracks.add("track_voice");
                                        activesTracks.add(tn.getTrackName().toUpperCase());
                                        break;
                                    case "PIANO":
                                        iconsTracks.add("track_keyboard");
                                        activesTracks.add(tn.getTrackName().toUpperCase());
                                        break;
                                    case "NOTAS":
                                        noteTrack = indexTrack;
                                        break;
                                }
                            }
                        }

                        indexTrack++;
                    }

                    // The first four active instrument tracks become the tags of the four buttons;
                    // a fifth or later track gets no button and always stays active.
                    if (activesTracks.size() > 0) {
                        btnTrack1.setTag(activesTracks.get(0));
                    }

                    if (activesTracks.size() > 1) {
                        btnTrack2.setTag(activesTracks.get(1));
                    }

                    if (activesTracks.size() > 2) {
                        btnTrack3.setTag(activesTracks.get(2));
                    }

                    if (activesTracks.size() > 3) {
                        btnTrack4.setTag(activesTracks.get(3));
                    }

                    // Only note-on events of the NOTAS track are kept; velocity-0 ones stay in the
                    // list and serve as the next event when setTo is computed.
                    ArrayList<MidiEvent> events = new ArrayList<MidiEvent>();
                    for(MidiEvent eventTrack : midi.getTracks().get(noteTrack).getEvents()) {
                        if (eventTrack.getClass().equals(NoteOn.class)) {
                            events.add(eventTrack);
                        }
                    }

                    MidiEvent event;
                    for (int i = 0; i < events.size(); i++) {
                        event = events.get(i);
                        // A velocity-0 note-on makes no card of its own.
                        if (((NoteOn)event).getVelocity() == 0) {
                            continue;
                        }

                        int ms;
                        ms = (int) (event.getTick() * (60000f / (actualTempo * midi.getResolution())));

                        // from and chord are only set when a song chord matches this note;
                        // otherwise the card is added without them.
                        ChordTime ct = new ChordTime();

                        for (Chord chord : Util.getInstance().songSelected.getChords()) {
                            // A song chord matches when its name without "m" (with Bb spelt A# as
                            // the note table does) equals the note name for this MIDI note number;
                            // if several match, the last one in the song's chord list wins.
                            if (chord.getChord().replace("m", "").replace("Bb", "A#").equals(UtilNoteMidi.getInstance().notesMidi[((NoteOn) event).getNoteValue()])) {
                                ct.setChord(chord.getChord());
                                ct.setFrom(ms);
                            }
                        }

                        // to is the time of the next note-on in the list: a note at tick 0
                        // followed by one at tick 480, at resolution 480 and 120 bpm, gets to 500
                        // ms. The last note gets no to.
                        if (i + 1 < events.size()) {
                            ms = (int) (events.get(i + 1).getTick() * (60000f / (actualTempo * midi.getResolution())));
                            ct.setTo(ms);
                        }

                        notes.add(ct);
                    }

                    // Card views are inflated here but added on the UI thread; the posts run in
                    // order, so the strip and notesView keep the order of notes.
                    final LinearLayout contentScrollNotes = (LinearLayout) findViewById(R.id.contentScrollNotes);

                    boolean first = true;
                    for (final ChordTime ct: notes) {
                        final NoteSmallFragment nsf = new NoteSmallFragment();

                        final View vNote = nsf.getView(SongActivity.this, contentScrollNotes);
                        SongActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentScrollNotes.addView(vNote);
                            }
                        });

                        nsf.setNote(ct.getChord());
                        nsf.setAlpha(0.6f);
                        nsf.visibilityImgBack(View.INVISIBLE);

                        // The first card starts fully visible and is pushed 500 px in from the
                        // left edge of the strip.
                        if (first) {
                            nsf.setAlpha(1f);

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vNote.getLayoutParams();
                            params.setMargins(500, 0, 0, 0);
                            vNote.setLayoutParams(params);

                            first = false;
                        }

                        SongActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notesView.add(nsf);
                            }
                        });
                    }

                    // The soundfont is loaded only if the file exists in the midis directory;
                    // otherwise the synthesizer is used without it.
                    File gottenFile = new File(directory, "fluidr3gm2_2.SF2/fluidr3gm2_2.SF2");
                    synth = new SoftSynthesizer();
                    synth.open();

                    if (gottenFile.exists()) {
                        FileInputStream inputStream = new FileInputStream(gottenFile);
                        SF2Soundbank soundbank = new SF2Soundbank(inputStream);
                        synth.loadAllInstruments(soundbank);
                    }

                    // Channels 0 and 1 get programs 0 and 1; onEvent sends only on channel 0.
                    synth.getChannels()[0].programChange(0);
                    synth.getChannels()[1].programChange(1);
                    recv = synth.getReceiver();

                    // Created last, after recv exists, because onEvent sends to recv as soon as
                    // the processor starts.
                    processorNotes = new MidiProcessor(midi);
                    processorNotes.registerEventListener(SongActivity.this, MidiEvent.class);

                    // Switches the play button to its stopped look, since nothing plays until the
                    // user presses it.
                    SongActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnPlay.setSelected(false);
                            btnPlay.setImageResource(R.mipmap.play);
                            noteDuration.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            btnPlay.setVisibility(View.VISIBLE);

                            // Buttons without a matching instrument track are shown faded to 20 %
                            // opacity and disabled; fill-after keeps that alpha once the animation
                            // ends.
                            if (iconsTracks.size() > 0) {
                                int res = Util.getImageId(SongActivity.this, iconsTracks.get(0));
                                btnTrack1.setImageResource(res);
                            } else {
                                AlphaAnimation anim = new AlphaAnimation(0.2f, 0.2f);
                                anim.setFillAfter(true);
                                btnTrack1.startAnimation(anim);
                                btnTrack1.setEnabled(false);
                            }

                            if (iconsTracks.size() > 1) {
                                int res = Util.getImageId(SongActivity.this, iconsTracks.get(1));
                                btnTrack2.setImageResource(res);
                            } else {
                                AlphaAnimation anim = new AlphaAnimation(0.2f, 0.2f);
                                anim.setFillAfter(true);
                                btnTrack2.startAnimation(anim);
                                btnTrack2.setEnabled(false);
                            }

                            if (iconsTracks.size() > 2) {
                                int res = Util.getImageId(SongActivity.this, iconsTracks.get(2));
                                btnTrack3.setImageResource(res);
                            } else {
                                AlphaAnimation anim = new AlphaAnimation(0.2f, 0.2f);
                                anim.setFillAfter(true);
                                btnTrack3.startAnimation(anim);
                                btnTrack3.setEnabled(false);
                            }

                            if (iconsTracks.size() > 3) {
                                int res = Util.getImageId(SongActivity.this, iconsTracks.get(3));
                                btnTrack4.setImageResource(res);
                            } else {
                                AlphaAnimation anim = new AlphaAnimation(0.2f, 0.2f);
                                anim.setFillAfter(true);
                                btnTrack4.startAnimation(anim);
                                btnTrack4.setEnabled(false);
                            }

                            btnTrack1.setVisibility(View.VISIBLE);
                            btnTrack2.setVisibility(View.VISIBLE);
                            btnTrack3.setVisibility(View.VISIBLE);
                            btnTrack4.setVisibility(View.VISIBLE);

                            // Enabled now that the song duration it is scaled by is known.
                            seekBar.setEnabled(true);
                        }
                    });
                } catch (Exception e) {
                    // A failure leaves midiLoaded false, so the speed buttons and the seek bar
                    // stay inert and the progress bar stays visible.
                    e.printStackTrace();
                    return;
                }

                // Set once loading has succeeded, which is what enables the speed buttons, the
                // seek bar and changeTempo.
                updateSeekBar = true;
                midiLoaded = true;
            }
        };
        t.start();
    }

    /**
     * Rescales every Tempo event in every track from the file's tempo, so factors do not stack:
     * with a file at 120 bpm, 0.7 then 0.5 gives 84 then 60, not 42. The chord times stay valid
     * because onEvent converts ticks with actualTempo, which this leaves unchanged.
     */
    public void changeTempo(float factor) {
        if (! midiLoaded) {
            return;
        }

        for (MidiTrack track : midi.getTracks()) {

            for (MidiEvent eventTrack : track.getEvents()) {
                if (eventTrack.getClass().equals(Tempo.class)) {
                    Tempo t = (Tempo) eventTrack;
                    t.setBpm(actualTempo * factor);
                }
            }
        }

        // Resumes at the last known position, with the play button showing it playing; the next
        // chord note sets the chord index from its time.
        processorNotes.setElapsed(lastMs);
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                processorNotes.start();
                btnPlay.setSelected(true);
                btnPlay.setImageResource(R.mipmap.pause);
                lastChord = 0;
            }
        }, 300);

    }
}
