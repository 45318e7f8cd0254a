/*
 * Runs a screen where the user unlocks the selected song by playing its chords, in order, into the
 * microphone. onCreate shows the song's title and artist and the card image of its first chord.
 * Each onResume rebuilds the chord row and its blink through loadChords, then either asks for
 * RECORD_AUDIO or starts a CaptureThread in chord mode whose updateChord callback feeds checkNote.
 * checkNote compares each detected chord with the one at actualChord and advances on a match;
 * after the last one it stores the song id as unlocked and opens SongActivity. The listening flag,
 * actualChord and the timeout and interval handles are the state shared between these steps, and
 * onPause stops capture and the blink.
 */
package com.velnofen.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.components.ChordItemUnlockFragment;
import com.velnofen.android.listeners.UpdateTuner;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import java.util.ArrayList;
import java.util.TimerTask;

public class UnlockSongActivity extends AppCompatActivity {

    /**
     * Each stop path sets this to null, so onResume can tell whether capture has to be started
     * again.
     */
    CaptureThread mCapture;
    /**
     * Holds the latest 300 ms re-arm of listening from checkNote, while interval holds the blink
     * started by loadChords.
     */
    BasicTime.TaskHandle timeout;
    BasicTime.TaskHandle interval;

    /**
     * A matched chord clears this, so callbacks right after it are ignored until the 300 ms
     * timeout sets it again.
     */
    private boolean listening = true;

    ImageView imgCard;
    LinearLayout viewContentNotes;
    /**
     * Index in the song's chord list of the chord to play next, which is also the count already
     * matched. It survives a pause, so loadChords can restore the row; for example, 2 shows the
     * first two chords at full opacity.
     */
    int actualChord = 0;
    ArrayList<View> chords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones and any other device type get the phone layout; only tablets get the tablet one.
        if (Util.getInstance().device == Util.DeviceType.PHONE) {
            setContentView(R.layout.activity_unlock_song);
        } else if (Util.getInstance().device == Util.DeviceType.TABLET) {
            setContentView(R.layout.activity_unlock_song_tablet);
        } else {
            setContentView(R.layout.activity_unlock_song);
        }

        imgCard = findViewById(R.id.imgCard);

        Util.getInstance().stopBackgroundMusic();

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        TextView txtTitle = findViewById(R.id.txtTitleSong);
        TextView txtSubTitle = findViewById(R.id.txtSubTitleSong);

        txtTitle.setText(Util.getInstance().songSelected.getTitle());
        txtSubTitle.setText(Util.getInstance().songSelected.getArtist());
        viewContentNotes = findViewById(R.id.viewContentNotes);

        // The song needs at least one chord, since get(0) throws on an empty list. The resource
        // name is built from the chord, so "C#" gives "cardc_hash_", which is passed to
        // Util.getImageId.
        String noteCard = "card" + Util.getInstance().songSelected.getChords().get(0).getChord().replace("#", "_hash_").toLowerCase();
        // TimerTask is used here only as a Runnable; onCreate already runs on the UI thread, so
        // runOnUiThread runs it at once.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                imgCard.setImageResource(Util.getImageId(UnlockSongActivity.this, noteCard));
            }
        });

    }

    /**
     * Called from the capture callback with each detected chord. For a song of three chords,
     * matches take actualChord from 0 to 1 to 2, each time swapping the card and re-arming after
     * 300 ms. The third match makes it 3, equal to chords.size(), which ends the screen.
     */
    private void checkNote(String note){
        if (!listening){ return; }

        if (Util.getInstance().songSelected.getChords().get(actualChord).getChord().equals(note)){
            Util.getInstance().playSound(Util.SOUND_YES_1);
            this.listening = false;
            // Marks the matched chord as done; the blink moves on by itself, since it reads
            // actualChord on each tick.
            chords.get(actualChord).setAlpha(1f);
            actualChord = actualChord + 1;

            // The card image changes to the next chord while one follows; this check also avoids
            // reading past the end of the list.
            if (actualChord < Util.getInstance().songSelected.getChords().size()) {
                String noteCard = "card" + Util.getInstance().songSelected.getChords().get(actualChord).getChord().replace("#", "_hash_").toLowerCase();
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        imgCard.setImageResource(Util.getImageId(UnlockSongActivity.this, noteCard));
                    }
                });
            }

            if (actualChord == chords.size()){

                // Stopping capture here ends the chord callbacks, so nothing calls checkNote again
                // while the switch to SongActivity is pending.
                if (mCapture != null) {
                    mCapture.setRunning(false);
                    mCapture = null;
                }

                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        // Both timers are cancelled so neither fires after this screen is gone.
                        if (timeout != null) { timeout.invalidate(); }
                        if (interval != null) { interval.invalidate(); }

                        Util.getInstance().saveAnalyticsEvent(
                                "id-" + Util.getInstance().songSelected.getTitle() + " by " + Util.getInstance().songSelected.getArtist(),
                                Util.getInstance().songSelected.getTitle() + " by " + Util.getInstance().songSelected.getArtist(),
                                "Song",
                                "UnlockSong"
                        );

                        // The stored list is read, extended and written back. There is no check
                        // for an existing entry, so an id unlocked before is appended again.
                        ArrayList<String> songsUnlocked = Storage.getInstance().getSongsUnlocked(Util.context);
                        songsUnlocked.add(Util.getInstance().songSelected.getId());
                        Storage.getInstance().saveSongsUnlocked(Util.context, songsUnlocked);
                        Intent intent = new Intent().setClass(UnlockSongActivity.this, SongActivity.class);
                        startActivity(intent);
                        // finish removes this screen, so going back from SongActivity does not
                        // return here.
                        finish();
                    }
                });
            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        timeout = BasicTime.setTimeout(new Runnable() {
                            @Override
                            public void run() {
                                listening = true;
                            }
                        }, 300);
                    }
                });
            }
        }
        else{

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    timeout = BasicTime.setTimeout(new Runnable() {
                        @Override
                        public void run() {
                            listening = true;
                        }
                    },300);
                }
            });
        }

    }

    /**
     * Rebuilds one 45dp square view per chord, the ones already matched at full opacity and the
     * others dimmed to 0.4, and starts the blink for the current chord. It is called from every
     * onResume, so the old views and the old interval are cleared first so they don't pile up.
     */
    private void loadChords(){

        viewContentNotes.removeAllViews();
        chords.clear();
        if (interval != null) { interval.invalidate(); }
        int totalWidth = 0;
        for (int i = 0; i < Util.getInstance().songSelected.getChords().size(); i++) {
            String chord = Util.getInstance().songSelected.getChords().get(i).getChord();

            ChordItemUnlockFragment itemUnlockFragment = new ChordItemUnlockFragment();
            itemUnlockFragment.setContext(this);
            View view = itemUnlockFragment.getView(this, viewContentNotes);
            itemUnlockFragment.setNote(chord);

            // Each chord takes 45dp plus a 3dp left margin, so totalWidth is the row's full width;
            // four chords give 4 × (45 + 3) = 192dp, with each value converted to pixels
            // separately.
            int width = Util.convertDpToPixel(45f, this);
            int height = Util.convertDpToPixel(45f, this);

            int padding = Util.convertDpToPixel(3f, this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            params.leftMargin = padding;
            params.topMargin = 0;
            totalWidth += width + padding;

            chords.add(view);
            view.setAlpha(i < actualChord ? 1f : 0.4f);

            viewContentNotes.addView(view, params);
        }

        // The container is sized to exactly that width and centred horizontally, which keeps the
        // row in the middle.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(totalWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Util.convertDpToPixel(10f, this);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        viewContentNotes.setLayoutParams(params);

        // Blink the chord that has to be played next
        interval = BasicTime.setInterval(new Runnable() {
            @Override
            public void run() {

                // Once the last chord has matched, the index is past the list until the posted
                // switch to SongActivity cancels this interval.
                if (actualChord >= chords.size()) return;
                // Unmatched chords start at 0.4, so the first tick lifts the current one to 1.
                // Later ticks every 600 ms swap it between 1 and 0.3.
                if (chords.get(actualChord).getAlpha() == 1f) {
                    chords.get(actualChord).setAlpha(0.3f);

                } else {
                    chords.get(actualChord).setAlpha(1f);
                }
            }
        }, 600L);
    }

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stops capture and both timers before finishing, so no capture callback or timer
            // reaches this screen after it closes.
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            if (mCapture != null) {
                mCapture.setRunning(false);
                mCapture = null;
            }
            if (timeout != null) { timeout.invalidate(); }
            if (interval != null) { interval.invalidate(); }
            finish();
        }
    };

    View.OnClickListener listenerBtnTuner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCapture != null) {
                mCapture.setRunning(false);
                mCapture = null;
            }
            if (timeout != null) { timeout.invalidate(); }
            if (interval != null) { interval.invalidate(); }
            Intent intent = new Intent().setClass(UnlockSongActivity.this, TunnerActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Util.getInstance().saveAnalyticsScreen(this, "Unlock Song");

        // loadChords runs before capture starts, so the chords list is filled before checkNote
        // indexes it with actualChord.
        loadChords();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Asks on every resume without the permission, also when a rationale is due after a
            // denial, since capture is the only way to unlock the song.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    Util.PERMISSIONS_REQUEST_RECORD_AUDIO);

        } else if (mCapture == null) {

            // Starts a new capture on every resume, unless the permission answer that came just
            // before it has started one. onPause stops it.
            mCapture = new CaptureThread(new UpdateTuner() {
                @Override
                public void updateChord(String chord) {
                    checkNote(chord);
                }

                @Override
                public void updateTuner(Float statusTuner) {
                }
            });
            mCapture.setType(CaptureThread.Type.CHORD);
            mCapture.setRunning(true);
            mCapture.start();

        }
    }

    /**
     * Stops capture and the blink when the screen leaves the foreground, also by the system back
     * or home key; onResume starts both again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the blink is cancelled here; a pending 300 ms timeout may still run and set
        // listening again.
        if (mCapture != null) {
            mCapture.setRunning(false);
            mCapture = null;
        }
        if (interval != null) { interval.invalidate(); }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case Util.PERMISSIONS_REQUEST_RECORD_AUDIO: {

                // An empty result array means the request was interrupted, so capture starts only
                // on an explicit grant. A denial leaves capture off until the next onResume asks
                // again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mCapture = new CaptureThread(new UpdateTuner() {
                        @Override
                        public void updateChord(String chord) {
                            checkNote(chord);
                        }

                        @Override
                        public void updateTuner(Float statusTuner) {
                        }
                    });
                    mCapture.setType(CaptureThread.Type.CHORD);
                    mCapture.setRunning(true);
                    mCapture.start();

                }
                break;
            }
        }
    }

}
