/*
 * Runs a call-and-response melody game: a melody picked from a popup is replayed one note longer
 * each round, by flashing note buttons and playing their sounds. The player repeats the notes so
 * far, either by tapping the buttons or, with the mode switch on, by playing them into the
 * microphone. playNotesMelody drives playback through animateNote callbacks using the shared
 * counters nextNotePosition and lastNotePlayed, and collects the expected notes in gameNotes. The
 * click listener or the capture callback then checks each player note against gameNotes at
 * nextNotePositionUser: a full correct round scores and starts a longer one, a wrong note calls
 * gameOver, and repeating the whole melody returns to melody selection. Almost every step is
 * chained through BasicTime.setTimeout delays, so any state change must keep the order those
 * timers assume.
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
import android.widget.AdapterView;
import android.widget.Button;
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
import com.velnofen.android.classes.NoteMelody;
import com.velnofen.android.classes.User;
import com.velnofen.android.components.PopupNoMicroFragment;
import com.velnofen.android.listeners.ListenerGame;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.listeners.UpdateTuner;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilFollowTheMelody;
import com.velnofen.android.util.UtilTasks;
import com.velnofen.android.util.UtilTuner;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * showPopupGameMelody, showPopupGameOver, showPopupLevelCompleted, addCoins, refreshCoins and
 * checkDailyTask are called here without being defined, so they come from CustomActivity or its
 * ancestors.
 */
public class GameFollowTheMelodyActivity extends CustomActivity {

    /**
     * Resource ids of the show and hide animations for the "your turn" banner; onCreate replaces
     * them with the tablet variants on tablets.
     */
    int animateHideYourTurn = 0;
    int animateShowYourTurn = 0;
    /**
     * Also the number of coins paid per correct note in showCoin and the amount added to the
     * achievement counter in startGame.
     */
    int pointsToSum = 1;
    /**
     * Gate for microphone results: true only while the game waits for the player's next played
     * note. The capture callback sets it false as soon as it accepts a non-zero frequency, so one
     * sound is judged once. Timers set it true again 2000 ms after playback ends and 1000 ms after
     * each correct note.
     */
    private boolean listening = false;
    private CaptureThread mCapture; // audio capture thread

    //Data
    ArrayList<NoteMelody> melodyToPlay;
    /**
     * gameNotes holds the notes flashed this round, in order and without pauses; userNotes holds
     * the button numbers the player has matched so far. userNotes always equals the first
     * userNotes.size() buttons of gameNotes, and both are cleared together at the end of a round
     * or on retry.
     */
    ArrayList<NoteMelody> gameNotes = new ArrayList<>();
    ArrayList<Integer> userNotes = new ArrayList<>();
    ArrayList<String> notesToCheck = new ArrayList<>();

    /**
     * nextNotePosition is how many melody entries the current round plays; it starts at 1 and
     * grows by one per completed round. nextNotePositionUser is the gameNotes index the player
     * must match next, and lastNotePlayed counts the entries started this round. Example: in round
     * 3 with lastNotePlayed at 2, one more note plays, lastNotePlayed becomes 3 and the turn
     * passes to the player.
     */
    int nextNotePosition = 1;
    int nextNotePositionUser = 0;
    int lastNotePlayed = 0;
    int score = 0;
    int scoreCounted = 0; // the part of score already added to the achievement points
    int highScore = 0;
    /**
     * Set true once the buttons have been revealed for the player's touch turn and false again
     * when playback starts; while it is false listenerBtnGame ignores every click.
     */
    boolean enableClick = false;
    private BasicTime.TaskHandle timeout, timeoutContinueToNext;

    boolean stopGame = false; //Controla si ya salió del juego para dejar de reproducir notas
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
     * Buttons are numbered 1 to 27 by their tag. 1 to 3 are plain Buttons with no image; 4 to 27
     * are ImageButtons whose image shows either a color or the neutral circle.
     */
    Button btnNote01, btnNote02, btnNote03;
    ImageButton btnNote04, btnNote05, btnNote06, btnNote07, btnNote08, btnNote09, btnNote10, btnNote11, btnNote12;
    ImageButton btnNote13, btnNote14, btnNote15, btnNote16, btnNote17, btnNote18, btnNote19, btnNote20, btnNote21, btnNote22, btnNote23, btnNote24, btnNote25, btnNote26, btnNote27;
    /**
     * Checked means microphone mode ("Touch to Micro"); unchecked means the player taps the
     * buttons.
     */
    Switch switchGameMode;
    LinearLayout viewContentFooter, viewContentGameStart, contentYourTurn;
    FrameLayout viewContentPopup;
    TextView txtLevel;
    TextView txtValueScoreGame, txtValueHighScoreGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API levels below 16 the window is made fullscreen through window flags.
        if (Build.VERSION.SDK_INT < 16)
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Background music is stopped before the layout loads, so only the game's own sounds play
        // on this screen.
        Util.getInstance().stopBackgroundMusic();
        setContentView(R.layout.activity_game_follow_the_melody);

        // The phone animations are the default, so any device type other than TABLET also uses
        // them.
        animateHideYourTurn = R.anim.hide_your_turn_game;
        animateShowYourTurn = R.anim.show_your_turn_game;
        if (Util.getInstance().device == Util.DeviceType.PHONE) {
            animateHideYourTurn = R.anim.hide_your_turn_game;
            animateShowYourTurn = R.anim.show_your_turn_game;
        } else if (Util.getInstance().device == Util.DeviceType.TABLET) {
            animateHideYourTurn = R.anim.hide_your_turn_game_tablet;
            animateShowYourTurn = R.anim.show_your_turn_game_tablet;
        }

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        switchGameMode = (Switch) findViewById(R.id.switchGameMode);
        // Toggling only plays a sound and logs the new mode. The switch is read again at every
        // startGame and at the end of every playback, so a change takes effect at those points.
        switchGameMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                String mode = isChecked ? "Touch to Micro" : "Micro to Touch";
                Util.getInstance().saveAnalyticsEvent("id-Follow The Melody Change " + mode, "Follow The Melody Change " + mode, "Mode", "GameMode");
            }
        });

        txtValueScoreGame = (TextView) findViewById(R.id.txtValueScoreGame);
        txtValueHighScoreGame = (TextView) findViewById(R.id.txtValueHighScoreGame);
        // The stored high score is loaded before the first updateScore, so the first display shows
        // a score of 0 against it. With a score of 0, updateScore sends no score analytics event.
        highScore = Storage.getInstance().getScoreFollowTheMelody(this);
        updateScore();

        viewContentFooter = (LinearLayout) findViewById(R.id.viewContentFooter);
        txtLevel = (TextView) findViewById(R.id.txtLevel);
        contentYourTurn = (LinearLayout) findViewById(R.id.contentYourTurn);
        // The banner stays hidden until playback ends and the player's turn begins.
        contentYourTurn.setVisibility(View.INVISIBLE);

        viewContentPopup = (FrameLayout) findViewById(R.id.viewContentPopup);
        viewContentGameStart = (LinearLayout) findViewById(R.id.viewContentGameStart);

        btnNote01 = (Button) findViewById(R.id.btnNote01);
        btnNote02 = (Button) findViewById(R.id.btnNote02);
        btnNote03 = (Button) findViewById(R.id.btnNote03);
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

        // The tags are the button numbers used throughout. The click listener compares them with
        // NoteMelody.getNoteButton, and animateNote, playNote and getNoteByButtonNro map the same
        // numbers back to views, sounds and note names.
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

        // All buttons start hidden. A button appears only when animateNote flashes it during
        // playback or when showNotes reveals all of them for the player's turn.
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

        // Every button shares one listener, which tells them apart by their tag.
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

        addCoins();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the permission dialog or from the settings
        // screen opens the melody popup again.
        Util.getInstance().saveAnalyticsScreen(this, "Game Follow The Melody");

        showPopupSelectMelody();

        // Set when the microphone permission is refused. The popup is shown here, once the
        // activity has resumed, and not in the permission callback. Both of its buttons finish
        // this activity; the right one also opens this app's system settings page so the
        // permission can be granted there.
        if (showPopupNoMicro) {
            showPopupNoMicro = false;
            PopupNoMicroFragment popupNoMicroFragment = new PopupNoMicroFragment();
            popupNoMicroFragment.setContext(this);
            popupNoMicroFragment.setListener(new ListenerPopupButtons() {
                @Override
                public void btnLeft() {
                    //Salir y volver para atras
                    finish();
                }

                @Override
                public void btnRight() {
                    //Abrir settings
                    finish();
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                }
            });

            // The popup replaces whatever frameLayout holds and is kept off the back stack, so
            // pressing Back does not bring it back.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, popupNoMicroFragment).disallowAddToBackStack().commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // PERMISSIONS_REQUEST_RECORD_AUDIO is the request code startGame uses for RECORD_AUDIO. An
        // empty grantResults array counts as a refusal. On a grant, only the capture thread is
        // started here.
        switch (requestCode) {
            case Util.PERMISSIONS_REQUEST_RECORD_AUDIO:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    gameListening();
                } else {
                    //Volver para atras
                    showPopupNoMicro = true;
                }
                return;
        }
    }

    /**
     * Plays the interface sound and closes the activity; onDestroy then sets stopGame.
     */
    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            finish();
        }
    };

    /**
     * Opens the melody list. Picking row N selects melodies.get(N) and melodiesTitles.get(N), so
     * those two lists in UtilFollowTheMelody must stay aligned by index. The popup container is
     * hidden and emptied and the round restored to its start before startGame runs.
     */
    public void showPopupSelectMelody() {
        showPopupGameMelody(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Util.getInstance().playSound(Util.SOUND_SWOOSH_OPEN_FAST);

                //Mostrar UI atras
                viewContentPopup.setVisibility(View.INVISIBLE);
                viewContentGameStart.setVisibility(View.INVISIBLE);
                viewContentPopup.removeAllViews();

                //Resetear variables del juego
                userNotes.clear();
                gameNotes.clear();
                nextNotePosition = 1;
                nextNotePositionUser = 0;
                lastNotePlayed = 0;

                //Seleccionar melodía
                melodyToPlay = UtilFollowTheMelody.getInstance().melodies.get(position);
                String melodyTitle = UtilFollowTheMelody.getInstance().melodiesTitles.get(position);

                // seteo el nombre del nivel en la barra inferior
                txtLevel.setText(melodyTitle);

                Util.getInstance().saveAnalyticsEvent("id-" + melodyTitle, melodyTitle, "Melody", "FollowTheMelody");

                startGame();
            }
        });
    }

    /**
     * Resets the score, begins playback in the chosen mode and records the game in the achievement
     * stats. nextNotePosition, lastNotePlayed and the note lists are not reset here, so callers
     * must leave them at their round-start values.
     */
    public void startGame() {
        //Resetear score
        score = 0;
        updateScore();

        Util.getInstance().saveAnalyticsEvent("id-Follow The Melody", "Follow The Melody", "Game", "GameSelected");

        // Touch mode hides all buttons first, through about 570 ms of staggered timers, and starts
        // playback from the showNotes callback. Microphone mode starts playback at once when the
        // permission is already held.
        boolean touchToMicro = switchGameMode.isChecked();

        // Microphone mode needs RECORD_AUDIO. Without it, either the explanation popup is shown
        // (when the system says a rationale is due) or the permission is requested with code
        // PERMISSIONS_REQUEST_RECORD_AUDIO and onRequestPermissionsResult carries on.
        if (touchToMicro) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {

                    //Abrir popup para explicar el porque del permiso
                    PopupNoMicroFragment popupNoMicroFragment = new PopupNoMicroFragment();
                    popupNoMicroFragment.setContext(this);
                    popupNoMicroFragment.setListener(new ListenerPopupButtons() {
                        @Override
                        public void btnLeft() {
                            //Salir y volver para atras
                            finish();
                        }

                        @Override
                        public void btnRight() {
                            //Abrir settings
                            finish();
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(i);
                        }
                    });

                    getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, popupNoMicroFragment).disallowAddToBackStack().commit();
                } else {

                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            Util.PERMISSIONS_REQUEST_RECORD_AUDIO);
                }
            } else {

                // Permission already held: buttons get their colors, capture starts, then playback
                // starts. listening stays false until playback ends, so sounds made during
                // playback are ignored.
                loadNotesColors();
                gameListening();
                playNotesMelody();

            }
        } else {
            //Ocultar notas con animacion
            showNotes(View.INVISIBLE, new ListenerGame() {
                @Override
                public void finishMethod() {
                    //Poner a parpadear notas una a una. Segun la melodia hasta llegar a la ultima
                    loadNotesColors();
                    playNotesMelody();
                }
            });
        }

        //Guardar juego jugado en achievement
        AchievementsStats achievementsStats = Storage.getInstance().getAchievementsStats(Util.context);
        // The achievement bookkeeping below runs right away, while playback, the hide sequence or
        // the permission request may still be pending.
        achievementsStats.setPlayFollowTheMelody(achievementsStats.getPlayFollowTheMelody() + pointsToSum);

        //Revisar si ya tiene 1 juego jugado
        boolean exist = false;
        // The loop only looks for an existing "follow_the_melody" entry, so the id is added once
        // and repeated starts do not duplicate it.
        for (int i = 0; i < achievementsStats.getGamesPlayed().size(); i++) {
            if ("follow_the_melody".equals(achievementsStats.getGamesPlayed().get(i)))
                exist = true;
        }

        if (!exist)
            achievementsStats.getGamesPlayed().add("follow_the_melody");

        Storage.getInstance().saveAchievementsStats(Util.context, achievementsStats);

        //Validar achievement
        Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.PLAY_GAMES);
        Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.PLAY_FOLLOW_THE_MELODY);
    }

    /**
     * Stops the previous CaptureThread, then creates and starts a new one in tuner mode and stores
     * it in mCapture. Its updateTuner callback judges played notes but passes all of its work
     * to runOnUiThread, so the note lists, counters and views are only touched on the UI thread.
     */
    private void gameListening() {
        if (mCapture != null) mCapture.setRunning(false);
        mCapture = new CaptureThread(new UpdateTuner() {
            @Override
            public void updateTuner(Float freq) {
                if (listening) {
                    // A frequency of 0 counts as silence and leaves listening set. The first
                    // non-zero reading clears listening before posting, so later readings are
                    // dropped until a timer sets it again.
                    if (freq != 0) {
                        listening = false;

                        // The TimerTask is used only as a Runnable for runOnUiThread; it is never
                        // scheduled on a Timer.
                        runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {

                                // Ignores a reading that arrives after every note of the round has
                                // already been matched.
                                if (userNotes.size() < gameNotes.size()) {
                                    String note = UtilTuner.getInstance().getNote(freq);

                                    //Revisar si la nota es correcta
                                    if (getNoteByButtonNro(gameNotes.get(nextNotePositionUser).getNoteButton()).equals(note)) {
                                        Util.getInstance().playSound(Util.SOUND_YES_2);

                                        // No button was tapped, so the coin always rises from
                                        // btnNote01's screen position.
                                        showCoin(btnNote01);

                                        userNotes.add(gameNotes.get(nextNotePositionUser).getNoteButton());

                                        // Round complete: the score rises and the lists and
                                        // counters are reset, so the next playback starts at
                                        // melody index 0 and plays one more note. Example: after
                                        // the player repeats 3 notes, nextNotePosition becomes 4
                                        // and lastNotePlayed becomes 0.
                                        if (gameNotes.size() == userNotes.size()) {
                                            //Se coloco la ultima nota
                                            //Verificar nuevo Daily Task
                                            checkDailyTask(UtilTasks.CheckDailyTask.PLAY_FOLLOW_THE_MELODY, "", "", Util.AchievementType.PLAY_FOLLOW_THE_MELODY);

                                            score += pointsToSum;
                                            updateScore();

                                            gameNotes.clear();
                                            userNotes.clear();
                                            lastNotePlayed = 0;
                                            nextNotePositionUser = 0;
                                            nextNotePosition++;

                                            // The banner is hidden and given its hide animation
                                            // before the buttons start hiding.
                                            contentYourTurn.setVisibility(View.INVISIBLE);
                                            Animation anim = AnimationUtils.loadAnimation(GameFollowTheMelodyActivity.this, animateHideYourTurn);
                                            contentYourTurn.setAnimation(anim);

                                            showNotes(View.INVISIBLE, new ListenerGame() {
                                                @Override
                                                public void finishMethod() {
                                                    // nextNotePosition was already incremented, so it
                                                    // equals size + 1 exactly when the last round
                                                    // covered the whole melody. Example: for a 5-note
                                                    // melody, finishing round 5 makes it 6 and shows the
                                                    // completion popup; otherwise the next round starts
                                                    // after 1500 ms.
                                                    if (nextNotePosition == melodyToPlay.size() + 1) {
                                                        //Has Completado la melody
                                                        Util.getInstance().playSound(Util.SOUND_LEVEL_COMPLETED);
                                                        showPopupLevelCompleted(Util.context.getResources().getString(R.string.MELODY_COMPLETED), 200, R.mipmap.icon_follow);

                                                        // The 3500 ms delay leaves the completion popup on
                                                        // screen before the melody list opens again.
                                                        BasicTime.setTimeout(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showPopupSelectMelody();
                                                            }
                                                        }, 3500);

                                                    } else {
                                                        BasicTime.setTimeout(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                //Volver a jugar con la próxima nota
                                                                playNotesMelody();
                                                            }
                                                        }, 1500);
                                                    }
                                                }
                                            });
                                        } else {
                                            //No se ha colocado la ultima nota
                                            nextNotePositionUser++;

                                            //Pequeño tiempo para que el usuario pueda soltar la nota
                                            BasicTime.setTimeout(new Runnable() {
                                                // Listening resumes only 1000 ms after a correct
                                                // note, giving the player time to let the note go
                                                // before the next reading is judged.
                                                @Override
                                                public void run() {
                                                    listening = true;
                                                }
                                            }, 1000);
                                        }
                                    } else {
                                        //La nota está errada
                                        //Fin del juego
                                        gameOver();
                                    }

                                }
                            }
                        });

                    }
                }
            }

            @Override
            public void updateChord(String chord) {

            }
        });
        // The running flag and the TUNER type are set before start(). Only updateTuner results are
        // used; updateChord does nothing.
        mCapture.setRunning(true);
        mCapture.setType(CaptureThread.Type.TUNER);
        mCapture.start();
    }

    /**
     * Plays the next melody entry of the round and, through the animateNote callback, calls itself
     * again until nextNotePosition entries have played, then hands the turn to the player.
     * lastNotePlayed is incremented right after animateNote returns, before its timer fires, so
     * the callback compares against the advanced count. Example, round 2: index 0 plays and
     * lastNotePlayed becomes 1; the callback sees 2 > 1 and plays index 1; lastNotePlayed becomes
     * 2, the callback sees 2 > 2 false and starts the player's turn.
     */
    public void playNotesMelody() {
        // Taps during playback are not judged; the player's turn enables them again.
        enableClick = false;

        // Plays nothing if more entries have already started than the round length allows.
        if (nextNotePosition < lastNotePlayed)
            return;

        // Past the end of the melody nothing plays and no callback follows.
        if (lastNotePlayed < melodyToPlay.size()) {
            NoteMelody noteToPlay = melodyToPlay.get(lastNotePlayed);

            // A button value of 0 is a pause. It is not added to gameNotes; the else branch below
            // advances past it and plays the next entry after the pause's time.
            if (noteToPlay.getNoteButton() != 0) {//0=Pausa
                //Agregar notas al juego
                gameNotes.add(noteToPlay);

                //Mostrar y ocultar la nota. Playear el sonido
                animateNote(noteToPlay, new ListenerGame() {
                    @Override
                    public void finishMethod() {
                        if (nextNotePosition > lastNotePlayed) {
                            //Se sigue con la siguiente nota
                            playNotesMelody();
                        } else {

                            //Ya terminó de playear.
                            contentYourTurn.setVisibility(View.VISIBLE);
                            Animation anim = AnimationUtils.loadAnimation(GameFollowTheMelodyActivity.this, animateShowYourTurn);
                            contentYourTurn.setAnimation(anim);

                            // The mode is read again from the switch here, so toggling it during
                            // playback changes how the turn begins. Touch mode resets every button
                            // to the neutral circle after 100 ms and reveals them over about 570
                            // ms; microphone mode opens listening after 2000 ms.
                            boolean touchToMicro = switchGameMode.isChecked();
                            if (!touchToMicro) {
                                BasicTime.setTimeout(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Recencender los botones con una animación para indicar el "Tu Turno"
                                        loadNotesWhite();
                                        showNotes(View.VISIBLE, new ListenerGame() {
                                            @Override
                                            public void finishMethod() {
                                                // Clicks become valid only after the whole reveal
                                                // sequence has finished.
                                                enableClick = true;
                                            }
                                        });
                                    }
                                }, 100);

                            } else {
                                BasicTime.setTimeout(new Runnable() {
                                    @Override
                                    public void run() {
                                        listening = true;
                                    }
                                }, 2000);

                            }
                        }
                    }
                });

                // Counted for a real note here. This runs synchronously, before the animateNote
                // timer fires.
                lastNotePlayed++;
            } else {
                // A pause that ends a round also plays the note after it, so rounds end on a note.
                lastNotePlayed++;
                BasicTime.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        playNotesMelody();
                    }
                }, noteToPlay.getTime());
            }

        }
    }

    /**
     * Rewards one correct note. It adds pointsToSum coins to the active user and saves at once,
     * then floats a coin image up from the given view's screen position and refreshes the coin
     * display.
     */
    public void showCoin(View view) {
        //Sumar currency
        User user = Storage.getInstance().getActiveUser(Util.context);
        user.setTotalCoins(user.getTotalCoins() + pointsToSum);
        Storage.getInstance().saveUser(Util.context, user);

        //Generar una currency y animarla pasando de un lugar a otro
        int pos[] = new int[2];
        // Screen coordinates are used as margins inside frameLayout, so the coin lines up with the
        // view only when frameLayout starts at the screen's top-left corner.
        view.getLocationOnScreen(pos); //get x,y coordinates of widgets on screen.

        // The same frameLayout that hosts the no-microphone popup also receives the temporary coin
        // image.
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        final ImageView imgViewCurrency = new ImageView(Util.context);
        imgViewCurrency.setImageResource(R.mipmap.currency);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Util.convertPixelsToDp(150, Util.context), Util.convertPixelsToDp(150, Util.context));
        // The coin starts 90 px above the view's top edge.
        lp.setMargins(pos[0], pos[1] - 90, 0, 0); //left, top, right, bottom
        imgViewCurrency.setLayoutParams(lp);
        frameLayout.addView(imgViewCurrency);

        // The coin moves up 250 px while fading out over 250 ms. It is removed from frameLayout
        // when the animation ends, so coin images do not pile up.
        imgViewCurrency.animate()
                .translationY(-250)
                .setDuration(250)
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        frameLayout.removeView(imgViewCurrency);
                    }
                });

        //Actualizar currency
        refreshCoins();
    }

    /**
     * Ends the run after a wrong note: records the score, shows the game-over popup, hides the
     * turn banner and all buttons, and plays the failure sound. No game state is reset until the
     * popup's button is pressed.
     */
    private void gameOver() {
        Util.getInstance().playSound(Util.SOUND_LOOSE);
        updateScore();

        // The retry handler restores round-start values (nextNotePosition 1, both lists empty,
        // both indexes 0) and hides the popup; startGame then resets the score.
        showPopupGameOver(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Resetear variables del juego
                userNotes.clear();
                gameNotes.clear();
                nextNotePosition = 1;
                nextNotePositionUser = 0;
                lastNotePlayed = 0;

                //Mostrar UI atras
                viewContentGameStart.setVisibility(View.INVISIBLE);
                viewContentPopup.removeAllViews();
                viewContentPopup.setVisibility(View.INVISIBLE);

                startGame();
            }
        }, score, highScore);

        contentYourTurn.setVisibility(View.INVISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, animateHideYourTurn);
        contentYourTurn.setAnimation(anim);

        //Reproducir el sonido
        MediaPlayer mp = MediaPlayer.create(this, Util.getRawId(this, "no1"));
        mp.setOnCompletionListener(releaseOnFinishListener);
        mp.start();

        //Ocultar las notas
        showNotes(View.INVISIBLE, null);
    }

    /**
     * Refreshes both score labels and adds the points gained since the last call to the
     * achievement points. Example: rounds scoring 1, 2 and 3 followed by gameOver at 3 add 3; the
     * call in startGame at score 0 adds nothing.
     */
    private void updateScore() {
        if (score > 0)
            savePointsGA(score);

        //Mostrar puntajes
        txtValueScoreGame.setText(Util.getInstance().getScoreString(this, score));
        txtValueHighScoreGame.setText(Util.getInstance().getHighScoreString(this, highScore));

        //Sumar puntos a achievement
        AchievementsStats achievementsStats = Storage.getInstance().getAchievementsStats(Util.context);
        achievementsStats.setFollowTheMelodyPoints(achievementsStats.getFollowTheMelodyPoints() + Math.max(0, score - scoreCounted));
        scoreCounted = score;
        Storage.getInstance().saveAchievementsStats(Util.context, achievementsStats);

        //Validar achievement
        Util.getInstance().checkAchievementsCompleted("follow_the_melody", Util.AchievementType.SCORE_GAME);

        // The high-score label was set above, before this comparison, so a new record shows up in
        // the label on the next call.
        if (score > highScore) {
            highScore = score;
            //Guardar nuevo highscore
            Storage.getInstance().saveScoreFollowTheMelody(this, score);
        }
    }

    /**
     * Logs a score event whose id and label include the score, for example "Follow The Melody 3
     * Points".
     */
    private void savePointsGA(int score) {
        Util.getInstance().saveAnalyticsEvent("id-Follow The Melody " + score + " Points", "Follow The Melody " + score + " Points", "Score", "GameMaxScore");
    }

    // Mostrar la nota, reproducir su sonido y ocultarla tras su tiempo
    public void animateNote(NoteMelody noteToPlay, final ListenerGame listener) {
        // The sound is scheduled first. Its delay is the note's time, the same delay after which
        // the button below is hidden.
        playNote(noteToPlay);
        View viewNote = null;
        // Maps the button number to its view. A number outside 1 to 27 leaves viewNote null, so no
        // button is shown and the listener is never called.
        switch (noteToPlay.getNoteButton()) {
            case 1:
                viewNote = btnNote01;
                break;
            case 2:
                viewNote = btnNote02;
                break;
            case 3:
                viewNote = btnNote03;
                break;
            case 4:
                viewNote = btnNote04;
                break;
            case 5:
                viewNote = btnNote05;
                break;
            case 6:
                viewNote = btnNote06;
                break;
            case 7:
                viewNote = btnNote07;
                break;
            case 8:
                viewNote = btnNote08;
                break;
            case 9:
                viewNote = btnNote09;
                break;
            case 10:
                viewNote = btnNote10;
                break;
            case 11:
                viewNote = btnNote11;
                break;
            case 12:
                viewNote = btnNote12;
                break;
            case 13:
                viewNote = btnNote13;
                break;
            case 14:
                viewNote = btnNote14;
                break;
            case 15:
                viewNote = btnNote15;
                break;
            case 16:
                viewNote = btnNote16;
                break;
            case 17:
                viewNote = btnNote17;
                break;
            case 18:
                viewNote = btnNote18;
                break;
            case 19:
                viewNote = btnNote19;
                break;
            case 20:
                viewNote = btnNote20;
                break;
            case 21:
                viewNote = btnNote21;
                break;
            case 22:
                viewNote = btnNote22;
                break;
            case 23:
                viewNote = btnNote23;
                break;
            case 24:
                viewNote = btnNote24;
                break;
            case 25:
                viewNote = btnNote25;
                break;
            case 26:
                viewNote = btnNote26;
                break;
            case 27:
                viewNote = btnNote27;
                break;
        }

        if (viewNote != null) {
            final View btnNote = viewNote;
            //Mostrar
            btnNote.setVisibility(View.VISIBLE);

            // The btn_game animation plays while the button stays visible for noteToPlay.getTime()
            // ms. Only then is the button hidden and the listener notified.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.btn_game);
            btnNote.startAnimation(anim);

            //Esperar tiempo
            BasicTime.setTimeout(new Runnable() {
                @Override
                public void run() {
                    //Ocultar
                    btnNote.setVisibility(View.INVISIBLE);

                    if (listener != null)
                        listener.finishMethod();
                }
            }, noteToPlay.getTime());
        }
    }

    /**
     * Plays the sample for a button number once the note's time has passed. Buttons with the same
     * pitch name share a sample; for example 2 and 13 both use "note_5_b". stopGame is checked
     * only when the sound is scheduled, not when the timer fires.
     */
    public void playNote(final NoteMelody noteToPlay) {
        if (stopGame)
            return;

        String sound;

        switch (noteToPlay.getNoteButton()) {
            case 1:
                sound = "note_1_g";
                break;
            case 2:
                sound = "note_5_b";
                break;
            case 3:
                sound = "note_10_e";
                break;
            case 4:
                sound = "note_2_g_hash";
                break;
            case 5:
                sound = "note_6_c";
                break;
            case 6:
                sound = "note_11_f";
                break;
            case 7:
                sound = "note_3_a";
                break;
            case 8:
                sound = "note_7_c_hash";
                break;
            case 9:
                sound = "note_12_f_hash";
                break;
            case 10:
                sound = "note_4_bb";
                break;
            case 11:
                sound = "note_8_d";
                break;
            case 12:
                sound = "note_13_g";
                break;
            case 13:
                sound = "note_5_b";
                break;
            case 14:
                sound = "note_9_d_hash";
                break;
            case 15:
                sound = "note_14_g_hash_1";
                break;
            case 16:
                sound = "note_6_c";
                break;
            case 17:
                sound = "note_10_e";
                break;
            case 18:
                sound = "note_15_a_1";
                break;
            case 19:
                sound = "note_7_c_hash";
                break;
            case 20:
                sound = "note_11_f";
                break;
            case 21:
                sound = "note_16_a_hash_2";
                break;
            case 22:
                sound = "note_8_d";
                break;
            case 23:
                sound = "note_12_f_hash";
                break;
            case 24:
                sound = "note_17_b_2";
                break;
            case 25:
                sound = "note_9_d_hash";
                break;
            case 26:
                sound = "note_13_g";
                break;
            case 27:
                sound = "note_18_c_2";
                break;
            // Any other number, including 0, gives an empty resource name.
            default:
                sound = "";
        }

        final String mp3 = sound;

        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                //Reproducir el sonido
                MediaPlayer mp = MediaPlayer.create(Util.context, Util.getRawId(Util.context, mp3));
                mp.setOnCompletionListener(releaseOnFinishListener);
                mp.start();
            }
        }, noteToPlay.getTime());
    }

    /**
     * Shows or hides all 27 buttons one by one, in 20 ms steps from 50 ms to 570 ms. Showing goes
     * from 1 to 27 and hiding from 27 to 1. The listener, which may be null, is attached only to
     * the final 570 ms step, so it runs at the end of the sequence.
     */
    public void showNotes(int visible, ListenerGame listener) {
        if (visible == View.VISIBLE) {

            showNote(btnNote01, visible, 50, null);
            showNote(btnNote02, visible, 70, null);
            showNote(btnNote03, visible, 90, null);
            showNote(btnNote04, visible, 110, null);
            showNote(btnNote05, visible, 130, null);
            showNote(btnNote06, visible, 150, null);
            showNote(btnNote07, visible, 170, null);
            showNote(btnNote08, visible, 190, null);
            showNote(btnNote09, visible, 210, null);
            showNote(btnNote10, visible, 230, null);
            showNote(btnNote11, visible, 250, null);
            showNote(btnNote12, visible, 270, null);

            showNote(btnNote13, visible, 290, null);
            showNote(btnNote14, visible, 310, null);
            showNote(btnNote15, visible, 330, null);
            showNote(btnNote16, visible, 350, null);
            showNote(btnNote17, visible, 370, null);
            showNote(btnNote18, visible, 390, null);
            showNote(btnNote19, visible, 410, null);
            showNote(btnNote20, visible, 430, null);
            showNote(btnNote21, visible, 450, null);
            showNote(btnNote22, visible, 470, null);
            showNote(btnNote23, visible, 490, null);
            showNote(btnNote24, visible, 510, null);
            showNote(btnNote25, visible, 530, null);
            showNote(btnNote26, visible, 550, null);
            showNote(btnNote27, visible, 570, listener);//Callback on finish
        } else {
            //Hide
            showNote(btnNote27, visible, 50, null);
            showNote(btnNote26, visible, 70, null);
            showNote(btnNote25, visible, 90, null);
            showNote(btnNote24, visible, 110, null);
            showNote(btnNote23, visible, 130, null);
            showNote(btnNote22, visible, 150, null);
            showNote(btnNote21, visible, 170, null);
            showNote(btnNote20, visible, 190, null);
            showNote(btnNote19, visible, 210, null);
            showNote(btnNote18, visible, 230, null);
            showNote(btnNote17, visible, 250, null);
            showNote(btnNote16, visible, 270, null);

            showNote(btnNote15, visible, 290, null);
            showNote(btnNote14, visible, 310, null);
            showNote(btnNote13, visible, 330, null);
            showNote(btnNote12, visible, 350, null);
            showNote(btnNote11, visible, 370, null);
            showNote(btnNote10, visible, 390, null);
            showNote(btnNote09, visible, 410, null);
            showNote(btnNote08, visible, 430, null);
            showNote(btnNote07, visible, 450, null);
            showNote(btnNote06, visible, 470, null);
            showNote(btnNote05, visible, 490, null);
            showNote(btnNote04, visible, 510, null);

            showNote(btnNote03, visible, 530, null);
            showNote(btnNote02, visible, 550, null);
            showNote(btnNote01, visible, 570, listener);//Callback on finish
        }
    }

    /**
     * Sets one view's visibility after time ms, then calls listener if one is given.
     */
    public void showNote(final View btn, final int visible, int time, final ListenerGame listener) {
        BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                btn.setVisibility(visible);

                if (listener != null)
                    listener.finishMethod();
            }
        }, time);
    }

    /**
     * Judges a tapped button in touch mode by comparing its tag with the expected note at
     * nextNotePositionUser. A match plays its sound, pays a coin, colors the button and records
     * it; completing the round scores and starts the next round or the completion popup. A
     * mismatch calls gameOver.
     */
    View.OnClickListener listenerBtnGame = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!enableClick)
                return;

            Animation anim = AnimationUtils.loadAnimation(GameFollowTheMelodyActivity.this, R.anim.btn_game);
            v.startAnimation(anim);

            int note = (int) v.getTag();

            // Taps after the last expected note of the round, before the next round starts, are
            // ignored.
            if (userNotes.size() < gameNotes.size()) {

                if (gameNotes.get(nextNotePositionUser).getNoteButton() == note) {
                    playNote(gameNotes.get(nextNotePositionUser));
                    showCoin(v);

                    // The tapped button shows its color while the other buttons stay neutral
                    // circles.
                    loadNoteColor(note);

                    userNotes.add(note);

                    if (gameNotes.size() == userNotes.size()) {
                        //Se coloco la ultima nota

                        //Verificar nuevo Daily Task
                        checkDailyTask(UtilTasks.CheckDailyTask.PLAY_FOLLOW_THE_MELODY, "", "", Util.AchievementType.PLAY_FOLLOW_THE_MELODY);

                        score += pointsToSum;
                        updateScore();

                        gameNotes.clear();
                        userNotes.clear();
                        lastNotePlayed = 0;
                        nextNotePositionUser = 0;
                        nextNotePosition++;

                        //Update views
                        Animation animHide = AnimationUtils.loadAnimation(GameFollowTheMelodyActivity.this, animateHideYourTurn);
                        contentYourTurn.setAnimation(animHide);

                        showNotes(View.INVISIBLE, new ListenerGame() {
                            @Override
                            public void finishMethod() {
                                // Same completion test as the microphone path. Here the button
                                // colors are restored before the next playback, so the flashed
                                // notes appear in color.
                                if (nextNotePosition == melodyToPlay.size() + 1) {
                                    //Has Completado la melody
                                    Util.getInstance().playSound(Util.SOUND_LEVEL_COMPLETED);
                                    showPopupLevelCompleted(Util.context.getResources().getString(R.string.MELODY_COMPLETED), 200, R.mipmap.icon_follow);

                                    BasicTime.setTimeout(new Runnable() {
                                        @Override
                                        public void run() {
                                            showPopupSelectMelody();
                                        }
                                    }, 3500);

                                } else {
                                    BasicTime.setTimeout(new Runnable() {
                                        @Override
                                        public void run() {
                                            //Volver a jugar con la próxima nota
                                            loadNotesColors();
                                            playNotesMelody();
                                        }
                                    }, 1500);
                                }
                            }
                        });
                    } else {
                        //No se ha colocado la ultima nota
                        BasicTime.setTimeout(new Runnable() {
                            @Override
                            public void run() {
                                // Resets the tapped button to the neutral circle after 400 ms.
                                // Only tags 4 and up are ImageButtons, so tags 1 to 3 are left out
                                // of the cast.
                                if ((int) v.getTag() != 1 && (int) v.getTag() != 2 && (int) v.getTag() != 3)
                                    ((ImageButton) v).setImageResource(R.mipmap.circulo_notas);
                            }
                        }, 400);

                        // Advances at once, so the next tap is judged against the next note even
                        // before the 400 ms reset runs.
                        nextNotePositionUser++;
                    }
                } else {
                    //La nota está errada
                    //Fin del juego
                    gameOver();
                }
            }
        }
    };

    /**
     * Gives one button the same color it gets in loadNotesColors. Numbers 1 to 3 and any other
     * value leave every button unchanged.
     */
    public void loadNoteColor(int nota) {
        switch (nota) {
            case 4:
                btnNote04.setImageResource(R.mipmap.noteorange);
                break;
            case 5:
                btnNote05.setImageResource(R.mipmap.noteblue);
                break;
            case 6:
                btnNote06.setImageResource(R.mipmap.notered);
                break;
            case 7:
                btnNote07.setImageResource(R.mipmap.notegreen);
                break;
            case 8:
                btnNote08.setImageResource(R.mipmap.noteorange);
                break;
            case 9:
                btnNote09.setImageResource(R.mipmap.noteblue);
                break;
            case 10:
                btnNote10.setImageResource(R.mipmap.notered);
                break;
            case 11:
                btnNote11.setImageResource(R.mipmap.notegreen);
                break;
            case 12:
                btnNote12.setImageResource(R.mipmap.noteorange);
                break;
            case 13:
                btnNote13.setImageResource(R.mipmap.noteblue);
                break;
            case 14:
                btnNote14.setImageResource(R.mipmap.notered);
                break;
            case 15:
                btnNote15.setImageResource(R.mipmap.notegreen);
                break;
            case 16:
                btnNote16.setImageResource(R.mipmap.noteorange);
                break;
            case 17:
                btnNote17.setImageResource(R.mipmap.noteblue);
                break;
            case 18:
                btnNote18.setImageResource(R.mipmap.notered);
                break;
            case 19:
                btnNote19.setImageResource(R.mipmap.notegreen);
                break;
            case 20:
                btnNote20.setImageResource(R.mipmap.noteorange);
                break;
            case 21:
                btnNote21.setImageResource(R.mipmap.noteblue);
                break;
            case 22:
                btnNote22.setImageResource(R.mipmap.notered);
                break;
            case 23:
                btnNote23.setImageResource(R.mipmap.notegreen);
                break;
            case 24:
                btnNote24.setImageResource(R.mipmap.noteorange);
                break;
            case 25:
                btnNote25.setImageResource(R.mipmap.noteblue);
                break;
            case 26:
                btnNote26.setImageResource(R.mipmap.notered);
                break;
            case 27:
                btnNote27.setImageResource(R.mipmap.notegreen);
                break;
        }
    }

    /**
     * Colors cycle orange, blue, red, green starting at button 4, so button n gets the color at
     * position (n - 4) mod 4. Example: 17 gives 13 mod 4 = 1, which is blue. Buttons 1 to 3 have
     * no image.
     */
    public void loadNotesColors() {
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
     * Sets every ImageButton to the neutral circle that is shown during the player's touch turn.
     */
    public void loadNotesWhite() {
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

    @Override
    protected void onDestroy() {
        // stopGame is read only by playNote, so this only stops new note sounds from being
        // scheduled; the microphone is stopped too.
        super.onDestroy();
        stopGame = true;
        if (mCapture != null) mCapture.setRunning(false);
    }

    /**
     * Gives the pitch name for a button number; microphone mode compares it with
     * UtilTuner.getNote. Several buttons share a name, so matching ignores octave. 0 and any
     * unlisted number return an empty string.
     */
    public String getNoteByButtonNro(int nroButton) {
        switch (nroButton) {
            case 1:
                return "G";
            case 2:
                return "B";
            case 3:
                return "E";
            case 4:
                return "G#";
            case 5:
                return "C";
            case 6:
                return "F";
            case 7:
                return "A";
            case 8:
                return "C#";
            case 9:
                return "F#";
            case 10:
                return "Bb";
            case 11:
                return "D";
            case 12:
                return "G";
            case 13:
                return "B";
            case 14:
                return "D#";
            case 15:
                return "G#";
            case 16:
                return "C";
            case 17:
                return "E";
            case 18:
                return "A";
            case 19:
                return "C#";
            case 20:
                return "F";
            case 21:
                return "Bb";
            case 22:
                return "D";
            case 23:
                return "F#";
            case 24:
                return "B";
            case 25:
                return "D#";
            case 26:
                return "G";
            case 27:
                return "C";
            default:
                return "";
        }
    }
}
