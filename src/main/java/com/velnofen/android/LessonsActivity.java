/*
 * Lists the lessons as cards and opens the chosen one in LessonActivity. onCreate picks the phone
 * or tablet layout, measures the screen, shows a preloader and adds the character view. Each
 * onResume reloads and animates the character, registers a result listener on the shared Util
 * instance, and starts a GetLessons fetch when online. listResult rebuilds the cards through
 * addItemLesson and removes the preloader on the UI thread. When offline, a no-internet popup
 * offers to close the screen or retry.
 */
package com.velnofen.android;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.asyncs.GetLessons;
import com.velnofen.android.classes.Lesson;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.components.LessonItemFragment;
import com.velnofen.android.components.PopupNoInternetFragment;
import com.velnofen.android.components.PreloaderFragment;
import com.velnofen.android.listeners.ListenerGetLessons;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.TimerTask;

public class LessonsActivity extends AppCompatActivity {
    LinearLayout viewContentVideos;
    int widthScreen = 0;
    int heightScreen = 0;

    CharacterFragment character;
    View vCharacter;

    /**
     * Kept as a field so the result listener and the offline branch remove the same instance that
     * onCreate showed.
     */
    PreloaderFragment preloader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutVideoId = R.layout.activity_lessons;
        if(Util.getInstance().device == Util.DeviceType.PHONE) {
            layoutVideoId = R.layout.activity_lessons;
        }else if(Util.getInstance().device == Util.DeviceType.TABLET) {
            layoutVideoId = R.layout.activity_lessons_tablet;
        }
        setContentView(layoutVideoId);

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        viewContentVideos = (LinearLayout)findViewById(R.id.viewContentVideos);

        Display display = getWindowManager().getDefaultDisplay();
        Point updatedSize= new Point();
        display.getSize(updatedSize);
        widthScreen = updatedSize.x;
        heightScreen = updatedSize.y;

        preloader = new PreloaderFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,preloader).disallowAddToBackStack().commit();


        // The character view is built once here; onResume only reloads and replays it.
        final FrameLayout contentCharacter = (FrameLayout)findViewById(R.id.contentCharacter);
        character = new CharacterFragment();
        character.setContext(LessonsActivity.this);
        vCharacter = character.getView(this,contentCharacter);
        contentCharacter.addView(vCharacter);
    }

    /**
     * Inflates one lesson card against viewContentVideos, fills in its image, title and list
     * description, and appends it to viewContentVideos.
     */
    private void addItemLesson(Lesson lesson, int topMargin, int sizeWidthItem, int sizeHeightItem) {
        View itemLessonFragment = new LessonItemFragment().getView(this,((ViewGroup)findViewById(R.id.viewContentVideos)));
        TextView txtTitleLesson = (TextView)itemLessonFragment.findViewById(R.id.txtTitleLesson);
        EditText txtDescLesson = (EditText)itemLessonFragment.findViewById(R.id.txtDescLesson);
        ImageView imgLesson = (ImageView)itemLessonFragment.findViewById(R.id.imgLesson);
        // The image address is LESSONS_URL plus the lesson's image name, and ImageLoader loads it
        // into the view.
        ImageLoader.getInstance().displayImage(Util.LESSONS_URL+lesson.getImage(),imgLesson);
        txtTitleLesson.setText(lesson.getTitle());
        txtDescLesson.setText(lesson.getListDescription());
        // Removing the key listener keeps the description read-only.
        txtDescLesson.setKeyListener(null);
        Button btnLesson = (Button)itemLessonFragment.findViewById(R.id.btnLesson);
        // The Lesson is stored in the button tag so the click handler knows which card was
        // pressed.
        btnLesson.setTag(lesson);
        btnLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This must be set before startActivity, because LessonActivity reads
                // lessonSelected in its onCreate.
                Util.getInstance().lessonSelected = (Lesson)v.getTag();
                Intent intent = new Intent().setClass(LessonsActivity.this, LessonActivity.class);
                startActivity(intent);
            }
        });

        viewContentVideos.addView(itemLessonFragment);
    }

    /*
    listeners
     */
    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            finish();
        }
    };

    protected void onResume() {
        super.onResume();
        Util.getInstance().saveAnalyticsScreen(this,"Lessons");

        // reload character
        character.loadCharacterSaved();
        character.reloadCharacter();
        character.showCharacter();
        character.playAnimation(CharacterFragment.animationFramesHappy, true, null);

        // 80% of the screen width. Phones get sizeWidth and sizeWidth/2 per card and tablets get
        // half of each: 1080 gives 864 and 432, or 432 and 216.
        final int sizeWidth = (widthScreen * 80)/100;


        // The fetch runs on every resume, and its cards replace the ones shown, so returning to
        // this screen lists each lesson once.
        Util.getInstance().listenerGetLessons = new ListenerGetLessons() {
            @Override
            public void listResult(ArrayList<Lesson> list) {
                viewContentVideos.removeAllViews();
                for(int i = 0;i < list.size();i++) {
                    if(Util.getInstance().device == Util.DeviceType.PHONE) {
                        addItemLesson(list.get(i), 20, sizeWidth, sizeWidth/2);
                    }else if(Util.getInstance().device == Util.DeviceType.TABLET) {
                        addItemLesson(list.get(i), 20, sizeWidth/2, sizeWidth/4);
                    }
                }

                // runOnUiThread posts the removal to the main thread, whichever thread delivers
                // the result; TimerTask can be passed because it implements Runnable.
                LessonsActivity.this.runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        // commitAllowingStateLoss avoids the exception that a plain commit throws
                        // if the activity state was already saved.
                        getSupportFragmentManager().beginTransaction().remove(preloader).commitAllowingStateLoss();
                    }
                });
            }
        };
        if(Util.getInstance().isOnline()) {
            // The listener above is registered first, so this fetch has a receiver for its result.
            new GetLessons().execute("lessons_en");
        }else {
            // Offline: the preloader is removed and a no-internet popup takes its place in
            // frameLayout.
            getSupportFragmentManager().beginTransaction().remove(preloader).commit();
            final PopupNoInternetFragment popup = new PopupNoInternetFragment();
            popup.setContext(LessonsActivity.this);
            popup.setListener(new ListenerPopupButtons() {
                @Override
                public void btnLeft() {
                    finish();
                }

                @Override
                public void btnRight() {
                    // A retry happens only once the device is back online; otherwise the click
                    // does nothing and the popup stays.
                    if(Util.getInstance().isOnline()) {
                        getSupportFragmentManager().beginTransaction().remove(popup).commit();
                        new GetLessons().execute("lessons_en");
                    }
                }
            });
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,popup).disallowAddToBackStack().commit();
        }
    }
}
