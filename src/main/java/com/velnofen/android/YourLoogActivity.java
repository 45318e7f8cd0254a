/*
 * Shows three instrument diagrams, acoustic, electric and mini, each a FrameLayout of image
 * buttons laid over the parts, and explains whichever part the user taps. Three selector buttons
 * pick which frame is visible and record the choice in actualLoog. Every part button shares one
 * listener, which joins actualLoog and the button's tag into string resource names and shows the
 * resolved title and description in the header views. All fields are assigned in onCreate, so
 * every listener depends on it having run first. The tip button opens TipActivity, the back button
 * finishes the activity, and onResume logs the screen to analytics.
 */
package com.velnofen.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velnofen.android.util.Util;

import java.util.Locale;

//---------------------------------------------------------------------------------------------------------------------
// Your loog activity
//---------------------------------------------------------------------------------------------------------------------
public class YourLoogActivity extends AppCompatActivity {

    // Controls
    private ImageButton btnAcousticSoundHold;
    /**
     * Acoustic part buttons: eight hotspots, each tagged in onCreate with the part name used to
     * build its resource names.
     */
    private ImageButton btnAcousticStrapButton;
    private ImageButton btnAcousticBridge;
    private ImageButton btnAcousticTuners;
    private ImageButton btnAcousticBody;
    private ImageButton btnAcousticStrings;
    private ImageButton btnAcousticNeck;
    private ImageButton btnAcousticHeadStock;

    /**
     * The electric set has no sound hole button, but adds volume knob and pickup hotspots, so its
     * resource names differ from the other two instruments.
     */
    private ImageButton btnElectricStrapButton;
    private ImageButton btnElectricBridge;
    private ImageButton btnElectricTuners;
    private ImageButton btnElectricBody;
    private ImageButton btnElectricStrings;
    private ImageButton btnElectricNeck;
    private ImageButton btnElectricHeadStock;
    private ImageButton btnElectricVolume;
    private ImageButton btnElectricMicro;

    /**
     * The mini set uses the same eight tags as the acoustic set; the two are told apart only by
     * the value of actualLoog when a part is tapped.
     */
    private ImageButton btnMiniSoundHold;
    private ImageButton btnMiniStrapButton;
    private ImageButton btnMiniBridge;
    private ImageButton btnMiniTuners;
    private ImageButton btnMiniBody;
    private ImageButton btnMiniStrings;
    private ImageButton btnMiniNeck;
    private ImageButton btnMiniHeadStock;

    /**
     * At most one of these frames is shown at a time: each selector listener sets one VISIBLE and
     * the other two INVISIBLE, which keeps their layout space instead of collapsing it.
     */
    private FrameLayout frameAcoustic;
    private FrameLayout frameElectric;
    private FrameLayout frameMini;

    /**
     * txtTitle is bound to the view with id txtGame. txtDesc is an EditText made read-only in
     * onCreate.
     */
    private TextView txtTitle;
    private EditText txtDesc;

    // Our properties
    private String actualLoog = "ACOUSTIC";
    private int actualHotSpot = 0;

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the correct layout for device
        setContentView(Util.getInstance().device == Util.DeviceType.PHONE ?
                R.layout.activity_your_loog :
                (Util.getInstance().device == Util.DeviceType.TABLET ?
                        R.layout.activity_your_loog_tablet :
                        R.layout.activity_your_loog));

        // Assign Controls
        btnAcousticSoundHold = (ImageButton)findViewById(R.id.btnAcousticSoundHold);
        btnAcousticStrapButton = (ImageButton)findViewById(R.id.btnAcousticStrapButton);
        btnAcousticBridge = (ImageButton)findViewById(R.id.btnAcousticBridge);
        btnAcousticTuners = (ImageButton)findViewById(R.id.btnAcousticTuners);
        btnAcousticBody = (ImageButton)findViewById(R.id.btnAcousticBody);
        btnAcousticStrings = (ImageButton)findViewById(R.id.btnAcousticStrings);
        btnAcousticNeck = (ImageButton)findViewById(R.id.btnAcousticNeck);
        btnAcousticHeadStock = (ImageButton)findViewById(R.id.btnAcousticHeadStock);

        // Every hotspot in all three frames shares this single listener, which tells parts apart
        // by their tag string rather than by view id.
        btnAcousticSoundHold.setOnClickListener(listenerBtnLoogHotspot);
        btnAcousticStrapButton.setOnClickListener(listenerBtnLoogHotspot);
        btnAcousticBridge.setOnClickListener(listenerBtnLoogHotspot);
        btnAcousticTuners.setOnClickListener(listenerBtnLoogHotspot);
        btnAcousticBody.setOnClickListener(listenerBtnLoogHotspot);
        btnAcousticStrings.setOnClickListener(listenerBtnLoogHotspot);
        btnAcousticNeck.setOnClickListener(listenerBtnLoogHotspot);
        btnAcousticHeadStock.setOnClickListener(listenerBtnLoogHotspot);

        // Tags are mixed case here because the listener upper-cases them with Locale.ROOT, so
        // "SoundHold" becomes "SOUNDHOLD" and, with the acoustic instrument selected, leads to
        // "YOUR_LOOG_ACOUSTIC_SOUNDHOLD_TITLE".
        btnAcousticSoundHold.setTag("SoundHold");
        btnAcousticStrapButton.setTag("StrapButton");
        btnAcousticBridge.setTag("Bridge");
        btnAcousticTuners.setTag("Tuners");
        btnAcousticBody.setTag("Body");
        btnAcousticStrings.setTag("Strings");
        btnAcousticNeck.setTag("Neck");
        btnAcousticHeadStock.setTag("HeadStock");

        // Both device layouts must contain every id looked up here: a missing id yields null and
        // the setOnClickListener calls below throw, and a view of another type fails the
        // ImageButton cast.
        btnElectricStrapButton = (ImageButton)findViewById(R.id.btnElectricStrapButton);
        btnElectricBridge = (ImageButton)findViewById(R.id.btnElectricBridge);
        btnElectricTuners = (ImageButton)findViewById(R.id.btnElectricTuners);
        btnElectricBody = (ImageButton)findViewById(R.id.btnElectricBody);
        btnElectricStrings = (ImageButton)findViewById(R.id.btnElectricStrings);
        btnElectricNeck = (ImageButton)findViewById(R.id.btnElectricNeck);
        btnElectricHeadStock = (ImageButton)findViewById(R.id.btnElectricHeadStock);
        btnElectricVolume = (ImageButton)findViewById(R.id.btnElectricVolume);
        btnElectricMicro = (ImageButton)findViewById(R.id.btnElectricMicro);

        btnElectricStrapButton.setOnClickListener(listenerBtnLoogHotspot);
        btnElectricBridge.setOnClickListener(listenerBtnLoogHotspot);
        btnElectricTuners.setOnClickListener(listenerBtnLoogHotspot);
        btnElectricBody.setOnClickListener(listenerBtnLoogHotspot);
        btnElectricStrings.setOnClickListener(listenerBtnLoogHotspot);
        btnElectricNeck.setOnClickListener(listenerBtnLoogHotspot);
        btnElectricHeadStock.setOnClickListener(listenerBtnLoogHotspot);
        btnElectricVolume.setOnClickListener(listenerBtnLoogHotspot);
        btnElectricMicro.setOnClickListener(listenerBtnLoogHotspot);

        btnElectricStrapButton.setTag("StrapButton");
        btnElectricBridge.setTag("Bridge");
        btnElectricTuners.setTag("Tuners");
        btnElectricBody.setTag("Body");
        btnElectricStrings.setTag("Strings");
        btnElectricNeck.setTag("Neck");
        btnElectricHeadStock.setTag("HeadStock");
        // These two tags give resource names ending in ELECTRIC_VOLUMEKNOB and ELECTRIC_PICKUP,
        // which exist only for the electric instrument.
        btnElectricVolume.setTag("VolumeKnob");
        btnElectricMicro.setTag("Pickup");

        btnMiniSoundHold = (ImageButton)findViewById(R.id.btnMiniSoundHold);
        btnMiniStrapButton = (ImageButton)findViewById(R.id.btnMiniStrapButton);
        btnMiniBridge = (ImageButton)findViewById(R.id.btnMiniBridge);
        btnMiniTuners = (ImageButton)findViewById(R.id.btnMiniTuners);
        btnMiniBody = (ImageButton)findViewById(R.id.btnMiniBody);
        btnMiniStrings = (ImageButton)findViewById(R.id.btnMiniStrings);
        btnMiniNeck = (ImageButton)findViewById(R.id.btnMiniNeck);
        btnMiniHeadStock = (ImageButton)findViewById(R.id.btnMiniHeadStock);

        btnMiniSoundHold.setOnClickListener(listenerBtnLoogHotspot);
        btnMiniStrapButton.setOnClickListener(listenerBtnLoogHotspot);
        btnMiniBridge.setOnClickListener(listenerBtnLoogHotspot);
        btnMiniTuners.setOnClickListener(listenerBtnLoogHotspot);
        btnMiniBody.setOnClickListener(listenerBtnLoogHotspot);
        btnMiniStrings.setOnClickListener(listenerBtnLoogHotspot);
        btnMiniNeck.setOnClickListener(listenerBtnLoogHotspot);
        btnMiniHeadStock.setOnClickListener(listenerBtnLoogHotspot);

        btnMiniSoundHold.setTag("SoundHold");
        btnMiniStrapButton.setTag("StrapButton");
        btnMiniBridge.setTag("Bridge");
        btnMiniTuners.setTag("Tuners");
        btnMiniBody.setTag("Body");
        btnMiniStrings.setTag("Strings");
        btnMiniNeck.setTag("Neck");
        btnMiniHeadStock.setTag("HeadStock");

        // Tip and back buttons are wired without keeping references, since nothing else in the
        // activity touches them.
        findViewById(R.id.btnTip).setOnClickListener(listenerBtnTip);
        findViewById(R.id.btnBack).setOnClickListener(listenerBtnBack);

        frameAcoustic = (FrameLayout)findViewById(R.id.frameAcoustic);
        frameElectric = (FrameLayout)findViewById(R.id.frameElectric);
        frameMini = (FrameLayout)findViewById(R.id.frameMini);

        // The title view is looked up by the id txtGame, not by a name matching the field.
        txtTitle = (TextView)findViewById(R.id.txtGame);
        txtDesc = (EditText)findViewById(R.id.txtDesc);
        // Update our description and Title
        txtTitle.setText(getResources().getString(R.string.YOUR_LOOG_TITLE));
        txtDesc.setText(getResources().getString(R.string.YOUR_LOOG_DESC));
        // A null key listener stops typing into the EditText while it still displays the text, so
        // it works as a read-only description area.
        txtDesc.setKeyListener(null);

        // Assign Loog type
        frameElectric.setVisibility(View.INVISIBLE);
        frameMini.setVisibility(View.INVISIBLE);

        final Button btnLoogAcustic = (Button)findViewById(R.id.btnLoogAcustic);
        final Button btnLoogElectric = (Button)findViewById(R.id.btnLoogElectric);
        final Button btnLoogMini = (Button)findViewById(R.id.btnLoogMini);

        // Only the selected state is set at start; the on and off background images are first
        // assigned when a selector is clicked.
        btnLoogAcustic.setSelected(true);
        btnLoogElectric.setSelected(false);
        btnLoogMini.setSelected(false);

        // Acoustic loog
        btnLoogAcustic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Switching instrument resets the header to the general text, because a part
                // description from the previous instrument would no longer match the visible
                // diagram.
                txtTitle.setText(getResources().getString(R.string.YOUR_LOOG_TITLE));
                txtDesc.setText(getResources().getString(R.string.YOUR_LOOG_DESC));

                frameAcoustic.setVisibility(View.VISIBLE);
                frameElectric.setVisibility(View.INVISIBLE);
                frameMini.setVisibility(View.INVISIBLE);

                // This value is the middle segment of every hotspot resource name, so it must stay
                // upper case and match the string resource names exactly.
                actualLoog = "ACOUSTIC";
                // The chosen selector gets the _off image and the other two the normal image; the
                // electric and mini listeners repeat this pattern with the roles swapped.
                btnLoogAcustic.setBackgroundResource(R.mipmap.btn_knowyourloog_off);
                btnLoogElectric.setBackgroundResource(R.mipmap.btn_knowyourloog);
                btnLoogMini.setBackgroundResource(R.mipmap.btn_knowyourloog);

                btnLoogAcustic.setSelected(true);
                btnLoogElectric.setSelected(false);
                btnLoogMini.setSelected(false);
            }
        });

        // Electric
        btnLoogElectric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                txtTitle.setText(getResources().getString(R.string.YOUR_LOOG_TITLE));
                txtDesc.setText(getResources().getString(R.string.YOUR_LOOG_DESC));

                frameAcoustic.setVisibility(View.INVISIBLE);
                frameElectric.setVisibility(View.VISIBLE);
                frameMini.setVisibility(View.INVISIBLE);

                // Hotspot taps from now on look up names such as YOUR_LOOG_ELECTRIC_BRIDGE_TITLE.
                actualLoog = "ELECTRIC";

                btnLoogAcustic.setBackgroundResource(R.mipmap.btn_knowyourloog);
                btnLoogElectric.setBackgroundResource(R.mipmap.btn_knowyourloog_off);
                btnLoogMini.setBackgroundResource(R.mipmap.btn_knowyourloog);

                btnLoogAcustic.setSelected(false);
                btnLoogElectric.setSelected(true);
                btnLoogMini.setSelected(false);
            }
        });

        // Mini
        btnLoogMini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                txtTitle.setText(getResources().getString(R.string.YOUR_LOOG_TITLE));
                txtDesc.setText(getResources().getString(R.string.YOUR_LOOG_DESC));

                frameAcoustic.setVisibility(View.INVISIBLE);
                frameElectric.setVisibility(View.INVISIBLE);
                frameMini.setVisibility(View.VISIBLE);

                // With "MINI" set, the shared tags resolve to the mini-specific strings instead of
                // the acoustic ones.
                actualLoog = "MINI";

                btnLoogAcustic.setBackgroundResource(R.mipmap.btn_knowyourloog);
                btnLoogElectric.setBackgroundResource(R.mipmap.btn_knowyourloog);
                btnLoogMini.setBackgroundResource(R.mipmap.btn_knowyourloog_off);

                btnLoogAcustic.setSelected(false);
                btnLoogElectric.setSelected(false);
                btnLoogMini.setSelected(true);
            }
        });
    }

    // Listener for Tip Button
    View.OnClickListener listenerBtnTip = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The interface sound plays before the new screen starts, just as in the back and
            // hotspot listeners.
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);

            // Launching new Activity on selecting Tips
            Intent i = new Intent().setClass(YourLoogActivity.this, TipActivity.class);
            // This activity stays on the back stack, so returning from the tips screen runs
            // onResume here again.
            startActivity(i);
        }
    };

    // Listener for back Button
    View.OnClickListener listenerBtnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Plays the same interface sound as the other buttons before closing.
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);

            // Close this activity and go to previous
            finish();
        }
    };

    //-----------------------------------------------------------------------------------------------------------------
    // Listener for Loog hotspot pressed
    View.OnClickListener listenerBtnLoogHotspot = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The click sound plays first, before the text lookup, so feedback does not wait on
            // resource resolution.
            Util.getInstance().playSound(Util.SOUND_INTERFACE_1);

            // getTag is not null here, because onCreate gives every view that uses this listener a
            // tag; upper-casing with Locale.ROOT keeps the result from depending on the device
            // language.
            String tag = v.getTag().toString().toUpperCase(Locale.ROOT);
            // Example: actualLoog "ELECTRIC" and tag "Pickup" give
            // "YOUR_LOOG_ELECTRIC_PICKUP_TITLE", which Util resolves by name to the displayed
            // string; the description name differs only in its _DESC ending.
            String title = Util.getStringResourceByName("YOUR_LOOG_" + actualLoog + "_" + tag + "_TITLE", YourLoogActivity.this);
            String desc = Util.getStringResourceByName("YOUR_LOOG_" + actualLoog + "_" + tag + "_DESC", YourLoogActivity.this);

            // The header keeps this part's text until another hotspot is tapped or a selector
            // button resets it.
            txtTitle.setText(title);
            txtDesc.setText(desc);
        }
    };

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
        // onResume runs on every return to the foreground, including coming back from TipActivity,
        // so the screen name is logged on each visit, not only on creation.
        super.onResume();

        // Save in analytics
        Util.getInstance().saveAnalyticsScreen(this, "Your Loog");
    }
}

// --- End of File ---
