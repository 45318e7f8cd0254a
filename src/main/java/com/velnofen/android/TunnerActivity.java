/*
 * Runs a guitar tuner screen: a CaptureThread reports detected frequencies to updateTuner, which
 * passes each one to tunnerInModeManual or tunnerInModeAuto depending on the switch. Both turn the
 * frequency into a raw angle with getAnguleFromFreq, rescale it to a clamped 0–180 visual angle
 * and sort it into a distance from 0 to 3, which picks the background image, the note colour and
 * the help text, while animateStick rotates the pointer on a 300 ms interval. The fields
 * noteActual, strings6Selected and loogSelected together name the target string;
 * changeButtonsString syncs buttons and images to them and calls playString, which plays a
 * reference sound and pauses listening. Delayed steps are queued with BasicTime and their handles
 * kept in timers so a new selection can invalidate them. In manual mode each tuned string
 * schedules the next, going E, B, G and then stopping or going on through D, A and E6.
 */
package com.velnofen.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.velnofen.android.audio.CaptureThread;
import com.velnofen.android.classes.AchievementsStats;
import com.velnofen.android.classes.User;
import com.velnofen.android.components.CharacterFragment;
import com.velnofen.android.components.PopupNoMicroFragment;
import com.velnofen.android.listeners.ListenerPopupButtons;
import com.velnofen.android.listeners.UpdateTuner;
import com.velnofen.android.util.BasicTime;
import com.velnofen.android.util.CustomActivity;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;
import com.velnofen.android.util.UtilTasks;
import com.velnofen.android.util.UtilTuner;

import java.util.ArrayList;
import java.util.TimerTask;

public class TunnerActivity extends CustomActivity {

    /**
     * Row of three string buttons used with the character; hidden whenever one of the six-string
     * guitar views is shown.
     */
    LinearLayout contentButtons3Strings;
    /**
     * Capture thread; created in onResume or after the microphone permission is granted, and
     * stopped and set to null in onPause and onStop, so each resume starts a new one unless the
     * permission answer just before it has.
     */
    CaptureThread mCapture;
    ImageButton btnLoog;
    /**
     * 1-based index of the selected string in the six-string views; changeButtonsString maps 1 to
     * E, 2 to B, 3 to G, 4 to D, 5 to A and 6 to E6.
     */
    int strings6Selected = 1;
    /**
     * Target note for manual mode: E, B, G, D, A or E6, where E6 keeps the sixth string apart from
     * the first even though both are E.
     */
    String noteActual = "E";
    TextView txtNoteActual;
    TextView txtTunnerHelp;
    Switch switchTunner;
    BasicTime.TaskHandle timerTuner;
    /**
     * The pointer's interval, started in onResume and stopped in onPause.
     */
    BasicTime.TaskHandle intervalStick;

    FrameLayout contentCharacter;
    FrameLayout contentGuitarA;
    FrameLayout contentGuitarE;

    /**
     * Character whose animations react to tuning feedback and whose saved loog decides, in
     * onResume, which instrument view opens.
     */
    CharacterFragment character;
    View vCharacter;

    /**
     * "" shows the character with three strings, "a" the acoustic six-string view and "e" the
     * electric one; playString also inserts it into the reference-sound resource name.
     */
    String loogSelected = "";

    private CharacterFragment characterFragment;
    /**
     * Handles of pending BasicTime timeouts, so a string change or loog change can invalidate them
     * all and clear the list before new ones are queued.
     */
    ArrayList<BasicTime.TaskHandle> timers = new ArrayList<>();

    ImageView imgTunerPointer;
    ImageView imgTunerBack;
    /**
     * Visual angle the last pointer animation ended on; animateStick uses it as the start of the
     * next rotation.
     */
    float lastAngle = 0;
    /**
     * Raw angle from getAnguleFromFreq, where 90 means the frequency matches the target and 0 is
     * the lower clamp.
     */
    float angle = 0;
    /**
     * Angle the pointer rotates to, derived from angle and clamped to 0–180; zeroing it sends the
     * pointer back to rest on the next animateStick.
     */
    float angleVisual = 0;
    /**
     * Help text set by tunnerInModeManual when a reading falls outside the current note's window;
     * tunnerInModeAuto displays it.
     */
    String stringHelp = "";
    /**
     * Tuning distance bucket: 0 in tune, 1 close, 2 off, 3 far off; picks the background image and
     * the help wording.
     */
    float distance = 0;
    /**
     * animateStick does nothing while this is false.
     */
    boolean updateStick = true;
    /**
     * While false, incoming frequencies are ignored; playString clears it during the reference
     * sound and a perfect match clears it for a few seconds.
     */
    boolean listening = true;
    /**
     * Set when the microphone permission is denied; the next onResume shows the no-microphone
     * popup once and resets it.
     */
    boolean showPopupNoMicro = false;

    User activeUser;

    ImageView imgCurrentStringE, imgCurrentStringA;
    Button btnString1, btnString2, btnString3;
    Button btnString1E, btnString2E, btnString3E, btnString4E, btnString5E, btnString6E;
    Button btnString1A, btnString2A, btnString3A, btnString4A, btnString5A, btnString6A;

    /**
     * Checked switch means MANUAL, unchecked means AUTO; read by the capture callback for every
     * reading.
     */
    Util.TunnerMode mode = Util.TunnerMode.MANUAL;

    /**
     * Inflates the device's layout, looks up and wires every view, tags the twelve six-string
     * buttons with their index, sets up the mode switch and attaches the character view at a fixed
     * size and offset; which instrument is visible is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets get the tablet layout; phones and any other device type get the phone layout.
        if (Util.getInstance().device == Util.DeviceType.PHONE) {
            setContentView(R.layout.activity_tunner);
        } else if (Util.getInstance().device == Util.DeviceType.TABLET) {
            setContentView(R.layout.activity_tunner_tablet);
        } else {
            setContentView(R.layout.activity_tunner);
        }

        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);
        characterFragment = new CharacterFragment();
        activeUser = Storage.getInstance().getActiveUser(this);

        contentGuitarA = findViewById(R.id.contentGuitarA);
        // Both guitar views start hidden; onResume picks which container to show from the saved
        // character.
        contentGuitarA.setVisibility(View.INVISIBLE);
        contentGuitarE = findViewById(R.id.contentGuitarE);
        contentGuitarE.setVisibility(View.INVISIBLE);
        imgTunerBack = findViewById(R.id.imgTunerBack);
        imgTunerPointer = findViewById(R.id.imgTunerPointer);
        switchTunner = findViewById(R.id.switchTunner);

        // Tinting the switch track is only cosmetic, so any exception is swallowed and the switch
        // keeps its default track.
        try {
            switchTunner.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorSkyBlue), PorterDuff.Mode.SCREEN);
        } catch (Exception ignored) {
        }

        contentButtons3Strings = findViewById(R.id.contentButtons3Strings);

        btnLoog = findViewById(R.id.btnLoog);
        btnLoog.setOnClickListener(listenerBtnLoog);
        btnLoog.setVisibility(View.INVISIBLE);

        txtNoteActual = findViewById(R.id.txtNoteActual);
        txtTunnerHelp = findViewById(R.id.txtTunnerHelp);

        btnString1 = findViewById(R.id.btnString1);
        btnString2 = findViewById(R.id.btnString2);
        btnString3 = findViewById(R.id.btnString3);
        btnString1.setOnClickListener(listenerBtnString1);
        btnString2.setOnClickListener(listenerBtnString2);
        btnString3.setOnClickListener(listenerBtnString3);
        // Highlights the first three-string button to match noteActual's starting value of E.
        setButtonSelected(btnString1, true);

        btnString1E = findViewById(R.id.btnString1E);
        btnString2E = findViewById(R.id.btnString2E);
        btnString3E = findViewById(R.id.btnString3E);
        btnString4E = findViewById(R.id.btnString4E);
        btnString5E = findViewById(R.id.btnString5E);
        btnString6E = findViewById(R.id.btnString6E);

        // The tags carry the 1-based string index that listenerBtn6Strings reads back, so one
        // listener serves all twelve buttons.
        btnString1E.setTag(1);
        btnString2E.setTag(2);
        btnString3E.setTag(3);
        btnString4E.setTag(4);
        btnString5E.setTag(5);
        btnString6E.setTag(6);

        btnString1E.setOnClickListener(listenerBtn6Strings);
        btnString2E.setOnClickListener(listenerBtn6Strings);
        btnString3E.setOnClickListener(listenerBtn6Strings);
        btnString4E.setOnClickListener(listenerBtn6Strings);
        btnString5E.setOnClickListener(listenerBtn6Strings);
        btnString6E.setOnClickListener(listenerBtn6Strings);
        // Highlights string 1 to match the starting strings6Selected of 1; changeButtonsString
        // later resets all of them anyway.
        setButtonSelected(btnString1E, true);
        setButtonSelected(btnString2E, false);
        setButtonSelected(btnString3E, false);
        setButtonSelected(btnString4E, false);
        setButtonSelected(btnString5E, false);
        setButtonSelected(btnString6E, false);

        imgCurrentStringE = findViewById(R.id.imgCurrentStringE);

        btnString1A = findViewById(R.id.btnString1A);
        btnString2A = findViewById(R.id.btnString2A);
        btnString3A = findViewById(R.id.btnString3A);
        btnString4A = findViewById(R.id.btnString4A);
        btnString5A = findViewById(R.id.btnString5A);
        btnString6A = findViewById(R.id.btnString6A);

        // The acoustic buttons use the same tags 1 to 6 as the electric ones, so both views select
        // the same string index.
        btnString1A.setTag(1);
        btnString2A.setTag(2);
        btnString3A.setTag(3);
        btnString4A.setTag(4);
        btnString5A.setTag(5);
        btnString6A.setTag(6);

        btnString1A.setOnClickListener(listenerBtn6Strings);
        btnString2A.setOnClickListener(listenerBtn6Strings);
        btnString3A.setOnClickListener(listenerBtn6Strings);
        btnString4A.setOnClickListener(listenerBtn6Strings);
        btnString5A.setOnClickListener(listenerBtn6Strings);
        btnString6A.setOnClickListener(listenerBtn6Strings);
        setButtonSelected(btnString1A, true);
        setButtonSelected(btnString2A, false);
        setButtonSelected(btnString3A, false);
        setButtonSelected(btnString4A, false);
        setButtonSelected(btnString5A, false);
        setButtonSelected(btnString6A, false);

        imgCurrentStringA = findViewById(R.id.imgCurrentStringA);

        // The detected note label is only shown in auto mode; the switch listener toggles it with
        // the mode.
        txtNoteActual.setVisibility(View.INVISIBLE);
        txtTunnerHelp.setText(getString(R.string.TUNER_AUTO_PLUCK_STRING));
        // Checked switches to manual: it shows the three string buttons, hides the detected note,
        // resets noteActual to E and replays that string through changeButtonsString. Unchecked
        // switches to auto: it hides the three buttons and shows the detected note. Either way an
        // analytics event named after the direction is saved.
        switchTunner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String mode = "";
                if (isChecked) {
                    txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_FIRST_STRING));
                    TunnerActivity.this.mode = Util.TunnerMode.MANUAL;
                    btnString1.setVisibility(View.VISIBLE);
                    btnString2.setVisibility(View.VISIBLE);
                    btnString3.setVisibility(View.VISIBLE);
                    noteActual = "E";
                    txtNoteActual.setVisibility(View.INVISIBLE);
                    // Replays the reference for the current string and restarts the listening
                    // pause in playString.
                    changeButtonsString();
                    mode = "Auto to Manual";
                } else {
                    txtTunnerHelp.setText(getString(R.string.TUNER_AUTO_PLUCK_STRING));
                    TunnerActivity.this.mode = Util.TunnerMode.AUTO;
                    btnString1.setVisibility(View.INVISIBLE);
                    btnString2.setVisibility(View.INVISIBLE);
                    btnString3.setVisibility(View.INVISIBLE);
                    txtNoteActual.setVisibility(View.VISIBLE);
                    mode = "Manual to Auto";
                }
                Util.getInstance().saveAnalyticsEvent("id-Tuner Change " + mode,
                        "Tuner Change " + mode, "Mode", "TuneMode");
            }
        });

        contentCharacter = findViewById(R.id.contentCharacter);
        character = new CharacterFragment();
        character.setContext(TunnerActivity.this);
        // The character view is built with contentCharacter as the parent, then sized and
        // positioned by hand before being added.
        vCharacter = character.getView(TunnerActivity.this, contentCharacter);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // A fixed 2000 px square replaces MATCH_PARENT; only TABLET_SMALL shrinks it to 1000.
        layoutParams.width = 2000;
        layoutParams.height = 2000;

        // The defaults equal the TABLET_L values, so TABLET_L and any device type not listed below
        // get left 0 and 1400.
        int margin_left = 0;
        int margin_bottom = 1400;

        if (Util.getInstance().getDevice() == Util.Devices.TABLET_L) {
            margin_left = 0;
            margin_bottom = 1400;
        } else if (Util.getInstance().getDevice() == Util.Devices.PLUS_L) {
            margin_left = 800;
            margin_bottom = 1400;
        } else if (Util.getInstance().getDevice() == Util.Devices.TABLET_MEDIUM) {
            margin_left = 1200;
            margin_bottom = 1500;
        } else if (Util.getInstance().getDevice() == Util.Devices.TABLET_SMALL) {
            margin_left = 600;
            margin_bottom = 750;

            layoutParams.width = 1000;
            layoutParams.height = 1000;
        }
        // setMargins takes left, top, right, bottom, so margin_bottom is applied as the top margin
        // and pushes the character down.
        layoutParams.setMargins(margin_left, margin_bottom, 0, 0);
        vCharacter.setLayoutParams(layoutParams);

        contentCharacter.addView(vCharacter);
    }

    /**
     * Handles taps on any six-string button: it invalidates and forgets pending handles, reads the
     * tapped button's tag (1 to 6) into strings6Selected, and lets changeButtonsString derive
     * noteActual and play the matching reference.
     */
    View.OnClickListener listenerBtn6Strings = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            for (BasicTime.TaskHandle timerHandle : timers) {
                timerHandle.invalidate();
            }
            timers.clear();

            Button btn = (Button) view;
            // The tag was stored as an int in onCreate, so the cast unboxes the Integer; a button
            // without a tag would throw here.
            strings6Selected = (int) btn.getTag();
            changeButtonsString();
        }
    };

    /**
     * The three-string buttons set noteActual directly, because in character mode
     * changeButtonsString chooses by noteActual rather than strings6Selected.
     */
    View.OnClickListener listenerBtnString1 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            noteActual = "E";
            changeButtonsString();
        }
    };

    View.OnClickListener listenerBtnString2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            noteActual = "B";
            changeButtonsString();
        }
    };

    View.OnClickListener listenerBtnString3 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            noteActual = "G";
            changeButtonsString();
        }
    };

    /**
     * Plays the interface click sound and closes the screen.
     */
    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);
            finish();
        }
    };

    /**
     * Cycles loogSelected through "" to "a" to "e" and back to "", showing only the matching
     * container each time, resetting to string 1 and replaying its reference. The three-string row
     * is visible only in the "" state, and pending timers are dropped first.
     */
    View.OnClickListener listenerBtnLoog = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (BasicTime.TaskHandle timerHandle : timers) {
                timerHandle.invalidate();
            }
            timers.clear();

            if (loogSelected.equals("")) {
                loogSelected = "a";
                btnLoog.setImageResource(R.mipmap.icon_loog_e);

                contentGuitarA.setVisibility(View.VISIBLE);
                contentCharacter.setVisibility(View.INVISIBLE);
                contentGuitarE.setVisibility(View.INVISIBLE);
                contentButtons3Strings.setVisibility(View.INVISIBLE);
                strings6Selected = 1;
                changeButtonsString();

            } else if (loogSelected.equals("a")) {
                loogSelected = "e";
                btnLoog.setImageResource(R.mipmap.icon_loog_);

                contentGuitarE.setVisibility(View.VISIBLE);
                contentCharacter.setVisibility(View.INVISIBLE);
                contentGuitarA.setVisibility(View.INVISIBLE);
                contentButtons3Strings.setVisibility(View.INVISIBLE);
                strings6Selected = 1;
                changeButtonsString();

            } else if (loogSelected.equals("e")) {
                loogSelected = "";
                btnLoog.setImageResource(R.mipmap.icon_loog_a);

                contentCharacter.setVisibility(View.VISIBLE);
                contentGuitarA.setVisibility(View.INVISIBLE);
                contentGuitarE.setVisibility(View.INVISIBLE);
                contentButtons3Strings.setVisibility(View.VISIBLE);
                strings6Selected = 1;
                noteActual = "E";
                changeButtonsString();
            }
        }
    };

    /**
     * Logs the screen, stops background music, shows a deferred no-microphone popup, queues a
     * delayed reference replay, starts capture or asks for the microphone, starts the pointer
     * interval and restores the saved instrument view. It runs on every return to the screen,
     * including after the permission dialog closes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Util.getInstance().saveAnalyticsScreen(this, "Tuner");

        Util.getInstance().stopBackgroundMusic();

        // The flag is set in onRequestPermissionsResult, so the popup is shown here once the
        // activity is resumed again.
        if (showPopupNoMicro) {

            showPopupNoMicro = false;
            PopupNoMicroFragment popup = new PopupNoMicroFragment();
            popup.setContext(this);
            // Both buttons close the screen; the right one also opens this app's details page in
            // system settings so the microphone can be allowed there.
            popup.setListener(new ListenerPopupButtons() {
                @Override
                public void btnLeft() {
                    finish();
                }

                @Override
                public void btnRight() {
                    finish();
                    Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                }
            });

            FragmentManager fm = getSupportFragmentManager();
            // Replaces whatever is in frameLayout and stays off the back stack, so Back does not
            // return to an empty popup slot.
            fm.beginTransaction().replace(R.id.frameLayout, popup).disallowAddToBackStack().commit();
        }

        txtTunnerHelp.setText(getString(R.string.TUNER_READY));

        BasicTime.TaskHandle task;

        // After 3 s replays the current string's reference through changeButtonsString; the handle
        // goes into timers, so a selection made within those 3 s invalidates it with the rest.
        task = BasicTime.setTimeout(new Runnable() {
            @Override
            public void run() {
                changeButtonsString();
            }
        }, 3000);
        timers.add(task);

        // Without the permission, either the explanation popup is shown or the permission is
        // requested with code PERMISSIONS_REQUEST_RECORD_AUDIO, which onRequestPermissionsResult matches; with it, capture
        // starts at once unless that answer, which comes just before this resume, has started it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {

                PopupNoMicroFragment popup = new PopupNoMicroFragment();
                popup.setContext(this);
                popup.setListener(new ListenerPopupButtons() {
                    @Override
                    public void btnLeft() {
                        finish();
                    }

                    @Override
                    public void btnRight() {
                        finish();
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    }
                });

                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().replace(R.id.frameLayout, popup).disallowAddToBackStack().commit();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        Util.PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
        } else if (mCapture == null) {
            // Every reading is dropped while listening is false; otherwise it is routed by the
            // current mode. Chord updates are not used here, so updateChord is left empty.
            mCapture = new CaptureThread(new UpdateTuner() {
                @Override
                public void updateTuner(Float freq) {
                    if (!listening)
                        return;
                    if (mode == Util.TunnerMode.MANUAL) {
                        tunnerInModeManual(freq);
                    } else if (mode == Util.TunnerMode.AUTO) {
                        tunnerInModeAuto(freq);
                    }
                }

                @Override
                public void updateChord(String chord) {

                }
            });
            // The type and running flag are set before start so the thread begins in tuner mode.
            mCapture.setType(CaptureThread.Type.TUNER);
            mCapture.setRunning(true);
            mCapture.start();
        }

        // Keep the pointer animating towards the current angle
        intervalStick = BasicTime.setInterval(new Runnable() {
            @Override
            public void run() {

                animateStick();
            }
        }, 300);

        // The saved character is loaded before its loogSelected is read below.
        character.loadCharacterSaved();
        character.reloadCharacter();
        character.showCharacter();

        // A saved loog containing "6" opens a six-string view: "acoustic" selects "a" and
        // "electric" selects "e", and a name with "6" but neither word leaves the view as it is.
        // Any other name returns to the character. The branches repeat listenerBtnLoog's so the
        // screen opens on the saved instrument.
        if (character.loogSelected.contains("6")) {

            if (character.loogSelected.contains("acoustic")) {
                loogSelected = "a";
                btnLoog.setImageResource(R.mipmap.icon_loog_e);

                contentGuitarA.setVisibility(View.VISIBLE);
                contentCharacter.setVisibility(View.INVISIBLE);
                contentGuitarE.setVisibility(View.INVISIBLE);
                contentButtons3Strings.setVisibility(View.INVISIBLE);
                strings6Selected = 1;
                changeButtonsString();

            } else if (character.loogSelected.contains("electric")) {
                loogSelected = "e";
                btnLoog.setImageResource(R.mipmap.icon_loog_);

                contentGuitarE.setVisibility(View.VISIBLE);
                contentCharacter.setVisibility(View.INVISIBLE);
                contentGuitarA.setVisibility(View.INVISIBLE);
                contentButtons3Strings.setVisibility(View.INVISIBLE);
                strings6Selected = 1;
                changeButtonsString();
            }
        } else {
            loogSelected = "";
            btnLoog.setImageResource(R.mipmap.icon_loog_a);

            contentCharacter.setVisibility(View.VISIBLE);
            contentGuitarA.setVisibility(View.INVISIBLE);
            contentGuitarE.setVisibility(View.INVISIBLE);
            contentButtons3Strings.setVisibility(View.VISIBLE);
            strings6Selected = 1;
            changeButtonsString();
        }
    }

    /**
     * Applies the selected or unselected look: true sets the btn_chord_off background with
     * greenDarkText text, false sets btn_chord with white text.
     */
    public void setButtonSelected(Button btn, boolean isSelected) {
        if (isSelected) {
            btn.setBackgroundResource(R.mipmap.btn_chord_off);
            btn.setTextColor(getResources().getColor(R.color.greenDarkText));
        } else {
            btn.setBackgroundResource(R.mipmap.btn_chord);
            btn.setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

    /**
     * Handles a reading in auto mode: zero is treated as silence, otherwise the nearest note from
     * UtilTuner is shown and the reading is measured against that note's frequency. Bands are a
     * little narrower than in manual mode, and a perfect match only shows a message and pauses
     * listening for 3 s, with no move to another string.
     */
    public void tunnerInModeAuto(Float freq) {

        // freq is a Float, so the comparison unboxes it. Angles are zeroed, and after 2 s the
        // background is cleared and the pointer sent home only if both are still zero, so a newer
        // non-zero reading cancels the reset.
        if (freq == 0) {
            angle = 0;
            angleVisual = 0;
            runOnUiThread(new TimerTask() {
                @Override
                public void run() {

                    BasicTime.setTimeout(new Runnable() {
                        public void run() {
                            if (angle == 0 && angleVisual == 0) {
                                imgTunerBack.setImageResource(0);
                                animateStick();
                            }
                        }
                    }, 2000);
                }
            });
            return;
        }

        // The note name is worked out on the calling thread and only the label update is posted to
        // the UI thread.
        final String possibleNote = UtilTuner.getInstance().getNote(freq);
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                txtNoteActual.setText(possibleNote);
            }
        });

        // Reference frequency the reading is measured against, taken from UtilTuner for the
        // detected pitch rather than from noteActual.
        float noteFrecuency = (float) UtilTuner.getInstance().getFrecuency(freq);

        runOnUiThread(new TimerTask() {
            @Override
            public void run() {

                txtTunnerHelp.setText(stringHelp);
            }
        });

        // (angle - 70) * 100 / 20 * 90 / 100 equals (angle - 70) * 4.5, so raw 70 maps to 0, 90 to
        // 90 and 110 to 180; for example raw 93.27 gives 104.7.
        distance = 0;
        angle = getAnguleFromFreq(freq, noteFrecuency);
        float angVis;
        angVis = (angle - 70) * 100 / 20;
        angVis = angVis * 90 / 100;

        // Keeps the visual angle inside the pointer's 0–180 arc.
        if (angVis > 180) {
            angleVisual = 180;
        } else if (angVis < 0) {
            angleVisual = 0;
        } else {
            angleVisual = angVis;
        }

        // Auto bands: below 75 or above 105 is 3, below 80 or above 100 is 2, otherwise 1; for
        // example 104.7 gives 2.
        if ((angleVisual < 75) || (angleVisual > 105)) {
            distance = 3;
        } else if ((angleVisual < 80) || (angleVisual > 100)) {
            distance = 2;
        } else {
            distance = 1;
        }

        // Only a visual angle strictly between 89 and 91 counts as in tune, which overrides the
        // band above.
        if ((angleVisual > 89) && (angleVisual < 91)) {
            distance = 0;
        }

        // Feedback animations and help text are sent only while the reading is outside the in-tune
        // band; as in manual mode, a raw angle below 90 is flat and above 90 is sharp.
        if (angle > 90 && distance > 0) {

            feedbackTuneGuitarTooHigh(angle, distance);
        } else if (angle < 90 && distance > 0) {

            feedbackTuneGuitarTooLow(angle, distance);
        }

        // Background and note colour follow distance; distance 0 shows the perfect message and
        // stops listening for 3 s, so later readings cannot overwrite the result straight away.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                imgTunerBack.setVisibility(View.VISIBLE);
                if (distance == 3) {
                    imgTunerBack.setImageResource(R.mipmap.tunerbackred);
                    txtNoteActual.setTextColor(Color.parseColor("#f34e49"));
                } else if (distance == 2) {
                    imgTunerBack.setImageResource(R.mipmap.tunerbackorange);
                    txtNoteActual.setTextColor(Color.parseColor("#fcce01"));
                } else if (distance == 1) {
                    imgTunerBack.setImageResource(R.mipmap.tunerbackyellow);
                    txtNoteActual.setTextColor(Color.parseColor("#fcce01"));
                } else {
                    imgTunerBack.setImageResource(R.mipmap.tunerbackgreen);
                    txtNoteActual.setTextColor(Color.parseColor("#41bb49"));
                    txtTunnerHelp.setText(getString(R.string.TUNER_AUTO_PERFECT));
                    listening = false;

                    BasicTime.setTimeout(new Runnable() {
                        public void run() {
                            listening = true;
                        }
                    }, 3000);
                }
            }
        });
    }

    /**
     * Posts to the UI thread: starts the looping tuning animation for noteActual's string unless
     * it is already playing, so repeated readings do not restart it, then shows the low text for
     * distance 1 or less and the too-low text otherwise. D, A and E6 have no case, so the current
     * animation keeps playing.
     */
    public void feedbackTuneGuitarTooLow(float angle, float distance) {

        runOnUiThread(new TimerTask() {

            @Override
            public void run() {

                switch (noteActual) {
                    case "E":
                        if (character.actualAnimationFrames != CharacterFragment.animationFramesTunningString1) {
                            character.playAnimation(CharacterFragment.animationFramesTunningString1, true, null);
                        }
                        break;
                    case "B":
                        if (character.actualAnimationFrames != CharacterFragment.animationFramesTunningString2) {
                            character.playAnimation(CharacterFragment.animationFramesTunningString2, true, null);
                        }
                        break;
                    case "G":
                        if (character.actualAnimationFrames != CharacterFragment.animationFramesTunningString3) {
                            character.playAnimation(CharacterFragment.animationFramesTunningString3, true, null);
                        }
                        break;
                    default:
                        break;
                }

                String helpText;
                if (distance <= 1) {
                    helpText = getString(R.string.TUNER_MANUAL_LOW);
                } else {
                    helpText = getString(R.string.TUNER_MANUAL_TOO_LOW);
                }

                txtTunnerHelp.setText(helpText);
            }
        });
    }

    /**
     * Same as feedbackTuneGuitarTooLow, with the high and too-high texts; the animation choice
     * depends only on noteActual, not on the direction.
     */
    public void feedbackTuneGuitarTooHigh(float angle, float distance) {

        runOnUiThread(new TimerTask() {

            @Override
            public void run() {

                switch (noteActual) {
                    case "E":
                        if (character.actualAnimationFrames != CharacterFragment.animationFramesTunningString1) {
                            character.playAnimation(CharacterFragment.animationFramesTunningString1, true, null);
                        }
                        break;
                    case "B":
                        if (character.actualAnimationFrames != CharacterFragment.animationFramesTunningString2) {
                            character.playAnimation(CharacterFragment.animationFramesTunningString2, true, null);
                        }
                        break;
                    case "G":
                        if (character.actualAnimationFrames != CharacterFragment.animationFramesTunningString3) {
                            character.playAnimation(CharacterFragment.animationFramesTunningString3, true, null);
                        }
                        break;
                    default:
                        break;
                }

                String helpText;
                if (distance <= 1) {
                    helpText = getString(R.string.TUNER_MANUAL_HIGH);
                } else {
                    helpText = getString(R.string.TUNER_MANUAL_TOO_HIGH);
                }

                txtTunnerHelp.setText(helpText);
            }
        });
    }

    /**
     * Handles a reading in manual mode against the fixed frequency of noteActual: it labels
     * readings inside the note's window, scores the angle into a distance, sends low or high
     * feedback, and on a perfect match plays a sound and schedules the next string.
     */
    public void tunnerInModeManual(Float freq) {

        // Same guard as in the capture callback, so a reading that arrives while listening is off
        // is ignored here too.
        if (!listening)
            return;

        if (timerTuner != null) {
            timerTuner.invalidate();
        }

        // Each manual reading turns pointer animation back on.
        updateStick = true;
        float frecuency = 0;
        // For E, B and G the window runs from 86% to 114% of the target: 329.628 × 0.86 ≈ 283.48
        // and 329.628 × 1.14 ≈ 375.78. Readings inside it show the note name; readings outside
        // only store a help text in stringHelp.
        if (noteActual.equals("E")) {
            frecuency = 329.628f;
            if (freq < 283.4818f) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_LOW);
            } else if (freq >= 283.4818f && freq <= 375.7782f) {

                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        txtNoteActual.setText("E");
                    }
                });
            } else if (freq > 375.7782f) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_HIGH);
            }
        } else if (noteActual.equals("B")) {
            frecuency = 246.942f;
            if (freq < 212.3684f) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_LOW);
            } else if (freq >= 212.3684f && freq <= 281.5116f) {

                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        txtNoteActual.setText("B");
                    }
                });
            } else if (freq > 281.5116f) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_HIGH);
            }
        } else if (noteActual.equals("G")) {
            frecuency = 195.998f;
            if (freq < 168.56f) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_LOW);
            } else if (freq >= 168.56f && freq <= 223.44f) {

                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        txtNoteActual.setText("G");
                    }
                });
            } else if (freq > 223.44f) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_HIGH);
            }
        } else if (noteActual.equals("D")) {
            // D, A and E6 use rounded targets with hand-set window bounds instead of the 86%–114%
            // rule.
            frecuency = 147;
            if (freq < 126) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_LOW);
            } else if (freq >= 127 && freq <= 167) {

                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        txtNoteActual.setText("D");
                    }
                });

            } else if (freq > 167) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_HIGH);
            }
        } else if (noteActual.equals("A")) {
            frecuency = 110;
            if (freq < 98) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_LOW);
            } else if (freq >= 95 && freq <= 125) {

                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        txtNoteActual.setText("A");
                    }
                });
            } else if (freq > 125) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_HIGH);
            }
        } else if (noteActual.equals("E6")) {
            frecuency = 82;
            if (freq < 71) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_LOW);
            } else if (freq >= 71 && freq <= 94) {

                // E6 is labelled plain E, like the first string.
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        txtNoteActual.setText("E");
                    }
                });
            } else if (freq > 95) {
                stringHelp = getString(R.string.TUNER_MANUAL_TOO_HIGH);
            }
        }

        // Uses the same 4.5× rescale and clamp as auto mode, with wider bands: 73/107, 78/102 and
        // an in-tune range strictly between 88 and 92. For example, target 110 and reading 112
        // give raw 93.27, visual 104.7 and distance 2.
        distance = 0;
        angle = getAnguleFromFreq(freq, frecuency);
        float angVis;
        angVis = (angle - 70) * 100 / 20;
        angVis = angVis * 90 / 100;

        if (angVis > 180) {
            angleVisual = 180;
        } else if (angVis < 0) {
            angleVisual = 0;
        } else {
            angleVisual = angVis;
        }

        if ((angleVisual < 73) || (angleVisual > 107)) {
            distance = 3;
        } else if ((angleVisual < 78) || (angleVisual > 102)) {
            distance = 2;
        } else {
            distance = 1;
        }

        if ((angleVisual > 88) && (angleVisual < 92)) {
            distance = 0;
        }

        // Direction comes from the raw angle: below 90 is flat. For example, reading 100 against
        // 110 gives raw 73.64 and visual 16.4, so distance is 3 and the too-low text is shown.
        if (distance > 0) {
            if (angle < 90) {
                feedbackTuneGuitarTooLow(angle, distance);
            } else if (angle > 90) {
                feedbackTuneGuitarTooHigh(angle, distance);
            }
        }

        runOnUiThread(new TimerTask() {
            @Override
            public void run() {

                imgTunerBack.setVisibility(View.VISIBLE);
                if (distance == 3) {
                    imgTunerBack.setImageResource(R.mipmap.tunerbackred);
                    txtNoteActual.setTextColor(Color.parseColor("#f34e49"));
                } else if (distance == 2) {
                    imgTunerBack.setImageResource(R.mipmap.tunerbackorange);
                    txtNoteActual.setTextColor(Color.parseColor("#fcce01"));
                } else if (distance == 1) {
                    imgTunerBack.setImageResource(R.mipmap.tunerbackyellow);
                    txtNoteActual.setTextColor(Color.parseColor("#fcce01"));
                } else {

                    // On a perfect match, pending timers are dropped, listening stops and the
                    // confirmation sound plays; then the branch for the current string decides
                    // whether tuning ends or moves to the next string after 3 s.
                    for (BasicTime.TaskHandle timerHandle : timers) {
                        timerHandle.invalidate();
                    }
                    timers.clear();

                    imgTunerBack.setImageResource(R.mipmap.tunerbackgreen);
                    txtNoteActual.setTextColor(Color.parseColor("#41bb49"));
                    if (timerTuner != null) {
                        timerTuner.invalidate();
                    }
                    listening = false;
                    playSoundYes();

                    // The whole guitar is in tune after E6, or after G with the character's three
                    // strings: the tuning counts for the daily tune task and the tune achievements.
                    if (noteActual.equals("E6") || (noteActual.equals("G") && loogSelected.equals(""))) {
                        AchievementsStats achievementsStats = Storage.getInstance().getAchievementsStats(Util.context);
                        achievementsStats.setTune(achievementsStats.getTune() + 1);
                        Storage.getInstance().saveAchievementsStats(Util.context, achievementsStats);
                        checkDailyTask(UtilTasks.CheckDailyTask.TUNE_GUITAR, "", "", Util.AchievementType.TUNE_GUITAR);
                        Util.getInstance().checkAchievementsCompleted("", Util.AchievementType.TUNE_GUITAR);
                    }

                    // E6 is the last string of a six-string loog: after 3 s listening resumes and
                    // the pointer returns to rest, while the dance animation, completion text and
                    // two analytics events mark the whole guitar as tuned.
                    if (noteActual.equals("E6")) {
                        BasicTime.setTimeout(new Runnable() {
                            public void run() {

                                listening = true;

                                angleVisual = 0;
                                imgTunerBack.setImageResource(0);
                                animateStick();
                            }
                        }, 3000);

                        // Tuned Guitar
                        character.playAnimation(CharacterFragment.animationFramesDance, true, null);
                        txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PERFECT_LOOG));

                        Util.getInstance().saveAnalyticsEvent("id-Sixth Cord Tuned",
                                "Sixth Cord Tuned", "Tune", "Tuner");

                        Util.getInstance().saveAnalyticsEvent("id-Tuned Guitar",
                                "Tuned Guitar", "Tune", "TuneCompleted");
                    } else if (noteActual.equals("A")) {
                        // After 3 s moves from A to E6 by setting strings6Selected to 6.
                        // changeButtonsString derives noteActual again and its playString turns
                        // listening back on after its own 5 s, so this branch does not set it.
                        BasicTime.setTimeout(new Runnable() {
                            public void run() {

                                noteActual = "E6";
                                strings6Selected = 6;
                                changeButtonsString();
                                txtNoteActual.setText(noteActual);

                                angleVisual = 0;
                                imgTunerBack.setImageResource(0);
                                animateStick();
                            }
                        }, 3000);

                        // Fifth Cord
                        character.playAnimation(CharacterFragment.animationFramesBlink, true, null);
                        txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PERFECT_FIVE_STRING));

                        Util.getInstance().saveAnalyticsEvent("id-Fifth Cord Tuned",
                                "Fifth Cord Tuned", "Tune", "Tuner");
                    } else if (noteActual.equals("D")) {
                        // Moves from D to A (index 5) the same way after 3 s.
                        BasicTime.setTimeout(new Runnable() {
                            public void run() {

                                noteActual = "A";
                                strings6Selected = 5;
                                changeButtonsString();
                                txtNoteActual.setText(noteActual);

                                angleVisual = 0;
                                imgTunerBack.setImageResource(0);
                                animateStick();
                            }
                        }, 3000);

                        // Fourth Cord
                        character.playAnimation(CharacterFragment.animationFramesBlink, true, null);
                        txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PERFECT_FOURTH_STRING));

                        Util.getInstance().saveAnalyticsEvent("id-Fourth Cord Tuned",
                                "Fourth Cord Tuned", "Tune", "Tuner");
                    } else if (noteActual.equals("G")) {
                        // With the character ("" loog) only three strings are tuned, so G ends
                        // tuning like E6 does; with a guitar loog it goes on to D (index 4).
                        if (loogSelected.equals("")) {

                            BasicTime.setTimeout(new Runnable() {
                                public void run() {

                                    listening = true;

                                    angleVisual = 0;
                                    imgTunerBack.setImageResource(0);
                                    animateStick();
                                }
                            }, 3000);

                            // Third Cord
                            character.playAnimation(CharacterFragment.animationFramesDance, true, null);
                            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PERFECT_LOOG));

                            Util.getInstance().saveAnalyticsEvent("id-Third Cord Tuned",
                                    "Third Cord Tuned", "Tune", "Tuner");

                            Util.getInstance().saveAnalyticsEvent("id-Tuned Guitar",
                                    "Tuned Guitar", "Tune", "TuneCompleted");
                        } else {

                            BasicTime.setTimeout(new Runnable() {
                                public void run() {

                                    noteActual = "D";
                                    strings6Selected = 4;
                                    changeButtonsString();
                                    txtNoteActual.setText(noteActual);

                                    angleVisual = 0;
                                    imgTunerBack.setImageResource(0);
                                    animateStick();
                                }
                            }, 3000);

                            character.playAnimation(CharacterFragment.animationFramesBlink, true, null);
                            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PERFECT_THIRD_STRING));

                            Util.getInstance().saveAnalyticsEvent("id-Third Cord Tuned",
                                    "Third Cord Tuned", "Tune", "Tuner");
                        }
                    } else if (noteActual.equals("B")) {
                        // Moves from B to G (index 3) after 3 s.
                        BasicTime.setTimeout(new Runnable() {
                            public void run() {

                                noteActual = "G";
                                strings6Selected = 3;
                                changeButtonsString();
                                txtNoteActual.setText(noteActual);

                                angleVisual = 0;
                                imgTunerBack.setImageResource(0);
                                animateStick();
                            }
                        }, 3000);

                        character.playAnimation(CharacterFragment.animationFramesBlink, true, null);
                        txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PERFECT_SECOND_STRING));

                        Util.getInstance().saveAnalyticsEvent("id-Second Cord Tuned",
                                "Second Cord Tuned", "Tune", "Tuner");
                    } else if (noteActual.equals("E")) {
                        // Moves from the first E to B (index 2) after 3 s; the same chain is used
                        // by the character and the guitars.
                        BasicTime.setTimeout(new Runnable() {
                            public void run() {

                                noteActual = "B";
                                strings6Selected = 2;
                                changeButtonsString();
                                txtNoteActual.setText(noteActual);

                                angleVisual = 0;
                                imgTunerBack.setImageResource(0);
                                animateStick();
                            }
                        }, 3000);

                        character.playAnimation(CharacterFragment.animationFramesBlink, true, null);
                        txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PERFECT_FIRST_STRING));

                        Util.getInstance().saveAnalyticsEvent("id-First Cord Tuned",
                                "First Cord Tuned", "Tune", "Tuner");
                    }
                }
            }
        });
    }

    /**
     * Brings the screen in line with the current selection and plays its reference. With the
     * character it chooses by noteActual, highlights one of three buttons and starts that string's
     * play animation; D, A or E6 match no case there and change nothing. With a guitar it chooses
     * by strings6Selected and overwrites noteActual. Pending timers are always invalidated first.
     */
    private void changeButtonsString() {

        for (BasicTime.TaskHandle timerHandle : timers) {
            timerHandle.invalidate();
        }
        timers.clear();

        if (loogSelected.equals("")) {

            if (noteActual.equals("E")) {
                playString(1);
                setButtonSelected(btnString1, true);
                setButtonSelected(btnString2, false);
                setButtonSelected(btnString3, false);
                character.playAnimation(CharacterFragment.animationFramesTunningPlayString1, true, null);
            } else if (noteActual.equals("B")) {
                playString(2);
                setButtonSelected(btnString1, false);
                setButtonSelected(btnString2, true);
                setButtonSelected(btnString3, false);
                character.playAnimation(CharacterFragment.animationFramesTunningPlayString2, true, null);
            } else if (noteActual.equals("G")) {
                playString(3);
                setButtonSelected(btnString1, false);
                setButtonSelected(btnString2, false);
                setButtonSelected(btnString3, true);
                character.playAnimation(CharacterFragment.animationFramesTunningPlayString3, true, null);
            }
        } else {

            // Zeroing angleVisual and clearing the background sends the pointer to rest on the
            // next animateStick.
            angleVisual = 0;
            imgTunerBack.setImageResource(0);

            // All twelve buttons are cleared before one pair is set, so exactly one string is
            // highlighted in both guitar views.
            setButtonSelected(btnString1E, false);
            setButtonSelected(btnString2E, false);
            setButtonSelected(btnString3E, false);
            setButtonSelected(btnString4E, false);
            setButtonSelected(btnString5E, false);
            setButtonSelected(btnString6E, false);

            setButtonSelected(btnString1A, false);
            setButtonSelected(btnString2A, false);
            setButtonSelected(btnString3A, false);
            setButtonSelected(btnString4A, false);
            setButtonSelected(btnString5A, false);
            setButtonSelected(btnString6A, false);

            // Both string images are updated even though only one guitar container is visible,
            // keeping them in step when the loog is switched. An index outside 1–6 highlights
            // nothing and leaves noteActual unchanged.
            switch (strings6Selected) {
                case 1:
                    setButtonSelected(btnString1E, true);
                    setButtonSelected(btnString1A, true);
                    imgCurrentStringE.setImageResource(R.mipmap.guitar_6_string_e_01);
                    imgCurrentStringA.setImageResource(R.mipmap.guitar_6_string_a_01);
                    noteActual = "E";
                    break;
                case 2:
                    setButtonSelected(btnString2E, true);
                    setButtonSelected(btnString2A, true);
                    imgCurrentStringE.setImageResource(R.mipmap.guitar_6_string_e_02);
                    imgCurrentStringA.setImageResource(R.mipmap.guitar_6_string_a_02);
                    noteActual = "B";
                    break;
                case 3:
                    setButtonSelected(btnString3E, true);
                    setButtonSelected(btnString3A, true);
                    imgCurrentStringE.setImageResource(R.mipmap.guitar_6_string_e_03);
                    imgCurrentStringA.setImageResource(R.mipmap.guitar_6_string_a_03);
                    noteActual = "G";
                    break;
                case 4:
                    setButtonSelected(btnString4E, true);
                    setButtonSelected(btnString4A, true);
                    imgCurrentStringE.setImageResource(R.mipmap.guitar_6_string_e_04);
                    imgCurrentStringA.setImageResource(R.mipmap.guitar_6_string_a_04);
                    noteActual = "D";
                    break;
                case 5:
                    setButtonSelected(btnString5E, true);
                    setButtonSelected(btnString5A, true);
                    imgCurrentStringE.setImageResource(R.mipmap.guitar_6_string_e_05);
                    imgCurrentStringA.setImageResource(R.mipmap.guitar_6_string_a_05);
                    noteActual = "A";
                    break;
                case 6:
                    setButtonSelected(btnString6E, true);
                    setButtonSelected(btnString6A, true);
                    imgCurrentStringE.setImageResource(R.mipmap.guitar_6_string_e_06);
                    imgCurrentStringA.setImageResource(R.mipmap.guitar_6_string_a_06);
                    noteActual = "E6";
                    break;
                default:
                    break;
            }

            playString(strings6Selected);
        }
    }

    /**
     * Rotates the pointer from lastAngle to angleVisual over 300 ms, the same period as the
     * interval set in onResume, so consecutive calls chain into one smooth movement.
     */
    private void animateStick() {
        if (!updateStick)
            return;

        // setFillAfter keeps the pointer at the final angle after the animation ends, since a view
        // animation does not move the view itself.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setFillAfter(true);
        animSet.setFillEnabled(true);

        // Pivots at half the width and height of the pointer image, so it turns around its centre.
        RotateAnimation animInitial = new RotateAnimation(lastAngle, angleVisual, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        animInitial.setDuration(300);
        animInitial.setFillAfter(true);
        animSet.addAnimation(animInitial);

        // Posted to the UI thread because animateStick is also reached from timer and capture
        // paths; lastAngle is updated right away, not when the animation finishes.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                imgTunerPointer.startAnimation(animSet);
            }
        });

        lastAngle = angleVisual;
    }

    /**
     * Plays the yes1 raw sound once as the perfect-match confirmation.
     */
    private void playSoundYes() {
        MediaPlayer yes = MediaPlayer.create(this, Util.getRawId(this, "yes1"));
        yes.start();
    }

    /**
     * Handles the answer for request code PERMISSIONS_REQUEST_RECORD_AUDIO from onResume: a grant starts the same capture
     * thread as onResume does, and a denial or an empty result (a cancelled dialog) sets
     * showPopupNoMicro so the next onResume shows the popup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case Util.PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    mCapture = new CaptureThread(new UpdateTuner() {
                        @Override
                        public void updateTuner(Float freq) {
                            if (!listening)
                                return;
                            if (mode == Util.TunnerMode.MANUAL) {
                                tunnerInModeManual(freq);
                            } else if (mode == Util.TunnerMode.AUTO) {
                                tunnerInModeAuto(freq);
                            }
                        }

                        @Override
                        public void updateChord(String chord) {

                        }
                    });
                    mCapture.setType(CaptureThread.Type.TUNER);
                    mCapture.setRunning(true);
                    mCapture.start();
                } else {

                    showPopupNoMicro = true;
                }
            }
        }
    }

    /**
     * Stops listening, shows the listen prompt and, after 2 s, plays the reference sound whose
     * name is "tuner_" plus loogSelected plus the string's letter; for example loogSelected "a"
     * and string 4 give tuner_ad, and the character with string 1 gives tuner_e. 3 s after the
     * sound starts, the pluck prompt returns and listening resumes, about 5 s after the call.
     */
    private void playString(final int string) {

        listening = false;

        String ogg = "";
        if (string == 1) {
            ogg = "tuner_" + loogSelected + "e";
            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_FIRST_STRING_LISTEN));
        } else if (string == 2) {
            ogg = "tuner_" + loogSelected + "b";
            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_SECOND_STRING_LISTEN));
        } else if (string == 3) {
            ogg = "tuner_" + loogSelected + "g";
            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_THIRD_STRING_LISTEN));
        } else if (string == 4) {
            ogg = "tuner_" + loogSelected + "d";
            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_FOURTH_STRING_LISTEN));
        } else if (string == 5) {
            ogg = "tuner_" + loogSelected + "a";
            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_FIFTH_STRING_LISTEN));
        } else if (string == 6) {
            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_SIXTH_STRING_LISTEN));
            ogg = "tuner_" + loogSelected + "e6";
        }
        final String mp3File = ogg;

        BasicTime.TaskHandle timerHandle;

        timerHandle = BasicTime.setTimeout(new Runnable() {
            public void run() {

                // Util.getRawId resolves the built name to a raw resource id; an index outside 1–6
                // leaves the name as an empty string.
                MediaPlayer sound = MediaPlayer.create(TunnerActivity.this, Util.getRawId(TunnerActivity.this, mp3File));
                sound.start();

                BasicTime.TaskHandle nextHandle = BasicTime.setTimeout(new Runnable() {
                    public void run() {

                        if (string == 1) {
                            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_FIRST_STRING));
                        } else if (string == 2) {
                            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_SECOND_STRING));
                        } else if (string == 3) {
                            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_THIRD_STRING));
                        } else if (string == 4) {
                            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_FOURTH_STRING));
                        } else if (string == 5) {
                            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_FIFTH_STRING));
                        } else if (string == 6) {
                            txtTunnerHelp.setText(getString(R.string.TUNER_MANUAL_PLUCK_SIXTH_STRING));
                        }
                        listening = true;
                    }
                }, 3000);

                // The second handle is added when the first timeout fires, so an invalidation
                // before then drops the first handle and this one is never queued.
                timers.add(nextHandle);
            }
        }, 2000);

        timers.add(timerHandle);
    }

    /**
     * Stops the capture thread and releases it; onPause usually runs first and has already set
     * mCapture to null, so the null check makes the second stop skip.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mCapture != null) {
            mCapture.setRunning(false);
            mCapture = null;
        }
    }

    /**
     * Stops capture and the pointer's interval whenever the screen leaves the foreground; onResume
     * builds a new thread and interval on return.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCapture != null) {
            mCapture.setRunning(false);
            mCapture = null;
        }
        intervalStick.invalidate();
    }

    /**
     * Turns a reading into a raw angle around 90, where 90 means it matches mainFreq and each half
     * of mainFreq of error swings 90 degrees. Readings above mainFreq are first folded onto the
     * nearest multiple, so harmonics score like the fundamental. Results below 0 are clamped to 0.
     */
    public float getAnguleFromFreq(float freq, float mainFreq) {

        float angulo;
        float delta;
        // Rounds to the nearest multiple of mainFreq and divides the leftover by that multiple.
        // With main 110 and reading 225: numer 2, promicio 220, restante 5, delta 2.5, angle
        // 94.09. With reading 170: the remainder of 60 is over 55, so it rounds up to 220 and
        // delta is -25.
        if (freq > mainFreq) {
            int numer = (int) (freq / mainFreq);
            float promicio = numer * mainFreq;
            float restante = freq - promicio;

            if (restante > mainFreq / 2) {
                promicio += mainFreq;
                numer++;
            }
            delta = (freq - promicio) / numer;
        } else {
            // Readings at or below mainFreq use the plain difference; reading 100 against 110
            // gives delta -10 and angle 73.64.
            delta = freq - mainFreq;
        }

        angulo = (delta / (mainFreq / 2) * 90);

        // -180 happens only when delta equals -mainFreq, meaning a reading of 0, which maps to 0
        // instead of -90; every other angle is shifted by 90.
        if (angulo == -180) {
            angulo = 0;
        } else {
            angulo += 90;
        }

        // Very flat readings fall below 0 and are clamped; for example reading 20 against 110
        // gives delta -90, then -147.3, then -57.3 after the shift, and 0 is returned.
        if (angulo < 0) {
            angulo = 0.0f;
        }
        return angulo;
    }
}
