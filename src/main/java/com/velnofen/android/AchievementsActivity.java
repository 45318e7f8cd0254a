/*
 * Shows the achievement list as a scrolling column of rows with two achievements each. It takes
 * the list from the Util singleton, hands each pair to a new AchievementFragment and adds the
 * fragment's view to the content layout. The back button plays an interface sound and closes the
 * screen, and onResume reports the screen to analytics.
 */
package com.velnofen.android;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.classes.Achievement;
import com.velnofen.android.components.AchievementFragment;
import com.velnofen.android.util.Util;

import java.util.ArrayList;

public class AchievementsActivity extends AppCompatActivity {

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
        setContentView(R.layout.activity_achievements);

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        LinearLayout contentView = (LinearLayout)findViewById(R.id.contentScrollView);
        ArrayList<Achievement> listAchievements = Util.getInstance().getAchievements();
        // Index into listAchievements that moves on by two per row, one for each slot, whether or
        // not the slot was filled.
        int actualAchiev = 0;

        // Each row shows two achievements; an odd last one gets a row of its own
        for (int i = 0; i < ((listAchievements.size()+1)/2); i++) {

            // Worked example: with 5 achievements the loop runs (5+1)/2 = 3 times, and in the
            // third row index 5 fails the second bounds check, so that row's second slot is never
            // set.
            AchievementFragment achievFrag = new AchievementFragment();
            if (actualAchiev < listAchievements.size()) {
                achievFrag.setAchievement1(listAchievements.get(actualAchiev));
            }
            actualAchiev ++;
            if (actualAchiev < listAchievements.size()) {
                achievFrag.setAchievement2(listAchievements.get(actualAchiev));
            }
            actualAchiev ++;
            // The fragment builds its row view with contentView as the parent, and the view is
            // then appended, so rows keep the list order.
            View achievView = achievFrag.getView(AchievementsActivity.this, contentView);
            contentView.addView(achievView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.getInstance().saveAnalyticsScreen(this, "Achievements");
    }
}
