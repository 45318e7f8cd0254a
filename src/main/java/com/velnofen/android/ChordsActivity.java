/*
 * Runs the chord-browsing screen: a swipeable stack of chord cards kept in step with twelve root
 * buttons and a major/minor toggle, plus shortcuts to a lesson video, camera practice, microphone
 * practice and the tuner. The shared state is actualNote, which holds the view id of the selected
 * root button. Button taps, card appearances and the camera screen's result all set it and then
 * call showChord, which redraws the button highlights, the chord image and the lesson button, and
 * can play the chord's sound. Card positions map to buttons through listCardsByButtons, a list
 * parallel to both card lists, so swapping between the major and minor lists keeps each position
 * on the same root.
 */
package com.velnofen.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.adapters.CardStackAdapter;
import com.velnofen.android.listeners.ListenerTapCardChords;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ChordsActivity extends AppCompatActivity {

    /**
     * Intent extra keys used both when launching GuitarAugmentActivity and when reading its result
     * in onActivityResult, so both screens must use the same three keys.
     */
    static final String CURRENT_CHORD_ID = "CURRENT_CHORD";
    static final String CURRENT_CHORD_LETTER = "CURRENT_CHORD_LETTER";
    static final String CURRENT_VARIANT_IS_MAYOR = "CURRENT_VARIANT";
    /**
     * Request code for the camera practice screen; onActivityResult applies returned data only
     * when the request code equals this value.
     */
    static final int AR_ACTIVITY_RESULT_CODE = 320;

    //Image views
    CardStackView stack;
    ImageView imgBemol;
    /**
     * Large chord image that showChord sets by building a mipmap name from the chord name; it is
     * separate from the cards in the stack.
     */
    ImageView imgCard;

    //Layout Views
    FrameLayout contentBtnPracticeCamera;
    FrameLayout contentBtnPracticeMic;
    FrameLayout contentBtnGoToLesson;

    /**
     * Reduced versions of the three action containers. They exist only in layouts that contain
     * btnGoToLessonReduce and stay null otherwise, so each use first checks for that view or for a
     * non-null field.
     */
    LinearLayout contentBtnPracticeCameraReduce;
    LinearLayout contentBtnPracticeMicReduce;
    LinearLayout contentBtnGoToLessonReduce;

    //image buttons
    ImageButton btnMaximize;
    ImageButton btnTuner;

    //chord buttons
    Button btnA;
    Button btnB;
    Button btnC;
    Button btnD;
    Button btnE;
    Button btnF;
    Button btnG;
    Button btnBb;
    Button btnCSharp;
    Button btnDSharp;
    Button btnFSharp;
    Button btnGSharp;

    //card adapter
    CardStackAdapter adapter;
    /**
     * Card images for the major and minor variants. Both hold 14 entries in the same root order,
     * with A at index 0, 1 and 13, so a position means the same root in either list.
     */
    ArrayList<Integer> listCardsMajor;
    ArrayList<Integer> listCardsMinor;
    /**
     * View ids of the root buttons, parallel to the card lists: position 5 holds btnCSharp's id
     * because index 5 of each card list is a C sharp card.
     */
    ArrayList<Integer> listCardsByButtons;
    /**
     * Stack layout manager; updateVariantButtonsBackround reads its top position so the same card
     * stays on top after a list swap.
     */
    CardStackLayoutManager manager;

    //loog selecteds
    String loogSelected = "";

    //Variant buttons
    Button btnMinor;
    /**
     * onCreate, the variant listener and onActivityResult each leave exactly one of these two
     * selected. showChord reads only btnMajor.isSelected(), so a minor name is produced whenever
     * btnMajor is unselected.
     */
    Button btnMajor;

    //Actual chord
    Integer actualNote;
    /**
     * Chord name as last derived by showChord, including the minor suffix (for example F#m), not
     * just a letter; it is sent to the camera screen.
     */
    String actualNoteLetter;

    /**
     * Players created by showChord stay in this set until their completion listener releases them,
     * so each sound keeps a live reference while it plays.
     */
    private Set<MediaPlayer> activePlayers = new HashSet<>();

    /**
     * Clears both variant buttons before selecting the tapped one, so exactly one stays selected.
     * This must happen before updateVariantButtonsBackround and showChord read
     * btnMajor.isSelected().
     */
    View.OnClickListener listenerBtnVariant = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnMinor.setSelected(false);
            btnMajor.setSelected(false);

            v.setSelected(true);

            updateVariantButtonsBackround(v.getId());
            // updateVariantButtonsBackround has already called showChord(true) and played the
            // sound, so this second call passes false and only redraws.
            showChord(false);
        }
    };

    /**
     * The tapped view's id becomes actualNote, the stack scrolls to the card whose entry in
     * listCardsByButtons matches that id, and showChord then redraws and plays the chord.
     */
    View.OnClickListener listenerBtnChords = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actualNote = v.getId();

            // Starts at 1 to skip the index 0 copy of A and does not stop at a match. For A, both
            // index 1 and index 13 match, so the last call scrolls to 13, the position
            // onCardAppeared maps back to 1.
            for(int i = 1; i < listCardsByButtons.size(); i++)
                if(listCardsByButtons.get(i).equals(actualNote))
                    stack.scrollToPosition(i);

            showChord(true);
        }
    };

    /**
     * Shared by every player that showChord creates: it frees the player when playback ends and
     * drops it from activePlayers.
     */
    MediaPlayer.OnCompletionListener releaseOnFinishListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.release();
            activePlayers.remove(mediaPlayer);
        }
    };

    /**
     * Opens the lesson for the chord last stored in lessonChordSelected by showChord (for example
     * Am), together with the user's loogSelected; the looked-up value travels in the video extra.
     */
    View.OnClickListener listenerBtnGoToLesson = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String video = Util.getInstance().getChordLessonVideo(Util.getInstance().lessonChordSelected, loogSelected);

            Intent intent = new Intent().setClass(ChordsActivity.this, LessonChordActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("video", video);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    };

    View.OnClickListener listenerBtnPracticeCamera = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The camera practice screen starts only on API level 24 (Android 7.0) or newer; older
            // versions get a toast instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent().setClass(ChordsActivity.this, GuitarAugmentActivity.class);
                // Sends the button id, chord name and variant. The camera screen returns values
                // under the same keys, and onActivityResult reads them.
                intent.putExtra(CURRENT_CHORD_ID, actualNote);
                intent.putExtra(CURRENT_CHORD_LETTER, actualNoteLetter);
                intent.putExtra(CURRENT_VARIANT_IS_MAYOR, btnMajor.isSelected());

                startActivityForResult(intent, AR_ACTIVITY_RESULT_CODE);

            } else {
                Toast.makeText(ChordsActivity.this, "Android Version 7.0 or higher is required to run camera", Toast.LENGTH_LONG).show();
            }
        }
    };

    View.OnClickListener listenerBtnPracticeMic = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent().setClass(ChordsActivity.this, PracticeChordActivity.class);
            startActivity(intent);
        }
    };

    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Plays the interface sound, then requests landscape before closing this screen.
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            finish();
        }
    };

    View.OnClickListener listenerBtnTuner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            Intent intent = new Intent().setClass(ChordsActivity.this, TunnerActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Builds the screen in dependency order: first the layout, listeners, view fields and the
     * initial A major state; then orientation handling; then the card lists, adapter and layout
     * manager. Card events can call showChord only after the manager is attached at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks the layout from Util's device type: TABLET gets the tablet layout, while PHONE and
        // any other value keep activity_chords.
        Util.DeviceType device = Util.getInstance().device;
        int layout = R.layout.activity_chords;
        if (device == Util.DeviceType.PHONE) {
            layout = R.layout.activity_chords;
        } else if (device == Util.DeviceType.TABLET) {
            layout = R.layout.activity_chords_tablet;
        }
        setContentView(layout);

        findViewById(R.id.btnGoToLesson).setOnClickListener(listenerBtnGoToLesson);
        findViewById(R.id.btnPracticeCamera).setOnClickListener(listenerBtnPracticeCamera);
        findViewById(R.id.btnPracticeMic).setOnClickListener(listenerBtnPracticeMic);

        // Only layouts with the reduced action row contain btnGoToLessonReduce; those buttons
        // reuse the same three listeners as the full-size ones.
        if(findViewById(R.id.btnGoToLessonReduce) != null) {
            findViewById(R.id.btnGoToLessonReduce).setOnClickListener(listenerBtnGoToLesson);
            findViewById(R.id.btnPracticeCameraReduce).setOnClickListener(listenerBtnPracticeCamera);
            findViewById(R.id.btnPracticeMicReduce).setOnClickListener(listenerBtnPracticeMic);
        }

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        // In layouts that have chords_panel, the tuner button is looked up inside that panel;
        // otherwise it is looked up at the top level.
        if(findViewById(R.id.chords_panel) == null) {
            btnTuner = findViewById(R.id.btnTuner);
            btnTuner.setOnClickListener(listenerBtnTuner);
        }else{
            LinearLayout chordsPanel = findViewById(R.id.chords_panel);
            btnTuner = chordsPanel.findViewById(R.id.btnTuner);
            btnTuner.setOnClickListener(listenerBtnTuner);
        }

        //stop music
        Util.getInstance().stopBackgroundMusic();

        // All twelve root buttons share listenerBtnChords, which tells them apart only by view id.
        btnA = (Button)findViewById(R.id.btnA);
        btnB = (Button)findViewById(R.id.btnB);
        btnC = (Button)findViewById(R.id.btnC);
        btnD = (Button)findViewById(R.id.btnD);
        btnE = (Button)findViewById(R.id.btnE);
        btnF = (Button)findViewById(R.id.btnF);
        btnG = (Button)findViewById(R.id.btnG);
        btnBb = (Button)findViewById(R.id.btnBb);
        btnCSharp = (Button)findViewById(R.id.btnCSharp);
        btnDSharp = (Button)findViewById(R.id.btnDSharp);
        btnFSharp = (Button)findViewById(R.id.btnFSharp);
        btnGSharp = (Button)findViewById(R.id.btnGSharp);

        btnA.setOnClickListener(listenerBtnChords);
        btnB.setOnClickListener(listenerBtnChords);
        btnC.setOnClickListener(listenerBtnChords);
        btnD.setOnClickListener(listenerBtnChords);
        btnE.setOnClickListener(listenerBtnChords);
        btnF.setOnClickListener(listenerBtnChords);
        btnG.setOnClickListener(listenerBtnChords);
        btnBb.setOnClickListener(listenerBtnChords);
        btnCSharp.setOnClickListener(listenerBtnChords);
        btnDSharp.setOnClickListener(listenerBtnChords);
        btnFSharp.setOnClickListener(listenerBtnChords);
        btnGSharp.setOnClickListener(listenerBtnChords);

        btnMinor = (Button)findViewById(R.id.btnMinor);
        btnMajor = (Button)findViewById(R.id.btnMayor);

        btnMinor.setOnClickListener(listenerBtnVariant);
        btnMajor.setOnClickListener(listenerBtnVariant);

        imgBemol = (ImageView) findViewById(R.id.imgBemol);
        imgCard = (ImageView) findViewById(R.id.imgChord);

        contentBtnPracticeCamera = (FrameLayout) findViewById(R.id.contentBtnPracticeCamera);
        contentBtnPracticeMic = (FrameLayout) findViewById(R.id.contentBtnPracticeMic);
        contentBtnGoToLesson = (FrameLayout) findViewById(R.id.contentBtnGoToLesson);

        if(findViewById(R.id.btnGoToLessonReduce) != null) {
            contentBtnPracticeCameraReduce = (LinearLayout) findViewById(R.id.contentBtnPracticeCameraReduce);
            contentBtnPracticeMicReduce = (LinearLayout) findViewById(R.id.contentBtnPracticeMicReduce);
            contentBtnGoToLessonReduce = (LinearLayout) findViewById(R.id.contentBtnGoToLessonReduce);
        }

        // The initial state is major and A. This matches the major list the adapter starts with
        // and the A card at position 1.
        btnMinor.setSelected(false);
        btnMajor.setSelected(false);

        btnMajor.setSelected(true);
        btnA.setSelected(true);

        // loogSelected comes from the active user's stored profile. It chooses the card image set
        // below and is passed to every lesson video lookup.
        loogSelected = Storage.getInstance().getActiveUser(this).getLoogSelected();

        // Seeds the lesson lookup with A before any showChord call, so the lesson button's first
        // visibility matches the starting chord.
        Util.getInstance().lessonChordSelected = "A";
        String video = Util.getInstance().getChordLessonVideo(Util.getInstance().lessonChordSelected,loogSelected);

        if(video != "")
            contentBtnGoToLesson.setVisibility(View.VISIBLE);
        else
            contentBtnGoToLesson.setVisibility(View.INVISIBLE);

        btnMaximize = (ImageButton)findViewById(R.id.btnMaximize);

        // btnMaximize exists only in some layouts; tapping it requests portrait, the same request
        // a card tap makes.
        if(btnMaximize != null) {
            btnMaximize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });
        }

        // actualNote starts as btnA's id, so onResume and showChord have a chord before any tap or
        // swipe.
        actualNote = btnA.getId();
        actualNoteLetter = "A";

        // Every listed tablet size is pinned to landscape and gets fixed card-back margins for the
        // orientation the configuration reports now. Other devices go through changeOrientation,
        // which also switches which action buttons are visible.
        if(Util.getInstance().getDevice() == Util.Devices.TABLET ||
                Util.getInstance().getDevice() == Util.Devices.TABLET_SMALL||
                Util.getInstance().getDevice() == Util.Devices.TABLET_MEDIUM ||
                Util.getInstance().getDevice() == Util.Devices.TABLET_L){

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            ImageView imgCardBack = findViewById(R.id.imgCardBack);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgCardBack.getLayoutParams();

           if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                params.topMargin = 50;
                params.bottomMargin = 330;}
            else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

                params.topMargin = -240;}
            }
        else{
            // changeOrientation reads the content containers, btnTuner and btnMaximize, so it must
            // run after they are found above.
            changeOrientation();
        }

        stack = (CardStackView)findViewById(R.id.card_stack_view);

        listCardsMajor = new ArrayList<Integer>();
        listCardsMinor = new ArrayList<Integer>();

        listCardsByButtons = new ArrayList<Integer>();

        // A loogSelected containing 6 selects the card6 image set; any other value selects the
        // plain set.
        if(loogSelected.contains("6")){
            // Entries 1 to 12 are the twelve roots, from A up to G sharp. Extra A cards sit at 0
            // and 13, and reaching 13 jumps back to 1 in onCardAppeared.
            listCardsMajor.add(R.mipmap.card6a);
            listCardsMajor.add(R.mipmap.card6a);
            listCardsMajor.add(R.mipmap.card6bb);
            listCardsMajor.add(R.mipmap.card6b);
            listCardsMajor.add(R.mipmap.card6c);
            listCardsMajor.add(R.mipmap.card6c_hash_);
            listCardsMajor.add(R.mipmap.card6d);
            listCardsMajor.add(R.mipmap.card6d_hash_);
            listCardsMajor.add(R.mipmap.card6e);
            listCardsMajor.add(R.mipmap.card6f);
            listCardsMajor.add(R.mipmap.card6f_hash_);
            listCardsMajor.add(R.mipmap.card6g);
            listCardsMajor.add(R.mipmap.card6g_hash_);
            listCardsMajor.add(R.mipmap.card6a);

            // The minor list mirrors the major one entry for entry; updateVariantButtonsBackround
            // relies on this when it keeps the position across a swap.
            listCardsMinor.add(R.mipmap.card6am);
            listCardsMinor.add(R.mipmap.card6am);
            listCardsMinor.add(R.mipmap.card6bbm);
            listCardsMinor.add(R.mipmap.card6bm);
            listCardsMinor.add(R.mipmap.card6cm);
            listCardsMinor.add(R.mipmap.card6c_hash_m);
            listCardsMinor.add(R.mipmap.card6dm);
            listCardsMinor.add(R.mipmap.card6d_hash_m);
            listCardsMinor.add(R.mipmap.card6em);
            listCardsMinor.add(R.mipmap.card6fm);
            listCardsMinor.add(R.mipmap.card6f_hash_m);
            listCardsMinor.add(R.mipmap.card6gm);
            listCardsMinor.add(R.mipmap.card6g_hash_m);
            listCardsMinor.add(R.mipmap.card6am);
        }else {
            listCardsMajor.add(R.mipmap.carda);
            listCardsMajor.add(R.mipmap.carda);
            listCardsMajor.add(R.mipmap.cardbb);
            listCardsMajor.add(R.mipmap.cardb);
            listCardsMajor.add(R.mipmap.cardc);
            listCardsMajor.add(R.mipmap.cardc_hash_);
            listCardsMajor.add(R.mipmap.cardd);
            listCardsMajor.add(R.mipmap.cardd_hash_);
            listCardsMajor.add(R.mipmap.carde);
            listCardsMajor.add(R.mipmap.cardf);
            listCardsMajor.add(R.mipmap.cardf_hash_);
            listCardsMajor.add(R.mipmap.cardg);
            listCardsMajor.add(R.mipmap.cardg_hash_);
            listCardsMajor.add(R.mipmap.carda);

            listCardsMinor.add(R.mipmap.cardam);
            listCardsMinor.add(R.mipmap.cardam);
            listCardsMinor.add(R.mipmap.cardbbm);
            listCardsMinor.add(R.mipmap.cardbm);
            listCardsMinor.add(R.mipmap.cardcm);
            listCardsMinor.add(R.mipmap.cardc_hash_m);
            listCardsMinor.add(R.mipmap.carddm);
            listCardsMinor.add(R.mipmap.cardd_hash_m);
            listCardsMinor.add(R.mipmap.cardem);
            listCardsMinor.add(R.mipmap.cardfm);
            listCardsMinor.add(R.mipmap.cardf_hash_m);
            listCardsMinor.add(R.mipmap.cardgm);
            listCardsMinor.add(R.mipmap.cardg_hash_m);
            listCardsMinor.add(R.mipmap.cardam);
        }

        // Filled after the buttons are found: one id per card position, in the same order as the
        // card lists.
        listCardsByButtons.add(btnA.getId());
        listCardsByButtons.add(btnA.getId());
        listCardsByButtons.add(btnBb.getId());
        listCardsByButtons.add(btnB.getId());
        listCardsByButtons.add(btnC.getId());
        listCardsByButtons.add(btnCSharp.getId());
        listCardsByButtons.add(btnD.getId());
        listCardsByButtons.add(btnDSharp.getId());
        listCardsByButtons.add(btnE.getId());
        listCardsByButtons.add(btnF.getId());
        listCardsByButtons.add(btnFSharp.getId());
        listCardsByButtons.add(btnG.getId());
        listCardsByButtons.add(btnGSharp.getId());
        listCardsByButtons.add(btnA.getId());

        // The adapter gets its own list filled from listCardsMajor because
        // updateVariantButtonsBackround clears adapter.list; clearing the shared list would empty
        // the major cards.
        adapter = new CardStackAdapter();
        // The adapter receives the orientation that is current when it is created.
        adapter.orientation = getResources().getConfiguration().orientation;
        adapter.list = new ArrayList<Integer>();
        adapter.list.addAll(listCardsMajor);
        // Tapping a card requests portrait orientation.
        adapter.listener = new ListenerTapCardChords() {
            @Override
            public void tap() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        };
        stack.setAdapter(adapter);

        CardStackListener listener = new CardStackListener() {
            @Override
            public void onCardDragging(Direction direction, float ratio) {
            }

            @Override
            public void onCardSwiped(Direction direction) {
            }

            @Override
            public void onCardRewound() {
            }

            @Override
            public void onCardCanceled() {
            }

            // The only callback here that acts. It resolves the appearing card's position to a
            // button id and redraws with sound.
            @Override
            public void onCardAppeared(View view, int position) {

                //scroll infinito
                if(position == 13)
                    stack.scrollToPosition(1);

                // At position 13 the id is btnA's, so A is shown either way. Positions must stay
                // within the 14 entries of listCardsByButtons.
                actualNote = listCardsByButtons.get(position);

                showChord(true);
            }

            @Override
            public void onCardDisappeared(View view, int position) {
            }
        };

        manager = new CardStackLayoutManager(this, listener);
        manager.setStackFrom(StackFrom.None);
        manager.setMaxDegree(40.0f);
        stack.setLayoutManager(manager);
    }

    @Override
    protected void onResume() {
        // If actualNote matches no button, indexOf gives -1 and Math.max turns it into position 1.
        super.onResume();

        // The current note's card, e.g. the chord the camera screen sent back; for A index 1, the
        // first real A card, since index 0 is only the wrap-around copy.
        stack.scrollToPosition(Math.max(1, listCardsByButtons.indexOf(actualNote)));

        // Records a screen view named Chords through Util on every resume.
        Util.getInstance().saveAnalyticsScreen(this,"Chords");

        if(btnMaximize != null){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)btnMaximize.getLayoutParams();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Places the maximize button one sixth of the screen width from the left, for example
            // 180 pixels on a 1080-pixel-wide display; this is recomputed on each resume.
            layoutParams.leftMargin = metrics.widthPixels / 6;
        }
    }

    /**
     * Switches the screen between two arrangements based on the current orientation. Landscape
     * shows the full-size action buttons, the tuner and the maximize button. Portrait shows the
     * reduced row, hides those views, moves the card back up and shrinks the chord button panels.
     * Any other orientation value changes nothing.
     */
    private void changeOrientation(){
        ImageView imgCardBack = findViewById(R.id.imgCardBack);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgCardBack.getLayoutParams();

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(findViewById(R.id.btnGoToLessonReduce) != null) {
                contentBtnPracticeCameraReduce.setVisibility(View.INVISIBLE);
                contentBtnPracticeMicReduce.setVisibility(View.INVISIBLE);
                contentBtnGoToLessonReduce.setVisibility(View.INVISIBLE);
            }

            contentBtnPracticeCamera.setVisibility(View.VISIBLE);
            contentBtnPracticeMic.setVisibility(View.VISIBLE);
            contentBtnGoToLesson.setVisibility(View.VISIBLE);
            btnTuner.setVisibility(View.VISIBLE);

            // The same landscape margins that the tablet branch in onCreate applies.
            params.topMargin = 50;
            params.bottomMargin = 330;

            btnMaximize.setVisibility(View.VISIBLE);
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            contentBtnPracticeCamera.setVisibility(View.INVISIBLE);
            contentBtnPracticeMic.setVisibility(View.INVISIBLE);
            contentBtnGoToLesson.setVisibility(View.INVISIBLE);

            if(findViewById(R.id.btnGoToLessonReduce) != null) {
                contentBtnPracticeCameraReduce.setVisibility(View.VISIBLE);
                contentBtnPracticeMicReduce.setVisibility(View.VISIBLE);
                contentBtnGoToLessonReduce.setVisibility(View.VISIBLE);
            }

            btnTuner.setVisibility(View.INVISIBLE);

            // The portrait branch expects chords_panel to exist, with both button containers
            // inside it.
            LinearLayout panel = (LinearLayout)findViewById(R.id.chords_panel);

            params.topMargin = -240;

            // Scales to 95% around each view's bottom-right corner. Zero duration with fill-after
            // applies the shrink at once and keeps it after the animation ends.
            Animation anim = new ScaleAnimation(1, 0.95f, 1, 0.95f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 1f);
            anim.setFillAfter(true);
            anim.setDuration(0);

            View panelView = panel.findViewById(R.id.contentChordsButtons);
            panelView.startAnimation(anim);

            panelView = panel.findViewById(R.id.contentChordsButtonsVariant);
            panelView.startAnimation(anim);

            btnMaximize.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the adapter's cards to the chosen variant while keeping the top position. Because both
     * lists share one root order, position 5 stays C sharp and moves from the major to the minor
     * card. It then restyles the two variant buttons and calls showChord(true). An id other than
     * the two variant buttons leaves the adapter list empty.
     */
    private void updateVariantButtonsBackround(int id){

        int position = manager.getTopPosition();
        adapter.list.clear();

        switch(id){
            case R.id.btnMayor:
                adapter.list.addAll(listCardsMajor);
                // The chosen variant gets the btn_chords_off image and the other gets
                // btn_chords_on, the same pairing showChord uses for the selected chord button.
                btnMinor.setBackgroundResource(R.mipmap.btn_chords_on);
                btnMajor.setBackgroundResource(R.mipmap.btn_chords_off);
                break;
            case R.id.btnMinor:
                adapter.list.addAll(listCardsMinor);
                btnMinor.setBackgroundResource(R.mipmap.btn_chords_off);
                btnMajor.setBackgroundResource(R.mipmap.btn_chords_on);
                break;
        }

        // The list changed under the adapter, so the adapter is told to rebind before the stack
        // scrolls back to the saved position.
        adapter.notifyDataSetChanged();

        stack.scrollToPosition(position);

        showChord(true);
    }

    /**
     * Redraws everything that depends on actualNote and the variant. It clears all twelve buttons,
     * marks the one whose id equals actualNote, derives the chord name, shows the matching chord
     * image and updates the lesson button. When playSound is true, it also plays the chord. If
     * actualNote matches no button, no button is marked and the chord name stays empty.
     */
    private void showChord(boolean playSound){
        btnA.setSelected(false);
        btnB.setSelected(false);
        btnC.setSelected(false);
        btnD.setSelected(false);
        btnE.setSelected(false);
        btnF.setSelected(false);
        btnG.setSelected(false);
        btnBb.setSelected(false);
        btnCSharp.setSelected(false);
        btnDSharp.setSelected(false);
        btnFSharp.setSelected(false);
        btnGSharp.setSelected(false);

        btnA.setBackgroundResource(R.mipmap.btn_chord);
        btnB.setBackgroundResource(R.mipmap.btn_chord);
        btnC.setBackgroundResource(R.mipmap.btn_chord);
        btnD.setBackgroundResource(R.mipmap.btn_chord);
        btnE.setBackgroundResource(R.mipmap.btn_chord);
        btnF.setBackgroundResource(R.mipmap.btn_chord);
        btnG.setBackgroundResource(R.mipmap.btn_chord);
        btnBb.setBackgroundResource(R.mipmap.btn_chord);
        btnCSharp.setBackgroundResource(R.mipmap.btn_chord);
        btnDSharp.setBackgroundResource(R.mipmap.btn_chord);
        btnFSharp.setBackgroundResource(R.mipmap.btn_chord);
        btnGSharp.setBackgroundResource(R.mipmap.btn_chord);
        btnGSharp.setBackgroundResource(R.mipmap.btn_chord);

        // The flat-sign image is reset here and switched to its off image only in the B flat case.
        imgBemol.setImageResource(R.mipmap.chords_bemol);

        // The name is the root plus m for minor; for example, Bbm results when btnBb is marked and
        // btnMajor is not selected.
        String chordName = "";
        switch(actualNote) {

            case R.id.btnA:
                btnA.setSelected(true);
                btnA.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "A";
                else chordName = "Am";
                break;
            case R.id.btnB:
                btnB.setSelected(true);
                btnB.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "B";
                else chordName = "Bm";
                break;
            case R.id.btnC:
                btnC.setSelected(true);
                btnC.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "C";
                else chordName = "Cm";
                break;
            case R.id.btnD:
                btnD.setSelected(true);
                btnD.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "D";
                else chordName = "Dm";
                break;
            case R.id.btnE:
                btnE.setSelected(true);
                btnE.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "E";
                else chordName = "Em";
                break;
            case R.id.btnF:
                btnF.setSelected(true);
                btnF.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "F";
                else chordName = "Fm";
                break;
            case R.id.btnG:
                btnG.setSelected(true);
                btnG.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "G";
                else chordName = "Gm";
                break;
            case R.id.btnBb:
                btnBb.setSelected(true);
                btnBb.setBackgroundResource(R.mipmap.btn_chord_off);

                imgBemol.setImageResource(R.mipmap.chords_bemol_off);

                if(btnMajor.isSelected())chordName = "Bb";
                else chordName = "Bbm";
                break;
            case R.id.btnCSharp:
                btnCSharp.setSelected(true);
                btnCSharp.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "C#";
                else chordName = "C#m";
                break;
            case R.id.btnDSharp:
                btnDSharp.setSelected(true);
                btnDSharp.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "D#";
                else chordName = "D#m";
                break;
            case R.id.btnFSharp:
                btnFSharp.setSelected(true);
                btnFSharp.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "F#";
                else chordName = "F#m";
                break;
            case R.id.btnGSharp:
                btnGSharp.setSelected(true);
                btnGSharp.setBackgroundResource(R.mipmap.btn_chord_off);
                if(btnMajor.isSelected())chordName = "G#";
                else chordName = "G#m";
                break;
        }

        // actualNoteLetter is overwritten with the name just derived, so any value set before this
        // call is replaced.
        actualNoteLetter = chordName;

        // Turns the name into a mipmap name, so C#m becomes cardc_hash_m, the form the card
        // resources use; Util.getImageId resolves it by that name.
        String mipMapName = "card" + chordName.replace("#", "_hash_");
        mipMapName = mipMapName.toLowerCase();
        imgCard.setImageResource(Util.getImageId(this, mipMapName));

        // lessonChordSelected keeps this chord, and the lesson button's listener reads it later.
        Util.getInstance().lessonChordSelected = chordName;
        String video = Util.getInstance().getChordLessonVideo(Util.getInstance().lessonChordSelected,loogSelected);

        // Lesson button visibility is updated only in layouts with the reduced row: the full-size
        // button in landscape, the reduced one in portrait.
        if(contentBtnGoToLessonReduce != null){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                if(video != "")
                    contentBtnGoToLesson.setVisibility(View.VISIBLE);
                else
                    contentBtnGoToLesson.setVisibility(View.INVISIBLE);
            }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                if(video != "")
                    contentBtnGoToLessonReduce.setVisibility(View.VISIBLE);
                else
                    contentBtnGoToLessonReduce.setVisibility(View.INVISIBLE);
            }
        }

        // Each call builds a new MediaPlayer from the raw resource with the same converted name
        // (for example c_hash_m), so quick repeated taps can overlap. The set keeps each player
        // referenced until its completion listener releases it.
        if(playSound) {
            MediaPlayer mediaPlayer = MediaPlayer.create(this, Util.getRawId(ChordsActivity.this, chordName.replace("#", "_hash_").toLowerCase()));
            activePlayers.add(mediaPlayer);
            mediaPlayer.setOnCompletionListener(releaseOnFinishListener);
            mediaPlayer.start();
        }
    }

    /**
     * Applies the chord chosen on the camera screen when it returns data for request code 320;
     * missing extras fall back to id 0 and major. The variant buttons are set first, so
     * updateVariantButtonsBackround loads the right list and plays the chord; showChord(false)
     * then redraws without a second sound. Android delivers this result before onResume, whose
     * scroll then moves the stack to the returned chord's card.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == AR_ACTIVITY_RESULT_CODE && data != null){
            String chordLetter = data.getStringExtra(CURRENT_CHORD_LETTER);
            int chordId = data.getIntExtra(CURRENT_CHORD_ID, 0);
            boolean isMajor = data.getBooleanExtra(CURRENT_VARIANT_IS_MAYOR, true);

            // showChord recomputes actualNoteLetter from actualNote, so the returned letter is
            // replaced by the derived name.
            actualNoteLetter = chordLetter;
            actualNote = chordId;

            btnMajor.setSelected(isMajor);
            btnMinor.setSelected(!isMajor);
            updateVariantButtonsBackround(btnMajor.isSelected() ? btnMajor.getId() : btnMinor.getId());
            showChord(false);
        }
    }
}
