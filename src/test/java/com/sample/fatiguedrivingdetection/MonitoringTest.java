/*
 * Drives FaceTrackerActivity and MainService through Robolectric by feeding synthetic camera
 * frames, then checks warnings, progress bars, blink count, sounds and toasts. startCamera must
 * run first in the tracker tests: it fires the surface callbacks so the service opens its camera,
 * and it learns an open-eyed baseline. feed then pushes frames built by face() through the
 * camera's preview callback and idles the main looper after each one. The alarm, overlay and
 * teardown tests skip the camera and drive the service's timer task, touch handling and lifecycle
 * directly.
 */
package com.sample.fatiguedrivingdetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facedraw.util.DrawUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera frames through MainService and the tracker to warnings, bars and blinks; the rest alarm;
 * the overlay's modes. Frames follow the tracker stand-in's protocol (README).
 */
@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {

    /**
     * Eye and mouth gaps in pixels for face(): with the 30-pixel eye width, OPEN gives ratio 1,
     * HALF 0.5 and CLOSED 0.1.
     */
    private static final int OPEN = 10, HALF = 5, CLOSED = 1, MOUTH_SHUT = 4, YAWN = 30;

    private ActivityController<FaceTrackerActivity> controller;
    private FaceTrackerActivity activity;
    /**
     * Set only by startCamera; it stays null in the alarm, overlay and teardown tests.
     */
    private Camera camera;

    @Before
    public void setUp() {
        Host.prepare(true, true);
        controller = Host.started();
        activity = controller.get();
        // every duration at its lowest: one second, one minute
        activity.saveDetectionConfig(1, 1, 1, 1, 1, 1, 1, 1);
    }

    /** Opens the camera with its surface and lets the tracker learn the open-eyed face. */
    private void startCamera() {
        // Calling surfaceCreated on every registered callback stands in for the window creating
        // the surface, which is what makes the service open the camera.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(Host.service.cameraSurfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera = Host.service.camera;
        assertNotNull("the front camera opens with the surface", camera);
        // ten frames set the eye baseline, the next ones the head samples
        feed(face(OPEN, MOUTH_SHUT, false), 1500);
    }

    /** A camera frame whose face has the given eye and mouth openings, the head ahead or turned. */
    static byte[] face(int eyeGap, int mouthGap, boolean headTurned) {
        // Holds 106 points as x,y pairs, so point n sits at indexes 2n and 2n+1.
        int[] p = new int[212];
        // Spreads every point over a 20-pixel grid first (x 20..400, y 500..600), so points not
        // placed below still carry distinct values.
        for (int i = 0; i < 106; i++) {
            set(p, i, 20 + (i % 20) * 20, 500 + (i / 20) * 20);
        }
        // Six point pairs, three per eye: the first point of each pair is at y 200 and the second
        // eyeGap lower, at x 150/160/170 or 300/310/320.
        int[][] lids = {{1, 12}, {34, 3}, {53, 67}, {104, 51}, {41, 43}, {85, 47}};
        for (int k = 0; k < lids.length; k++) {
            int x = (k < 3 ? 150 : 300) + (k % 3) * 10;
            set(p, lids[k][0], x, 200);
            set(p, lids[k][1], x, 200 + eyeGap);
        }
        // eye widths of 30: an open eye's ratio is 3 * 10 / 30 = 1
        set(p, 94, 130, 205);
        set(p, 59, 160, 205);
        set(p, 27, 290, 205);
        set(p, 20, 320, 205);
        set(p, 0, 240, 100);
        set(p, 21, 240, 250);
        set(p, 69, 240, 400);
        // head ratio 80 / 80 ahead, 30 / 80 turned
        set(p, 45, 200, 300);
        set(p, 49, 280, 300);
        set(p, 66, 160, 330);
        set(p, 50, headTurned ? 190 : 240, 330);
        // Three lip pairs at x 230, 240 and 250 open by mouthGap, between corners 40 pixels apart.
        int[][] lips = {{40, 63}, {36, 103}, {25, 2}};
        for (int k = 0; k < lips.length; k++) {
            set(p, lips[k][0], 230 + k * 10, 440);
            set(p, lips[k][1], 230 + k * 10, 440 + mouthGap);
        }
        set(p, 61, 220, 450);
        set(p, 42, 260, 450);
        // Sized as a 640x480 preview frame at 1.5 bytes per pixel; only the first 424 bytes carry
        // points and the rest stay zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < p.length; i++) {
            // Each value is written low byte first in two bytes, so 500 becomes 0xF4 then 0x01.
            frame[2 * i] = (byte) p[i];
            frame[2 * i + 1] = (byte) (p[i] >> 8);
        }
        return frame;
    }

    private static void set(int[] p, int point, int x, int y) {
        p[2 * point] = x;
        p[2 * point + 1] = y;
    }

    /**
     * Pushes the same frame repeatedly for about millis of wall-clock time; a do-while, so millis
     * 0 still delivers exactly one frame.
     */
    private void feed(byte[] frame, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(camera).invokePreviewCallback(frame);
            try {
                // Frames about 30 ms apart, so 1600 ms is at most about fifty frames.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Runs what the preview callback posted to the main looper before the next frame
            // arrives.
            Host.idle();
        } while (System.currentTimeMillis() < end);
    }

    private String warning() {
        return ((TextView) activity.findViewById(R.id.warningText)).getText().toString();
    }

    private void assertWarned(int text) {
        // The view text must start with the message followed by two spaces; the toast must carry
        // the message alone, and the warning sound must have been played.
        assertTrue(warning(), warning().startsWith(activity.getString(text) + "  "));
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.sounds.contains(Host.sound(R.raw.warning)));
    }

    @Test
    public void eyesClosedPastTheEyeTimeWarn() {
        startCamera();
        // 1600 ms of closed eyes exceeds the one-second eye time set in setUp.
        feed(face(CLOSED, MOUTH_SHUT, false), 1600);
        assertWarned(R.string.checkeye);
        assertTrue(((ProgressBar) activity.findViewById(R.id.progressbareye)).getProgress() > 0);
    }

    @Test
    public void yawnPastTheYawnTimeWarns() {
        startCamera();
        feed(face(OPEN, YAWN, false), 1600);
        assertWarned(R.string.checkyawn);
    }

    @Test
    public void headTurnedAwayPastTheHeadTimeWarns() {
        startCamera();
        feed(face(OPEN, MOUTH_SHUT, true), 1600);
        assertWarned(R.string.checkhead);
    }

    @Test
    public void blinkRaisesTheCounterWithoutWarning() {
        startCamera();
        // One half-open frame and one closed frame make up a single blink, which must count
        // without lasting long enough to warn.
        feed(face(HALF, MOUTH_SHUT, false), 0);
        feed(face(CLOSED, MOUTH_SHUT, false), 0);
        feed(face(OPEN, MOUTH_SHUT, false), 400);
        assertEquals("1", ((TextView) activity.findViewById(R.id.blinkcount_text)).getText().toString());
        assertEquals("", warning());
    }

    @Test
    public void switchedOffDetectionRaisesNothingButKeepsMeasuring() {
        startCamera();
        // The first four arguments are zero and the rest one; the closed, yawning face must then
        // fill both bars while raising no text and no sound.
        activity.saveDetectionConfig(0, 0, 0, 0, 1, 1, 1, 1);
        feed(face(CLOSED, YAWN, false), 1600);
        assertEquals("", warning());
        assertFalse(Host.sounds.contains(Host.sound(R.raw.warning)));
        assertTrue(((ProgressBar) activity.findViewById(R.id.progressbareye)).getProgress() > 0);
        assertTrue(((ProgressBar) activity.findViewById(R.id.progressbaryawn)).getProgress() > 0);
    }

    @Test
    public void restAlarmFiresAtTheLevelInterval() throws Exception {
        // Level intervals of 2, 5 and 9 minutes; with each tick counting one minute, the second
        // tick reaches the 2-minute interval.
        activity.saveAlarmLimits(2, 5, 9);
        runTimerTick();
        Host.idle();
        assertEquals("", warning());
        runTimerTick();
        // the timer's thread leaves the views to the UI thread
        assertEquals("", warning());
        // Idling delivers what the timer's thread posted, and only then does the alarm text
        // appear.
        Host.idle();
        assertTrue(warning(), warning().startsWith(activity.getString(R.string.checkalarm) + "  "));
        assertEquals(activity.getString(R.string.checkalarm), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.sounds.contains(Host.sound(R.raw.collide)));
    }

    /** One minute of MainService's timer, on a thread of its own as the timer runs it. */
    private void runTimerTick() throws InterruptedException {
        // Joining waits for the task itself to finish, but anything it posts to the UI thread
        // waits for Host.idle.
        Thread timer = new Thread(Host.service.checkTimerTask);
        timer.start();
        timer.join();
    }

    @Test
    public void overlayFollowsTheActivityAndTheSettings() {
        View overlay = Host.service.cameraSurfaceView.getRootView();
        // Pausing the activity shrinks the overlay to 360x480; a drag from (100,100) to (150,130)
        // moves the window by (50,30).
        controller.pause();
        assertSize(overlay, 360, 480);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        touch(overlay, MotionEvent.ACTION_MOVE, 150, 130);
        touch(overlay, MotionEvent.ACTION_UP, 150, 130);
        assertEquals(50, params.x);
        assertEquals(30, params.y);
        // A press that moves only (2,1) counts as a tap and starts FaceTrackerActivity.
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        touch(overlay, MotionEvent.ACTION_UP, 12, 11);
        assertEquals(FaceTrackerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Resuming gives 240x320; opening the settings collapses the overlay to 1x1, and pausing
        // while they are open keeps it at 1x1.
        controller.resume();
        assertSize(overlay, 240, 320);
        Host.click(activity, R.id.setbtn);
        assertSize(overlay, 1, 1);
        controller.pause();
        assertSize(overlay, 1, 1);
    }

    @Test
    public void destroyedServiceStopsItsTimerDrawThreadAndOverlay() throws Exception {
        View overlay = Host.service.cameraSurfaceView.getRootView();
        assertTrue(overlay.isAttachedToWindow());
        HandlerThread drawThread = (HandlerThread) Host.field(Host.service, "handlerThread");
        Host.serviceController.destroy();
        assertFalse(overlay.isAttachedToWindow());
        drawThread.join(1000);
        assertFalse(drawThread.isAlive());
        // java.util.Timer throws IllegalStateException once cancelled, so this proves destroy
        // cancelled checkTimer.
        assertThrows(IllegalStateException.class, () -> Host.service.checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }

    @Test
    public void withoutTheOverlayWindowModesChangeNothing() {
        // With overlay permission refused the service has no window; the test passes if
        // setWindowMode throws nothing.
        ShadowSettings.setCanDrawOverlays(false);
        MainService bare = Robolectric.buildService(MainService.class).create().get();
        ((MainService.ControlBinder) bare.onBind(null)).setWindowMode(0);
    }

    @Test
    public void keypointsAreDrawnWhereVisibleAndMirrored() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        PointF[] points = {new PointF(10, 20), new PointF(100, 100)};
        // Visibility {1, 0} draws only the first point; mirroring over the 480 width turns x 10
        // into 470 while y stays 20.
        DrawUtil.drawPoints(canvas, paint, points, new float[]{1, 0}, 480, 640, true);
        assertEquals(1, shadowOf(canvas).getCirclePaintHistoryCount());
        ShadowCanvas.CirclePaintHistoryEvent dot = shadowOf(canvas).getDrawnCircle(0);
        assertEquals(List.of(470f, 20f), List.of(dot.centerX, dot.centerY));
        assertEquals(paint, dot.paint);
    }

    private static void assertSize(View overlay, int width, int height) {
        assertEquals(width, overlay.getLayoutParams().width);
        assertEquals(height, overlay.getLayoutParams().height);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
