/*
 * Runs the chord screen over the camera detector: twelve root buttons and a major/minor pair pick
 * a chord, which sets currentChord, stores its name in Util's lessonChordSelected and plays a
 * matching raw sound. cameraFragmentLoaded sets up the listeners, restores the chord and variant
 * from the launching intent, adds the preloader and shows the keep-headstock warning. Drawing then
 * goes through drawPredictionInCanvas, which hides the preloader once the detector is ready and
 * hides the warning once corners are predicted. The back button returns the selection with result
 * code 320, in the same extras that are read on entry.
 */
package com.velnofen.android

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.velnofen.android.components.PreloaderFragment
import com.velnofen.android.util.Util
import com.torbelix.loogar.app.logic.GuitarChord
import com.torbelix.loogar.app.logic.ModelUtils
import com.torbelix.loogar.app.logic.Variant
import com.torbelix.loogar.app.utils.UIUtils
import com.torbelix.loogar.app.views.activity.DetectorActivity
import com.torbelix.loogar.app.views.components.OverlayView

class GuitarAugmentActivity : DetectorActivity() {

    /**
     * Must equal the id of one of the buttons, because showChord finds its button with first,
     * which throws if no id matches.
     */
    var selectedButtonId: Int = 0
    /**
     * Keyed by root names such as "A", "Bb" or "C#", with no minor suffix; every lookup here uses
     * !!, so a missing key throws.
     */
    val chordMap: Map<String, GuitarChord> = ModelUtils.getChordStringMap()
    /**
     * drawPredictionInCanvas treats this fragment's view being VISIBLE as meaning loading is still
     * in progress.
     */
    var loadingFragment: Fragment? = PreloaderFragment()

    val imgBemol by lazy { findViewById<View>(R.id.imgBemol) as ImageView }
    /**
     * Index 0 is the original icon, used when rightHanded is true; index 1 is its flipped copy,
     * used otherwise.
     */
    val flipImages: List<Bitmap> by lazy {
        val drawable = resources.getDrawable(
            resources.getIdentifier("btnflipcamera", "mipmap",
                packageName), null) as BitmapDrawable
        val bitmap = drawable.bitmap
        listOf(
            bitmap,
            UIUtils.flip(bitmap)!!
        )
    }
    /**
     * Holds each started player until its completion listener releases it.
     */
    private val activePlayers = mutableSetOf<MediaPlayer>()

    /**
     * Each id here has a root name in showChord's when.
     */
    val buttons: List<Button> by lazy {
        listOf(
            R.id.btnA,
            R.id.btnB,
            R.id.btnBb,
            R.id.btnC,
            R.id.btnCSharp,
            R.id.btnD,
            R.id.btnDSharp,
            R.id.btnE,
            R.id.btnF,
            R.id.btnFSharp,
            R.id.btnG,
            R.id.btnGSharp
        ).map { findViewById(it) }
    }

    var listenerBtnChords = View.OnClickListener { view ->
        selectedButtonId = view.id
        showChord()
    }

    override fun onResume() {
        super.onResume()
        Util.getInstance().saveAnalyticsScreen(this, "ChordsAR")
        if (detector == null) {
            loadingFragment?.also {
                val loadingShown = it.view?.visibility == View.VISIBLE
                if (loadingShown) {
                }

            }
        }
    }

    /**
     * Repeats view lookups on every call; the variant listeners must be set before the restore
     * below so the restored state can be changed by tapping.
     */
    override fun cameraFragmentLoaded() {
        val btnMayor = findViewById<Button>(R.id.btnMajor)
        val btnMinor = findViewById<Button>(R.id.btnMinor)

        buttons.forEach { button: Button ->
            button.setOnClickListener(listenerBtnChords)
        }

        listOf(btnMayor, btnMinor).forEach { button: Button ->
            button.setOnClickListener(listenerBtnVariant)
        }
        findViewById<View>(R.id.btnTuner)?.visibility = View.GONE
        findViewById<ImageButton>(R.id.btnFlipGuitar)?.setOnClickListener {
            onGuitarFlipped()
        }
        findViewById<ImageButton>(R.id.btnBack)?.setOnClickListener {
            val intentFromGuitarAR = Intent()
            // The button id, and the chord name as the chord library names it ("Am").
            intentFromGuitarAR.putExtra("CURRENT_CHORD", selectedButtonId)
            intentFromGuitarAR.putExtra("CURRENT_CHORD_LETTER", Util.getInstance().lessonChordSelected)
            val btnMajor = findViewById<Button>(R.id.btnMajor)
            // True means major, matching the default of true read on entry.
            intentFromGuitarAR.putExtra("CURRENT_VARIANT", btnMajor.isSelected)
            setResult(320, intentFromGuitarAR)
            finish()
        }

        currentVariant = if(this.intent.getBooleanExtra("CURRENT_VARIANT", true)) Variant.Major else Variant.Minor
        val btnMajor = findViewById<Button>(R.id.btnMajor)
        btnMajor.isSelected = currentVariant == Variant.Major
        btnMinor.isSelected = currentVariant != Variant.Major
        if (intent.hasExtra("CURRENT_CHORD_LETTER")) {
            // Turns a stored minor name back into a chordMap key, e.g. "Bbm" becomes "Bb" and "A"
            // stays "A"; a null extra gives a null key and the !! below throws.
            val currentChordLetter = intent.getStringExtra("CURRENT_CHORD_LETTER")?.removeSuffix("m")
            currentChord = chordMap[currentChordLetter]!!
            // Defaults to 0 when the extra is absent, and 0 matches no button, so showChord would
            // then throw.
            selectedButtonId = intent.getIntExtra("CURRENT_CHORD", 0);

        } else {
            currentChord = GuitarChord.B
            selectedButtonId = findViewById<Button>(R.id.btnB).id
        }
        setVariantButtonsBackground(if (btnMayor.isSelected) btnMayor.id else btnMinor.id)
        // Restores the saved chord without playing its sound.
        showChord(false)
        updateFlipButtonImage()
        // Added only after the restore, so the chord UI is set up while the preloader covers the
        // camera.
        supportFragmentManager.beginTransaction()
            .add(R.id.container, loadingFragment!!)
            .commit()

        // Stays up until drawPredictionInCanvas sees predicted corners.
        findViewById<View>(R.id.warning_dialog).visibility = View.VISIBLE
        setWarningDialogMessage(WarningDialogType.KEEP_HEADSTOCK)
    }

    /**
     * A null description hides the description view, so an older text never stays beside a new
     * title.
     */
    fun setWarningDialogMessage(type: WarningDialogType) {
        findViewById<View>(R.id.warning_dialog).also {
            it.findViewById<TextView>(R.id.title).setText(type.title)
            val description = it.findViewById<TextView>(R.id.description)
            type.description?.also {
                description.visibility = View.VISIBLE
                description.setText(it)
            } ?: run {
                description.visibility = View.GONE
            }
        }
    }

    fun updateFlipButtonImage() {
        val flipButton = findViewById<ImageButton>(R.id.btnFlipGuitar)
        flipButton.background = BitmapDrawable(resources, if(rightHanded)  flipImages[0] else flipImages[1])
    }

    fun onGuitarFlipped() {
        rightHanded = !rightHanded
        updateFlipButtonImage()
        // Forces the overlay to redraw for the new handedness.
        trackingOverlay?.also(OverlayView::invalidate)
    }

    /**
     * Clears both variant buttons before selecting the clicked one, so exactly one stays selected;
     * any view other than the major button counts as minor.
     */
    var listenerBtnVariant = View.OnClickListener { view ->
        val minor = findViewById<Button>(R.id.btnMinor)
        val major = findViewById<Button>(R.id.btnMajor)
        minor.isSelected = false
        major.isSelected = false
        currentVariant = if(view == major) Variant.Major else Variant.Minor
        view.isSelected = true
        setVariantButtonsBackground(view.id)
        showChord()
    }

    /**
     * Resets every root button and the flat image, then marks the chosen button; the flat image
     * switches to its off state only for Bb. Example: C# with minor selected gives currentChord
     * from "C#", the stored name "C#m" and the sound "c_hash_m".
     */
    private fun showChord(playSound: Boolean = true) {
        buttons.forEach { button ->
            button.isSelected = false
            button.setBackgroundResource(R.mipmap.btn_chord)
        }
        imgBemol.setImageResource(R.mipmap.chords_bemol)
        val button = buttons.first { it.id == selectedButtonId }
        button.isSelected = true
        button.setBackgroundResource(R.mipmap.btn_chord_off)
        // The first call above has already ensured the id belongs to a button, so one of the
        // twelve branches always matches.
        val originChord = when(selectedButtonId){
            R.id.btnA -> "A"
            R.id.btnB -> "B"
            R.id.btnBb -> {
                imgBemol.setImageResource(R.mipmap.chords_bemol_off)
                "Bb"
            }
            R.id.btnC -> "C"
            R.id.btnCSharp -> "C#"
            R.id.btnD -> "D"
            R.id.btnDSharp -> "D#"
            R.id.btnE -> "E"
            R.id.btnF -> "F"
            R.id.btnFSharp -> "F#"
            R.id.btnG -> "G"
            R.id.btnGSharp -> "G#"
            else -> ""
        }
        currentChord = chordMap[originChord]!!
        val btnMajor = findViewById<Button>(R.id.btnMajor)
        // Minor adds the "m" suffix ("Am", "Bbm"), the names the chord library uses; the same name
        // picks the sound file.
        val name = if(!btnMajor.isSelected) {"${originChord}m"} else {originChord}
        Util.getInstance().lessonChordSelected = name

        if(playSound) {
            // Raw resource names cannot contain '#'
            val soundName = (name.replace("#", "_hash_")).lowercase()

            // The player is kept in activePlayers so it stays referenced until playback finishes.
            MediaPlayer.create(this, Util.getRawId(this, soundName)).also {
                activePlayers.add(it)
                it.setOnCompletionListener(releaseOnFinishListener)
                it.start()
            }
        }
    }

    var releaseOnFinishListener = MediaPlayer.OnCompletionListener { mp ->
        mp.release()
        activePlayers.remove(mp)
    }

    /**
     * The selected variant button gets btn_chords_off and the other gets btn_chords_on; any other
     * id changes nothing.
     */
    fun setVariantButtonsBackground(selectedButtonId: Int){
        when(selectedButtonId){
            R.id.btnMajor ->{
                findViewById<Button>(R.id.btnMinor).setBackgroundResource(R.mipmap.btn_chords_on)
                findViewById<Button>(R.id.btnMajor).setBackgroundResource(R.mipmap.btn_chords_off)
            }
            R.id.btnMinor -> {
                findViewById<Button>(R.id.btnMinor).setBackgroundResource(R.mipmap.btn_chords_off)
                findViewById<Button>(R.id.btnMajor).setBackgroundResource(R.mipmap.btn_chords_on)
            }
        }
    }

    /**
     * Does nothing while the detector is null or not ready. The first ready frame hides the
     * preloader and returns without drawing; later frames draw only when readyToDraw is true.
     */
    override fun drawPredictionInCanvas(canvas: Canvas) {
        var loadingShown = (loadingFragment?.view?.visibility == View.VISIBLE)
        detector?.also {
            if(!it.readyToDetect()) { return }
            if(loadingShown) {
                loadingFragment?.view?.visibility = View.GONE
            }
            if(loadingShown || !readyToDraw()){
                return
            }
            super.drawPredictionInCanvas(canvas)
            // Any predicted corner hides the warning, whichever message it showed.
            currentPredictedCorners?.apply {
                if(isNotEmpty()){
                    findViewById<View>(R.id.warning_dialog).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Shows the no-detection message only when no warning is already visible, so a shown
     * keep-headstock or classifying message is not replaced.
     */
    override fun clearPrediction(canvas: Canvas?) {
        super.clearPrediction(canvas)
        findViewById<View>(R.id.warning_dialog).also {
            if (it.visibility != View.VISIBLE) {
                showNoLoogDialog()
            }
        }
    }

    override fun showClassificationDialog() {
        findViewById<View>(R.id.warning_dialog).visibility = View.VISIBLE
        setWarningDialogMessage(WarningDialogType.CLASSIFYING)
    }

    override fun showNoLoogDialog() {
        findViewById<View>(R.id.warning_dialog).visibility = View.VISIBLE
        setWarningDialogMessage(WarningDialogType.NO_LOOG)
    }

}
