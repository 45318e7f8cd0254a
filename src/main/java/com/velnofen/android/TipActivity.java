/*
 * Shows a read-only tip screen with a back button that closes it, using the tablet layout only for
 * TABLET devices, and records the screen name for analytics on each resume.
 */
package com.velnofen.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.util.Util;

public class TipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Util.getInstance().device != Util.DeviceType.PHONE
                && Util.getInstance().device == Util.DeviceType.TABLET) {
            setContentView(R.layout.activity_tip_tablet);
        } else {
            setContentView(R.layout.activity_tip);
        }

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        EditText txtTip = (EditText) findViewById(R.id.txtTip);
        // Setting a null key listener stops keyboard editing while the text stays displayed in the
        // EditText.
        txtTip.setKeyListener(null);
    }

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        Util.getInstance().saveAnalyticsScreen(this, "Your Loog Tip");
    }
}
