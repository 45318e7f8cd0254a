/*
 * Shows a mostly static parents screen, choosing the tablet or phone layout from the device type
 * held by Util. The text field is made read-only, the back button finishes the activity, and a
 * second button hands a fixed web address to whatever app handles it. Each time the screen returns
 * to the foreground, onResume records a screen view named "Parents" for analytics.
 */
package com.velnofen.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.util.Util;

public class ParentsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Util.getInstance().device == Util.DeviceType.TABLET){
            setContentView(R.layout.activity_parents_tablet);
        }else{
            setContentView(R.layout.activity_parents);
        }

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(listenerBtnBack);

        EditText txtParents = (EditText)findViewById(R.id.txtParents);
        // Clearing the key listener blocks typing, so the field only shows its text.
        txtParents.setKeyListener(null);

        View btnGoToLoogWeb = findViewById(R.id.btnGoToLoogWeb);
        btnGoToLoogWeb.setOnClickListener(listenerBtnGoToLoogWeb);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.getInstance().saveAnalyticsScreen(this, "Parents");
    }

    View.OnClickListener listenerBtnGoToLoogWeb = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_VIEW with an http address lets the system pick a browser app to open it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.brand-site.example"));
            startActivity(browserIntent);
        }
    };

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
