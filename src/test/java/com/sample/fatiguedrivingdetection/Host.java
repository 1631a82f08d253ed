/*
 * Sets up the Robolectric environment that the screen tests launch FaceTrackerActivity into:
 * permissions, the overlay setting, a front camera, a media player that records every sound it
 * prepares, and a MainService that bindService hands back. Each test must call prepare first,
 * because it resets the static service flag, the sound list and the service controller used later.
 * launch and started build the activity, while click, saveMark and idle drive it and then drain
 * the main looper. fragments, prefs, sound, field and shownTexts read the resulting state back.
 */
package com.sample.fatiguedrivingdetection;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android itself plays on a phone: permissions, the overlay grant, a front
 * camera, sounds that can be prepared, and MainService handed to the activity's bindService.
 */
final class Host {

    /** Every sound prepared since prepare(), in order. */
    static final List<DataSource> sounds = Collections.synchronizedList(new ArrayList<>());

    /**
     * Built fresh by prepare but created only in saveMark, once the activity has actually bound to
     * it.
     */
    static ServiceController<MainService> serviceController;
    static MainService service;

    static void prepare(boolean permissions, boolean overlay) {
        Application app = RuntimeEnvironment.getApplication();
        // This static flag outlives a single test, so it is reset here; otherwise a service bound
        // in an earlier test would still show as running.
        MainService.isServiceRunning = false;
        if (permissions) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ShadowSettings.setCanDrawOverlays(overlay);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        sounds.clear();
        // Each MediaPlayer data source is appended to sounds and given 400 ms of media with no
        // preparation delay. That lets MediaPlayer.create prepare it, and lets tests assert which
        // raw sounds played, in order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        serviceController = Robolectric.buildService(MainService.class);
        service = serviceController.get();
        // bindService on MainService will hand the activity this service's onBind binder, obtained
        // here with a null intent.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MainService.class), service.onBind(null));
    }

    /**
     * Saves the phone position; when that binds MainService, the service is created before the
     * connection is delivered, as Android does.
     */
    static void saveMark(FaceTrackerActivity activity) {
        activity.findViewById(R.id.mark_save).performClick();
        // Creates the service only when the save click led to a bindService; with the overlay
        // denied, nothing is bound and the service stays uncreated.
        if (!shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()) {
            serviceController.create();
        }
        idle();
    }

    static ActivityController<FaceTrackerActivity> launch() {
        return Robolectric.buildActivity(FaceTrackerActivity.class).setup();
    }

    /** A returning user's launch, with the phone position saved: monitoring runs. */
    static ActivityController<FaceTrackerActivity> started() {
        // isfirstopen 0 marks a returning user, so launch skips the privacy screen.
        prefs().edit().putInt("isfirstopen", 0).commit();
        ActivityController<FaceTrackerActivity> controller = launch();
        saveMark(controller.get());
        return controller;
    }

    static void click(FaceTrackerActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI updates and fragment
        // transactions settle before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** The fragments shown, later ones above earlier ones. */
    static List<Class<?>> fragments(FaceTrackerActivity activity) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            shown.add(fragment.getClass());
        }
        return shown;
    }

    static DataSource sound(int rawId) {
        // Builds the android.resource URI for a raw id in this package, in a form that can be
        // compared with the entries recorded in sounds.
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + rawId);
    }

    /** The texts that a person sees on the screen, in layout order. */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also needs every ancestor to be visible, so text inside a hidden container is
        // left out; empty texts are skipped too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
