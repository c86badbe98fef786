/*
 * Drives the AR screen Overlay under Robolectric with native graphics, so the radar is really
 * drawn into a bitmap and checked pixel by pixel. Each test starts Overlay with the extras that
 * the web bridge sends. An orientation sensor is always registered, and a last GPS fix is
 * optionally seeded, before setup, because both are read while the screen starts. Headings arrive
 * as orientation events and taps as ACTION_UP events on the radar, and each tap is followed by a
 * redraw so the bitmap shows the new state. The camera preview is exercised by calling its surface
 * callbacks directly.
 */
package kr.or.dordevik.wmr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import kr.or.dordevik.wmr.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayTest {
    /**
     * The target lies 0.0055 of latitude and 0.002 of longitude from the start, so atan2(0.002,
     * 0.0055) makes TARGET_BEARING about 20 degrees.
     */
    static final double LAT = 37.5665, LON = 126.9780, TARGET_LAT = 37.5720, TARGET_LON = 126.9800;
    /** Bearing from (LAT, LON) to the page's target. */
    static final double TARGET_BEARING = Math.toDegrees(Math.atan2(TARGET_LON - LON, TARGET_LAT - LAT));
    /**
     * These are the colours the radar is expected to paint. BLUE marks the chosen radius button
     * and a target icon, GREY the other radius buttons, STRIP the bottom compass strip, and ARROW
     * the guide arrow at the centre.
     */
    static final int BLUE = 0xFF1E6FD9, GREY = 0xFF616161, STRIP = 0xFF37474F, ARROW = 0xFFFFD600;

    ActivityController<Overlay> controller;
    Overlay overlay;
    /**
     * Added to the shadow SensorManager in start, so that Overlay finds an orientation sensor to
     * listen to.
     */
    Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    RadarView radar;
    Bitmap screen;

    /** Starts Overlay as HybridAppBridge.mapCamera does, with a last GPS fix at (LAT, LON) or none. */
    private void start(boolean gpsFix) {
        // StartPosX and StartPosY differ from the seeded fix, so a test can tell whether the start
        // position came from the page or from GPS.
        Intent intent = new Intent()
                .putExtra("TargetNm", "샘플 병원").putExtra("StartPosX", "37.0").putExtra("StartPosY", "127.0")
                .putExtra("TargetPosX", "" + TARGET_LAT).putExtra("TargetPosY", "" + TARGET_LON);
        controller = Robolectric.buildActivity(Overlay.class, intent);
        overlay = controller.get();
        // The sensor and the last fix must be in place before setup, because Overlay looks them up
        // while it starts.
        shadowOf(sensors()).addSensor(orientation);
        if (gpsFix) {
            shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LON));
        }
        controller.setup();
        // Child 0 of the content frame is the camera preview, and child 1 is the radar drawn over
        // it.
        radar = (RadarView) content().getChildAt(1);
    }

    private ViewGroup content() {
        return overlay.findViewById(android.R.id.content);
    }

    private CameraPreview preview() {
        return (CameraPreview) content().getChildAt(0);
    }

    /** Top of kept target i's icon: the radar's height less the compass strip, scaled by its ratio. */
    private int iconY(int i) {
        // The bottom 40 pixels hold the compass strip, so ratio 0 sits at the strip's top edge and
        // ratio 1 at the radar's top. For a radar 840 px tall, height is 800 and ratio 0.25 gives
        // y = 800 - 200 = 600.
        int height = radar.getHeight() - 40;
        return height - Math.round(overlay.ratios[i] * height);
    }

    private SensorManager sensors() {
        return (SensorManager) overlay.getSystemService("sensor");
    }

    private LocationManager locations() {
        return (LocationManager) overlay.getSystemService("location");
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /** An orientation event whose heading, as the radar computes it, is the given degree. */
    private void heading(double degree) {
        // This inverts the radar's azimuth-plus-90 heading, so 20 degrees goes in as (20 - 90 +
        // 360) % 360 = 290. Adding 360 keeps the result positive for any degree above -270.
        float azimuth = (float) ((degree - 90 + 360) % 360);
        overlay.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[] {azimuth, 0, 0}).build());
    }

    private void draw() {
        // A fresh transparent bitmap is made for each draw, so pixels the radar leaves blank read
        // as 0.
        screen = Bitmap.createBitmap(radar.getWidth(), radar.getHeight(), Bitmap.Config.ARGB_8888);
        radar.draw(new Canvas(screen));
    }

    private void tap(float x, float y) {
        // Only ACTION_UP is dispatched; the radar acts on it without a preceding ACTION_DOWN.
        radar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        draw();
    }

    private static void press(ImageButton button, int action) {
        // The point (5, 5) lies inside the button, so the button takes the event as its own press
        // or release.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    /** Radius 1 km through its button, heading at the page's target, then the target's icon is tapped. */
    private Dialog pickTarget() {
        start(true);
        heading(TARGET_BEARING);
        // x 40 is the middle of the first radius button, which sets the radius to 1000 and
        // recomputes the kept targets.
        tap(40, 25);
        draw();
        int y = iconY(0);
        // Icons are drawn from (iconX, iconY), so adding 16 in each direction taps inside the icon
        // rather than on its corner.
        tap(overlay.iconX[0] + 16, y + 16);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void arScreenOpensWithTargetsSensorsAndGpsFix() {
        start(true);
        assertTrue((overlay.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(overlay.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue(content().getChildAt(0) instanceof CameraPreview);
        // Seven targets are expected: the page's own target at index 0, plus six that are not
        // passed in the intent.
        assertEquals(7, overlay.targets.size());
        assertEquals("샘플 병원", overlay.targets.get(0).getName());
        assertEquals("" + TARGET_LAT, overlay.targets.get(0).getLatitude());
        assertEquals("아이콘을 누르면 방향과 거리를 알려드립니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(sensors()).hasListener(overlay, orientation));
        // The start position comes from the seeded fix, not from the 37.0 and 127.0 extras.
        assertEquals(LAT, overlay.startX, 0);
        assertEquals(LON, overlay.startY, 0);
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().get(0) instanceof OverlayLocationListener);
        // Before any button is tapped, the radius is 600000 m, which is wide enough to keep all
        // seven targets.
        assertEquals(600000F, overlay.radius, 0);

        // Tearing the screen down must unregister both the orientation listener and the GPS
        // listener.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(sensors()).hasListener(overlay, orientation));
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutAnyFixStartStaysAtPagePositionAndUserIsTold() {
        start(false);
        assertEquals("위치정보를 확인할 수 없습니다.", ShadowToast.getTextOfLatestToast());
        // With no fix at all, Overlay keeps the StartPosX extra.
        assertEquals(37.0, overlay.startX, 0);
    }

    @Test
    public void newFixMovesStartPosition() {
        start(true);
        shadowOf(locations()).simulateLocation(fix(35.1, 129.0));
        // Location updates are delivered through the main looper, so it must run before the new
        // start position shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35.1, overlay.startX, 0);
        assertEquals(129.0, overlay.startY, 0);
    }

    @Test
    public void targetsRecordRuleAndRankBits() {
        start(true);
        String[] types = {null, "지점", "특약점", "지점", "특약점", "지점", "특약점"};
        int[] ranks = {0, 1, 6, 7, 0, 4, 0};
        // Index 0, the page's target, has no type and rank 0; the remaining targets alternate
        // between the two types.
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], overlay.targets.get(i).getType());
            assertEquals(ranks[i], overlay.targets.get(i).getRank());
        }
        assertEquals("샘플 특약점 3", overlay.targets.get(6).getName());
        assertEquals("부산", overlay.targets.get(6).getSido());
    }

    @Test
    public void firstOrientationEventKeepsTargetsAndRadarDrawsThoseInView() {
        start(true);
        heading(TARGET_BEARING);
        // The first event computes distances with the starting 600 km radius and keeps all seven
        // targets.
        assertEquals(7, overlay.count);
        overlay.radius = 1000;
        // Setting radius directly and sending a later event does not recompute, so count stays 7;
        // the radius buttons do recompute.
        heading(TARGET_BEARING);
        assertEquals(7, overlay.count);

        draw();
        int y = iconY(0);
        assertNotEquals(-1, overlay.iconX[0]);
        // Target 0 lies on the heading, so its icon is drawn and its centre is BLUE.
        assertEquals(BLUE, screen.getPixel(overlay.iconX[0] + 16, y + 16));
        // iconX stays -1 for a target the radar did not draw, here target 6.
        assertEquals(-1, overlay.iconX[6]);
    }

    @Test
    public void computeDistancesKeepsTargetsWithinRadius() {
        start(true);
        overlay.radius = 2000;
        // computeDistances reads the radius field directly, unlike later sensor events.
        overlay.computeDistances();
        // At 2 km only the first four targets are kept, and indices maps each kept slot back to
        // its target, so slot 3 holds target 3.
        assertEquals(4, overlay.count);
        float[] meters = new float[1];
        // Target 3 is due north of the start by 0.0125 degrees of latitude, roughly 1.39 km. That
        // gives it a ratio near 0.69 and a bearing of 0.
        Location.distanceBetween(LAT, LON, 37.5790, 126.9780, meters);
        assertEquals(3, overlay.indices[3]);
        assertEquals(meters[0] / 2000, overlay.ratios[3], 1e-6);
        assertEquals(0.0, overlay.bearings[3], 1e-9);
        assertEquals(TARGET_BEARING, overlay.bearings[0], 1e-9);
        // From (0, 0) to (0, 1) gives atan2(1, 0) = 90 degrees, the same latitude-as-x convention
        // as TARGET_BEARING.
        assertEquals(90.0, overlay.bearing(0, 0, 0, 1), 0);
    }

    @Test
    public void alignAngleInAndOutOfView() {
        start(true);
        assertEquals(60.0, radar.angleScale, 0);
        // The view spans 60 degrees with the heading in the middle. Equal angles give 30, and 20
        // degrees further gives 50. At 77 degrees the target is past the 30-degree half span, so
        // the result is -1.
        assertEquals(30.0, radar.alignAngle(54, 54), 1e-9);
        assertEquals(50.0, radar.alignAngle(74, 54), 1e-9);
        assertEquals(-1.0, radar.alignAngle(131, 54), 0);
    }

    @Test
    public void radiusButtonsRecomputeAndShowSelected() {
        start(true);
        heading(TARGET_BEARING);
        overlay.selectedIndex = 3;
        // The buttons start at x 10 and are 60 wide, so x 100 is the middle of the second one, the
        // 2000 m radius.
        tap(10 + 60 + 30, 25);
        assertEquals(2000F, overlay.radius, 0);
        assertEquals(1, overlay.radiusIndex);
        // Changing the radius through a button drops the current selection and recomputes the kept
        // targets at once.
        assertEquals(-1, overlay.selectedIndex);
        assertEquals(4, overlay.count);
        // The points (73, 13) and (13, 13) sit just inside the second and first buttons and show
        // which one is highlighted.
        assertEquals(BLUE, screen.getPixel(10 + 60 + 3, 13));
        assertEquals(GREY, screen.getPixel(10 + 3, 13));

        tap(10 + 120 + 30, 25);
        assertEquals(5000F, overlay.radius, 0);
        tap(10 + 30, 25);
        assertEquals(1000F, overlay.radius, 0);
    }

    @Test
    public void tappingTargetSelectsItAndOpensDirectionDialog() {
        Dialog dialog = pickTarget();
        assertEquals(0, overlay.selectedIndex);
        assertTrue(dialog.isShowing());
        assertEquals("방향과 거리를 안내합니다.", shadowOf(dialog).getTitle().toString());
        // ar_popup3 is the dialog's close button, which closingTheGuide presses.
        assertNotNull(dialog.findViewById(R.id.ar_popup3));
    }

    @Test
    public void guideButtonClosesDialogAndShowsArrowAndDistance() {
        Dialog dialog = pickTarget();
        ImageButton guide = dialog.findViewById(R.id.ar_popup1);
        press(guide, MotionEvent.ACTION_DOWN);
        // While held down, the button shows a different image; this pixel check confirms the swap
        // happened.
        assertEquals(0xFF1B4D1F, ((BitmapDrawable) guide.getDrawable()).getBitmap().getPixel(2, 2));
        press(guide, MotionEvent.ACTION_UP);
        assertFalse(dialog.isShowing());
        // Releasing the guide button closes the dialog and sets dialogShowing, which makes the
        // radar draw the guide arrow.
        assertTrue(overlay.dialogShowing);

        draw();
        // Target 0 lies exactly on the heading, so the arrow index is 1 and the arrow is painted
        // over the radar's centre.
        assertEquals(1, overlay.directionIndex);
        assertEquals(ARROW, screen.getPixel(radar.getWidth() / 2, radar.getHeight() / 2));
    }

    @Test
    public void guideArrowTurnsLeftAheadOrRight() {
        start(true);
        heading(TARGET_BEARING);
        // The guide aims at lastX and lastY, which are set here to the target instead of being set
        // through the dialog.
        overlay.lastX = TARGET_LAT;
        overlay.lastY = TARGET_LON;
        overlay.dialogShowing = true;
        int[] expected = {0, 1, 2};
        double[] offsets = {-40, 0, 40};
        for (int i = 0; i < 3; i++) {
            // The azimuth is written straight into sensorValues[3], the slot the radar reads when
            // it draws, using the same offset as heading. Offsets of -40, 0 and +40 give indices
            // 0, 1 and 2.
            overlay.sensorValues[3] = (float) ((TARGET_BEARING + offsets[i] - 90 + 360) % 360);
            draw();
            assertEquals(expected[i], overlay.directionIndex);
        }
    }

    @Test
    public void closingTheGuide() {
        Dialog dialog = pickTarget();
        ImageButton close = dialog.findViewById(R.id.ar_popup3);
        press(close, MotionEvent.ACTION_DOWN);
        press(close, MotionEvent.ACTION_UP);
        assertEquals(-1, overlay.selectedIndex);
        assertFalse(dialog.isShowing());

        // Empty arguments just open a fresh dialog on which to test the back key.
        overlay.showDirectionDialog("", "", 0, "");
        dialog = ShadowDialog.getLatestDialog();
        overlay.selectedIndex = 0;
        // Back on the dialog clears the selection, just as the close button does.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(-1, overlay.selectedIndex);
        assertFalse(dialog.isShowing());

        // A tap at the radar's centre does not switch guide mode on.
        tap(radar.getWidth() / 2f, radar.getHeight() / 2f);
        assertFalse(overlay.dialogShowing);

        overlay.dialogShowing = true;
        // With guide mode on, the first back only turns it off, and the second back finishes the
        // screen.
        overlay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(overlay.dialogShowing);
        assertFalse(overlay.isFinishing());
        overlay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(overlay.isFinishing());
    }

    @Test
    public void bottomStripTouchTogglesCompass() {
        start(true);
        draw();
        // Five pixels above the bottom edge lies inside the 40-pixel compass strip.
        int bottom = radar.getHeight() - 5;
        assertEquals(STRIP, screen.getPixel(5, bottom));
        tap(5, bottom);
        assertFalse(overlay.compassShown);
        // While hidden, the strip is not drawn, so the fresh bitmap stays transparent there.
        assertEquals(0, screen.getPixel(5, bottom));
        tap(5, bottom);
        assertTrue(overlay.compassShown);
        assertEquals(STRIP, screen.getPixel(5, bottom));
    }

    @Test
    public void cameraPreviewFollowsSurface() {
        start(true);
        CameraPreview preview = preview();
        SurfaceHolder holder = preview.getHolder();
        // surfaceCreated opens the camera and attaches the holder as its preview display.
        preview.surfaceCreated(holder);
        Camera camera = preview.camera;
        assertSame(holder, shadowOf(camera).getPreviewDisplay());

        Camera.Size first = camera.getParameters().getSupportedPreviewSizes().get(0);
        // At 2000 by 2000 the first supported size fits, so it is chosen. The picture format
        // becomes JPEG and the preview starts.
        preview.surfaceChanged(holder, ImageFormat.JPEG, 2000, 2000);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(ImageFormat.JPEG, camera.getParameters().getPictureFormat());
        assertEquals(first.width, camera.getParameters().getPreviewSize().width);

        // Destroying the surface releases the camera and clears the field.
        preview.surfaceDestroyed(holder);
        assertTrue(shadowOf(camera).isReleased());
        assertNull(preview.camera);
    }

    @Test
    public void previewTakesFirstSizeThatFitsOrKeepsSize() {
        start(true);
        CameraPreview preview = preview();
        preview.surfaceCreated(preview.getHolder());
        Camera.Parameters parameters = preview.camera.getParameters();
        // Replaces the supported sizes with the three below, in this order.
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        shadowOf(parameters).addSupportedPreviewSize(320, 240);
        preview.camera.setParameters(parameters);
        // For an 800 by 600 surface, 1280x720 is too wide, so 640x480 is the first size that fits
        // both sides.
        preview.setPreviewSize(800, 600);
        assertEquals(640, preview.camera.getParameters().getPreviewSize().width);
        // At 100 by 100 no size fits, so the previous 640 width is kept.
        preview.setPreviewSize(100, 100);
        assertEquals(640, preview.camera.getParameters().getPreviewSize().width);
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            // Every Camera.open in the test that uses this shadow throws with this message.
            throw new RuntimeException("camera busy");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraThatCannotOpenClosesScreen() {
        start(true);
        CameraPreview preview = preview();
        preview.surfaceCreated(preview.getHolder());
        // The failed open finishes Overlay and shows the exception's message as a toast.
        assertTrue(overlay.isFinishing());
        assertEquals("camera busy", ShadowToast.getTextOfLatestToast());
    }
}
