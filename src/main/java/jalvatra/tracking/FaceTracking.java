/*
 * Wraps a native face tracker and turns its per-frame landmarks into drowsiness and distraction
 * warnings. The caller passes each camera frame to processFrame. That method updates the native
 * session and keeps the largest tracked face as the current TrackingResult. While baselineEarBin0
 * is 0 it averages an eye-opening ratio over ten frames to seed sixteen baseline bins; after that
 * each frame runs the blink/closed-eye, yawn, head-turn and head-stillness checks in that order,
 * raising an alert with state code 0 to 3 when the activity enables that check. The checks share
 * fields, and the frame counters of the timed checks are static, so every instance shares them.
 */
package jalvatra.tracking;

import android.content.Context;

import com.sample.fatiguedrivingdetection.FaceTrackerActivity;
import com.sample.fatiguedrivingdetection.MyApplication;
import com.sample.fatiguedrivingdetection.WarningAlert;

public class FaceTracking {
    /**
     * Native session handle from createSession; every other native call takes it, and finalize
     * releases it.
     */
    private long sessionHandle = 0;
    private final String tag = "FaceTracking";
    /**
     * Largest face from the latest processFrame, or null after a frame with no face; every
     * landmark helper reads it, so they need a non-null result.
     */
    private TrackingResult result;

    /**
     * Static, so these eye counters and the start time are shared by every instance and carry over
     * to a new FaceTracking.
     */
    static int closedEyeFrames = 0, openEyeFrames = 0;
    static long blinkStartTime;
    private long eyeClosedDuration;
    /**
     * Mouth ratio above which detectYawn counts a frame as a yawn frame.
     */
    static double yawnThreshold = 0.5;
    static int yawnFrames = 0, noYawnFrames = 0;
    static long yawnStartTime;
    private long yawnDuration;
    /**
     * Also static: left, right and still frame counts for detectHeadTurn, shared across instances.
     */
    static int headTurnLeftFrames = 0, headTurnRightFrames = 0, headStillFrames = 0;
    static long headTurnStartTime;
    private long headTurnDuration;
    /**
     * Durations set by setThresholds; the checks multiply them by 1000 to compare with elapsed
     * milliseconds.
     */
    private int eyeClosedSeconds = 1;
    private int yawnSeconds = 2;
    private int headTurnSeconds = 5;

    long stillStartTime;
    private long stillDuration;
    /**
     * Stillness duration in minutes; detectHeadStill multiplies it by 60000.
     */
    private int stillMinutes = 2;
    private Context context;
    /**
     * Raw eye ratios, each the sum of three landmark distances divided by a fourth; written during
     * calibration and by detectBlink.
     */
    double leftEyeRatio;
    double rightEyeRatio;
    double faceRatio;

    /**
     * Opens the native session from the model argument; the static block has already loaded the
     * native library by the time this runs.
     */
    public FaceTracking(String model) {
        sessionHandle = createSession(model);
        context = MyApplication.getAppContext();
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native session only when the object is garbage collected.
        super.finalize();
        releaseSession(sessionHandle);
    }

    /**
     * Returns the handle that all the other native methods take.
     */
    public static native long createSession(String name);

    public static native void update(byte[] data, int width, int height, long handle);

    public static native void releaseSession(long handle);

    public static native int getTrackingNum(long handle);

    /**
     * processFrame calls the index-based methods with indices from 0 to getTrackingNum minus one.
     */
    public static native int[] getTrackingLocationByIndex(int i, long handle);

    public static native int getTrackingIDByIndex(int i, long handle);

    public static native int[] getTrackingLandmarkByIndex(int i, long handle);

    public static native void initTracking(byte[] data, int width, int height, long handle);

    /**
     * Passes a frame to native initTracking on the same session that processFrame updates.
     */
    public void startTracking(byte[] data, int width, int height) {
        initTracking(data, width, height, sessionHandle);
    }

    /**
     * Runs once per frame: updates the tracker, picks a face, then either calibrates or runs the
     * checks. Any Exception is swallowed, so a failing frame leaves the fields as they were when
     * it stopped.
     */
    public void processFrame(byte[] data, int width, int height) {
        try {
            update(data, width, height, sessionHandle);
            int num = getTrackingNum(sessionHandle);
            // With no face the result is cleared and no check runs, so the timed counters keep
            // their values until a face returns.
            if (num == 0) {
                result = null;
            } else {
                int[] location = {0, 0, 0, 0};
                int[] landmark;
                int i_max = 0;
                float s_max = 0;
                int id = 0;
                // Keeps the index with the largest product of location[2] and location[3]; with
                // one face the test is skipped and index 0 stays. Ties keep the earlier index
                // because the test is strictly greater. Example: 100x120 = 12000 beats 80x90 =
                // 7200.
                for (int i = 0; i < num; i++) {
                    location = getTrackingLocationByIndex(i, sessionHandle);
                    id = getTrackingIDByIndex(i, sessionHandle);
                    if (num > 1) {
                        float s = location[2] * location[3];
                        if (s > s_max) {
                            s_max = s;
                            i_max = i;
                        }
                    }
                }
                // Re-reads location and id for the chosen index, since the loop left them at the
                // last face.
                location = getTrackingLocationByIndex(i_max, sessionHandle);
                id = getTrackingIDByIndex(i_max, sessionHandle);
                landmark = getTrackingLandmarkByIndex(i_max, sessionHandle);
                result = new TrackingResult(location[0], location[1], location[2], location[3], landmark, id);
                // Calibration: while bin 0 is still 0, no check runs and each frame adds the mean
                // of the two raw eye ratios to initRatioSum.
                if (baselineEarBin0 == 0) {
                    leftEyeRatio = (landmarkDistance(1, 12) + landmarkDistance(34, 3) + landmarkDistance(53, 67)) / landmarkDistance(94, 59);

                    rightEyeRatio = (landmarkDistance(104, 51) + landmarkDistance(41, 43) + landmarkDistance(85, 47)) / landmarkDistance(27, 20);

                    initRatioSum += (leftEyeRatio + rightEyeRatio) / 2;
                    initFrameCount++;

                    // After ten frames the mean seeds every bin: bins 0 to 4 get the mean, 5 to 9
                    // get 1.1 times it, 10 to 15 get 1.2 times it. Example: mean 0.30 gives 0.30,
                    // 0.33 and 0.36. A non-zero mean sends later frames to the else branch.
                    if (initFrameCount == 10) {
                        baselineEarBin0 = initRatioSum / initFrameCount;
                        baselineEarBin1 = baselineEarBin2 = baselineEarBin3 = baselineEarBin4 = baselineEarBin0;
                        baselineEarBin5 = baselineEarBin6 = baselineEarBin7 = baselineEarBin8 = baselineEarBin9 = 1.1 * baselineEarBin0;
                        baselineEarBin10 = baselineEarBin11 = baselineEarBin12 = baselineEarBin13 = baselineEarBin14 = 1.2 * baselineEarBin0;
                        baselineEarBin15 = 1.2 * baselineEarBin0;
                        initFrameCount = 0;
                    }
                } else {
                    // Order matters: detectBlink reads headTurnRatio and the stability samples
                    // written by detectHeadTurn on the previous frame. Each detector is called
                    // before its flag test, so its counters advance even when that alert is
                    // switched off.
                    if (detectBlink() && FaceTrackerActivity.instance.eyeOpen == 1) {

                        WarningAlert.trigger(context);
                        FaceTrackerActivity.instance.showWarningState(0);
                    }
                    if (detectYawn() && FaceTrackerActivity.instance.yawnOpen == 1) {

                        WarningAlert.trigger(context);
                        FaceTrackerActivity.instance.showWarningState(1);
                    }
                    if (detectHeadTurn() && FaceTrackerActivity.instance.headOpen == 1) {

                        WarningAlert.trigger(context);
                        FaceTrackerActivity.instance.showWarningState(2);
                    }
                    if (detectHeadStill() && FaceTrackerActivity.instance.wanderOpen == 1) {

                        WarningAlert.trigger(context);
                        FaceTrackerActivity.instance.showWarningState(3);
                    }
                    // Sends the latest ratios and durations to the activity on every
                    // post-calibration frame, whether or not an alert fired.
                    FaceTrackerActivity.instance.updateSensorProgress(earThreshold, eyeAspectRatio, mouthRatio, headTurnRatio, eyeClosedDuration, yawnDuration, headTurnDuration, stillDuration);
                }

            }

        } catch (Exception ex) {
        }

    }

    /**
     * Returns the face chosen by the last processFrame that got that far, or null after a frame
     * with no face.
     */
    public TrackingResult getTrackingResult() {
        return result;
    }

    /**
     * Only forwards to the activity; no tracking state changes here or in resume.
     */
    public void pause() {
        FaceTrackerActivity.instance.restartIfPaused();
    }

    public void resume() {
        FaceTrackerActivity.instance.showAlarmTime();
    }


    /**
     * Stores the durations and picks the head-turn bounds from phonePosition: 0 gives 0.8 and 4.5,
     * 1 gives 0.5 and 2, any other value gives 0.3 and 1.25. Example: with position 1 a ratio of
     * 2.3 is at or above the high bound and counts as a right turn.
     */
    public void setThresholds(int closeEyeSec, int yawnSec, int headSec, int remindMin, int phonePosition) {
        try {
            eyeClosedSeconds = closeEyeSec;
            yawnSeconds = yawnSec;
            headTurnSeconds = headSec;
            stillMinutes = remindMin;
            if (phonePosition == 0) {
                headTurnHighRatio = 4.5;
                headTurnLowRatio = 0.8;
            } else if (phonePosition == 1) {
                headTurnHighRatio = 2;
                headTurnLowRatio = 0.5;
            } else {
                headTurnHighRatio = 1.25;
                headTurnLowRatio = 0.3;
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Eye ratio divided by currentBaselineEar, so about 1 means eyes as open as the baseline;
     * compared with earThreshold.
     */
    double eyeAspectRatio = 0;
    double prevEyeAspectRatio = 0;
    /**
     * blinkBaseline holds the value where the current fall began; blinkFrames counts falling
     * frames; blinkThreshold holds the lowest value of an accepted dip; blinkCountdown counts
     * frames down to the reopen test.
     */
    double blinkBaseline = 0;
    int blinkFrames = 0;
    int blinkCountdown = 0;
    double blinkThreshold = 0;
    double maxEyeAspectRatio = 0;
    /**
     * Calibration accumulators used by processFrame until the bins are seeded.
     */
    int initFrameCount = 0;
    double initRatioSum = 0;

    // Baseline eye ratios per bin, chosen by head turn ratio and face ratio; they adapt as frames come in.
    private static final int SAMPLES_PER_BIN = 10;

    /**
     * Bins 0 to 4 serve headTurnRatio in (0.8, 1.25), 5 to 9 the next band, 10 to 14 the widest
     * band, each split into five by face ratio; bin 15 takes every other ratio.
     */
    double baselineEarBin0 = 0;
    double baselineEarBin1 = 0;
    double baselineEarBin2 = 0;
    double baselineEarBin3 = 0;
    double baselineEarBin4 = 0;

    double baselineEarBin5 = 0;
    double baselineEarBin6 = 0;
    double baselineEarBin7 = 0;
    double baselineEarBin8 = 0;
    double baselineEarBin9 = 0;

    double baselineEarBin10 = 0;
    double baselineEarBin11 = 0;
    double baselineEarBin12 = 0;
    double baselineEarBin13 = 0;
    double baselineEarBin14 = 0;

    double baselineEarBin15 = 0;

    /**
     * Baseline picked by the last detectBlink call; the next call divides by it, so each frame's
     * ratio uses the bin picked on the frame before.
     */
    double currentBaselineEar = 0;
    /**
     * Counts start at SAMPLES_PER_BIN, so the seeded value weighs as ten samples and early frames
     * move it less; once a count reaches 6000 that bin no longer changes.
     */
    int binCount0 = SAMPLES_PER_BIN;
    int binCount1 = SAMPLES_PER_BIN;
    int binCount2 = SAMPLES_PER_BIN;
    int binCount3 = SAMPLES_PER_BIN;
    int binCount4 = SAMPLES_PER_BIN;

    int binCount5 = SAMPLES_PER_BIN;
    int binCount6 = SAMPLES_PER_BIN;
    int binCount7 = SAMPLES_PER_BIN;
    int binCount8 = SAMPLES_PER_BIN;
    int binCount9 = SAMPLES_PER_BIN;

    int binCount10 = SAMPLES_PER_BIN;
    int binCount11 = SAMPLES_PER_BIN;
    int binCount12 = SAMPLES_PER_BIN;
    int binCount13 = SAMPLES_PER_BIN;
    int binCount14 = SAMPLES_PER_BIN;
    int binCount15 = SAMPLES_PER_BIN;

    /**
     * detectBlink sets 0.77, 0.78 or 0.8 by head-turn band and leaves it unchanged in the bin-15
     * case, so 0.75 applies only until the first banded frame.
     */
    double earThreshold = 0.75;
    /**
     * Time of the last counted blink; a new dip is armed only more than 500 ms later.
     */
    long lastBlinkTime = 0;

    double mouthRatio = 0;
    double headTurnRatio = 0;
    /**
     * Head-turn bounds for detectHeadTurn, replaced by setThresholds.
     */
    double headTurnLowRatio = 0.5;
    double headTurnHighRatio = 2.0;

    /**
     * Snapshots taken every seventh detectHeadTurn call; older holds the snapshot before the most
     * recent one.
     */
    double lastHeadTurnRatio = 0, olderHeadTurnRatio = 0;
    /**
     * Calls since the last snapshot, 0 to 6; detectBlink divides differences by sampleCount + 7,
     * so more frames since the older snapshot allow a larger change. Example: sampleCount 3 gives
     * a divisor of 10, so the head ratio may differ by up to 0.1.
     */
    int sampleCount = 0;

    double eyeRatioSample = 0, lastEyeRatioSample = 0, olderEyeRatioSample = 0;
    double faceRatioSample = 0, lastFaceRatioSample = 0, olderFaceRatioSample = 0;

    /**
     * Landmarks form a flat array of x,y pairs, so point k sits at 2k and 2k+1; returns the
     * straight-line distance. Example: (10,20) and (13,24) give 5. In callers, a zero divisor
     * distance gives Infinity or NaN rather than an exception.
     */
    public double landmarkDistance(int previous, int next) {

        double x = Math.abs(result.landmarks[previous * 2] - result.landmarks[next * 2]);
        double y = Math.abs(result.landmarks[previous * 2 + 1] - result.landmarks[next * 2 + 1]);

        return Math.sqrt(x * x + y * y);
    }

    /**
     * x difference only.
     */
    public double horizontalDistance(int previous, int next) {
        return Math.abs(
                result.landmarks[previous * 2] - result.landmarks[next * 2]
        );
    }

    /**
     * y difference only.
     */
    public double verticalDistance(int previous, int next) {
        return Math.abs(
                result.landmarks[previous * 2 + 1] - result.landmarks[next * 2 + 1]
        );
    }

    /**
     * Updates the adaptive baseline and the blink counter, then times eye closure. The Runnable is
     * run at once on the calling thread, so its body is a block that writes fields. Returns true
     * only on the frame where closure reaches eyeClosedSeconds with at least 90 percent closed
     * frames.
     */
    public boolean detectBlink() {
        boolean detected = false;
        try {
            new Runnable() {
                @Override
                public void run() {
                    leftEyeRatio = (landmarkDistance(1, 12) + landmarkDistance(34, 3) + landmarkDistance(53, 67)) / landmarkDistance(94, 59);

                    rightEyeRatio = (landmarkDistance(104, 51) + landmarkDistance(41, 43) + landmarkDistance(85, 47)) / landmarkDistance(27, 20);

                    // Ratio of two distances sharing point 69; it selects the bin within the
                    // head-turn band.
                    faceRatio = landmarkDistance(0, 69) / landmarkDistance(21, 69);

                    // On the first frame after calibration currentBaselineEar is still 0, so this
                    // ratio is infinite and fails every bin's below-3 test.
                    eyeAspectRatio = (leftEyeRatio + rightEyeRatio) / (2 * currentBaselineEar);

                    // Band 1 uses threshold 0.77; face ratio splits at 2.1, 2.4, 2.7 and 3, and 3
                    // or above (or NaN) falls to the last bin of the band.
                    if (headTurnRatio > 0.8 && headTurnRatio < 1.25) {
                        if (faceRatio < 2.1) {
                            if (binCount0 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin0 && eyeAspectRatio < 3) {
                                binCount0++;
                                // new = old x (n - 1 + ratio) / n. Example: old 0.30, n rising to
                                // 11, ratio 1.1 gives 0.30 x 11.1 / 11 ≈ 0.3027. A frame feeds a
                                // bin only when its ratio is above 0.9 times the bin value and
                                // below 3.
                                baselineEarBin0 = baselineEarBin0 * (binCount0 - 1) / binCount0 + eyeAspectRatio * baselineEarBin0 / binCount0;
                            }
                            currentBaselineEar = baselineEarBin0;
                        } else if (faceRatio >= 2.1 && faceRatio < 2.4) {
                            if (binCount1 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin1 && eyeAspectRatio < 3) {
                                binCount1++;
                                baselineEarBin1 = baselineEarBin1 * (binCount1 - 1) / binCount1 + eyeAspectRatio * baselineEarBin1 / binCount1;
                            }
                            currentBaselineEar = baselineEarBin1;
                        } else if (faceRatio >= 2.4 && faceRatio < 2.7) {
                            if (binCount2 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin2 && eyeAspectRatio < 3) {
                                binCount2++;
                                baselineEarBin2 = baselineEarBin2 * (binCount2 - 1) / binCount2 + eyeAspectRatio * baselineEarBin2 / binCount2;
                            }
                            currentBaselineEar = baselineEarBin2;
                        } else if (faceRatio >= 2.7 && faceRatio < 3) {
                            if (binCount3 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin3 && eyeAspectRatio < 3) {
                                binCount3++;
                                baselineEarBin3 = baselineEarBin3 * (binCount3 - 1) / binCount3 + eyeAspectRatio * baselineEarBin3 / binCount3;
                            }
                            currentBaselineEar = baselineEarBin3;

                        } else {
                            if (binCount4 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin4 && eyeAspectRatio < 3) {
                                binCount4++;
                                baselineEarBin4 = baselineEarBin4 * (binCount4 - 1) / binCount4 + eyeAspectRatio * baselineEarBin4 / binCount4;

                            }
                            currentBaselineEar = baselineEarBin4;
                        }

                        earThreshold = 0.77;

                    } else if ((headTurnRatio > 0.65 && headTurnRatio <= 0.8) || (headTurnRatio >= 1.25 && headTurnRatio < 1.50)) {
                        if (faceRatio < 2.1) {
                            if (binCount5 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin5 && eyeAspectRatio < 3) {
                                binCount5++;
                                baselineEarBin5 = baselineEarBin5 * (binCount5 - 1) / binCount5 + eyeAspectRatio * baselineEarBin5 / binCount5;
                            }
                            currentBaselineEar = baselineEarBin5;
                        } else if (faceRatio >= 2.1 && faceRatio < 2.4) {
                            if (binCount6 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin6 && eyeAspectRatio < 3) {
                                binCount6++;
                                baselineEarBin6 = baselineEarBin6 * (binCount6 - 1) / binCount6 + eyeAspectRatio * baselineEarBin6 / binCount6;
                            }
                            currentBaselineEar = baselineEarBin6;
                        } else if (faceRatio >= 2.4 && faceRatio < 2.7) {
                            if (binCount7 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin7 && eyeAspectRatio < 3) {
                                binCount7++;
                                baselineEarBin7 = baselineEarBin7 * (binCount7 - 1) / binCount7 + eyeAspectRatio * baselineEarBin7 / binCount7;
                            }
                            currentBaselineEar = baselineEarBin7;
                        } else if (faceRatio >= 2.7 && faceRatio < 3) {
                            if (binCount8 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin8 && eyeAspectRatio < 3) {
                                binCount8++;
                                baselineEarBin8 = baselineEarBin8 * (binCount8 - 1) / binCount8 + eyeAspectRatio * baselineEarBin8 / binCount8;
                            }
                            currentBaselineEar = baselineEarBin8;

                        } else {
                            if (binCount9 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin9 && eyeAspectRatio < 3) {
                                binCount9++;
                                baselineEarBin9 = baselineEarBin9 * (binCount9 - 1) / binCount9 + eyeAspectRatio * baselineEarBin9 / binCount9;

                            }
                            currentBaselineEar = baselineEarBin9;
                        }

                        earThreshold = 0.78;

                    } else if ((headTurnRatio > 0.1 && headTurnRatio <= 0.65) || (headTurnRatio >= 1.5 && headTurnRatio < 9)) {
                        if (faceRatio < 2.1) {
                            if (binCount10 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin10 && eyeAspectRatio < 3) {
                                binCount10++;
                                baselineEarBin10 = baselineEarBin10 * (binCount10 - 1) / binCount10 + eyeAspectRatio * baselineEarBin10 / binCount10;
                            }
                            currentBaselineEar = baselineEarBin10;
                        } else if (faceRatio >= 2.1 && faceRatio < 2.4) {
                            if (binCount11 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin11 && eyeAspectRatio < 3) {
                                binCount11++;
                                baselineEarBin11 = baselineEarBin11 * (binCount11 - 1) / binCount11 + eyeAspectRatio * baselineEarBin11 / binCount11;
                            }
                            currentBaselineEar = baselineEarBin11;
                        } else if (faceRatio >= 2.4 && faceRatio < 2.7) {
                            if (binCount12 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin12 && eyeAspectRatio < 3) {
                                binCount12++;
                                baselineEarBin12 = baselineEarBin12 * (binCount12 - 1) / binCount12 + eyeAspectRatio * baselineEarBin12 / binCount12;
                            }
                            currentBaselineEar = baselineEarBin12;
                        } else if (faceRatio >= 2.7 && faceRatio < 3) {
                            if (binCount13 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin13 && eyeAspectRatio < 3) {
                                binCount13++;
                                baselineEarBin13 = baselineEarBin13 * (binCount13 - 1) / binCount13 + eyeAspectRatio * baselineEarBin13 / binCount13;
                            }
                            currentBaselineEar = baselineEarBin13;

                        } else {
                            if (binCount14 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin14 && eyeAspectRatio < 3) {
                                binCount14++;
                                baselineEarBin14 = baselineEarBin14 * (binCount14 - 1) / binCount14 + eyeAspectRatio * baselineEarBin14 / binCount14;

                            }
                            currentBaselineEar = baselineEarBin14;
                        }

                        earThreshold = 0.8;

                    } else {
                        // Takes ratios of 0.1 or less, 9 or more, or NaN; a zero ratio, as before
                        // detectHeadTurn has first run, does not update the bin.
                        if (binCount15 < 6000 && eyeAspectRatio > 0.90 * baselineEarBin15 && eyeAspectRatio < 3 && headTurnRatio != 0) {
                            binCount15++;
                            baselineEarBin15 = baselineEarBin15 * (binCount15 - 1) / binCount15 + eyeAspectRatio * baselineEarBin15 / binCount15;

                        }
                        currentBaselineEar = baselineEarBin15;
                    }

                    // Falling or flat ratio: count the frames and remember the value where the
                    // fall began.
                    if (eyeAspectRatio <= prevEyeAspectRatio) {
                        if (blinkFrames == 0)
                            blinkBaseline = prevEyeAspectRatio;
                        blinkFrames++;
                    } else {
                        // On the first rising frame a dip is armed if it fell for more than one
                        // frame, its lowest value is below threshold + 0.05 and below that
                        // fraction of the start value, more than 500 ms passed since the last
                        // blink, and the head, eye and face samples changed little. Example:
                        // threshold 0.77, start 1.0, lowest 0.70 passes both 0.82 tests.
                        if (blinkFrames > 1 && prevEyeAspectRatio < blinkBaseline * (earThreshold + 0.05) && prevEyeAspectRatio < earThreshold + 0.05
                                && (System.currentTimeMillis() - lastBlinkTime) > 500
                                && Math.abs(headTurnRatio - olderHeadTurnRatio) / (sampleCount + 7) < 0.01
                                && Math.abs(eyeRatioSample - olderEyeRatioSample) / (sampleCount + 7) < 1.0
                                && Math.abs(faceRatioSample - olderFaceRatioSample) / (sampleCount + 7) < 0.1) {
                            blinkThreshold = prevEyeAspectRatio;
                            // Set to 5 and decremented to 4 on this same frame, so the reopen test
                            // falls three frames later.
                            blinkCountdown = 5;
                            maxEyeAspectRatio = 0;
                        }
                        blinkFrames = 0;
                    }

                    maxEyeAspectRatio = maxEyeAspectRatio < eyeAspectRatio ? eyeAspectRatio : maxEyeAspectRatio;
                    blinkCountdown = blinkCountdown > 0 ? blinkCountdown - 1 : 0;
                    // Counts the blink if the eye reopened enough: ratio times (threshold + 0.06)
                    // must exceed the dip's lowest value. Example: threshold 0.77, lowest 0.70
                    // needs a ratio above about 0.843.
                    if (blinkCountdown == 1 && eyeAspectRatio * (earThreshold + 0.06) > blinkThreshold) {
                        lastBlinkTime = System.currentTimeMillis();
                        FaceTrackerActivity.instance.incrementBlinkCount();
                    }
                    prevEyeAspectRatio = eyeAspectRatio;
                }
            }.run();

            // The first closed frame stamps the start time; later ones measure elapsed time.
            // Example: eyeClosedSeconds 1, with 28 closed and 3 open frames over 1.2 s, gives
            // 28/31 ≈ 0.90 and fires.
            if (eyeAspectRatio < earThreshold) {
                closedEyeFrames++;
                if (closedEyeFrames == 1)
                    blinkStartTime = System.currentTimeMillis();
                else {
                    eyeClosedDuration = System.currentTimeMillis() - blinkStartTime;
                    if ((eyeClosedDuration >= eyeClosedSeconds * 1000) && !((closedEyeFrames * 1.0 / (closedEyeFrames + openEyeFrames)) < 0.9)) {
                        // Clearing the counters on firing means a closure that continues must last
                        // a full period again before the next alert.
                        closedEyeFrames = openEyeFrames = 0;
                        detected = true;
                    }
                }
            } else {
                openEyeFrames++;
                // Up to three open frames are tolerated inside a closure; the fourth clears the
                // counters and duration, so the next closed frame stamps a new start.
                if (openEyeFrames > 3) {
                    closedEyeFrames = openEyeFrames = 0;
                    eyeClosedDuration = 0;
                }
            }
        } catch (Exception ex) {
        }
        return detected;
    }

    /**
     * Uses the same timing scheme as eye closure, on the mouth ratio: three distances averaged
     * over a fourth. Example: 30, 33 and 27 over 50 give 90/150 = 0.6, a yawn frame. Returns true
     * once yawnSeconds pass with at least 90 percent yawn frames; four non-yawn frames reset the
     * timing.
     */
    public boolean detectYawn() {
        boolean detected = false;
        try {
            mouthRatio = (landmarkDistance(40, 63) + landmarkDistance(36, 103) + landmarkDistance(25, 2)) / (landmarkDistance(61, 42) * 3);

            if (mouthRatio > yawnThreshold) {
                yawnFrames++;
                if (yawnFrames == 1)
                    yawnStartTime = System.currentTimeMillis();
                else {
                    yawnDuration = System.currentTimeMillis() - yawnStartTime;
                    if ((yawnDuration >= yawnSeconds * 1000) && !((yawnFrames * 1.0 / (noYawnFrames + yawnFrames)) < 0.9)) {
                        noYawnFrames = yawnFrames = 0;
                        detected = true;
                    }
                }
            } else {
                noYawnFrames++;
                if (noYawnFrames > 3) {
                    noYawnFrames = yawnFrames = 0;
                    yawnDuration = 0;
                }
            }
        } catch (Exception ex) {
        }
        return detected;
    }

    //Head Pose Estimation
    public boolean detectHeadTurn() {
        boolean detected = false;
        try {
            new Runnable() {
                @Override
                public void run() {
                    // eyeRatioSample is the vertical share of the 49-66 distance times 100, so it
                    // lies between 0 and 100.
                    headTurnRatio = horizontalDistance(50, 66) / horizontalDistance(45, 49);
                    eyeRatioSample = verticalDistance(49, 66) * 100 / landmarkDistance(49, 66);
                    faceRatioSample = landmarkDistance(0, 69) / landmarkDistance(21, 69);

                    sampleCount++;

                    // Every seventh call shifts the snapshots and restarts the count.
                    if (sampleCount > 6) {
                        sampleCount = 0;

                        olderHeadTurnRatio = lastHeadTurnRatio;
                        lastHeadTurnRatio = headTurnRatio;

                        olderEyeRatioSample = lastEyeRatioSample;
                        lastEyeRatioSample = eyeRatioSample;

                        olderFaceRatioSample = lastFaceRatioSample;
                        lastFaceRatioSample = faceRatioSample;
                    }
                }
            }.run();

            if (headTurnRatio <= headTurnLowRatio || headTurnRatio >= headTurnHighRatio) {
                if (headTurnRatio <= headTurnLowRatio) {
                    headTurnLeftFrames++;
                    // Switching side clears the other side's count and returns false for that
                    // frame without timing it.
                    if (headTurnRightFrames > 0) {
                        headTurnRightFrames = 0;
                        return detected;
                    }
                } else {
                    headTurnRightFrames++;
                    if (headTurnLeftFrames > 0) {
                        headTurnLeftFrames = 0;
                        return detected;
                    }
                }

                // The first frame on a side stamps the start time; later frames compare elapsed
                // time and the turned share with headTurnSeconds and 90 percent.
                if (headTurnLeftFrames == 1 || headTurnRightFrames == 1)
                    headTurnStartTime = System.currentTimeMillis();
                else {
                    headTurnDuration = System.currentTimeMillis() - headTurnStartTime;
                    if (headTurnDuration >= headTurnSeconds * 1000 && !(((headTurnLeftFrames + headTurnRightFrames) * 1.0 / (headTurnLeftFrames + headTurnRightFrames + headStillFrames)) < 0.9)) {
                        headTurnLeftFrames = headTurnRightFrames = headStillFrames = 0;
                        detected = true;
                    }
                }
            } else {
                headStillFrames++;
                // More than three frames inside the bounds end the turn and clear its duration.
                if (headStillFrames > 3) {
                    headTurnLeftFrames = headTurnRightFrames = headStillFrames = 0;
                    headTurnDuration = 0;
                }
            }
        } catch (Exception ex) {
        }
        return detected;
    }

    // Detects that the head has not moved for the configured number of minutes.
    int stillFrameCount = 0, stillCount = 0, movedCount = 0;

    /**
     * Averages of the previous 20-frame window and running sums for the current one, for the same
     * three measures detectHeadTurn computes.
     */
    double prevAvgEyeRatio = 0, sumEyeRatio = 0;
    double prevAvgHeadRatio = 0, sumHeadRatio = 0;
    double prevAvgFaceRatio = 0, sumFaceRatio = 0;

    /**
     * A window is still when each average differs from the previous window's by less than these: 5
     * on the 0-100 eye scale, 0.1 on the two ratios.
     */
    double eyeRatioTolerance = 5;
    double headRatioTolerance = 0.1;
    double faceRatioTolerance = 0.1;

    /**
     * Works in windows of 21 calls: calls 1 to 20 add samples, and call 21 compares their averages
     * with the previous window's and starts a new window. Consecutive still windows extend a timed
     * run that fires once it exceeds stillMinutes. Example: with 2 minutes the run must pass
     * 120000 ms.
     */
    public boolean detectHeadStill() {
        boolean detected = false;
        try {
            stillFrameCount++;
            if (stillFrameCount > 20) {

                // The first window is compared with averages of zero.
                if ((Math.abs(prevAvgEyeRatio - sumEyeRatio / 20) < eyeRatioTolerance)
                        && (Math.abs(prevAvgHeadRatio - sumHeadRatio / 20) < headRatioTolerance)
                        && (Math.abs(prevAvgFaceRatio - sumFaceRatio / 20) < faceRatioTolerance)) {
                    stillCount++;
                    if (stillCount == 1)
                        stillStartTime = System.currentTimeMillis();
                    else {
                        stillDuration = System.currentTimeMillis() - stillStartTime;
                        if (stillDuration > (stillMinutes * 60000)) {
                            stillCount = movedCount = 0;
                            return true;
                        }
                    }
                } else {
                    movedCount++;
                    // A single moving window resets the still run.
                    if (movedCount > 0) {
                        stillCount = movedCount = 0;
                        stillDuration = 0;
                    }
                }

                // This window's averages become the reference for the next one.
                prevAvgEyeRatio = sumEyeRatio / 20;
                prevAvgHeadRatio = sumHeadRatio / 20;
                prevAvgFaceRatio = sumFaceRatio / 20;
                sumEyeRatio = sumHeadRatio = sumFaceRatio = 0;
                stillFrameCount = 0;
            } else {
                sumEyeRatio += verticalDistance(49, 66) * 100 / landmarkDistance(49, 66);
                sumHeadRatio += horizontalDistance(50, 66) / horizontalDistance(45, 49);
                sumFaceRatio += landmarkDistance(0, 69) / landmarkDistance(21, 69);
            }
        } catch (Exception ex) {
        }
        return detected;
    }

    static {
        // Loads the native library when the class is initialised, before the constructor or any
        // native method runs.
        System.loadLibrary("jalvatraTracking-lib");
    }

}
