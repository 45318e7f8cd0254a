/*
 * Runs a drum-beat screen: a looping MediaPlayer plays the raw track named "bpm" plus the current
 * tempo, while a character view plays a drumming animation at a matching speed. The tempo moves in
 * steps of 10 with plus and minus or jumps to the 80, 120 or 180 presets. Every change goes
 * through changeSpeed, which replaces the player, maps the tempo to an animation speed and hides
 * the plus or minus button at the ends of the range. The play button's selected state is the
 * shared play/pause flag that changeSpeed reads to decide whether the new player starts.
 */
package com.velnofen.android;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Util;

public class DrummerActivity extends CustomActivity {

    /**
     * Looping beat player, swapped for a new one on every tempo change and released in onDestroy.
     */
    MediaPlayer player;
    CharacterFragment character;
    View vCharacter;

    TextView txtBps;
    ImageButton btnMinus;
    ImageButton btnPlus;
    Button btnSlow;
    Button btnMid;
    Button btnFast;
    ImageView btnPlay;

    /**
     * Starts at 120 to match the mid preset marked in onCreate and the "bpm120" track loaded
     * first.
     */
    Integer actualBps = 120;
    /**
     * Animation speed set by changeSpeed; it stays 0 until the first change, so an early onResume
     * passes 0 to the character.
     */
    int speedActual;

    View.OnClickListener listenerBtnPlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pausing only stops the animation here; the sound stops because changeSpeed stops the
            // old player and leaves the new one idle while the button is not selected.
            if(btnPlay.isSelected()){
                character.stopAnimation(CharacterFragment.animationFramesDrums);
                btnPlay.setSelected(false);
                btnPlay.setImageResource(R.mipmap.btn_drummer_play);
            }else {
                character.playAnimation(CharacterFragment.animationFramesDrums, true, null);
                btnPlay.setSelected(true);
                btnPlay.setImageResource(R.mipmap.btn_drummer_pause);
            }

            changeSpeed();
        }
    };

    View.OnClickListener listenerBtnMinus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each step of 10 from 120 can land on a value such as 110 that matches no case in
            // changeSpeed, so the animation keeps its previous speed while the new track plays.
            actualBps = actualBps - 10;
            txtBps.setText(actualBps.toString());

            changeSpeed();
        }
    };

    View.OnClickListener listenerBtnPlus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actualBps = actualBps + 10;
            txtBps.setText(actualBps.toString());

            changeSpeed();
        }
    };

    View.OnClickListener listenerBtnSlow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chosen preset is marked selected and given the btn_drummerback_off background,
            // and the other two go back to btn_drummerback_on.
            btnSlow.setSelected(true);
            btnSlow.setBackgroundResource(R.mipmap.btn_drummerback_off);
            btnMid.setSelected(false);
            btnMid.setBackgroundResource(R.mipmap.btn_drummerback_on);
            btnFast.setSelected(false);
            btnFast.setBackgroundResource(R.mipmap.btn_drummerback_on);

            actualBps = 80;
            txtBps.setText(actualBps.toString());

            changeSpeed();
        }
    };

    View.OnClickListener listenerBtnMid = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnSlow.setSelected(false);
            btnSlow.setBackgroundResource(R.mipmap.btn_drummerback_on);
            btnMid.setSelected(true);
            btnMid.setBackgroundResource(R.mipmap.btn_drummerback_off);
            btnFast.setSelected(false);
            btnFast.setBackgroundResource(R.mipmap.btn_drummerback_on);

            actualBps = 120;
            txtBps.setText(actualBps.toString());

            changeSpeed();
        }
    };

    View.OnClickListener listenerBtnFast = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnSlow.setSelected(false);
            btnSlow.setBackgroundResource(R.mipmap.btn_drummerback_on);
            btnMid.setSelected(false);
            btnMid.setBackgroundResource(R.mipmap.btn_drummerback_on);
            btnFast.setSelected(true);
            btnFast.setBackgroundResource(R.mipmap.btn_drummerback_off);

            actualBps = 180;
            txtBps.setText(actualBps.toString());

            changeSpeed();
        }
    };

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The beat is stopped before closing so it does not keep looping after the screen
            // finishes.
            player.stop();
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            finish();
        }
    };

    View.OnClickListener listenerBtnTuner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The player is stopped but not released, and this screen stays on the back stack
            // under the tuner screen.
            player.stop();
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            Intent i = new Intent().setClass (DrummerActivity.this, TunnerActivity.class);
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Util.getInstance().device != Util.DeviceType.PHONE && Util.getInstance().device == Util.DeviceType.TABLET) {
            setContentView(R.layout.activity_drummer_tablet);
        }else{
            setContentView(R.layout.activity_drummer);
        }

        // Util.getRawId turns the track name, here "bpm120", into a raw resource id.
        player = MediaPlayer.create(Util.context, Util.getRawId(Util.context, "bpm"+actualBps));
        player.setLooping(true); // Set looping

        txtBps = (TextView)findViewById(R.id.txtBps);
        btnMinus = (ImageButton)findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(listenerBtnMinus);
        btnPlus = (ImageButton)findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(listenerBtnPlus);
        btnSlow = (Button)findViewById(R.id.btnSlow);
        btnSlow.setOnClickListener(listenerBtnSlow);
        btnMid = (Button)findViewById(R.id.btnMid);
        btnMid.setOnClickListener(listenerBtnMid);
        btnFast = (Button)findViewById(R.id.btnFast);
        btnFast.setOnClickListener(listenerBtnFast);

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);
        findViewById(R.id.btnTuner).setOnClickListener(listenerBtnTuner);
        btnPlay = (ImageView)findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(listenerBtnPlay);

        // All three presets are cleared and then mid is selected, matching the starting tempo of
        // 120.
        btnSlow.setSelected(false);
        btnMid.setSelected(false);
        btnFast.setSelected(false);
        btnMid.setSelected(true);
        btnMid.setBackgroundResource(R.mipmap.btn_drummerback_off);

        // The screen starts paused, so the first changeSpeed does not start the player.
        btnPlay.setSelected(false);

        // The app-wide background music is stopped while this screen is open.
        Util.getInstance().stopBackgroundMusic();

        // The character view is built with contentCharacter as its parent and then added to it.
        FrameLayout contentLayout = (FrameLayout)findViewById(R.id.contentCharacter);
        character = new CharacterFragment();
        character.setContext(this);
        vCharacter = character.getView(this, contentLayout);
        contentLayout.addView(vCharacter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.getInstance().saveAnalyticsScreen(this, "Drummer");

        // On every resume the saved character is reloaded and shown, the drum animation is reset
        // to stopped, and the last animation speed is applied again.
        character.loadCharacterSaved();
        character.reloadCharacter();
        character.showCharacter();
        character.stopAnimation(CharacterFragment.animationFramesDrums);

        character.setAnimationSpeed(speedActual);
    }

    void changeSpeed(){
        // Both buttons are shown first, and only the cases at 80 and 180 below hide one again.
        btnMinus.setVisibility(View.VISIBLE);
        btnPlus.setVisibility(View.VISIBLE);

        System.out.println("INNVENIO: " + "bpm"+actualBps);

        // The old player is stopped and released before being replaced so two loops never play
        // at once.
        player.stop();
        player.release();
        player = MediaPlayer.create(Util.context, Util.getRawId(Util.context, "bpm"+actualBps));
        player.setLooping(true); // Set looping

        // Only the replacement player is started, and only when the play button is selected.
        if(btnPlay.isSelected()){
            player.start();
        }

        // For the listed tempos the speed equals (bps - 40) / 20, for example 80 gives 2 and 180
        // gives 7. Hiding minus at 80 and plus at 180 keeps the 10-step buttons inside that range.
        if(actualBps == 80){
            speedActual = 2;

            btnMinus.setVisibility(View.INVISIBLE);
        }
        if(actualBps == 100){
            speedActual = 3;
        }
        if(actualBps == 120){
            speedActual = 4;
        }
        if(actualBps == 140){
            speedActual = 5;
        }
        if(actualBps == 160){
            speedActual = 6;
        }
        if(actualBps == 180){
            speedActual = 7;
            btnPlus.setVisibility(View.INVISIBLE);
        }

        character.setAnimationSpeed(speedActual);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the beat and releases its player when the screen is destroyed.
        player.stop();
        player.release();
        // Cleared after release so the player reference is not reused after the screen is
        // destroyed.
        player = null;
    }
}
