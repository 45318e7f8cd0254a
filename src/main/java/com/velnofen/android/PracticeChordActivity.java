/*
 * Runs a drill in which the player must play the lesson chord held in Util five times, each one
 * matched by a capture thread running in chord mode. onResume plays the chord, sets the shared
 * listening flag after a delay, starts the capture thread and builds five dimmed slots. Each match
 * is posted to the UI thread, where it lights the current slot, advances actualChord and sets
 * listening again; the fifth match updates daily tasks, stored achievement stats and achievement
 * checks instead. A 600 ms interval blinks the awaited slot while listening is set, and onPause
 * stops both the thread and the interval.
 */
package com.velnofen.android;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.components.ChordItemUnlockFragment;
import com.velnofen.android.components.NoteSmallFragment;
import com.velnofen.android.listeners.UpdateTuner;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilTasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

public class PracticeChordActivity extends CustomActivity {

    FrameLayout viewContentNotes;
    LinearLayout viewContentNotesPractice;
    
    /**
     * Index in chords of the slot now awaited; loadChords resets it to 0 on each resume and each
     * match but the last moves it on.
     */
    int actualChord = 0;
    ArrayList<View> chords = new ArrayList<>();
    BasicTime.TaskHandle timeout;
    BasicTime.TaskHandle interval;
    CaptureThread captureThread;
    private Set<MediaPlayer> activePlayers = new HashSet<>();
    /**
     * Gate flag set by timers on the UI thread and read in the capture callback; detections are
     * dropped while it is false.
     */
    boolean listening = false;

    MediaPlayer.OnCompletionListener releaseOnFinishListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
            activePlayers.remove(mp);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_chord);

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(listenerBtnBack);

        viewContentNotes = (FrameLayout)findViewById(R.id.viewContentNotes);
        viewContentNotesPractice = (LinearLayout)findViewById(R.id.viewContentNotesPractice);

        ImageView imgCard = (ImageView)findViewById(R.id.imgCard);
        // The drawable name comes from the chord, for example "C#" gives "card" + "c_hash_", so
        // "cardc_hash_".
        int idCard = Util.getImageId(this,  "card" +
                Util.getInstance().lessonChordSelected.replace("#", "_hash_").toLowerCase());
        imgCard.setImageResource(idCard);

        NoteSmallFragment noteSmall = new NoteSmallFragment();
        View vNote = noteSmall.getView(this, viewContentNotes);
        viewContentNotes.addView(vNote);
        noteSmall.setNote(Util.getInstance().lessonChordSelected);

        viewContentNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the note replays the chord with listening off; nothing detected in the
                // next 2000 ms counts, including the replayed chord itself.
                listening = false;
                Util.getInstance().playChord(Util.getInstance().lessonChordSelected);
                BasicTime.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        listening = true;
                    }
                },2000);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.getInstance().saveAnalyticsScreen(this, "Practice Chord");


        // The first playback starts 1000 ms after resume and listening opens 1500 ms after that,
        // 2500 ms in all.
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                Util.getInstance().playChord(Util.getInstance().lessonChordSelected);
                BasicTime.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        listening = true;
                    }
                },1500);
            }
        },1000);

        // A new capture thread is started on every resume; onPause stops it.
        captureThread = new CaptureThread(new UpdateTuner() {
            // Pitch updates are ignored; only chord detections drive the drill.
            @Override
            public void updateTuner(Float value) {

            }

            @Override
            public void updateChord(final String chord) {

                // Checked before posting, so detections outside the listening windows never reach
                // the UI thread.
                if (!listening){
                    return;
                }

                // Slot views are changed only on the UI thread; the TimerTask serves here purely
                // as a Runnable.
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        if (Util.getInstance().lessonChordSelected.equals(chord)){
                            // Cleared at once so later detections of the same chord are ignored
                            // until the next slot is armed.
                            listening = false;
                            Util.getInstance().playSound(Util.SOUND_YES_3);
                            chords.get(actualChord).setAlpha(1.0f);
                            // With five slots the fifth match (actualChord 4) lands here;
                            // listening stays false, so the blink stops and no timer in this
                            // branch sets it again.
                            if (actualChord == chords.size() - 1){
                                checkDailyTask(UtilTasks.CheckDailyTask.PRACTICE_CHORD, "",
                                        "", Util.AchievementType.PRACTICE_CHORD);

                                // The stored practice-chord count is read, incremented and written
                                // back before achievements are checked.
                                AchievementsStats achievementsStats = Storage.getInstance().getAchievementsStats(Util.context);
                                achievementsStats.setPracticeChord(achievementsStats.getPracticeChord() + 1);
                                Storage.getInstance().saveAchievementsStats(Util.context, achievementsStats);
                                Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.PRACTICE_CHORD);
                                chords.get(actualChord).setAlpha(1.0f);
                            }else{
                                // Moves to the next slot; listening returns 1500 ms later.
                                actualChord++;
                                BasicTime.setTimeout(new Runnable() {
                                    @Override
                                    public void run() {
                                        listening = true;
                                    }
                                },1500);
                            }
                        }
                    }
                });
            }

        });
        captureThread.setType(CaptureThread.Type.CHORD);
        // setRunning(false) in onPause is what ends this thread; the next resume creates a new
        // one.
        captureThread.setRunning(true);
        captureThread.start();

        // This runs on the UI thread inside onResume, so detections posted by the new thread run
        // only after it returns and always see the rebuilt list.
        loadChords();

    }

    /**
     * Stops the capture and the blink; onResume starts both again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        captureThread.setRunning(false);
        // interval is assigned by loadChords during onResume, which always runs before onPause.
        interval.invalidate();
    }

    private void loadChords(){
        // Views and the list are cleared together so that chords and the laid-out views stay
        // index-aligned after a repeated resume; the practice starts again at the first slot.
        viewContentNotesPractice.removeAllViews();
        chords.clear();
        actualChord = 0;
        int contentWidth = 0;
        // Every slot holds the same lesson chord, so the drill asks for that chord five times in a
        // row.
        String notes[] = new String[5];
        for (int i = 0; i < notes.length; i++){
            notes[i] = Util.getInstance().lessonChordSelected;
        }

        for (int i = 0; i < notes.length; i++){
            ChordItemUnlockFragment chordItemUnlockFragment = new ChordItemUnlockFragment();
            chordItemUnlockFragment.setContext(PracticeChordActivity.this);
            View v = chordItemUnlockFragment.getView(PracticeChordActivity.this,
                    viewContentNotesPractice);
            chordItemUnlockFragment.setNote(notes[i]);

            // Each slot is 45 dp square with a 3 dp left gap; at density 2.0 that is 90 px plus 6
            // px.
            int width = Util.convertDpToPixel(45, PracticeChordActivity.this);
            int height = Util.convertDpToPixel(45, PracticeChordActivity.this);
            int marginLeft = Util.convertDpToPixel(3, PracticeChordActivity.this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.leftMargin = marginLeft;
            lp.topMargin = 0;

            // Summed so the container is exactly as wide as its slots: five slots at density 2.0
            // give 5 × 96 = 480 px, which centre gravity then centres.
            contentWidth += (width + marginLeft);
            chords.add(v);

            v.setAlpha(0.4f);
            viewContentNotesPractice.addView(v, lp);
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Util.convertDpToPixel(10, this);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        viewContentNotesPractice.setLayoutParams(lp);

        // Blink the chord currently awaited while listening
        interval = BasicTime.setInterval(new Runnable() {
            @Override
            public void run() {
                if (!listening) return;
                // Slots start at 0.4, so the first tick on a slot takes it to 1.0, then it
                // alternates between 0.3 and 1.0 every 600 ms; a matched slot is set to 1.0 and
                // left there as actualChord moves on.
                if (chords.get(actualChord).getAlpha() == 1.0f){
                    chords.get(actualChord).setAlpha(0.3f);
                }else{
                    chords.get(actualChord).setAlpha(1.0f);
                }

            }
        }, 600);

    }

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            finish();
        }
    };

}
