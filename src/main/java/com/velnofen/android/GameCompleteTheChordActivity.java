/*
 * Runs a chord-completion game on a three-string fretboard of 27 note buttons. A chord is laid out
 * with some of its notes revealed, the player taps the missing notes (one per string), and a strum
 * judges the selection. Each button's integer tag (1 to 27) is its identity, and tag modulo 3
 * gives its string; getStringByButton, the strum check and every color and visibility helper rely
 * on this. Control runs onResume → start popup → startGame → showNewNote → showChord. A correct
 * strum scores, advances the chord or level and loops back to showNewNote, while a wrong one ends
 * in gameOver, whose retry calls startGame again. Progress (chord index, level index, notes
 * revealed) lives in a CompleteTheChord object saved through Storage, and the enableClick flag
 * keeps taps and strums out while a chord is being laid out.
 */
package com.velnofen.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.classes.ChordData;
import com.velnofen.android.classes.CompleteTheChord;
import com.velnofen.android.classes.NoteMelody;
import com.velnofen.android.classes.User;
import com.velnofen.android.components.NoteSmallFragment;
import com.velnofen.android.components.PopupNoMicroFragment;
import com.velnofen.android.listeners.ListenerGame;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilTasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The popup, coin and daily-task helpers called here but not declared in this class
 * (showPopupGame, showPopupGameOver, showPopupGameLevel, addCoins, refreshCoins, checkDailyTask)
 * come from CustomActivity or its ancestors.
 */
public class GameCompleteTheChordActivity extends CustomActivity {

    // Views.
    LinearLayout contentYourTurn;
    LinearLayout viewContentFooter;
    /**
     * Container for the start and game-over popups; the start and retry handlers hide and empty it
     * before a game begins.
     */
    FrameLayout viewContentPopup;
    TextView txtValueScoreGame;
    TextView txtValueHighScoreGame;
    TextView txtLevel;

    // Animations and points.
    int animateHideYourTurn = 0;
    /**
     * Together with the hide animation above, holds an animation resource id picked in onCreate by
     * device type: tablets get their own resources, and any other type keeps the phone ones.
     */
    int animateShowYourTurn = 0;
    /**
     * Base unit of reward: each correct chord scores pointsToSum × 7 × level number, each coin
     * adds pointsToSum coins, and each started game adds pointsToSum to the play count in the
     * achievement stats.
     */
    int pointsToSum = 1;

    // Variables.
    private boolean listening = false;
    private CaptureThread mCapture;

    /**
     * Melody bookkeeping that the game-over retry handler clears or sets back to these starting
     * values before calling startGame.
     */
    ArrayList<NoteMelody> gameNotes = new ArrayList<>();
    ArrayList<Integer> userNotes = new ArrayList<Integer>();
    int nextNotePosition = 1;
    int nextNotePositionUser = 0;
    int lastNotePlayed = 0;
    /**
     * Points of the current game; startGame sets it to 0 and each correct strum adds to it.
     */
    int score = 0;
    int scoreCounted = 0; // the part of score already added to the achievement points
    /**
     * Best score, read from Storage in onCreate and written back by updateScore whenever score
     * passes it; it is kept apart from the high score held in the CompleteTheChord progress
     * object.
     */
    int highScore = 0;
    /**
     * True only between the end of showChord and the next strum; both the note-button listener and
     * the strum listener return early while it is false.
     */
    boolean enableClick = false;
    /**
     * Set in onDestroy; playNote checks it so no new note sound is scheduled once the activity is
     * destroyed.
     */
    boolean stopGame = false;
    /**
     * Set when the record-audio permission is refused and consumed by the next onResume, which
     * then shows the no-microphone popup once.
     */
    boolean showPopupNoMicro = false;

    /**
     * Frees a sound's native player once it has played.
     */
    MediaPlayer.OnCompletionListener releaseOnFinishListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Both gameOver and playNote attach this one listener, so every player they create is
            // released when its sound ends.
            mediaPlayer.release();
        }
    };

    /**
     * Holds the small chord-name view built by showNextChord; it is emptied before each new chord.
     */
    FrameLayout viewContentNextChord;
    /**
     * The first button of each string (tags 1 to 3) is a plain Button without an image, so code
     * only changes its visibility. Tags 4 to 27 are ImageButtons whose picture switches between
     * the white circle and a colored note.
     */
    Button btnNote01, btnNote02, btnNote03;
    ImageButton btnNote04, btnNote05, btnNote06, btnNote07, btnNote08, btnNote09, btnNote10, btnNote11, btnNote12,
            btnNote13, btnNote14, btnNote15, btnNote16, btnNote17, btnNote18, btnNote19, btnNote20, btnNote21, btnNote22,
            btnNote23, btnNote24, btnNote25, btnNote26, btnNote27;

    // Complete the Chord.
    private CompleteTheChord storage;
    /**
     * Eight chords per level, taken from Util's chord list in onCreate (indexes 0–7, 8–15 and
     * 16–23). currentLevel refers to one of these same lists, as chosen by setLevelNotes.
     */
    ArrayList<ChordData> level1 = new ArrayList<ChordData>();
    ArrayList<ChordData> level2 = new ArrayList<ChordData>();
    ArrayList<ChordData> level3 = new ArrayList<ChordData>();
    ArrayList<ChordData> currentLevel = new ArrayList<ChordData>();
    /**
     * Tag of the button currently selected on strings 1, 2 and 3. showChord resets them to 3, 2
     * and 1, the first button of each string, and the strum compares them with the chord's notes.
     */
    int buttonSelectedString1 = 0;
    int buttonSelectedString2 = 0;
    int buttonSelectedString3 = 0;
    /**
     * Displayed level number set by calculateLevel, 1 before the first call; it multiplies the
     * points of each correct chord and sets the bonus shown in the level popup.
     */
    int currentLevelNumber = 1;
    /**
     * Buttons whose tags match the current chord's notes, shuffled in showChord so the revealed
     * notes are picked at random.
     */
    ArrayList<View> notesButtonsPlay = new ArrayList<View>();
    /**
     * All 27 buttons in tag order; showChord walks this list, so the order sets the reveal
     * sequence.
     */
    ArrayList<View> buttons = new ArrayList<View>();
    /**
     * Tags of the chord's notes that were not revealed, rebuilt by showChord for every chord.
     */
    ArrayList<Integer> buttonsToComplete = new ArrayList<>();
    private BasicTime.TaskHandle timeout;
    private BasicTime.TaskHandle timeoutContinueToNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen on old devices.
        if (Build.VERSION.SDK_INT < 16) {
            // The fullscreen flag is set from code only below API 16.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Background music is stopped so the game's note and chord sounds play alone.
        Util.getInstance().stopBackgroundMusic();

        setContentView(R.layout.activity_game_complete_the_chord);

        // Phone animations are assigned first, so a device type that is neither phone nor tablet
        // still gets valid resources.
        animateHideYourTurn = R.anim.hide_your_turn_game;
        animateShowYourTurn = R.anim.show_your_turn_game;

        if (Util.getInstance().device == Util.DeviceType.PHONE) {
            animateHideYourTurn = R.anim.hide_your_turn_game;
            animateShowYourTurn = R.anim.show_your_turn_game;
        }
        else if (Util.getInstance().device == Util.DeviceType.TABLET) {
            animateHideYourTurn = R.anim.hide_your_turn_game_tablet;
            animateShowYourTurn = R.anim.show_your_turn_game_tablet;
        }

        // Saved progress: current chord index, level index and how many notes are revealed per
        // chord. Every later step reads and writes this object.
        storage = Storage.getInstance().getCompleteTheChord(this);

        // Composition for level 1.
        level1.add(Util.getInstance().chords.get(0));
        // Util's chord list must hold at least 24 entries, since indexes 0 to 23 are read here; a
        // shorter list makes get throw IndexOutOfBoundsException.
        level1.add(Util.getInstance().chords.get(1));
        level1.add(Util.getInstance().chords.get(2));
        level1.add(Util.getInstance().chords.get(3));
        level1.add(Util.getInstance().chords.get(4));
        level1.add(Util.getInstance().chords.get(5));
        level1.add(Util.getInstance().chords.get(6));
        level1.add(Util.getInstance().chords.get(7));

        // Composition for level 2.
        level2.add(Util.getInstance().chords.get(8));
        level2.add(Util.getInstance().chords.get(9));
        level2.add(Util.getInstance().chords.get(10));
        level2.add(Util.getInstance().chords.get(11));
        level2.add(Util.getInstance().chords.get(12));
        level2.add(Util.getInstance().chords.get(13));
        level2.add(Util.getInstance().chords.get(14));
        level2.add(Util.getInstance().chords.get(15));

        // Composition for level 3.
        level3.add(Util.getInstance().chords.get(16));
        level3.add(Util.getInstance().chords.get(17));
        level3.add(Util.getInstance().chords.get(18));
        level3.add(Util.getInstance().chords.get(19));
        level3.add(Util.getInstance().chords.get(20));
        level3.add(Util.getInstance().chords.get(21));
        level3.add(Util.getInstance().chords.get(22));
        level3.add(Util.getInstance().chords.get(23));

        // Back Button.
        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(listenerBtnBack);

        txtValueScoreGame = (TextView) findViewById(R.id.txtValueScoreGame);
        txtValueHighScoreGame = (TextView) findViewById(R.id.txtValueHighScoreGame);
        // The high score is read before updateScore so both text views are filled at once; with
        // score and scoreCounted both 0 that call adds nothing to the achievement points.
        highScore = Storage.getInstance().getScoreCompleteTheChord(this);
        updateScore();

        viewContentFooter = (LinearLayout) findViewById(R.id.viewContentFooter);
        txtLevel = (TextView) findViewById(R.id.txtLevel);
        contentYourTurn = (LinearLayout) findViewById(R.id.contentYourTurn);
        contentYourTurn.setVisibility(View.VISIBLE);
        viewContentPopup = (FrameLayout) findViewById(R.id.viewContentPopup);
        viewContentNextChord = (FrameLayout) findViewById(R.id.contentNextChord);
        btnNote01 = (Button) findViewById(R.id.btnNote01);
        btnNote02 = (Button) findViewById(R.id.btnNote02);
        btnNote03 = (Button) findViewById(R.id.btnNote03);
        btnNote04 = (ImageButton) findViewById(R.id.btnNote04);
        btnNote05 = (ImageButton) findViewById(R.id.btnNote05);
        btnNote06 = (ImageButton) findViewById(R.id.btnNote06);
        btnNote07= (ImageButton) findViewById(R.id.btnNote07);
        btnNote08 = (ImageButton) findViewById(R.id.btnNote08);
        btnNote09= (ImageButton) findViewById(R.id.btnNote09);
        btnNote10 = (ImageButton) findViewById(R.id.btnNote10);
        btnNote11 = (ImageButton) findViewById(R.id.btnNote11);
        btnNote12 = (ImageButton) findViewById(R.id.btnNote12);
        btnNote13 = (ImageButton) findViewById(R.id.btnNote13);
        btnNote14 = (ImageButton) findViewById(R.id.btnNote14);
        btnNote15 = (ImageButton) findViewById(R.id.btnNote15);
        btnNote16 = (ImageButton) findViewById(R.id.btnNote16);
        btnNote17 = (ImageButton) findViewById(R.id.btnNote17);
        btnNote18 = (ImageButton) findViewById(R.id.btnNote18);
        btnNote19 = (ImageButton) findViewById(R.id.btnNote19);
        btnNote20 = (ImageButton) findViewById(R.id.btnNote20);
        btnNote21 = (ImageButton) findViewById(R.id.btnNote21);
        btnNote22 = (ImageButton) findViewById(R.id.btnNote22);
        btnNote23 = (ImageButton) findViewById(R.id.btnNote23);
        btnNote24 = (ImageButton) findViewById(R.id.btnNote24);
        btnNote25 = (ImageButton) findViewById(R.id.btnNote25);
        btnNote26 = (ImageButton) findViewById(R.id.btnNote26);
        btnNote27 = (ImageButton) findViewById(R.id.btnNote27);

        // Tags are the button numbers used by ChordData notes, getStringByButton, the color
        // helpers and the sound table, so changing a tag changes which note a button stands for.
        btnNote01.setTag(1);
        btnNote02.setTag(2);
        btnNote03.setTag(3);
        btnNote04.setTag(4);
        btnNote05.setTag(5);
        btnNote06.setTag(6);
        btnNote07.setTag(7);
        btnNote08.setTag(8);
        btnNote09.setTag(9);
        btnNote10.setTag(10);
        btnNote11.setTag(11);
        btnNote12.setTag(12);
        btnNote13.setTag(13);
        btnNote14.setTag(14);
        btnNote15.setTag(15);
        btnNote16.setTag(16);
        btnNote17.setTag(17);
        btnNote18.setTag(18);
        btnNote19.setTag(19);
        btnNote20.setTag(20);
        btnNote21.setTag(21);
        btnNote22.setTag(22);
        btnNote23.setTag(23);
        btnNote24.setTag(24);
        btnNote25.setTag(25);
        btnNote26.setTag(26);
        btnNote27.setTag(27);

        // All buttons start hidden; showChord reveals the ones each chord needs.
        btnNote01.setVisibility(View.INVISIBLE);
        btnNote02.setVisibility(View.INVISIBLE);
        btnNote03.setVisibility(View.INVISIBLE);
        btnNote04.setVisibility(View.INVISIBLE);
        btnNote05.setVisibility(View.INVISIBLE);
        btnNote06.setVisibility(View.INVISIBLE);
        btnNote07.setVisibility(View.INVISIBLE);
        btnNote08.setVisibility(View.INVISIBLE);
        btnNote09.setVisibility(View.INVISIBLE);
        btnNote10.setVisibility(View.INVISIBLE);
        btnNote11.setVisibility(View.INVISIBLE);
        btnNote12.setVisibility(View.INVISIBLE);
        btnNote13.setVisibility(View.INVISIBLE);
        btnNote14.setVisibility(View.INVISIBLE);
        btnNote15.setVisibility(View.INVISIBLE);
        btnNote16.setVisibility(View.INVISIBLE);
        btnNote17.setVisibility(View.INVISIBLE);
        btnNote18.setVisibility(View.INVISIBLE);
        btnNote19.setVisibility(View.INVISIBLE);
        btnNote20.setVisibility(View.INVISIBLE);
        btnNote21.setVisibility(View.INVISIBLE);
        btnNote22.setVisibility(View.INVISIBLE);
        btnNote23.setVisibility(View.INVISIBLE);
        btnNote24.setVisibility(View.INVISIBLE);
        btnNote25.setVisibility(View.INVISIBLE);
        btnNote26.setVisibility(View.INVISIBLE);
        btnNote27.setVisibility(View.INVISIBLE);

        // One listener serves all 27 buttons and tells them apart by tag.
        btnNote01.setOnClickListener(listenerBtnGame);
        btnNote02.setOnClickListener(listenerBtnGame);
        btnNote03.setOnClickListener(listenerBtnGame);
        btnNote04.setOnClickListener(listenerBtnGame);
        btnNote05.setOnClickListener(listenerBtnGame);
        btnNote06.setOnClickListener(listenerBtnGame);
        btnNote07.setOnClickListener(listenerBtnGame);
        btnNote08.setOnClickListener(listenerBtnGame);
        btnNote09.setOnClickListener(listenerBtnGame);
        btnNote10.setOnClickListener(listenerBtnGame);
        btnNote11.setOnClickListener(listenerBtnGame);
        btnNote12.setOnClickListener(listenerBtnGame);
        btnNote13.setOnClickListener(listenerBtnGame);
        btnNote14.setOnClickListener(listenerBtnGame);
        btnNote15.setOnClickListener(listenerBtnGame);
        btnNote16.setOnClickListener(listenerBtnGame);
        btnNote17.setOnClickListener(listenerBtnGame);
        btnNote18.setOnClickListener(listenerBtnGame);
        btnNote19.setOnClickListener(listenerBtnGame);
        btnNote20.setOnClickListener(listenerBtnGame);
        btnNote21.setOnClickListener(listenerBtnGame);
        btnNote22.setOnClickListener(listenerBtnGame);
        btnNote23.setOnClickListener(listenerBtnGame);
        btnNote24.setOnClickListener(listenerBtnGame);
        btnNote25.setOnClickListener(listenerBtnGame);
        btnNote26.setOnClickListener(listenerBtnGame);
        btnNote27.setOnClickListener(listenerBtnGame);

        // Kept in tag order because showChord iterates this list and spaces the button reveals by
        // position.
        buttons.add(btnNote01);
        buttons.add(btnNote02);
        buttons.add(btnNote03);
        buttons.add(btnNote04);
        buttons.add(btnNote05);
        buttons.add(btnNote06);
        buttons.add(btnNote07);
        buttons.add(btnNote08);
        buttons.add(btnNote09);
        buttons.add(btnNote10);
        buttons.add(btnNote11);
        buttons.add(btnNote12);
        buttons.add(btnNote13);
        buttons.add(btnNote14);
        buttons.add(btnNote15);
        buttons.add(btnNote16);
        buttons.add(btnNote17);
        buttons.add(btnNote18);
        buttons.add(btnNote19);
        buttons.add(btnNote20);
        buttons.add(btnNote21);
        buttons.add(btnNote22);
        buttons.add(btnNote23);
        buttons.add(btnNote24);
        buttons.add(btnNote25);
        buttons.add(btnNote26);
        buttons.add(btnNote27);

        btnNote01.setVisibility(View.INVISIBLE);
        btnNote02.setVisibility(View.INVISIBLE);
        btnNote03.setVisibility(View.INVISIBLE);

        addCoins();
        loadNotesColors();

        // Picks currentLevel from the stored level index; any value other than 1, 2 or 3 leaves it
        // as the empty list it was created as.
        setLevelNotes();


        findViewById(R.id.contentStrump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chord's note1 is compared with string 3, note2 with string 2 and note3 with
                // string 1, so the order of notes in ChordData must follow the strings from 3 down
                // to 1.
                // A chord is judged once: strums wait until the next chord is laid out.
                if (!enableClick) { return; }
                enableClick = false;
                // Worked case: for a chord with notes 7, 5 and 3, the player needs
                // buttonSelectedString3 = 7, buttonSelectedString2 = 5 and buttonSelectedString1 =
                // 3. Any single mismatch takes the game-over branch.
                if (currentLevel.get(storage.getCurrentChord()).getNote1() == buttonSelectedString3
                        && currentLevel.get(storage.getCurrentChord()).getNote2() == buttonSelectedString2
                        && currentLevel.get(storage.getCurrentChord()).getNote3() == buttonSelectedString1) {

                    // The chord is OK.
                    // Play the chord and show a new chord.
                    BasicTime.setTimeout(new Runnable() {
                        @Override
                        public void run() {
                            // Three coins, 300 ms apart, each add pointsToSum to the active user's
                            // saved coins and fly up from the screen position of button 1.
                            showCoin(btnNote01);
                        }
                    }, 300);
                    BasicTime.setTimeout(new Runnable() {
                        @Override
                        public void run() {
                            showCoin(btnNote01);
                        }
                    }, 600);
                    BasicTime.setTimeout(new Runnable() {
                        @Override
                        public void run() {
                            showCoin(btnNote01);
                        }
                    }, 900);

                    checkDailyTask(UtilTasks.CheckDailyTask.PLAY_COMPLETE_THE_CHORD, "", "", Util.AchievementType.PLAY_COMPLETE_THE_CHORD);

                    // Update score.
                    score += (pointsToSum * 7) * currentLevelNumber;

                    // Update the high score.
                    if (score > storage.getCurrentHighScore()) {
                        // This high score belongs to the progress object and is saved at once; the
                        // highScore field is handled separately by updateScore.
                        storage.setCurrentHighScore(score);
                        Storage.getInstance().saveCompleteTheChord(GameCompleteTheChordActivity.this, storage);
                    }

                    // Play the chord that the player created.
                    Util.getInstance().playChord(currentLevel.get(storage.getCurrentChord()).getChord());

                    // The score has just grown by pointsToSum × 7 × currentLevelNumber. For
                    // example, with pointsToSum 1 on level number 3 that is 1 × 7 × 3 = 21.
                    // updateScore shows it and pushes the new points into the achievement stats.
                    updateScore();

                    // Prepare the next chord.
                    BasicTime.setTimeout(new Runnable() {
                        // The 1500 ms wait lets the chord sound and coins play before the board is
                        // cleared; enableClick stays false all that time, so no second strum is
                        // judged.
                        @Override
                        public void run() {
                            // Chord completed.
                            storage.setCurrentChord(storage.getCurrentChord() + 1);

                            // Check if there are some chord left to complete on the level.
                            if (storage.getCurrentChord() == currentLevel.size()) {

                                // Take the user to next level.
                                storage.setCurrentChord(0);
                                // Example: a level has eight chords, so after chord index 7 the
                                // index reaches 8, equals the size, and is reset to 0 while the
                                // level index moves on by one.
                                storage.setCurrentLevelIndex(storage.getCurrentLevelIndex() + 1);

                                // Level progress.
                                Util.getInstance().playSound(Util.SOUND_LEVEL_COMPLETED);
                                // currentLevelNumber still holds the finished level here, since
                                // calculateLevel runs only later in showNewNote. For level 3 the
                                // popup text ends in " 03!" and the bonus is 3 × 200 = 600.
                                showPopupGameLevel(getResources().getString(R.string.LEVEL_) + " 0" + currentLevelNumber+"!", currentLevelNumber * 200);

                                refreshCoins();

                                // Check if all the levels where completed.
                                if (storage.getCurrentLevelIndex() == 4) {
                                    // After level 3 the cycle restarts at level 1 with one
                                    // revealed note fewer per chord, for example 2 → 1 → 0 → −1. A
                                    // revealed count below 0 makes showChord reveal nothing, the
                                    // same as 0.
                                    storage.setCurrentLevelIndex(1);

                                    // Do more complicated.
                                    storage.setCurrentNotesToShow(storage.getCurrentNotesToShow() - 1);

                                    // This is the final level. Make it even more complicated.
                                    if (storage.getCurrentNotesToShow() < 0) {
                                        // With a revealed count below 0, the chord index is drawn
                                        // from 0 to size − 1 of the list just played, and the
                                        // level index is drawn from 0 to 3. A drawn 0 matches no
                                        // case in setLevelNotes, so currentLevel then keeps the
                                        // list it already holds.
                                        Random rand = new Random();
                                        storage.setCurrentChord(rand.nextInt(currentLevel.size()));
                                        storage.setCurrentLevelIndex(rand.nextInt(4));
                                    }
                                }

                                // currentLevel is switched only after a level change, and before
                                // the next chord is read from it.
                                setLevelNotes();
                            }

                            // Show a new chord.
                            showNewNote();

                            // Save the states.
                            Storage.getInstance().saveCompleteTheChord(GameCompleteTheChordActivity.this, storage);
                        }
                    }, 1500);
                }
                else {
                    // The board is hidden with an empty completion listener, and gameOver shows
                    // the result popup; enableClick stays false until a retry lays out a new
                    // chord.
                    Util.getInstance().playSound(Util.SOUND_LOOSE); // Game over.
                    showNotes(View.INVISIBLE, new ListenerGame() {
                        @Override
                        public void finishMethod() {
                        }
                    });
                    gameOver();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.getInstance().saveAnalyticsScreen(this, "Game Complete The Chord");
        // The start popup is shown on every resume, so returning to the activity always goes
        // through the start button again.
        showPopupStartGame();

        //ShowPopUp if no mic permits
        if (showPopupNoMicro) {
            // The flag is cleared first so the no-microphone popup appears only once per refusal.
            showPopupNoMicro = false;

            PopupNoMicroFragment fragment = new PopupNoMicroFragment();
            fragment.setContext(this);
            // Both buttons close the game; the right one also opens this app's system details
            // settings page, built from the package name.
            fragment.setListener(new ListenerPopupButtons() {
                @Override
                public void btnLeft() {
                    finish();
                }

                @Override
                public void btnRight() {
                    finish();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
            // The popup replaces whatever fragment is in frameLayout, the same container showCoin
            // uses for its coin images, and is not put on the back stack.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frameLayout, fragment)
                    .disallowAddToBackStack()
                    .commit();
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only the record-audio request is handled. A refusal or an empty result only sets
		// showPopupNoMicro, and the popup itself is shown by onResume.
		switch (requestCode) {
		case Util.PERMISSIONS_REQUEST_RECORD_AUDIO:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				showPopupNoMicro = true;
			}
			return;
		}
	}

    /**
     * Clears the chord label and hides all buttons from tag 27 down to 1. 2000 ms after the last
     * one is hidden (about 2570 ms in all), it recolors the board, refreshes the level text and
     * lays out the chord at the stored index. That index must be valid for currentLevel when the
     * delayed step runs.
     */
    public void showNewNote() {
        viewContentNextChord.removeAllViews();

        showNotes(View.INVISIBLE, new ListenerGame() {
            @Override
            public void finishMethod() {
                BasicTime.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        // Show the next chord.
                        loadNotesColors();
                        // calculateLevel runs before the chord is shown, so the strum on this
                        // chord scores with the level number now displayed.
                        txtLevel.setText(calculateLevel());
                        ChordData chord = currentLevel.get(storage.getCurrentChord());
                        showNextChord(chord);
                        showChord(chord, storage.getCurrentNotesToShow());
                    }
                }, 2000);
            }
        });
    }

    /**
     * Tags 4 to 27 get their colored image from loadNoteColor. For tags 1 to 3 loadNoteColor does
     * nothing; instead all three first buttons are hidden, so selecting a string's first button
     * shows as those buttons disappearing.
     */
    void changeButtonColor(View view) {
        loadNoteColor((int) view.getTag());

        if (((int) view.getTag()) == 1) {
            btnNote01.setVisibility(View.INVISIBLE);
            btnNote02.setVisibility(View.INVISIBLE);
            btnNote03.setVisibility(View.INVISIBLE);
        }

        if (((int) view.getTag()) == 2) {
            btnNote01.setVisibility(View.INVISIBLE);
            btnNote02.setVisibility(View.INVISIBLE);
            btnNote03.setVisibility(View.INVISIBLE);
        }

        if (((int) view.getTag()) == 3) {
            btnNote01.setVisibility(View.INVISIBLE);
            btnNote02.setVisibility(View.INVISIBLE);
            btnNote03.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Makes a button visible after time milliseconds. The double is truncated to long, so the
     * 0.03, 0.06 … steps that showChord passes become a 0 ms delay until buttonTiming reaches 1.
     */
    void animateWhiteButtonShow(final View btn, double time) {
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                btn.setVisibility(View.VISIBLE);
            }
        }, (long) time);
    }

    /**
     * Builds a NoteSmallFragment view inside viewContentNextChord, labels it with the chord's name
     * and centers it.
     */
    public void showNextChord(ChordData chord) {
        viewContentNextChord.removeAllViews();

        NoteSmallFragment fragment= new NoteSmallFragment();
        View view= fragment.getView(this, viewContentNextChord);
        viewContentNextChord.addView(view);
        fragment.setNote(chord.getChord());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // The left margin depends on Util's lessonChordSelected string, not on the chord passed
        // in: 50 converted units if it contains m, b or #, otherwise 100.
        if (Util.getInstance().lessonChordSelected.contains("m") || Util.getInstance().lessonChordSelected.contains("b") || Util.getInstance().lessonChordSelected.contains("#")) {
            params.leftMargin = Util.convertPixelsToDp(50, Util.context);
        }
        else {
            params.leftMargin = Util.convertPixelsToDp(100, Util.context);
        }

        view.setLayoutParams(params);

    }

    /**
     * Lays out one chord: it whitens the board, shows the chord's buttons, reveals the first
     * notesToShow of them in color and preselects them, records the rest in buttonsToComplete,
     * shows the buttons of strings still open, then enables input. Example: notes 7, 5, 3 with
     * notesToShow 2 shuffled to 5, 3, 7 reveal 5 on string 2 and 3 on string 1. buttonsToComplete
     * becomes [7], and string 3's buttons 4 to 25 are shown for picking 7.
     */
    public void showChord(ChordData chord, int notesToShow) {

        loadNotesWhite();

        // loadNotesWhite has just made buttons 1 to 3 visible. They are hidden again so they
        // appear only when a chord note uses them or when no note is revealed.
        btnNote01.setVisibility(View.INVISIBLE);
        btnNote02.setVisibility(View.INVISIBLE);
        btnNote03.setVisibility(View.INVISIBLE);

        // Revert the default button selection for every string.
        buttonSelectedString1 = 3;
        // The defaults are the first button of each string (tags 3, 2 and 1), so a chord note on a
        // string's first button is already selected without a tap.
        buttonSelectedString2 = 2;
        buttonSelectedString3 = 1;

        // Reset notes.
        notesButtonsPlay = new ArrayList<View>();

        // Buttons to play.
        for (View btn : buttons) {
            // These are three separate checks, so a button is added once per chord note carrying
            // its tag; a chord using the same tag twice would list that button twice.
            if ((int) btn.getTag() == chord.getNote1()) {
                notesButtonsPlay.add(btn);
                btn.setVisibility(View.VISIBLE);
            }

            if ((int) btn.getTag() == chord.getNote2()) {
                notesButtonsPlay.add(btn);
                btn.setVisibility(View.VISIBLE);
            }

            if ((int) btn.getTag() == chord.getNote3()) {
                notesButtonsPlay.add(btn);
                btn.setVisibility(View.VISIBLE);
            }
        }

        ArrayList<Integer> shownStrings = new ArrayList<Integer>();

        // Suffle all the notes.
        Collections.shuffle(notesButtonsPlay);
        // The shuffle decides which notes get revealed, because the reveal loop takes the list
        // from the front.
        Collections.shuffle(notesButtonsPlay);

        ArrayList<Integer> shownNotes = new ArrayList<Integer>();

        // Show the first notes of the shuffled chord and select them on their strings.
        if (notesToShow > 0) {
            // notesToShow must not exceed the list size (three for a chord of three distinct
            // tags), or get throws IndexOutOfBoundsException.
            for (int i = 0; i < notesToShow; i++) {
                View vw = notesButtonsPlay.get(i);

                shownNotes.add((int) vw.getTag());

                // Show the note in color.
                changeButtonColor(vw);

                // Buttons 1 to 3 are left out because changeButtonColor has just hidden them.
                if (((int) vw.getTag()) != 1 && ((int) vw.getTag()) != 2 && ((int) vw.getTag()) != 3) {
                    animateWhiteButtonShow(vw, 0);
                }

                //
                // Set the button on the default position (string).
                //
                int stringNum = getStringByButton((int) vw.getTag());
                // The revealed note becomes its string's selection, so the player does not have to
                // tap it; a tag outside 1 to 27 gives string 0 and changes no selection.
                switch (stringNum) {
                    case 1:
                        buttonSelectedString1 = (int) vw.getTag();
                        break;
                    case 2:
                        buttonSelectedString2 = (int) vw.getTag();
                        break;
                    case 3:
                        buttonSelectedString3 = (int) vw.getTag();
                        break;
                    default:
                }
            }
        }

        // Collect the strings of the shown notes.
        if (notesToShow > 0) {
            // shownStrings marks the strings already settled by a revealed note; the white-button
            // loop below skips them.
            for (int noteNum : shownNotes) {
                shownStrings.add(getStringByButton(noteNum));
            }
        }

        // List of all notes that need to be completed.
        buttonsToComplete = new ArrayList<Integer>();

        // If no notes are shown, all of them must be completed.
        if (notesToShow == 0) {
            for (View btn : notesButtonsPlay) {
                buttonsToComplete.add((int) btn.getTag());
            }
        }
        else {
            // A revealed count below 0 also reaches this branch, with an empty shownNotes, so
            // every chord note is added: the same result as the 0 case.
            for (View btn : notesButtonsPlay) {
                boolean add = true;

                for (int noteNum : shownNotes) {
                    if ((int) btn.getTag() == noteNum) {
                        add = false;
                    }
                }

                if (add) {
                    buttonsToComplete.add((int) btn.getTag());
                }
            }
        }

        // Show the white buttons of the strings without a shown note.
        double buttonTiming = 0.03;
        double incr = 0.03;
        // Walks all buttons in tag order and shows those on strings without a revealed note; the
        // delay grows by 0.03 for every button not skipped, including first buttons that are not
        // shown.
        for (View vw : buttons) {
            boolean showButton = true;
            int stringNum = getStringByButton((int) vw.getTag());

            // Skip the strings that already have a shown note.
            for (int strNum : shownStrings) {
                if (strNum == stringNum) {
                    showButton = false;
                }
            }

            if (!showButton) {
                continue;
            }

            if (((int) vw.getTag()) != 1 && ((int) vw.getTag()) != 2 && ((int) vw.getTag()) != 3) {
                animateWhiteButtonShow(vw, buttonTiming);
            }
            buttonTiming += incr;
        }

        // No note shown: show all the buttons.
        if (shownStrings.size() == 0) {
            // When nothing is revealed, every button is scheduled, first buttons included, so all
            // three strings are fully open.
            for (View btn : buttons) {
                animateWhiteButtonShow(btn, buttonTiming);
                buttonTiming += incr;
            }
        }

        // Clicks on note buttons and strums are ignored until this point, so the player cannot
        // select or strum anything while a chord is still being laid out.
        enableClick = true;
    }

    /* Calculate the level depending on the level and the amount of notes that need to be shown. */
    public String calculateLevel() {
        // The revealed count sets an offset (2 → 0, 1 → 3, 0 → 4, anything else → 1) that is added
        // to the level index. Examples: 2 revealed on index 3 gives level 3, 1 revealed on index 1
        // gives 4, and 0 revealed on index 2 gives 6. The result is also stored in
        // currentLevelNumber, which scoring reads.
        int levelOffset = 0;
        switch (storage.getCurrentNotesToShow()) {
            case 2:
                levelOffset = 0;
                break;
            case 1:
                levelOffset = 3;
                break;
            case 0:
                levelOffset = 4;
                break;
            default:
                levelOffset = 1;
        }

        currentLevelNumber = levelOffset + storage.getCurrentLevelIndex();
        return Util.getInstance().getLevelString(Util.context, currentLevelNumber);
    }

    /* Select the chords of the current level. */
    private void setLevelNotes() {
        // Any index other than 1, 2 or 3 leaves currentLevel as it was.
        switch (storage.getCurrentLevelIndex()) {
            case 1:
                currentLevel = level1;
                break;
            case 2:
                currentLevel = level2;
                break;
            case 3:
                currentLevel = level3;
                break;
        }
    }

    /* Show all the buttons of a string. */
    private void showButtonsByString(int stringNum) {
        // Shows the nine buttons of one string, using the same tag sets as getStringByButton:
        // string 3 is tags 1, 4 … 25, string 2 is 2, 5 … 26, and string 1 is 3, 6 … 27. Any other
        // number shows nothing.
        switch (stringNum) {
            case 3:
                btnNote01.setVisibility(View.VISIBLE);
                btnNote04.setVisibility(View.VISIBLE);
                btnNote07.setVisibility(View.VISIBLE);
                btnNote10.setVisibility(View.VISIBLE);
                btnNote13.setVisibility(View.VISIBLE);
                btnNote16.setVisibility(View.VISIBLE);
                btnNote19.setVisibility(View.VISIBLE);
                btnNote22.setVisibility(View.VISIBLE);
                btnNote25.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnNote02.setVisibility(View.VISIBLE);
                btnNote05.setVisibility(View.VISIBLE);
                btnNote08.setVisibility(View.VISIBLE);
                btnNote11.setVisibility(View.VISIBLE);
                btnNote14.setVisibility(View.VISIBLE);
                btnNote17.setVisibility(View.VISIBLE);
                btnNote20.setVisibility(View.VISIBLE);
                btnNote23.setVisibility(View.VISIBLE);
                btnNote26.setVisibility(View.VISIBLE);
                break;
            case 1:
                btnNote03.setVisibility(View.VISIBLE);
                btnNote06.setVisibility(View.VISIBLE);
                btnNote09.setVisibility(View.VISIBLE);
                btnNote12.setVisibility(View.VISIBLE);
                btnNote15.setVisibility(View.VISIBLE);
                btnNote18.setVisibility(View.VISIBLE);
                btnNote21.setVisibility(View.VISIBLE);
                btnNote24.setVisibility(View.VISIBLE);
                btnNote27.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    // ===========================================================================
    // onDestroy Methods
    @Override
    protected void onDestroy() {
        // stopGame is raised after the superclass call; playNote reads it before scheduling any
        // sound.
        super.onDestroy();
        stopGame = true;
    }

    /* Get the string by the button number. */
    private int getStringByButton(int noteNum) {

        // String 1.
        switch (noteNum) {
            // The three switches amount to tag modulo 3: remainder 0 is string 1, 2 is string 2,
            // and 1 is string 3. Example: 14 mod 3 leaves 2, so tag 14 is on string 2. Tags
            // outside 1 to 27 return 0, which callers treat as no string.
            case 3:
            case 6:
            case 9:
            case 12:
            case 15:
            case 18:
            case 21:
            case 24:
            case 27:
                return 1;
            default:
        }

        // String 2.
        switch (noteNum) {
            case 2:
            case 5:
            case 8:
            case 11:
            case 14:
            case 17:
            case 20:
            case 23:
            case 26:
                return 2;
            default:
        }

        // String 3.
        switch (noteNum) {
            case 1:
            case 4:
            case 7:
            case 10:
            case 13:
            case 16:
            case 19:
            case 22:
            case 25:
                return 3;
            default:
        }

        return 0;
    }

    /**
     * Names the pitch of a button. Within a column the tags run string 3, 2, 1, and each column is
     * one semitone above the previous on every string, so string 3 climbs G, G#, A … D# across
     * tags 1, 4, 7 … 25. Tags 2 and 13 both name B, matching playNote, which gives them the same
     * sound file.
     */
    public String getNoteByButtonNro(int nroBoton) {
        //primera columna
        if (nroBoton == 1) return "G";
        if (nroBoton == 2) return "B";
        if (nroBoton == 3) return "E";
        //segunda columna
        if (nroBoton == 4) return "G#";
        if (nroBoton == 5) return "C";
        if (nroBoton == 6) return "F";
        //tercera columna
        if (nroBoton == 7) return "A";
        if (nroBoton == 8) return "C#";
        if (nroBoton == 9) return "F#";
        //cuarta columna
        if (nroBoton == 10) return "Bb";
        if (nroBoton == 11) return "D";
        if (nroBoton == 12) return "G";
        //quinta columna
        if (nroBoton == 13) return "B";
        if (nroBoton == 14) return "D#";
        if (nroBoton == 15) return "G#";
        //sexta columna
        if (nroBoton == 16) return "C";
        if (nroBoton == 17) return "E";
        if (nroBoton == 18) return "A";
        //septima columna
        if (nroBoton == 19) return "C#";
        if (nroBoton == 20) return "F";
        if (nroBoton == 21) return "A#";
        //octava columna
        if (nroBoton == 22) return "D";
        if (nroBoton == 23) return "F#";
        if (nroBoton == 24) return "B";
        //novena columna
        if (nroBoton == 25) return "D#";
        if (nroBoton == 26) return "G";
        if (nroBoton == 27) return "C";
        //no hay nota para este boton
        return "";

    }

    // ===========================================================================
    // onCreate Methods
    View.OnClickListener listenerBtnGame = new View.OnClickListener() {
        // Handles a tap: it is ignored while enableClick is false. Otherwise the tapped button's
        // string is reset to visible white buttons, the tag becomes that string's selection, and
        // the tapped button is shown and colored. Tapping another button on the same string
        // therefore replaces the earlier choice, even a revealed one.
        public void onClick(View v) {

            // Check if is possible to click on the buttons.
            if (!enableClick) { return; }

            // String of the note.
            int stringNum = getStringByButton((int) v.getTag());

            // The restore whitens any earlier selection on this string and shows buttons that were
            // hidden before.
            restoreButtonsByString(stringNum);

            // Selected note for the string.
            if (stringNum == 1) {
                buttonSelectedString1 = (int) v.getTag();
            }

            if (stringNum == 2) {
                buttonSelectedString2 = (int) v.getTag();
            }

            if (stringNum == 3) {
                buttonSelectedString3 = (int) v.getTag();
            }

            //Play animation
            animateButton(v, false);
            // The color is set after the restore; in the other order the restore would whiten the
            // new selection again.
            changeButtonColor(v);
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
        }
    };

    // ===========================================================================
    // onCreate Methods
    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        // Leaves the game with the interface click sound; progress was already saved after each
        // completed chord.
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);

            finish();
        }
    };


    /* =========================================================================== ===
 	                             FUNCTIONS
 	=========================================================================== === */

    public void showPopupStartGame(){
        // The start button's handler hides and empties the popup container, refreshes the level
        // text (which also sets currentLevelNumber) and calls startGame.
        showPopupGame(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_SWOOSH_OPEN_FAST);
                viewContentPopup.setVisibility(View.INVISIBLE);
                viewContentPopup.removeAllViews();
                txtLevel.setText(calculateLevel());

                startGame();
            }
        },highScore, getResources().getString(R.string.GAME_COMPLETE_THE_CHORD));
    }

    /**
     * Resets the score and hides the board. After the last button is hidden, it recolors the board
     * and calls showNewNote, which runs its own hide sequence before the chord appears. The
     * achievement stats count one more play by pointsToSum, list this game among those played, and
     * are saved before both achievement checks.
     */
    public void startGame(){
        score = 0;
        // With score 0, updateScore adds max(0, 0 − scoreCounted) = 0 to the achievement points
        // and sets scoreCounted back to 0.
        updateScore();
        Util.getInstance().saveAnalyticsEvent("id-Complete The Chord", "Complete The Chord", "Game", "GameSelected");

        //start game
        showNotes(View.INVISIBLE, new ListenerGame() {
            @Override
            public void finishMethod() {
                //start guitar notes
                loadNotesColors();
                showNewNote();
            }
        });
        //UPDATE ACHIEVEMENTS
        AchievementsStats achievements= Storage.getInstance().getAchievementsStats(Util.context);
        achievements.setPlayCompleteTheChord(achievements.getPlayCompleteTheChord() + pointsToSum);
        // The played-games list is scanned first so the game's key is added only when it is not
        // already there.
        boolean add = true;
        for (int i=0;i<achievements.getGamesPlayed().size();i++)
            if ("complete_the_chord".equals(achievements.getGamesPlayed().get(i))) add = false;
        if (add) achievements.getGamesPlayed().add("complete_the_chord");
        Storage.getInstance().saveAchievementsStats(Util.context,achievements);
        Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.PLAY_GAMES);
        Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.PLAY_COMPLETE_THE_CHORD);
    }

    /**
     * Adds pointsToSum coins to the active user and saves before animating. The coin image is
     * placed at btn's screen position, 90 px higher, sized from 150 via Util.convertPixelsToDp. It
     * then moves up 250 px and fades out over 250 ms, and is removed from frameLayout when the
     * animation ends.
     */
    public void showCoin(View btn){
        User activeUser=Storage.getInstance().getActiveUser(Util.context);
        activeUser.setTotalCoins(activeUser.getTotalCoins() + pointsToSum);
        Storage.getInstance().saveUser(Util.context,activeUser);
        //FRAMELAYOUT FOR ANIMATION
        int[] location= new int[2];
        btn.getLocationOnScreen(location);
        final FrameLayout frameLayout= (FrameLayout)findViewById(R.id.frameLayout);
        final ImageView imgViewCurrency= new ImageView(Util.context);
        imgViewCurrency.setImageResource(R.mipmap.currency);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.convertPixelsToDp(150, Util.context),Util.convertPixelsToDp(150, Util.context));
        params.setMargins(location[0],location[1]-90,0,0);
        imgViewCurrency.setLayoutParams(params);
        frameLayout.addView(imgViewCurrency);
        imgViewCurrency.animate().translationY(-250).setDuration(250).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                frameLayout.removeView(imgViewCurrency);
            }
        });
        refreshCoins();
    }

    /**
     * Shows all nine buttons of a string and resets the eight ImageButtons to the white circle;
     * the string's first button is a plain Button, so only its visibility changes. Numbers other
     * than 1 to 3 change nothing.
     */
    public void restoreButtonsByString(int stringNum) {
        // Restaurar botones. - String.
        switch (stringNum) {
            case 3:
                btnNote01.setVisibility(View.VISIBLE);
                btnNote04.setVisibility(View.VISIBLE);
                btnNote07.setVisibility(View.VISIBLE);
                btnNote10.setVisibility(View.VISIBLE);
                btnNote13.setVisibility(View.VISIBLE);
                btnNote16.setVisibility(View.VISIBLE);
                btnNote19.setVisibility(View.VISIBLE);
                btnNote22.setVisibility(View.VISIBLE);
                btnNote25.setVisibility(View.VISIBLE);

                btnNote04.setImageResource(R.mipmap.circulo_notas);
                btnNote07.setImageResource(R.mipmap.circulo_notas);
                btnNote10.setImageResource(R.mipmap.circulo_notas);
                btnNote13.setImageResource(R.mipmap.circulo_notas);
                btnNote16.setImageResource(R.mipmap.circulo_notas);
                btnNote19.setImageResource(R.mipmap.circulo_notas);
                btnNote22.setImageResource(R.mipmap.circulo_notas);
                btnNote25.setImageResource(R.mipmap.circulo_notas);
                break;
            case 2:
                btnNote02.setVisibility(View.VISIBLE);
                btnNote05.setVisibility(View.VISIBLE);
                btnNote08.setVisibility(View.VISIBLE);
                btnNote11.setVisibility(View.VISIBLE);
                btnNote14.setVisibility(View.VISIBLE);
                btnNote17.setVisibility(View.VISIBLE);
                btnNote20.setVisibility(View.VISIBLE);
                btnNote23.setVisibility(View.VISIBLE);
                btnNote26.setVisibility(View.VISIBLE);

                btnNote05.setImageResource(R.mipmap.circulo_notas);
                btnNote08.setImageResource(R.mipmap.circulo_notas);
                btnNote11.setImageResource(R.mipmap.circulo_notas);
                btnNote14.setImageResource(R.mipmap.circulo_notas);
                btnNote17.setImageResource(R.mipmap.circulo_notas);
                btnNote20.setImageResource(R.mipmap.circulo_notas);
                btnNote23.setImageResource(R.mipmap.circulo_notas);
                btnNote26.setImageResource(R.mipmap.circulo_notas);
                break;
            case 1:
                btnNote03.setVisibility(View.VISIBLE);
                btnNote06.setVisibility(View.VISIBLE);
                btnNote09.setVisibility(View.VISIBLE);
                btnNote12.setVisibility(View.VISIBLE);
                btnNote15.setVisibility(View.VISIBLE);
                btnNote18.setVisibility(View.VISIBLE);
                btnNote21.setVisibility(View.VISIBLE);
                btnNote24.setVisibility(View.VISIBLE);
                btnNote27.setVisibility(View.VISIBLE);

                btnNote06.setImageResource(R.mipmap.circulo_notas);
                btnNote09.setImageResource(R.mipmap.circulo_notas);
                btnNote12.setImageResource(R.mipmap.circulo_notas);
                btnNote15.setImageResource(R.mipmap.circulo_notas);
                btnNote18.setImageResource(R.mipmap.circulo_notas);
                btnNote21.setImageResource(R.mipmap.circulo_notas);
                btnNote24.setImageResource(R.mipmap.circulo_notas);
                btnNote27.setImageResource(R.mipmap.circulo_notas);
                break;
            default:
        }
    }

    /**
     * Only toggles visibility; no animation runs.
     */
    void animateButton(View v, boolean hide) {
        if (hide) v.setVisibility(View.INVISIBLE);
        else v.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the game-over popup with the final score and high score, plays a sound resource, and
     * hides the board without a completion listener. The popup's retry handler resets the melody
     * fields, closes the popup and calls startGame, which sets score back to 0.
     */
    private void gameOver() {
        Util.getInstance().playSound(Util.SOUND_LOOSE);

        updateScore();

        // Show the game over popup.
        showPopupGameOver(new View.OnClickListener() {@Override public void onClick(View v) {
                userNotes.clear();
                gameNotes.clear();
                nextNotePosition = 1;
                nextNotePositionUser = 0;
                lastNotePlayed = 0;

                viewContentPopup.removeAllViews();
                viewContentPopup.setVisibility(View.INVISIBLE);

                startGame();
            }}, score, highScore);
        // A sound resource is created and started on every game over, and released once played.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, Util.getRawId(this, "no1"));
        mediaPlayer.setOnCompletionListener(releaseOnFinishListener);
        mediaPlayer.start();

        // showNote accepts a null listener and skips the callback.
        showNotes(View.INVISIBLE, null);
    }

    // Update the score.
    private void updateScore() {
        // Save the current score on analytics.
        if (score > 0) { savePointsGA(score); }

        txtValueScoreGame.setText(Util.getInstance().getScoreString(GameCompleteTheChordActivity.this,score));
        txtValueHighScoreGame.setText(Util.getInstance().getHighScoreString(GameCompleteTheChordActivity.this,highScore));

        //UPDATE ACHIEVEMENTS
        AchievementsStats achievements= Storage.getInstance().getAchievementsStats(Util.context);
        // Only the points gained since the last update are added; a new game starts again at 0.
        achievements.setCompleteTheChordPoints(achievements.getCompleteTheChordPoints()+Math.max(0, score-scoreCounted));
        // Example: score 21 with scoreCounted 14 adds 7 points and sets scoreCounted to 21; after
        // a restart, score 0 adds max(0, −21) = 0.
        scoreCounted = score;
        Storage.getInstance().saveAchievementsStats(Util.context,achievements);
        // Update all categories.
        Util.getInstance().checkAchievementsCompleted("complete_the_chord", Util.AchievementType.SCORE_GAME);

        // Save the score in case is highest.
        if (score > highScore) {
            // Example: score 21 against a stored 14 makes 21 the new high score and saves it; the
            // text set above still shows 14 until the next updateScore.
            highScore = score;
            Storage.getInstance().saveScoreCompleteTheChord(GameCompleteTheChordActivity.this, score);
        }
    }

    // Save points to google analytics.
    private void savePointsGA(int score) {
        // The score is built into the event's id and label, so each distinct score value is logged
        // as a distinct event.
        Util.getInstance().saveAnalyticsEvent("id-Complete The Chord " + score + " Points", "Complete The Chord " + score + " Points", "Score", "GameMaxScore");
    }

    //Play the sound of a note after its delay
    public void playNote(final NoteMelody note) {
        // Schedules a note sound. Nothing happens after onDestroy; otherwise the button tag picks
        // a raw sound name, and note.getTime() milliseconds later a MediaPlayer is created for it,
        // started, and released on completion.
        if (stopGame) { return; }
        // This starting name is kept for tags 14 and 25, whose shared case only breaks.
        String soundSequenceName = "note_9_d_hash";
        switch (note.getNoteButton()) {
            case 1:
                soundSequenceName = "note_1_g";
                break;
            case 2:
            // Buttons with the same pitch on different strings share one file; for example tags 2
            // and 13 are both B in getNoteByButtonNro.
            case 13:
                soundSequenceName = "note_5_b";
                break;
            case 3:
            case 17:
                soundSequenceName = "note_10_e";
                break;
            case 4:
                soundSequenceName = "note_2_g_hash";
                break;
            case 5:
            case 16:
                soundSequenceName = "note_6_c";
                break;
            case 6:
            case 20:
                soundSequenceName = "note_11_f";
                break;
            case 7:
                soundSequenceName = "note_3_a";
                break;
            case 8:
            case 19:
                soundSequenceName = "note_7_c_hash";
                break;
            case 9:
            case 23:
                soundSequenceName = "note_12_f_hash";
                break;
            case 10:
                soundSequenceName = "note_4_bb";
                break;
            case 11:
            case 22:
                soundSequenceName = "note_8_d";
                break;
            case 12:
            case 26:
                soundSequenceName = "note_13_g";
                break;
            case 14:
            case 25:
                break;
            case 15:
                soundSequenceName = "note_14_g_hash_1";
                break;
            case 18:
                soundSequenceName = "note_15_a_1";
                break;
            case 21:
                soundSequenceName = "note_16_a_hash_2";
                break;
            case 24:
                soundSequenceName = "note_17_b_2";
                break;
            case 27:
                soundSequenceName = "note_18_c_2";
                break;
            default:
                soundSequenceName = "";
                break;
        }
        final String mp3 = soundSequenceName;
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                MediaPlayer mediaPlayer= MediaPlayer.create(Util.context, Util.getRawId(Util.context, mp3));
                mediaPlayer.setOnCompletionListener(releaseOnFinishListener);
                mediaPlayer.start();
            }
        }, (long) note.getTime());
    }

    //Show an animation in sequences (from 50 to 570 ms)
    public void showNotes(int vis, final ListenerGame game){
        // Staggers a visibility change over all 27 buttons, 20 ms apart from 50 to 570 ms: showing
        // runs from tag 1 up, and hiding from tag 27 down. The listener is attached to the last
        // button only, so it fires once all 27 have changed; it may be null.
        if (vis==View.VISIBLE){
            showNote(btnNote01, vis, 50, null);
            showNote(btnNote02, vis, 70, null);
            showNote(btnNote03, vis, 90, null);
            showNote(btnNote04, vis, 110, null);
            showNote(btnNote05, vis, 130, null);
            showNote(btnNote06, vis, 150, null);
            showNote(btnNote07, vis, 170, null);
            showNote(btnNote08, vis, 190, null);
            showNote(btnNote09, vis, 210, null);
            showNote(btnNote10, vis, 230, null);
            showNote(btnNote11, vis, 250, null);
            showNote(btnNote12, vis, 270, null);
            showNote(btnNote13, vis, 290, null);
            showNote(btnNote14, vis, 310, null);
            showNote(btnNote15, vis, 330, null);
            showNote(btnNote16, vis, 350, null);
            showNote(btnNote17, vis, 370, null);
            showNote(btnNote18, vis, 390, null);
            showNote(btnNote19, vis, 410, null);
            showNote(btnNote20, vis, 430, null);
            showNote(btnNote21, vis, 450, null);
            showNote(btnNote22, vis, 470, null);
            showNote(btnNote23, vis, 490, null);
            showNote(btnNote24, vis, 510, null);
            showNote(btnNote25, vis, 530, null);
            showNote(btnNote26, vis, 550, null);
            showNote(btnNote27, vis, 570, game);
        }
        else {
            showNote(btnNote27, vis, 50, null);
            showNote(btnNote26, vis, 70, null);
            showNote(btnNote25, vis, 90, null);
            showNote(btnNote24, vis, 110, null);
            showNote(btnNote23, vis, 130, null);
            showNote(btnNote22, vis, 150, null);
            showNote(btnNote21, vis, 170, null);
            showNote(btnNote20, vis, 190, null);
            showNote(btnNote19, vis, 210, null);
            showNote(btnNote18, vis, 230, null);
            showNote(btnNote17, vis, 250, null);
            showNote(btnNote16, vis, 270, null);
            showNote(btnNote15, vis, 290, null);
            showNote(btnNote14, vis, 310, null);
            showNote(btnNote13, vis, 330, null);
            showNote(btnNote12, vis, 350, null);
            showNote(btnNote11, vis, 370, null);
            showNote(btnNote10, vis, 390, null);
            showNote(btnNote09, vis, 410, null);
            showNote(btnNote08, vis, 430, null);
            showNote(btnNote07, vis, 450, null);
            showNote(btnNote06, vis, 470, null);
            showNote(btnNote05, vis, 490, null);
            showNote(btnNote04, vis, 510, null);
            showNote(btnNote03, vis, 530, null);
            showNote(btnNote02, vis, 550, null);
            showNote(btnNote01, vis, 570, game);
        }
    }

    //Show a note in sequence
    public void showNote(final View btn,final int vis, int time, final ListenerGame listener){

        // After time milliseconds, sets the visibility and only then calls the listener, so the
        // callback sees the button already changed.
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                btn.setVisibility(vis);
                if(listener!=null) listener.finishMethod();
            }
        }, time);
    }

    /**
     * Colors cycle orange, blue, red, green starting at tag 4, which is (tag − 4) mod 4. For
     * example, tag 13 gives 9 mod 4 = 1, which is blue. Tags 1 to 3 and unknown tags are left
     * alone.
     */
    public void loadNoteColor(int notebtn){
        switch (notebtn){
    		case 4:btnNote04.setImageResource(R.mipmap.noteorange); break;
    		case 5:btnNote05.setImageResource(R.mipmap.noteblue); break;
    		case 6:btnNote06.setImageResource(R.mipmap.notered); break;
    		case 7:btnNote07.setImageResource(R.mipmap.notegreen); break;
    		case 8:btnNote08.setImageResource(R.mipmap.noteorange); break;
    		case 9:btnNote09.setImageResource(R.mipmap.noteblue); break;
    		case 10:btnNote10.setImageResource(R.mipmap.notered); break;
    		case 11:btnNote11.setImageResource(R.mipmap.notegreen); break;
    		case 12:btnNote12.setImageResource(R.mipmap.noteorange); break;
    		case 13:btnNote13.setImageResource(R.mipmap.noteblue); break;
    		case 14:btnNote14.setImageResource(R.mipmap.notered); break;
    		case 15:btnNote15.setImageResource(R.mipmap.notegreen); break;
    		case 16:btnNote16.setImageResource(R.mipmap.noteorange); break;
    		case 17:btnNote17.setImageResource(R.mipmap.noteblue); break;
    		case 18:btnNote18.setImageResource(R.mipmap.notered); break;
    		case 19:btnNote19.setImageResource(R.mipmap.notegreen); break;
    		case 20:btnNote20.setImageResource(R.mipmap.noteorange); break;
    		case 21:btnNote21.setImageResource(R.mipmap.noteblue); break;
    		case 22:btnNote22.setImageResource(R.mipmap.notered); break;
    		case 23:btnNote23.setImageResource(R.mipmap.notegreen); break;
    		case 24:btnNote24.setImageResource(R.mipmap.noteorange); break;
    		case 25:btnNote25.setImageResource(R.mipmap.noteblue); break;
    		case 26:btnNote26.setImageResource(R.mipmap.notered); break;
    		case 27:btnNote27.setImageResource(R.mipmap.notegreen); break;
            default : break;
    		}

    }

    /**
     * Gives every ImageButton its colored image by the same cycle as loadNoteColor and hides the
     * three first buttons.
     */
    public void loadNotesColors(){
        btnNote01.setVisibility(View.INVISIBLE);
        btnNote02.setVisibility(View.INVISIBLE);
        btnNote03.setVisibility(View.INVISIBLE);

        btnNote04.setImageResource(R.mipmap.noteorange);
        btnNote05.setImageResource(R.mipmap.noteblue);
        btnNote06.setImageResource(R.mipmap.notered);
        btnNote07.setImageResource(R.mipmap.notegreen);
        btnNote08.setImageResource(R.mipmap.noteorange);
        btnNote09.setImageResource(R.mipmap.noteblue);
        btnNote10.setImageResource(R.mipmap.notered);
        btnNote11.setImageResource(R.mipmap.notegreen);
        btnNote12.setImageResource(R.mipmap.noteorange);
        btnNote13.setImageResource(R.mipmap.noteblue);
        btnNote14.setImageResource(R.mipmap.notered);
        btnNote15.setImageResource(R.mipmap.notegreen);
        btnNote16.setImageResource(R.mipmap.noteorange);
        btnNote17.setImageResource(R.mipmap.noteblue);
        btnNote18.setImageResource(R.mipmap.notered);
        btnNote19.setImageResource(R.mipmap.notegreen);
        btnNote20.setImageResource(R.mipmap.noteorange);
        btnNote21.setImageResource(R.mipmap.noteblue);
        btnNote22.setImageResource(R.mipmap.notered);
        btnNote23.setImageResource(R.mipmap.notegreen);
        btnNote24.setImageResource(R.mipmap.noteorange);
        btnNote25.setImageResource(R.mipmap.noteblue);
        btnNote26.setImageResource(R.mipmap.notered);
        btnNote27.setImageResource(R.mipmap.notegreen);

    }

    /**
     * Turns every ImageButton into the white circle and shows the three first buttons; showChord
     * calls it first and then hides those three again.
     */
    public void loadNotesWhite(){
        btnNote01.setVisibility(View.VISIBLE);
        btnNote02.setVisibility(View.VISIBLE);
        btnNote03.setVisibility(View.VISIBLE);

        btnNote04.setImageResource(R.mipmap.circulo_notas);
        btnNote05.setImageResource(R.mipmap.circulo_notas);
        btnNote06.setImageResource(R.mipmap.circulo_notas);
        btnNote07.setImageResource(R.mipmap.circulo_notas);
        btnNote08.setImageResource(R.mipmap.circulo_notas);
        btnNote09.setImageResource(R.mipmap.circulo_notas);
        btnNote10.setImageResource(R.mipmap.circulo_notas);
        btnNote11.setImageResource(R.mipmap.circulo_notas);
        btnNote12.setImageResource(R.mipmap.circulo_notas);
        btnNote13.setImageResource(R.mipmap.circulo_notas);
        btnNote14.setImageResource(R.mipmap.circulo_notas);
        btnNote15.setImageResource(R.mipmap.circulo_notas);
        btnNote16.setImageResource(R.mipmap.circulo_notas);
        btnNote17.setImageResource(R.mipmap.circulo_notas);
        btnNote18.setImageResource(R.mipmap.circulo_notas);
        btnNote19.setImageResource(R.mipmap.circulo_notas);
        btnNote20.setImageResource(R.mipmap.circulo_notas);
        btnNote21.setImageResource(R.mipmap.circulo_notas);
        btnNote22.setImageResource(R.mipmap.circulo_notas);
        btnNote23.setImageResource(R.mipmap.circulo_notas);
        btnNote24.setImageResource(R.mipmap.circulo_notas);
        btnNote25.setImageResource(R.mipmap.circulo_notas);
        btnNote26.setImageResource(R.mipmap.circulo_notas);
        btnNote27.setImageResource(R.mipmap.circulo_notas);

    }
}
