/*
 * Runs a call-and-response note memory game: the activity plays a growing random sequence by
 * flashing note buttons, and the player repeats it, either by tapping the buttons or, when the
 * mode switch is checked, by playing notes into the microphone. startGameDueling resets state and,
 * in microphone mode, first obtains RECORD_AUDIO before gameListening starts a CaptureThread.
 * runGame steps through notes with animateNote, then hands the turn to the player. Correct answers
 * go through listenerBtnGame or continueToNextGameModeAudio, which append a note and call runGame
 * again, and a wrong answer reaches gameOver. The fields notes, actualNotePosition and
 * actualNotePositionPlayer carry the sequence and both cursors between these timed callbacks.
 */
package com.velnofen.android;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.classes.User;
import com.velnofen.android.components.PopupNoMicroFragment;
import com.velnofen.android.listeners.ListenerGame;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.listeners.UpdateTuner;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilTasks;
import com.velnofen.android.util.UtilTuner;

import java.util.ArrayList;
import java.util.Random;
import java.util.TimerTask;

/**
 * Most game steps run as delayed callbacks through BasicTime.setTimeout, so the fields below are
 * shared state read and written across several pending callbacks rather than within one call.
 */
public class GameDuelingGuitarsActivity extends CustomActivity {

    LinearLayout viewContentFooter;
    TextView txtLevel;
    LinearLayout contentYourTurn;
    /**
     * Animation resource ids for hiding and showing the "your turn" banner. onCreate picks the
     * phone or tablet variant.
     */
    int animateHideYourTurn = 0;
    int animateShowYourTurn = 0;

    //set variables
    LinearLayout viewContentGameStart;
    FrameLayout viewContentPopup;
    ImageButton btnNote04, btnNote05, btnNote06, btnNote07, btnNote08, btnNote09, btnNote10, btnNote11, btnNote12, btnNote13, btnNote14, btnNote15;

    /**
     * Amount added to the user's coins on each correct note in showCoin, and to the stored play
     * counter in startGameDueling. runGame sets it to 2 for a microphone turn and 1 for a touch
     * turn.
     */
    int pointsToSum = 1;

    Switch switchGameMode;
    private CaptureThread mCapture;
    /**
     * Gate for the capture callback: pitch readings are acted on only while this is true. Each
     * accepted reading sets it back to false, so one reading is handled before the next timeout,
     * or the handling of a wrong reading, re-opens it.
     */
    private boolean listening = false;

    /**
     * The sequence the player must repeat, as button tag values. Playback and the touch check both
     * index into it, and each completed round appends one value.
     */
    ArrayList<Integer> notes = new ArrayList<>();
    /**
     * Index of the next note runGame will play back. It reaches notes.size() when playback ends,
     * and the player turn resets it to 0.
     */
    int actualNotePosition = 0;
    /**
     * Index of the next note the player must produce. The number of notes already matched also
     * drives the score.
     */
    int actualNotePositionPlayer = 0;
    int score = 0;
    int scoreCounted = 0; // the part of score already added to the achievement points
    int highScore = 0;
    TextView txtValueScoreGame, txtValueHighScoreGame;
    /**
     * Note names heard during the one-second grace window opened after a wrong microphone reading.
     * The window's end checks whether the expected note is among them.
     */
    ArrayList<String> notesToCheck = new ArrayList<>();
    /**
     * Handle of the one-second delay that re-enables listening between microphone notes, kept so a
     * failed grace window can cancel it before gameOver.
     */
    private BasicTime.TaskHandle timeout;
    /**
     * Handle of the pending grace window. Null means no window is open. A match cancels it, and a
     * new round clears it.
     */
    private BasicTime.TaskHandle timeoutContinueToNext;
    boolean continueToNextNote = false;
    /**
     * Touch input is ignored unless this is true. It is set only when the player's touch turn
     * begins or after a correct tap that does not finish the sequence, which blocks taps during
     * playback and during the 450 ms after each tap.
     */
    boolean enableClick = false;
    /**
     * Set in onDestroy so that runGame and playNote, reached from still-pending timeouts, do
     * nothing once the activity is gone.
     */
    boolean stopGame = false;
    boolean showPopupNoMicro = false;

    /**
     * Frees a sound's native player once it has played.
     */
    MediaPlayer.OnCompletionListener releaseOnFinishListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
        }
    };
    /**
     * Set only here. listenerBtnGame has a VIRTUAL branch that plays tapped
     * notes without checking them.
     */
    Util.GameMode gameMode = Util.GameMode.DUELING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API levels below 16 the window is made fullscreen with the old window flag. Newer
        // levels leave the window unchanged here.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //stop music player
        Util.getInstance().stopBackgroundMusic();

        //set content
        setContentView(R.layout.activity_game_dueling_guitars);

        // Phone animations are the default, so any device type other than TABLET keeps them.
        animateHideYourTurn = R.anim.hide_your_turn_game;
        animateShowYourTurn = R.anim.show_your_turn_game;
        if(Util.getInstance().device == Util.DeviceType.PHONE){
            animateHideYourTurn = R.anim.hide_your_turn_game;
            animateShowYourTurn = R.anim.show_your_turn_game;
        }else if(Util.getInstance().device == Util.DeviceType.TABLET){
            animateHideYourTurn = R.anim.hide_your_turn_game_tablet;
            animateShowYourTurn = R.anim.show_your_turn_game_tablet;
        }

        //set back button
        View viewRootBtnBack = findViewById(R.id.btnBack);
        viewRootBtnBack.setOnClickListener(listenerBtnBack);

        switchGameMode = findViewById(R.id.switchGameMode);
        // The switch only logs the change and plays a click. The mode it selects takes effect when
        // startGameDueling and runGame next read isChecked(), where checked means microphone
        // input.
        switchGameMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                String ch = "Micro to Touch";
                if(isChecked)
                    ch = "Touch to Micro";
                Util.getInstance().saveAnalyticsEvent("id-Dueling Guitars Change " + ch,"Dueling Guitars Change " + ch,"Mode", "GameMode");
            }
        });

        txtValueScoreGame = (TextView) findViewById(R.id.txtValueScoreGame);
        txtValueHighScoreGame = (TextView) findViewById(R.id.txtValueHighScoreGame);
        // highScore is loaded before the first updateScore call so the high-score label shows the
        // stored value, not 0.
        highScore = Storage.getInstance().getScoreDuelingGuitars(this);
        updateScore();

        viewContentFooter = (LinearLayout) findViewById(R.id.viewContentFooter);
        txtLevel = (TextView) findViewById(R.id.txtLevel);
        contentYourTurn = (LinearLayout) findViewById(R.id.contentYourTurn);
        contentYourTurn.setVisibility(View.INVISIBLE);
        viewContentPopup = (FrameLayout) findViewById(R.id.viewContentPopup);
        viewContentGameStart = (LinearLayout) findViewById(R.id.viewContentGameStart);

        //set notes
        btnNote04 = (ImageButton) findViewById(R.id.btnNote04);
        btnNote05 = (ImageButton) findViewById(R.id.btnNote05);
        btnNote06 = (ImageButton) findViewById(R.id.btnNote06);
        btnNote07 = (ImageButton) findViewById(R.id.btnNote07);
        btnNote08 = (ImageButton) findViewById(R.id.btnNote08);
        btnNote09 = (ImageButton) findViewById(R.id.btnNote09);
        btnNote10 = (ImageButton) findViewById(R.id.btnNote10);
        btnNote11 = (ImageButton) findViewById(R.id.btnNote11);
        btnNote12 = (ImageButton) findViewById(R.id.btnNote12);
        btnNote13 = (ImageButton) findViewById(R.id.btnNote13);
        btnNote14 = (ImageButton) findViewById(R.id.btnNote14);
        btnNote15 = (ImageButton) findViewById(R.id.btnNote15);
        // Each button's tag is its note number, 4 to 15. Click handling reads it back as the note
        // played, compares it with entries in notes, and passes it to playNote and loadNoteColor.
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



        // All note buttons start hidden. showNotes reveals or hides them in a staggered sequence
        // once a game runs.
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

        addCoins();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume shows the start popup on every resume. Its button hides the popup views and
        // calls startGameDueling.
        Util.getInstance().saveAnalyticsScreen(this,"Game Dueling Guitar");

        //check popup
        showPopupGame(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_SWOOSH_OPEN_FAST);
                viewContentPopup.setVisibility(View.INVISIBLE);
                viewContentGameStart.setVisibility(View.INVISIBLE);
                viewContentPopup.removeAllViews();
                startGameDueling();
            }
        }, highScore, this.getResources().getString(R.string.GAME_DUELING_GUITARS));

        // showPopupNoMicro is set by onRequestPermissionsResult when the microphone is refused.
        // The flag is consumed here because the activity resumes after the permission dialog
        // closes.
        if(showPopupNoMicro == true){
            showPopupNoMicro = false;
            //show the popup
            PopupNoMicroFragment newFragment = new PopupNoMicroFragment();
            newFragment.setContext(GameDuelingGuitarsActivity.this);
            newFragment.setListener(new ListenerPopupButtons() {
                @Override
                public void btnLeft() {
                    // Both popup buttons close this activity. The right one also opens this app's
                    // system settings page, where the permission can be granted.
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
            // The popup replaces whatever is in R.id.frameLayout, the same container showCoin adds
            // its coin images to.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, newFragment).disallowAddToBackStack().commit();
        }
    }

    View.OnClickListener listenerBtnGame = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Taps are dropped during playback and while a previous tap is still being processed.
            if(enableClick == false)
                return;
            v.startAnimation(AnimationUtils.loadAnimation(GameDuelingGuitarsActivity.this, R.anim.btn_game));
            // In VIRTUAL mode a tap only sounds its note. No score, sequence or turn logic runs.
            if(gameMode == Util.GameMode.VIRTUAL) {
                int posNote = (Integer) v.getTag();
                playNote(posNote);
                return;
            }

            // enableClick is cleared before the check, so a second tap cannot be scored until the
            // 450 ms callback below decides whether the turn continues.
            enableClick = false;
            // Compares boxed Integer references. Both sides come from autoboxing small ints, which
            // Java caches, so equal tag and note values are the same object and the test holds.
            // Any mismatch ends the game immediately.
            if(v.getTag()==notes.get(actualNotePositionPlayer)){
                // Score is the longest prefix of the sequence matched in this game. For example,
                // matching the third note (index 2) raises a score of 2 to 3, while replaying
                // earlier notes of a later round leaves it unchanged.
                if(actualNotePositionPlayer + 1 > score){
                    score = actualNotePositionPlayer + 1;
                    updateScore();
                }

                actualNotePositionPlayer++;
                showCoin(v);
                final int note = (Integer) v.getTag();
                playNote(note);
                // The tapped button lights in its colour, and after 450 ms it goes back to the
                // white circle image that loadNotesWhite set at the start of the turn.
                loadNoteColor((Integer) v.getTag());
                BasicTime.setTimeout(new Runnable(){
                    @Override
                    public void run() {
                        // Buttons only carry tags 4 to 15, so this condition holds for every tap
                        // and the image is always reset.
                        if(note != 1 && note != 2 && note != 3)
                            ((ImageButton) v).setImageResource(R.mipmap.circulo_notas);
                        // The whole sequence has been repeated. The round ends here, with a level
                        // check, a new note and another playback. Otherwise input is simply
                        // re-enabled for the next note.
                        if(actualNotePositionPlayer == notes.size()){
                            MediaPlayer player = MediaPlayer.create(GameDuelingGuitarsActivity.this, Util.getRawId(GameDuelingGuitarsActivity.this,"yes1"));
                            player.setOnCompletionListener(releaseOnFinishListener);
                            player.start();
                            //check if a level is completed
                            int level = checkLevelCompleted();
                            // checkLevelCompleted returns a level only at sequence lengths 1, 3,
                            // 6, 10, 15 and 21. Those rounds add a 2000 ms pause for the level
                            // popup before the next playback.
                            if(level > -1){
                                refreshCoins();
                                Util.getInstance().playSound(Util.SOUND_LEVEL_COMPLETED);
                                // The level is prefixed with " 0", so level 3 shows as "03". The
                                // largest level returned is 6, so one digit always follows.
                                txtLevel.setText(getResources().getString(R.string.LEVEL_) + " 0" + level);
                                //create timeout to continue with the game
                                BasicTime.setTimeout(new Runnable(){
                                    @Override
                                    public void run() {
                                        // Both branches rebuild the next round the same way: reset
                                        // the player cursor, hide the banner, append one random
                                        // note, hide all buttons, then start playback 400 ms after
                                        // the last button is hidden.
                                        actualNotePositionPlayer = 0;
                                        contentYourTurn.setVisibility(View.INVISIBLE);
                                        //create a new note
                                        Random rand = new Random();

                                        // nextInt(11) + 4 yields 4 to 14 inclusive.
                                        int randomNumber = rand.nextInt(15 - 4) + 4;
                                        //save it to our note array
                                        notes.add(randomNumber);

                                        Animation showAnim = AnimationUtils.loadAnimation(GameDuelingGuitarsActivity.this, animateHideYourTurn);
                                        contentYourTurn.setAnimation(showAnim);
                                        showNotes(View.INVISIBLE, new ListenerGame() {
                                            @Override
                                            public void finishMethod() {
                                                BasicTime.setTimeout(new Runnable(){
                                                    @Override
                                                    public void run() {
                                                        runGame();
                                                    }

                                                }, 400);
                                            }

                                        });
                                    }

                                }, 2000);

                            }else{
                                // No level boundary was reached, so the next round starts without
                                // the 2000 ms pause.
                                actualNotePositionPlayer = 0;
                                contentYourTurn.setVisibility(View.INVISIBLE);
                                //create a new note
                                Random rand = new Random();

                                int randomNumber = rand.nextInt(15 - 4) + 4;
                                //save it to our note array
                                notes.add(randomNumber);

                                Animation showAnim = AnimationUtils.loadAnimation(GameDuelingGuitarsActivity.this, animateHideYourTurn);
                                contentYourTurn.setAnimation(showAnim);
                                showNotes(View.INVISIBLE, new ListenerGame() {
                                    @Override
                                    public void finishMethod() {
                                        BasicTime.setTimeout(new Runnable(){
                                            @Override
                                            public void run() {
                                                runGame();
                                            }

                                        }, 400);
                                    }
                                });
                            }
                            //task
                            checkDailyTask(UtilTasks.CheckDailyTask.PLAY_DUELING_GUITAR,"","", Util.AchievementType.PLAY_DUELING_GUITAR);
                        }else{
                            enableClick = true;
                        }
                    }
                }, 450);

            }else{
                // A wrong tap ends the game. enableClick stays false, so no further taps are
                // scored until a new game enables it.
                gameOver();
            }
        }
    };

    View.OnClickListener listenerBtnBack = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Level thresholds by sequence length: 1, 3, 6, 10, 15 and 21 notes, gaps that grow by one
     * each step. The second argument to showPopupGameLevel grows with the level. Any other length
     * returns -1 and shows nothing.
     */
    public int checkLevelCompleted(){
        switch(notes.size()){
            case 1:
                showPopupGameLevel(getResources().getString(R.string.LEVEL_) + " 01!",10);
                return 1;
            case 3:
                showPopupGameLevel(getResources().getString(R.string.LEVEL_) + " 02!",50);
                return 2;
            case 6:
                showPopupGameLevel(getResources().getString(R.string.LEVEL_) + " 03!",160);
                return 3;
            case 10:
                showPopupGameLevel(getResources().getString(R.string.LEVEL_) + " 04!",420);
                return 4;
            case 15:
                showPopupGameLevel(getResources().getString(R.string.LEVEL_) + " 05!",950);
                return 5;
            case 21:
                showPopupGameLevel(getResources().getString(R.string.LEVEL_) + " 06!",2020);
                return 6;
        }
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // PERMISSIONS_REQUEST_RECORD_AUDIO is the request code used by startGameDueling when it
        // asks for RECORD_AUDIO.
        switch (requestCode) {
            case Util.PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //we can start the game
                    gameListening();
                } else {
                    //show popup to accept microphone
                    showPopupNoMicro = true;
                }
                return;
            }
        }
    }

    /**
     * Entry point for every new game, from the start popup or after game over. It zeroes the
     * score, runs the mode-specific setup, then records the play in achievement stats.
     */
    public void startGameDueling(){
        score = 0;
        updateScore();

        Util.getInstance().saveAnalyticsEvent("id-Dueling Guitars","Dueling Guitars","Game", "GameSelected");
        // Microphone mode needs RECORD_AUDIO before gameListening can start capture. When the
        // system says a rationale should be shown, the explanation popup is shown instead of a new
        // request. Otherwise permission is requested and the answer arrives in
        // onRequestPermissionsResult.
        if(switchGameMode.isChecked() == true){
            //check permission microphone
            if (ContextCompat.checkSelfPermission(GameDuelingGuitarsActivity.this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(GameDuelingGuitarsActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    //show the popup
                    PopupNoMicroFragment newFragment = new PopupNoMicroFragment();
                    newFragment.setContext(GameDuelingGuitarsActivity.this);
                    newFragment.setListener(new ListenerPopupButtons() {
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
                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, newFragment).disallowAddToBackStack().commit();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(GameDuelingGuitarsActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, Util.PERMISSIONS_REQUEST_RECORD_AUDIO);
                }
            } else {
                //we can start the game
                gameListening();
            }
        }else{
            // Touch mode resets the sequence and both cursors, hides all buttons in order, then
            // restores their colours and starts playback once the last one is hidden.
            notes.clear();
            actualNotePosition = 0;
            actualNotePositionPlayer = 0;
            showNotes(View.INVISIBLE, new ListenerGame(){
                @Override
                public void finishMethod() {
                    loadNotesColors();
                    runGame();
                }
            });
        }

        //save data
        AchievementsStats data = Storage.getInstance().getAchievementsStats(Util.context);
        // Adds pointsToSum to the stored dueling play count and saves it with setPlayDuelingGuitar.
        // pointsToSum still holds the value from the previous turn: 1 before any microphone turn,
        // 2 after one.
        data.setPlayDuelingGuitar(data.getPlayDuelingGuitar() + pointsToSum);
        //track games
        boolean exist = false;
        // The game's key is added to gamesPlayed only if absent, so the list holds it at most once
        // however many games are started.
        for(int i = 0; i < data.getGamesPlayed().size(); i++){
            if("dueling_guitars".equals(data.getGamesPlayed().get(i)))
                exist = true;
        }
        if(exist == false) data.getGamesPlayed().add("dueling_guitars");
        Storage.getInstance().saveAchievementsStats(Util.context, data);
        Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.PLAY_GAMES);
        Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.PLAY_DUELING_GUITAR);
    }

    /**
     * Starts pitch capture and the first playback. Each new game started in microphone mode
     * stops the previous CaptureThread and creates and starts another one.
     */
    private void gameListening() {
        if(mCapture != null) mCapture.setRunning(false);
        mCapture = new CaptureThread( new UpdateTuner(){
            @Override
            public void updateTuner(final Float freq) {
                // Readings arrive through this callback and are ignored while listening is false,
                // that is during playback and the pauses between notes. A reading of zero is also
                // ignored.
                if(listening == false) return;
                if(freq == 0) return;

                // Closes the gate right away so the readings that follow are dropped while this
                // one is handled on the UI thread.
                listening = false;

                // A TimerTask is used only as a Runnable here, posted to the UI thread because the
                // handling touches views and shared game state.
                runOnUiThread(new TimerTask(){
                    @Override
                    public void run() {
                        // A reading that arrives after the turn has ended (game over or a new
                        // round) is dropped.
                        if(contentYourTurn.getVisibility() != View.VISIBLE) return;
                        String note = UtilTuner.getInstance().getNote(freq);
                        notesToCheck.add(note);

                        // The expected note name comes from the button number at the player's
                        // cursor. getNoteByButtonNro maps numbers 1 to 15 to names, and unknown
                        // numbers give no match.
                        String noteToCheck = getNoteByButtonNro(notes.get(actualNotePositionPlayer));

                        if(note.equals(noteToCheck)){
                            // The coin animation always starts at btnNote04's position, whichever
                            // note was played.
                            showCoin(btnNote04);
                            if(timeoutContinueToNext != null) timeoutContinueToNext.invalidate();
                            timeoutContinueToNext = null;
                            notesToCheck.clear();
                            // A direct match cancels any open grace window, discards the names
                            // heard during it and advances.
                            continueToNextGameModeAudio();
                        }else{
                            //check if we can continue
                            if(timeoutContinueToNext == null){
                                timeoutContinueToNext = BasicTime.setTimeout(new Runnable(){
                                    @Override
                                    public void run() {
                                        //check if we have the note and continue with the game
                                        listening = false;
                                        String noteToCheck = getNoteByButtonNro(notes.get(actualNotePositionPlayer));
                                        if(notesToCheck.contains(noteToCheck))
                                            continueToNextNote = true;
                                        else
                                            continueToNextNote = false;

                                        notesToCheck.clear();

                                        if(continueToNextNote == true){
                                            continueToNextGameModeAudio();
                                        } else {
                                            if(timeout != null) timeout.invalidate();
                                            if(timeoutContinueToNext != null) timeoutContinueToNext.invalidate();
                                            timeoutContinueToNext = null;
                                            gameOver();
                                        }
                                    }
                                }, 1000);
                            }
                            // Listening goes on during the window, so the notes that follow are
                            // collected too.
                            listening = true;
                        }
                    }
                });
            }


            // Chord updates from the capture thread are not used by this game.
            @Override
            public void updateChord(String chord) {
            }
        });

        //start listening
        mCapture.setRunning(true);
        // The thread is configured as running and in TUNER mode before start(), so these settings
        // are in place when capture begins.
        mCapture.setType(CaptureThread.Type.TUNER);
        mCapture.start();

        notes.clear();
        actualNotePosition = 0;
        actualNotePositionPlayer = 0;
        showNotes(View.INVISIBLE, new ListenerGame(){
            @Override
            public void finishMethod() {
                loadNotesColors();
                runGame();
            }
        });
    }

    /**
     * Advances the microphone player by one matched note. It raises the score if this prefix is
     * the longest so far, plays the success sound, and either starts the next round when the
     * sequence is complete or re-opens listening after 1000 ms.
     */
    private void continueToNextGameModeAudio() {
        if(actualNotePositionPlayer + 1 > score){
            score = actualNotePositionPlayer + 1;
            // updateScore runs through runOnUiThread because it sets text views.
            runOnUiThread(new TimerTask(){
                @Override
                public void run() {
                    updateScore();
                }
            });
        }

        actualNotePositionPlayer++;

        MediaPlayer player = MediaPlayer.create(GameDuelingGuitarsActivity.this, Util.getRawId(GameDuelingGuitarsActivity.this,"yes1"));

        player.setOnCompletionListener(releaseOnFinishListener);

        player.start();
        if(actualNotePositionPlayer == notes.size()){
            // Sequence complete: the cursor is reset, then the next round is built on the UI
            // thread the same way as in touch mode.
            actualNotePositionPlayer = 0;

            runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    contentYourTurn.setVisibility(View.INVISIBLE);
                    //create a new note
                    Random rand = new Random();

                    // nextInt(11) + 4 yields 4 to 14, the same buttons as the touch-mode rounds.
                    int randomNumber = rand.nextInt(15 - 4) + 4;
                    //save it to our note array
                    notes.add(randomNumber);

                    Animation showAnim = AnimationUtils.loadAnimation(GameDuelingGuitarsActivity.this, animateHideYourTurn);
                    contentYourTurn.setAnimation(showAnim);
                    showNotes(View.INVISIBLE, new ListenerGame() {
                        @Override
                        public void finishMethod() {
                            BasicTime.setTimeout(new Runnable(){
                                @Override
                                public void run() {
                                    runGame();
                                }

                            }, 400);
                        }
                    });
                }
            });
        }else{
            // Mid-sequence, listening resumes after a 1000 ms pause. The handle is kept so the
            // grace-window failure path can cancel it.
            timeout = BasicTime.setTimeout(new Runnable(){
                @Override
                public void run() {
                    listening = true;
                }

            }, 1000);
        }
    }

    /**
     * Plays the sequence by recursion: each animateNote callback advances actualNotePosition and
     * calls runGame again. An empty sequence first gets one random note. Once the cursor reaches
     * the end, the player's turn starts.
     */
    public void runGame(){
        if(stopGame == true)
            return;

        // Restores the coloured button images before each playback step, undoing the white images
        // of a touch turn.
        loadNotesColors();

        contentYourTurn.setVisibility(View.INVISIBLE);

        if(notes.size() > 0 && actualNotePosition <= notes.size() - 1){
            animateNote(notes.get(actualNotePosition), new ListenerGame(){
                @Override
                public void finishMethod() {
                    actualNotePosition++;
                    runGame();
                }
            });
        }else if(notes.size() == 0){
            Random rand = new Random();
            // nextInt(11) + 4 yields 4 to 14, so the first note always has a button to flash.
            int randomNumber = rand.nextInt(15 - 4) + 4;
            notes.add(randomNumber);

            runGame();
        }else if(actualNotePosition == notes.size()){
            contentYourTurn.setVisibility(View.VISIBLE);
            Animation showAnim = AnimationUtils.loadAnimation(GameDuelingGuitarsActivity.this, animateShowYourTurn);
            contentYourTurn.setAnimation(showAnim);
            //player turn!
            if(switchGameMode.isChecked() == true){
                pointsToSum = 2;
                actualNotePositionPlayer = 0;
                actualNotePosition = 0;
                //start listening to the microphone
                if(timeoutContinueToNext != null) timeoutContinueToNext.invalidate();
                timeoutContinueToNext = null;
                BasicTime.setTimeout(new Runnable(){
                    @Override
                    public void run() {
                        listening = true;
                    }}, 1500);
            }else{
                pointsToSum = 1;
                actualNotePositionPlayer = 0;
                actualNotePosition = 0;
                // In touch mode the buttons turn white and are all shown in a staggered order, so
                // the player picks notes by position, not by colour.
                loadNotesWhite();
                showNotes(View.VISIBLE, null);
                enableClick = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the flag and stops the microphone. Pending BasicTime callbacks still fire, and
        // runGame and playNote check stopGame to stop the game from continuing.
        stopGame = true;
        if(mCapture != null) mCapture.setRunning(false);
    }

    /**
     * Credits pointsToSum coins to the active user and saves them immediately. It then floats a
     * currency image from the given view's screen position and removes the image when the
     * animation ends.
     */
    public void showCoin(View view){
        User user  = Storage.getInstance().getActiveUser(Util.context);
        int newCoins = user.getTotalCoins() + pointsToSum;
        user.setTotalCoins(newCoins);
        Storage.getInstance().saveUser(Util.context,user);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        final ImageView imgViewCurrency = new ImageView(Util.context);
        imgViewCurrency.setImageResource(R.mipmap.currency);

        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(Util.convertPixelsToDp(150, Util.context), Util.convertPixelsToDp(150, Util.context));
        // The image is placed at the view's screen coordinates, raised 90 pixels, then rises
        // another 250 pixels while fading out over 250 ms.
        params.setMargins(location[0], location[1] - 90, 0, 0);
        imgViewCurrency.setLayoutParams(params);
        frameLayout.addView(imgViewCurrency);

        //set animation
        imgViewCurrency.animate().translationY(-250).setDuration(250).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the image on animation end keeps each coin from staying in the
                        // layout after its fade.
                        frameLayout.removeView(imgViewCurrency);
                    }
                });

        //update our coins
        refreshCoins();
    }

    /**
     * Ends the game: it plays the loss sounds, updates the score and high score, and shows the
     * game-over popup, whose button starts a fresh game through startGameDueling. The banner and
     * all note buttons are hidden.
     */
    private void gameOver(){
        Util.getInstance().playSound(Util.SOUND_LOOSE);
        updateScore();
        //show popup and try again
        showPopupGameOver(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_SWOOSH_OPEN_FAST);
                viewContentGameStart.setVisibility(View.INVISIBLE);
                viewContentPopup.removeAllViews();
                viewContentPopup.setVisibility(View.INVISIBLE);
                startGameDueling();
            }
        }, score, highScore);

        contentYourTurn.setVisibility(View.INVISIBLE);
        Animation showAnim = AnimationUtils.loadAnimation(GameDuelingGuitarsActivity.this, animateHideYourTurn);
        contentYourTurn.setAnimation(showAnim);
        MediaPlayer player = MediaPlayer.create(GameDuelingGuitarsActivity.this, Util.getRawId(this,"no1"));
        player.setOnCompletionListener(releaseOnFinishListener);
        player.start();
        showNotes(View.INVISIBLE, null);
    }

    /**
     * Refreshes both labels and adds the points gained to the stored dueling points, then checks
     * score achievements. Analytics are logged only for scores above zero. The high score is saved
     * only when beaten, after the labels are already set.
     */
    private void updateScore(){
        if(score > 0)
            savePointsGA(score);
        txtValueScoreGame.setText( Util.getInstance().getScoreString(this, score));
        txtValueHighScoreGame.setText( Util.getInstance().getHighScoreString(this, highScore));
        //save data
        AchievementsStats data = Storage.getInstance().getAchievementsStats(Util.context);
        // Only the points gained since the last call are added; a new game starts again at 0.
        int points = data.getDuelingGuitarPoints() + Math.max(0, score - scoreCounted);
        scoreCounted = score;
        data.setDuelingGuitarPoints(points);
        Storage.getInstance().saveAchievementsStats(Util.context, data);
        //check achievments
        Util.getInstance().checkAchievementsCompleted("dueling_guitars", Util.AchievementType.SCORE_GAME);

        if(score > highScore){
            highScore = score;
            Storage.getInstance().saveScoreDuelingGuitars(this, score);
        }
    }

    private void savePointsGA(int score){
        Util.getInstance().saveAnalyticsEvent("id-Dueling Guitars " + score + " Points","Dueling Guitars " + score + " Points","Score", "GameMaxScore");
    }

    /**
     * Flashes the button whose tag equals position: show it, play the press animation, and hide it
     * after 1500 ms before calling the listener. Positions with no button skip the flash and the
     * callback but still play the note.
     */
    public void animateNote(final int position, final ListenerGame listener){
        Animation anim = null;
        View note = null;
        if(position == 4) note = btnNote04;
        if(position == 5) note = btnNote05;
        if(position == 6) note = btnNote06;
        if(position == 7) note = btnNote07;
        if(position == 8) note = btnNote08;
        if(position == 9) note = btnNote09;
        if(position == 10) note = btnNote10;
        if(position == 11) note = btnNote11;
        if(position == 12) note = btnNote12;
        if(position == 13) note = btnNote13;
        if(position == 14) note = btnNote14;
        if(position == 15) note = btnNote15;

        if(note != null){
            note.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(this, R.anim.btn_game);
            note.startAnimation(anim);
            final View noteTemp = note;
            //create timeout to hide the note
            BasicTime.setTimeout(new Runnable(){
                @Override
                public void run() {
                    noteTemp.setVisibility(View.INVISIBLE);
                    if(listener != null)
                        listener.finishMethod();
                }
            }, 1500);
        }
        // The sound starts at once, while the button is still visible, not after the 1500 ms hide.
        playNote(position);
    }

    /**
     * Maps a note number to a raw audio resource name and plays it through a new MediaPlayer.
     * Numbers 2 and 13 keep the initial name. Nothing is played once stopGame is set.
     */
    public void playNote(int note){
        if(stopGame == true)
            return;

        String audio  = "note_5_b";
        switch (note){
            case 1:
                audio  = "note_1_g";
                break;
            case 2:
            case 13:
                break;
            case 3:
                audio  = "note_10_e";
                break;
            case 4:
                audio  = "note_2_g_hash";
                break;
            case 5:
                audio  = "note_6_c";
                break;
            case 6:
                audio  = "note_11_f";
                break;
            case 7:
                audio  = "note_3_a";
                break;
            case 8:
                audio  = "note_7_c_hash";
                break;
            case 9:
                audio  = "note_12_f_hash";
                break;
            case 10:
                audio  = "note_4_bb";
                break;
            case 11:
                audio  = "note_8_d";
                break;
            case 12:
                audio  = "note_13_g";
                break;
            case 14:
                audio  = "note_9_d_hash";
                break;
            case 15:
                audio  = "note_14_g_hash_1";
                break;
            default:
                audio  = "";
                break;
        }
        MediaPlayer player = MediaPlayer.create(GameDuelingGuitarsActivity.this, Util.getRawId(this,audio));
        player.setOnCompletionListener(releaseOnFinishListener);
        player.start();
    }

    /**
     * Shows or hides all twelve buttons with staggered delays. Showing runs from btnNote04 to
     * btnNote15, 110 to 330 ms in 20 ms steps, and hiding runs in reverse, 50 to 270 ms. The
     * listener is attached only to the last button changed, so it fires after the longest delay.
     */
    public void showNotes(int state, ListenerGame lis){
        if(state == View.VISIBLE){
            showNote(btnNote04, state, 110, null);
            showNote(btnNote05, state, 130, null);
            showNote(btnNote06, state, 150, null);
            showNote(btnNote07, state, 170, null);
            showNote(btnNote08, state, 190, null);
            showNote(btnNote09, state, 210, null);
            showNote(btnNote10, state, 230, null);
            showNote(btnNote11, state, 250, null);
            showNote(btnNote12, state, 270, null);
            showNote(btnNote13, state, 290, null);
            showNote(btnNote14, state, 310, null);
            showNote(btnNote15, state, 330, lis);
        }else{
            showNote(btnNote15, state, 50, null);
            showNote(btnNote14, state, 70, null);
            showNote(btnNote13, state, 90, null);
            showNote(btnNote12, state, 110, null);
            showNote(btnNote11, state, 130, null);
            showNote(btnNote10, state, 150, null);
            showNote(btnNote09, state, 170, null);
            showNote(btnNote08, state, 190, null);
            showNote(btnNote07, state, 210, null);
            showNote(btnNote06, state, 230, null);
            showNote(btnNote05, state, 250, null);
            showNote(btnNote04, state, 270, lis);
        }
    }

    /**
     * Applies the visibility after ms milliseconds, then calls the listener if one is given. The
     * values are copied into final locals so the anonymous Runnable can capture them.
     */
    public void showNote(View btn, int state, int ms, ListenerGame lis){
        final View btnFinal = btn;
        final int stateFinal = state;
        final ListenerGame listener = lis;
        BasicTime.setTimeout(new Runnable(){
            @Override
            public void run() {
                btnFinal.setVisibility(stateFinal);
                if(listener != null)
                    listener.finishMethod();
            }
        }, ms);
    }

    /**
     * Lights one button in its colour. The colours cycle orange, blue, red, green from tag 4, the
     * same pattern as loadNotesColors. Positions outside 4 to 15 change nothing.
     */
    public void loadNoteColor(int position){
        switch(position){
            case 4: btnNote04.setImageResource(R.mipmap.noteorange); break;
            case 5: btnNote05.setImageResource(R.mipmap.noteblue); break;
            case 6: btnNote06.setImageResource(R.mipmap.notered); break;
            case 7: btnNote07.setImageResource(R.mipmap.notegreen); break;
            case 8: btnNote08.setImageResource(R.mipmap.noteorange); break;
            case 9: btnNote09.setImageResource(R.mipmap.noteblue); break;
            case 10: btnNote10.setImageResource(R.mipmap.notered); break;
            case 11: btnNote11.setImageResource(R.mipmap.notegreen); break;
            case 12: btnNote12.setImageResource(R.mipmap.noteorange); break;
            case 13: btnNote13.setImageResource(R.mipmap.noteblue); break;
            case 14: btnNote14.setImageResource(R.mipmap.notered); break;
            case 15: btnNote15.setImageResource(R.mipmap.notegreen); break;
        }
    }

    public void loadNotesColors(){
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
    }

    /**
     * Gives every button the same white circle image for the player's touch turn, so only the
     * position of each button can be matched against the sequence.
     */
    public void loadNotesWhite(){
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
    }

    /**
     * Maps a button number to the note name that the microphone check compares against UtilTuner's
     * output. Numbers 1 and 12 both give "G", 4 and 15 both give "G#", and 2 and 13 both give "B".
     * Any number outside 1 to 15 returns an empty string.
     */
    public String getNoteByButtonNro(int nroButton){
        String noteToCheck = "";
        switch (nroButton){
            case 1: //sol
                noteToCheck = "G";
                break;
            case 2: //si
                noteToCheck = "B";
                break;
            case 3: //Mi
                noteToCheck = "E";
                break;
            case 4: //sol#
                noteToCheck = "G#";
                break;
            case 5: //do
                noteToCheck = "C";
                break;
            case 6: //fa
                noteToCheck = "F";
                break;
            case 7: //La
                noteToCheck = "A";
                break;
            case 8: //do#
                noteToCheck = "C#";
                break;
            case 9: //fa#
                noteToCheck = "F#";
                break;
            case 10: //Sib
                noteToCheck = "Bb";
                break;
            case 11: //re
                noteToCheck = "D";
                break;
            case 12: //sol
                noteToCheck = "G";
                break;
            case 13: //Si
                noteToCheck = "B";
                break;
            case 14: //re#
                noteToCheck = "D#";
                break;
            case 15: //sol#
                noteToCheck = "G#";
                break;
        }
        return noteToCheck;
    }

}
