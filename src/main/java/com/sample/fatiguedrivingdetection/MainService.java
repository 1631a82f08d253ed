/*
 * Runs a floating window over other apps that shows the front camera preview and paints tracked
 * face keypoints on a transparent surface stacked above it, while a one-minute timer calls
 * resume() on the tracking engine at configurable intervals. The camera opens when the overlay's
 * preview surface is created. Each preview frame is copied into a shared buffer on the camera
 * callback, and a message wakes a dedicated drawing thread. That thread copies the frame again,
 * feeds it to FaceTracking and draws the result. The overlay, drawing thread and frame callback
 * exist only when initOverlay finds overlay permission, so later code checks for a null view or
 * thread. Clients bind to get ControlBinder, which changes tick intervals, tracking thresholds and
 * window size, or ends the process.
 */
package com.sample.fatiguedrivingdetection;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.facedraw.util.DrawUtil;

import jalvatra.tracking.FaceTracking;
import jalvatra.tracking.TrackingResult;

/**
 * Background service that hosts a floating overlay with the front camera preview and drawn face
 * keypoints, feeds frames to FaceTracking and calls faceTracking.resume() on a minute-based schedule.
 */
public class MainService extends Service {

    /**
     * Static flag set in onCreate and cleared in onDestroy.
     */
    public static boolean isServiceRunning = false;

    // preview
    private WindowManager windowManager;
    /**
     * Shared by onCreate, setWindowMode and the drag listener; edits only take effect once passed
     * back to windowManager.updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    private View floatingView;
    protected SurfaceView cameraSurfaceView = null;
    protected SurfaceView faceSurfaceView = null;
    protected SurfaceHolder surfaceHolder;
    /**
     * Maps drawing from frame coordinates to surface pixels; set in surfaceChanged and applied to
     * every canvas in drawFacePoints.
     */
    Matrix drawMatrix = new Matrix();
    private Paint paint;

    /**
     * previewBuffer receives each camera frame and is also the lock shared by the camera callback
     * and the drawing thread; processBuffer is used only by the drawing thread, so tracking reads
     * a stable copy while the next frame is written.
     */
    private byte[] previewBuffer;
    private byte[] processBuffer;
    /**
     * Requested camera preview size; tracking, drawing and the draw matrix use the two values
     * swapped, treating the frame as 480 wide by 640 tall.
     */
    final int previewWidth = 640;
    final int previewHeight = 480;
    Camera.PreviewCallback previewCallback;
    protected Camera camera = null;
    /**
     * Set by openCamera to the info of the camera it opened; configureCamera and drawFacePoints
     * read its orientation, so both rely on a camera having been opened first.
     */
    protected Camera.CameraInfo cameraInfo = null;
    protected int isPreviewing = 0;
    int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Zero means the next frame goes to faceTracking.startTracking (first call), any later frame
     * to faceTracking.processFrame.
     */
    private int frameCount = 0;
    private Object frameLock = new Object();

    private boolean isDrawing = false;
    private FaceTracking faceTracking = null;

    // view related
    private int viewWidth = 0;
    /**
     * These view fields hold the overlay size and position computed once in onCreate;
     * setWindowMode mode 1 restores the window to them.
     */
    private int viewHeight = 0;
    private int viewOffsetX = 0;
    private int viewOffsetY = 0;

    // timer
    private int elapsedTicks = 0;
    /**
     * Counted in timer ticks, which are one minute each; e.g. an interval of 5 means resume() fires
     * every fifth tick.
     */
    private int currentInterval = 1;    // minutes until the next tick action
    private int level1Interval = 1;     // interval within the first hour
    private int level2Interval = 1;     // interval between one and three hours
    private int level3Interval = 1;     // interval after three hours

    /**
     * Drawing thread created in initOverlay; handler runs on its looper, so drawFacePoints never
     * runs on the thread that delivers camera frames.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Set when onCreate schedules the timer; updateInterval measures total run time from it to
     * choose a level.
     */
    private long startTime;

    Timer checkTimer = new Timer();
    /**
     * The task runs on the Timer's own background thread, so onTimerTick touches faceTracking and
     * the interval fields off the main thread.
     */
    TimerTask checkTimerTask = new TimerTask() {

        @Override
        public void run() {

            onTimerTick();
        }

    };

    // binding
    private ControlBinder controlBinder = new ControlBinder();

    /**
     * Returned from onBind; callers invoke its methods directly on the object, which works only
     * for clients in the same process.
     */
    class ControlBinder extends Binder {

        public void shutdown() {

            // stop the service
            MainService.this.stopSelf();
            // shutdown the process
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        public void setLevels(int l1, int l2, int l3) {

            level1Interval = l1;
            level2Interval = l2;
            level3Interval = l3;
            // Recomputes currentInterval for the present run time at once and zeroes the tick
            // count, so new levels count from this call rather than waiting out the old interval.
            updateInterval(level1Interval, level2Interval, level3Interval);
        }

        /**
         * faceTracking is created in onCreate, so this relies on onCreate having reached that
         * step.
         */
        public void setTrackingParams(int closeEyeSec, int yawnSec, int headSec, int remindMin, int phonePosition) {

            // set parameters for the tracking engine
            faceTracking.setThresholds(closeEyeSec, yawnSec, headSec, remindMin, phonePosition);
        }

        public void setWindowMode(int mode) {

            // without the overlay (no permission, or onCreate failed) there is no window to change
            if (floatingView == null) {
                return;
            }

            if (mode == 0) {

                // Mode 0: a fixed 360 by 480 window at the top-left corner that can be dragged.
                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.width = 360;
                layoutParams.height = 480;

                floatingView.setOnTouchListener(new DragTouchListener());

            } else if (mode == 1) {

                // Mode 1: back to the centred size computed in onCreate, with dragging turned off.
                layoutParams.x = viewOffsetX;
                layoutParams.y = viewOffsetY;
                layoutParams.width = viewWidth;
                layoutParams.height = viewHeight;

                floatingView.setOnTouchListener(null);

            } else { // any other mode: shrink to 1x1

                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.width = 1;
                layoutParams.height = 1;

                floatingView.setOnTouchListener(null);

            }

            windowManager.updateViewLayout(floatingView, layoutParams);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return controlBinder;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        try {

            isServiceRunning = true;

            // Fits a 3:4 (width:height) area using at most 30/44 of the screen height, with
            // integer arithmetic. Example: 1080 by 1920 gives 1920*30/44 = 1309, below 1080*4/3 =
            // 1440, so height 1309, width 1309*3/4 = 981 and x offset (1080-981)/2 = 49. On 1080
            // by 2340, 2340*30/44 = 1595 is not below 1440, so the full width is kept and height
            // becomes 1440.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            viewWidth = displayMetrics.widthPixels;
            viewHeight = displayMetrics.heightPixels;
            if (viewHeight * 30 / 44 < viewWidth * 4 / 3) {

                viewHeight = viewHeight * 30 / 44;
                viewOffsetX = (viewWidth - viewHeight * 3/4) / 2;
                viewOffsetY = 0;
                viewWidth = viewHeight * 3/4;

            } else {

                viewHeight = viewWidth * 4 / 3;
                viewOffsetX = 0;
                viewOffsetY = 0;
            }

            // open a floating view to display preivew and draw face keypoints
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            layoutParams = new WindowManager.LayoutParams();

            // TYPE_APPLICATION_OVERLAY is required from Android O for windows drawn over other
            // apps; older versions use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            } else {

                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            // The window takes no key focus and lets touches outside it pass to the apps behind.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            layoutParams.width = viewWidth;
            layoutParams.height = viewHeight;

            layoutParams.x = viewOffsetX;
            layoutParams.y = viewOffsetY;

            isDrawing = false;

            if (faceTracking == null) {

                // The engine is given this fixed path on external storage.
                faceTracking = new FaceTracking("/sdcard/JalvatraFaceTracking/models");
            }

            // Must follow the layoutParams setup, since initOverlay adds the window with these
            // parameters.
            initOverlay();

            startTime = System.currentTimeMillis();
            checkTimer.schedule(checkTimerTask, 60 * 1000, 60 * 1000);  // tick every minute

        } catch (Exception e) {
        }
    }

    /**
     * Releases what onCreate started: the tick timer, the drawing thread and the overlay window.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            isServiceRunning = false;
            checkTimer.cancel();

            if (handlerThread != null) {

                // quit stops the looper and drops any draw message still queued.
                handlerThread.quit();
            }

            if (floatingView != null) {

                windowManager.removeView(floatingView);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    private void onTimerTick() {

        try {

            elapsedTicks++;

            // ticks count up until currentInterval is reached, then resume() is called and the counter
            // resets through updateInterval.
            if (elapsedTicks >= currentInterval) {

                faceTracking.resume();

                // update next interval
                updateInterval(level1Interval, level2Interval, level3Interval);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Picks the interval from total run time: up to one hour uses n1, over one and up to three
     * hours n2, beyond that n3. Example: after 90 minutes (5,400,000 ms) the middle branch picks
     * n2.
     */
    private void updateInterval(int n1, int n2, int n3) {

        try {

            long currentTime = System.currentTimeMillis();

            long totalRunTime = currentTime - startTime;

            // reset counts
            elapsedTicks = 0;

            if (totalRunTime <= 1 * 60 * 60 * 1000) {

                currentInterval = n1;

            } else if (totalRunTime > 1 * 60 * 60 * 1000 && totalRunTime <= 3 * 60 * 60 * 1000) {

                currentInterval = n2;

            } else {

                currentInterval = n3;
            }

        } catch (Exception e) {
        }
    }


    /**
     * Builds the overlay only on Android M or later with overlay permission granted; otherwise
     * floatingView, handler, paint and the buffers stay null.
     */
    private void initOverlay() {

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {

                // add a preview window to windowManager
                floatingView = LayoutInflater.from(this).inflate(R.layout.face_display, null);
                cameraSurfaceView = (SurfaceView) floatingView.findViewById(R.id.camera_display_surfaceview);
                faceSurfaceView = (SurfaceView) floatingView.findViewById(R.id.face_display_surfaceview);
                faceSurfaceView.setZOrderOnTop(true); // 必须调用此方法，才能将SurfaceView至于Camera的SurfaceView之上（否则将看不到画面），并进行透明显示
                faceSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                surfaceHolder = cameraSurfaceView.getHolder(); // surfaceHolder用于底层SurfaceView，用于显示摄像头画面

                // Camera lifetime follows this surface: opened on creation, reconfigured on each
                // size change, released on destruction.
                surfaceHolder.addCallback(new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        camera = null;
                        openCamera(cameraFacing);
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format,
                                               int width, int height) {

                        // Scales the 480 by 640 frame space to fill the surface; e.g. a 960 by
                        // 1280 surface gives a scale of 2 on both axes.
                        drawMatrix.setScale((float)width / (float)previewHeight, (float)height / (float)previewWidth);
                        // Reapplies camera parameters and restarts preview after every size
                        // change.
                        configureCamera();
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {

                        // The callback is removed before stopping so no frame is delivered for a
                        // released camera.
                        if (camera != null) {
                            camera.setPreviewCallback(null);
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }

                        isPreviewing = 0;
                    }
                });

                // Two bytes per pixel, 614,400 bytes; every preview frame must fit, since
                // onPreviewFrame copies the whole frame into this array.
                int bufferSize = previewWidth * previewHeight * 2;
                previewBuffer = new byte[bufferSize];
                processBuffer = new byte[bufferSize];

                // Makes the first frame after setup go to startTracking.
                frameCount = 0;

                // init default color, thickness and style of drawing
                paint = new Paint();
                paint.setColor(Color.rgb(57, 138, 243));     // default blue color for keypoints
                paint.setStrokeWidth(2);// thickness
                paint.setStyle(Paint.Style.FILL);

                handlerThread = new HandlerThread("DrawFacePointsThread");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper()) {    // handle messages from handlerThread

                    @Override
                    public void handleMessage(Message msg) {

                        // Message 100 signals that a new frame is waiting in previewBuffer.
                        if (msg.what == 100) {

                            synchronized (frameLock) {

                                if (!isDrawing) {

                                    drawFacePoints();
                                }
                            }
                        }
                    }
                };


                // Set before addView: the callback is stored now and attached by configureCamera
                // once surface creation opens the camera, and its frames post to the handler
                // created above.
                setPreviewCallback(new Camera.PreviewCallback() {

                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {

                        synchronized (previewBuffer) {

                            System.arraycopy(data, 0, previewBuffer, 0, data.length);
                        }

                        // Removing any still-queued message keeps at most one draw pending. Frames
                        // that arrive faster than drawing are skipped, and the drawing thread
                        // always picks up the newest frame.
                        handler.removeMessages(100);
                        handler.sendEmptyMessage(100);
                    }
                });

                // Adding the view creates its surfaces, which fires the surface callbacks above
                // and opens the camera.
                windowManager.addView(floatingView, layoutParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the drawing thread for each handled frame message. Tracking advances even when the
     * face surface is not ready, because the surface check comes after processing.
     */
    private void drawFacePoints() {

        try {

            synchronized (previewBuffer) {

                // Copied under the lock so the camera callback can write the next frame while
                // tracking reads this one.
                System.arraycopy(previewBuffer, 0, processBuffer, 0, previewBuffer.length);
            }

            // mirror
            boolean mirror = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);

            if (frameCount == 0) {

                faceTracking.startTracking(processBuffer, previewHeight, previewWidth);

            } else {

                faceTracking.processFrame(processBuffer, previewHeight, previewWidth);
            }

            frameCount += 1;

            if (!faceSurfaceView.getHolder().getSurface().isValid()) {
                return;
            }

            Canvas canvas = faceSurfaceView.getHolder().lockCanvas();

            if (canvas == null) return;

            // Clears the previous frame's points so the transparent overlay shows only the current
            // result.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // From here on, drawing coordinates are in the 480 by 640 frame space, and drawMatrix
            // maps them to surface pixels.
            canvas.setMatrix(drawMatrix);

            // draw face points below:
            TrackingResult trackingResult = faceTracking.getTrackingResult();

            if (trackingResult != null) {


                // correct position because of rotation
                boolean isRotation270 = (cameraInfo.orientation == 270);

                // set rectangle
                Rect rect = new Rect(previewHeight - trackingResult.left, trackingResult.top,
                        previewHeight - trackingResult.right, trackingResult.bottom);

                // set points list (106 keypoints)
                PointF[] points = new PointF[106];
                for (int i = 0; i < 106; ++i) {

                    // Keypoints are stored as interleaved x,y pairs, so landmarks must hold at least 212
                    // values.
                    points[i] = new PointF(trackingResult.landmarks[2*i], trackingResult.landmarks[2*i+1]);
                }

                // One flag per keypoint, passed to DrawUtil.drawPoints: 0 for the 22 indices
                // listed below and 1 for the rest.
                float[] visible = new float[106];

                for (int i = 0; i < points.length; ++i) {

                    // the keypoints listed here are not drawn
                    if (i == 1 || i == 12 || i == 34 || i == 55 ||
                            i == 3 || i == 53 || i == 67 || i == 104 ||
                            i == 51 || i == 41 || i == 105 || i == 43 ||
                            i == 85 || i == 47 || i == 40 || i == 63 ||
                            i == 36 || i == 103 || i == 25 || i == 2 ||
                            i == 66 || i == 49) {

                        visible[i] = 0.0f;

                    } else {

                        visible[i] = 1.0f;
                    }

                    // With sensor orientation 270, each x is flipped across the 480-wide frame;
                    // e.g. x = 100 becomes 380.
                    if (isRotation270) {

                        points[i].x = previewHeight - points[i].x;
                    }
                }

                // draw face keypoints on tracking face if there is
                DrawUtil.drawPoints(canvas, paint, points, visible, previewHeight, previewWidth, mirror);
            }

            // Posts the canvas whether or not a result was drawn, so a frame without a face leaves
            // the overlay cleared.
            faceSurfaceView.getHolder().unlockCanvasAndPost(canvas);

        } catch (Exception e) {
        }

    }

    // open camera
    private void openCamera(int whichCamera) {

        try {

            // release camera if camera already opened
            if (camera != null) {

                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            // Opens the first camera with the requested facing; if opening throws, the loop moves
            // on to the next camera with that facing. One CameraInfo object is refilled each pass,
            // and the break keeps it describing the opened camera.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {

                Camera.getCameraInfo(i, cameraInfo);

                if (cameraInfo.facing == whichCamera) {

                    try {

                        camera = Camera.open(i);
                        this.cameraInfo = cameraInfo;
                        break;

                    } catch (RuntimeException e) {

                        e.printStackTrace();
                        camera = null;
                    }
                }
            }

            // config camera
            try {

                // set preview display
                camera.setPreviewDisplay(surfaceHolder);
                // If attaching the preview surface fails, the camera is released and left null.
                configureCamera();

            } catch (Exception ex) {

                if (camera != null) {

                    camera.release();
                    camera = null;
                }
            }

        } catch (Exception ex) {
        }
    }

    // configure camera
    private void configureCamera() {

        try {

            isPreviewing = 1;

            // Called from openCamera and from surfaceChanged, so the whole parameter set and the
            // preview callback are applied again each time.
            if (camera != null) {

                final Camera.Parameters parameters = camera.getParameters();

                List<String> flashModes = parameters.getSupportedFlashModes();

                // Flash is turned off only when the device lists that mode.
                if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {

                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }

                List<Camera.Size> picSizes = camera.getParameters().getSupportedPictureSizes();

                parameters.setPreviewSize(previewWidth, previewHeight);

                Camera.Size pictureSize = null;

                // pick the first picture size that is at least 1280 wide
                for (int i = 0; i < picSizes.size(); i++) {

                    Camera.Size size = picSizes.get(i);

                    if (pictureSize == null && size.width >= 1280) {

                        pictureSize = size;
                    }
                }

                if (pictureSize != null) {

                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                }

                // Any orientation other than landscape, including undefined, counts as portrait.
                boolean isPortrait = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);

                if (isPortrait) {

                    parameters.set("orientation", "portrait");
                    parameters.set("rotation", 90); // change camera capture direction, 90 degrees
                    // The front camera uses 360 minus the sensor orientation and the back camera
                    // the sensor orientation itself; e.g. a front sensor at 270 gives 90.
                    int displayOrientation = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? 360 - cameraInfo.orientation : cameraInfo.orientation;
                    camera.setDisplayOrientation(displayOrientation); // set camera display direction

                } else {

                    parameters.set("orientation", "landscape");
                    camera.setDisplayOrientation(0);

                }

                // Focus mode is set only for the back camera, preferring continuous-video when the
                // device lists it.
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                    if (parameters.getSupportedFocusModes().contains("continuous-video")) {

                        parameters.setFocusMode("continuous-video"); // set continuous focus mode
                    } else {

                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }

                camera.setParameters(parameters);

                // set callback for preview frames
                camera.setPreviewCallback(previewCallback);

                camera.startPreview(); // start preview
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    // set preview callback
    public void setPreviewCallback(Camera.PreviewCallback cb) {

        try {

            // Stored so configureCamera can attach it to any camera opened later; attached at once
            // if a camera is already open.
            previewCallback = cb;

            if (camera != null) {

                camera.setPreviewCallback(cb);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Moves the overlay by the finger's movement since the last move event; a release within 5 px
     * of the press counts as a tap and calls faceTracking.pause().
     */
    private class DragTouchListener implements View.OnTouchListener {

        /**
         * touchStartX/Y hold the previous event's position and advance on each move; touchLastX/Y
         * keep the press position for the tap test.
         */
        private int touchStartX;
        private int touchStartY;
        private int touchLastX;
        private int touchLastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    touchStartX = (int) event.getRawX();
                    touchStartY = (int) event.getRawY();

                    touchLastX = (int) event.getRawX();
                    touchLastY = (int) event.getRawY();

                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    // calculate offset
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // Example: previous event at (100, 200), now (130, 190): the window moves by
                    // (30, -10), and (130, 190) becomes the new reference.
                    int dx = x - touchStartX;
                    int dy = y - touchStartY;
                    touchStartX = x;
                    touchStartY = y;

                    // update view coordinate
                    layoutParams.x = layoutParams.x + dx;
                    layoutParams.y = layoutParams.y + dy;
                    windowManager.updateViewLayout(v, layoutParams);

                    break;
                }
                case MotionEvent.ACTION_UP: {

                    // a release close to the press position counts as a tap
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // Example: press at (100, 200) and release at (103, 198) differ by less than 5
                    // on both axes, so this counts as a tap.
                    if (Math.abs(x - touchLastX) < 5 && Math.abs(y - touchLastY) < 5) {

                        faceTracking.pause();
                    }

                    break;
                }
            }

            return false;
        }
    }
}
