/*
 * Shows the credits screen, with the back button closing it and onResume reporting the screen to
 * analytics.
 */
package com.velnofen.android;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.util.Util;

public class CreditsActivity extends AppCompatActivity {

    CharacterFragment characterFragment;

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The condition reduces to device == TABLET, so every other device type, including any
        // value that is neither phone nor tablet, gets the phone layout.
        if(Util.getInstance().device != Util.DeviceType.PHONE && Util.getInstance().device == Util.DeviceType.TABLET) {
            setContentView(R.layout.activity_credits_tablet);
        }else{
            setContentView(R.layout.activity_credits);
        }

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        characterFragment = new CharacterFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.getInstance().saveAnalyticsScreen(this, "Credits");
    }
}
