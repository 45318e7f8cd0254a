package com.velnofen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.HandlerThread;
import android.util.Size;
import android.view.View;

import com.torbelix.loogar.app.logic.BoundingBox;
import com.torbelix.loogar.app.logic.FingerIndication;
import com.torbelix.loogar.app.logic.FingerPosition;
import com.torbelix.loogar.app.logic.GuitarChord;
import com.torbelix.loogar.app.logic.GuitarDetectionController;
import com.torbelix.loogar.app.logic.GuitarHeadPrediction;
import com.torbelix.loogar.app.logic.GuitarPrediction;
import com.torbelix.loogar.app.logic.GuitarType;
import com.torbelix.loogar.app.logic.MLUtils;
import com.torbelix.loogar.app.logic.ObjectDetectionManager;
import com.torbelix.loogar.app.logic.Variant;
import com.torbelix.loogar.app.utils.ChordPositioner;
import com.torbelix.loogar.app.utils.UIUtils;
import com.velnofen.android.classes.User;
import com.velnofen.android.util.Storage;
import com.velnofen.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The camera chord overlay (job 23): the screen joined to the chord library, and the rules the overlay rests on. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Test
    public void chordLibraryOpensTheOverlayOnItsMinorChordAndGetsTheChangedChordBack() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        User user = new User();
        user.setId("ana");
        user.setLoogSelected("loogminiblack");
        Storage.getInstance().saveUser(Util.context, user);
        Host host = new Host().launch(ChordsActivity.class, new Intent()).waitFor(1000);
        ChordsActivity chords = (ChordsActivity) host.current();

        host.tap("btnMinor").tap("btnC").tap("btnPracticeCamera");
        GuitarAugmentActivity ar = (GuitarAugmentActivity) host.current();
        assertTrue(ar.findViewById(R.id.btnC).isSelected() && ar.findViewById(R.id.btnMinor).isSelected());
        View loader = ar.getLoadingFragment().getView();
        assertTrue(host.texts().contains(ar.getString(R.string.CHORDS_AR_KEEP_HEADSTOCK_ADVICE)));

        // Frames from an image file: the first builds the detector, the next goes through it (the
        // engine's stand-in finds no guitar, so the warning stays); drawing then drops the preloader.
        File file = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.camera(file.getPath()).waitFor(1000).camera(file.getPath()).waitFor(200).screenshot(file.getPath());
        assertFalse(loader.isShown());
        assertTrue(host.texts().contains(ar.getString(R.string.CHORDS_AR_KEEP_HEADSTOCK_ADVICE)));

        // A chord or variant tap changes the chord and plays it; Minor is the one with the "m".
        String[][] taps = {{"btnE", "Em"}, {"btnMajor", "E"}, {"btnMinor", "Em"}};
        for (String[] tap : taps) {
            host.tap(tap[0]);
            ShadowMediaPlayer sound = players.get(players.size() - 1);
            assertEquals(tap[1], Util.getInstance().lessonChordSelected);
            assertTrue(sound.isReallyPlaying());
            assertEquals(Util.getRawId(ar, tap[1].toLowerCase()), sound.getSourceResId());
        }
        host.tap("btnFlipGuitar");
        assertSame(ar.getFlipImages().get(1), ((BitmapDrawable) host.find("btnFlipGuitar").getBackground()).getBitmap());

        host.tap("btnBack").waitFor(300);
        assertSame(chords, host.current());
        assertEquals("Em", chords.actualNoteLetter);
        assertTrue(chords.findViewById(R.id.btnE).isSelected() && chords.findViewById(R.id.btnMinor).isSelected());
    }

    @Test
    public void cornersAreTheCrossingsOfTheKeypointLinesAndFingersLieBetweenThem() {
        // Lines through keypoints 0-2 (y=20) and 3-5 (y=30), crossed with the lines through 0,4,7 and
        // 2,4,6 (the first) and 1,5,7 and 1,3,6 (the second).
        List<PointF> keypoints = points(10, 20, 13, 20, 16, 20, 15, 30, 12, 30, 9, 30, 14, 25, 11, 25);
        assertEquals("10.0 20.0, 16.0 20.0, 9.0 30.0, 15.0 30.0",
                text(ChordPositioner.Companion.getCornerPointsForKeypoints(keypoints)));

        // Corners 1-3 lie across the strings at the nut, 0-2 one fret-table unit along the neck: a
        // finger at string distance s and fret distance f lands at (100 f, 100 s).
        List<PointF> corners = points(100, 0, 0, 0, 100, 100, 0, 100);
        // A major, six strings: fret 1 on strings 3, 2, 1; left-handed the strings are mirrored.
        assertEquals("29.2 59.8, 29.2 42.5, 29.2 25.3", text(ChordPositioner.Companion.getNotePositions(
                GuitarChord.A, Variant.Major, corners, GuitarType.SixStrings, true)));
        assertEquals("29.2 42.5, 29.2 59.8, 29.2 77.0", text(ChordPositioner.Companion.getNotePositions(
                GuitarChord.A, Variant.Major, corners, GuitarType.SixStrings, false)));
        // B minor, three strings: the bar to string 4 runs edge to edge, string 3 is dropped.
        assertEquals("30.6 0.0-30.6 100.0, 48.6 50.0, 64.4 80.4", text(ChordPositioner.Companion.getNotePositions(
                GuitarChord.B, Variant.Minor, corners, GuitarType.ThreeStrings, true)));
    }

    @Test
    public void headBoxesAreDecodedFromTheGridsAndOverlapsAreSuppressed() throws Exception {
        ObjectDetectionManager detector = new ObjectDetectionManager(RuntimeEnvironment.getApplication().getAssets(), false);
        float[][][][] grid10 = tensor(detector, "output1"), grid20 = tensor(detector, "output2");
        // 10-grid (32 px cells), cell x 3 y 2: its second anchor (135x169) at logit 2 (0.88) beats the
        // first (logit 1); centred mid-cell at (112, 80), the top is cut at 0.
        grid10[0][2][3][6 + 4] = 2f;
        grid10[0][2][3][4] = 1f;
        assertEquals("44.5 0.0 135.0 169.0 0.88", boxes(detector));
        // Nothing over 0.5 in the 10-grid: the 20-grid (16 px cells) is read, cell x 7 y 5, third
        // anchor (10x14) twice as wide, centred at 3/4 of the cell's width.
        grid10[0][2][3][6 + 4] = 0f;
        grid10[0][2][3][4] = 0f;
        grid20[0][5][7][12 + 4] = 3f;
        grid20[0][5][7][12] = (float) Math.log(3);
        grid20[0][5][7][12 + 2] = (float) Math.log(2);
        assertEquals("114.0 81.0 20.0 14.0 0.95", boxes(detector));

        // b overlaps a (IoU 81/119) and goes; d overlaps a by 25/175 and stays; by confidence, to the limit.
        GuitarHeadPrediction a = head(0, 0, .9f), b = head(1, 1, .8f), c = head(20, 20, .7f), d = head(5, 5, .6f);
        assertEquals(81f / 119, MLUtils.Companion.iOU(a.getBbox(), b.getBbox()), 1e-6);
        assertEquals(Arrays.asList(a, c, d), MLUtils.Companion.nonMaxSuppression(Arrays.asList(d, b, c, a), 3, 0.5f));
        assertEquals(Arrays.asList(a, c), MLUtils.Companion.nonMaxSuppression(Arrays.asList(d, b, c, a), 2, 0.5f));
    }

    @Test
    public void previewPointsAreScaledToTheScreenCroppedAndMirrored() {
        // 640x480 preview on 1920x1080: x3, and the 120 preview rows over 16:9 are cropped half on top.
        FingerIndication bar = new FingerIndication(1, null, 4, true), dot = new FingerIndication(2, 1, null, false);
        List<FingerPosition> fingers = Arrays.asList(new FingerPosition(bar, new PointF(0, 60), new PointF(640, 420)),
                new FingerPosition(dot, new PointF(100, 200), null));
        List<FingerPosition> shown = UIUtils.Companion.transformFingerPositionsForDisplay(fingers, new Size(1920, 1080));
        assertEquals("0.0 0.0-1920.0 1080.0, 300.0 420.0", text(shown));
        assertEquals("1920.0 0.0-0.0 1080.0, 1620.0 420.0", text(UIUtils.Companion.mirrorPointsForDisplay(shown, 1920)));
        // A 4:3 screen crops nothing.
        assertEquals(new PointF(200, 400), UIUtils.Companion.transformPoint(new PointF(100, 200), new Size(1280, 960)));
    }

    private static List<PointF> points(float... xy) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) points.add(new PointF(xy[i], xy[i + 1]));
        return points;
    }

    /** Points, or finger positions ("A" or "A-B"), as "x y" to one decimal. */
    private static String text(List<?> items) {
        List<String> shown = new ArrayList<>();
        for (Object item : items) {
            FingerPosition finger = item instanceof FingerPosition ? (FingerPosition) item : null;
            PointF a = finger == null ? (PointF) item : finger.getPointA(), b = finger == null ? null : finger.getPointB();
            shown.add(String.format(Locale.ROOT, "%.1f %.1f", a.x, a.y)
                    + (b == null ? "" : String.format(Locale.ROOT, "-%.1f %.1f", b.x, b.y)));
        }
        return String.join(", ", shown);
    }

    private static float[][][][] tensor(ObjectDetectionManager detector, String name) throws Exception {
        Field field = ObjectDetectionManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return (float[][][][]) field.get(detector);
    }

    /** Runs the detector (its engine's stand-in leaves the output tensors as set) and lists the boxes. */
    private static String boxes(ObjectDetectionManager detector) {
        List<String> shown = new ArrayList<>();
        detector.runDetection(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888), result -> {
            for (GuitarHeadPrediction p : result) {
                BoundingBox box = p.getBbox();
                shown.add(String.format(Locale.ROOT, "%.1f %.1f %.1f %.1f %.2f", box.getX(), box.getY(), box.getWidth(), box.getHeight(), p.getConfidence()));
            }
        });
        return String.join(", ", shown);
    }

    private static GuitarHeadPrediction head(float x, float y, float confidence) {
        return new GuitarHeadPrediction(new BoundingBox(x, y, 10, 10), confidence);
    }

    @Test
    public void rectanglesMirroredOnTheYAxisOrBothKeepTheirSize() {
        RectF box = new RectF(10, 20, 40, 60);
        assertEquals(new RectF(10, 40, 40, 80), UIUtils.Companion.mirrorYAxis(box, 100));
        assertEquals(new RectF(160, 40, 190, 80), UIUtils.Companion.mirrorBothAxis(box, 200, 100));
    }

    @Test
    public void keypointsOfAHeadPastTheFrameEdgeAreMappedFromItsCutCrop() throws Exception {
        Host host = new Host();
        GuitarDetectionController controller = new GuitarDetectionController(RuntimeEnvironment.getApplication(), false);
        while (!controller.readyToDetect()) host.waitFor(20);
        // The head (detector space, x2 on a 640x480 frame) runs past the right edge: its crop is cut
        // to 80x80 from (560, 200), and the keypoint model's far corner (1, 1) is that crop's.
        field(controller, "lastGuitarHeadPrediction").set(controller, new GuitarHeadPrediction(new BoundingBox(280, 100, 80, 40), .9f));
        Object keypointDetector = field(controller, "keypointDetector").get(controller);
        Arrays.fill(((float[][]) field(keypointDetector, "output").get(keypointDetector))[0], 1f);
        GuitarPrediction[] result = new GuitarPrediction[1];
        controller.detectCoordinates(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), true, p -> result[0] = p);
        for (int i = 0; i < 250 && result[0] == null; i++) host.waitFor(20);
        assertEquals("640.0 280.0", text(result[0].getKeypoints().subList(0, 1)));
        controller.close();
    }

    @Test
    public void aHeadLostDuringTheTypeVoteSetsNoTypeAndLeavingTheScreenReleasesTheDetector() throws Exception {
        Storage.getInstance().saveUser(Util.context, Host.user("ana", "Ana"));
        Host host = new Host().launch(ChordsActivity.class, new Intent()).waitFor(500).tap("btnPracticeCamera");
        GuitarAugmentActivity ar = (GuitarAugmentActivity) host.current();
        File file = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.camera(file.getPath()).waitFor(1000);
        Object detector = field(ar, "detector").get(ar);
        ObjectDetectionManager heads = (ObjectDetectionManager) field(detector, "objectDetector").get(detector);
        // A head seen starts the 1.5 s vote on the guitar type; lost on the next frame, the vote is dropped.
        tensor(heads, "output1")[0][2][3][6 + 4] = 2f;
        host.camera(file.getPath()).waitFor(500);
        tensor(heads, "output1")[0][2][3][6 + 4] = 0f;
        host.camera(file.getPath()).waitFor(2000);
        assertNull(field(ar, "currentGuitarType").get(ar));

        // Back (once drawn, the preloader is gone): the models are closed and the detector's thread ends.
        host.screenshot(file.getPath()).tap("btnBack").waitFor(100);
        HandlerThread thread = (HandlerThread) field(detector, "detectorThread").get(detector);
        thread.join(2000);
        assertFalse(thread.isAlive());
        try {
            heads.runDetection(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888), result -> { });
            fail("the closed model ran");
        } catch (IllegalStateException closed) {
            // as the engine refuses a closed interpreter
        }
    }

    /** A private field of the object's class or one of its superclasses. */
    private static Field field(Object object, String name) throws NoSuchFieldException {
        for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
