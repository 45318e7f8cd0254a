/*
 * Shows the games menu, picking the tablet layout only when the device type is TABLET. Each of the
 * three game tiles plays the interface sound and opens its game screen, while the back button
 * plays the same sound and closes the menu. onResume reports the screen to analytics.
 */
package com.velnofen.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.util.Util;

public class GamesActivity extends AppCompatActivity {

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The condition reduces to device == TABLET; every other device type gets the phone
        // layout.
        if(Util.getInstance().device != Util.DeviceType.PHONE && Util.getInstance().device == Util.DeviceType.TABLET) {
            setContentView(R.layout.activity_games_tablet);
        }else{
            setContentView(R.layout.activity_games);
        }

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        // The game tiles are FrameLayouts that act as buttons by taking click listeners directly.
        FrameLayout btnDuelingGuitars = (FrameLayout)findViewById(R.id.contentBtnDuelingGuitars);
        btnDuelingGuitars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                // The menu is not finished when a game opens, so leaving the game returns to this
                // screen.
                Intent i = new Intent().setClass(GamesActivity.this, GameDuelingGuitarsActivity.class);
                startActivity(i);
            }
        });

        FrameLayout btnFollowTheMelody = (FrameLayout)findViewById(R.id.contentBtnFollowTheMelody);
        btnFollowTheMelody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                Intent i = new Intent().setClass(GamesActivity.this, GameFollowTheMelodyActivity.class);
                startActivity(i);
            }
        });

        FrameLayout btnCompleteTheChord = (FrameLayout)findViewById(R.id.contentBtnCompleteTheChord);
        btnCompleteTheChord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
                Intent i = new Intent().setClass(GamesActivity.this, GameCompleteTheChordActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a game reports the menu screen again.
        Util.getInstance().saveAnalyticsScreen(this, "Games");
    }
}
