/*
 * Drives FaceTrackerActivity through Host and checks the main screen's behaviour. The tests cover
 * the fragment stack after first launch and privacy choices, saved phone position and checkbox
 * preferences, and whether MainService is bound depending on the overlay setting. They also cover
 * the permission re-request dialog, the per-minute blink chart, moving the task back, and the
 * WeChat share and exit flow. Every test calls Host.prepare first, because Host keeps static state
 * between tests. Results are read through Host.fragments, the setting preferences, and shadows for
 * toasts, dialogs, started activities and the process.
 */
package com.sample.fatiguedrivingdetection;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: first launch, privacy, phone position, permissions, blink chart, window button
 * and share screen. Bitmaps decode and scale as on a device; the whole class runs so, because the
 * tracker's native library loads into one sandbox's classloader only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * The models are expected under JalvatraFaceTracking/models on external storage; this file
     * existing is how the tests tell that the asset copy ran.
     */
    private static File copiedModel() {
        return new File(Environment.getExternalStorageDirectory(), "JalvatraFaceTracking/models/placeholder.model");
    }

    @Test
    public void firstLaunchShowsPositionUnderPrivacyAndCopiesTheModels() {
        Host.prepare(true, true);
        FaceTrackerActivity activity = Host.launch().get();
        // With no isfirstopen saved, launch counts as first: the privacy fragment sits above the
        // phone position fragment. Because permissions are granted, the models are copied straight
        // away.
        assertEquals(List.of(MarkFragment.class, PrivacyFragment.class), Host.fragments(activity));
        assertTrue(copiedModel().exists());
    }

    @Test
    public void agreeSavesFirstOpenAndShowsInstructions() {
        Host.prepare(true, true);
        FaceTrackerActivity activity = Host.launch().get();
        Host.click(activity, R.id.privacy_agree);
        assertEquals(0, Host.prefs().getInt("isfirstopen", 1));
        assertEquals(List.of(MarkFragment.class, InstructionFragment.class), Host.fragments(activity));
        // A second launch now reads isfirstopen 0 and shows only the phone position fragment.
        assertEquals(List.of(MarkFragment.class), Host.fragments(Host.launch().get()));
    }

    @Test
    public void closeOnPrivacyFinishes() {
        Host.prepare(true, true);
        FaceTrackerActivity activity = Host.launch().get();
        Host.click(activity, R.id.privacy_close);
        // Declining privacy finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void positionButtonsAndCheckBoxAreSaved() {
        Host.prepare(true, true);
        FaceTrackerActivity activity = Host.launch().get();
        int[] buttons = {R.id.phone_left_btn, R.id.phone_ahead_btn, R.id.phone_right_btn};
        int[] pictures = {R.drawable.phone_left, R.drawable.phone_ahead, R.drawable.phone_right};
        // Position index 0, 1 and 2 means left, ahead and right. Each click must store that index,
        // show the matching picture and mark only that button as selected.
        for (int position = 0; position < 3; position++) {
            Host.click(activity, buttons[position]);
            assertEquals(position, Host.prefs().getInt("phoneposition", -1));
            ImageView picture = activity.findViewById(R.id.phone_position_img);
            assertEquals(pictures[position], shadowOf(picture.getDrawable()).getCreatedFromResId());
            for (int other = 0; other < 3; other++) {
                int background = shadowOf(activity.findViewById(buttons[other]).getBackground()).getCreatedFromResId();
                assertEquals(other == position ? R.drawable.button_selected : R.drawable.button_noselect, background);
            }
        }
        // The checkbox starts checked, so one click clears it, stores ismarkcheckbox 0 and shows
        // the marknocheck toast.
        Host.click(activity, R.id.mark_checkbox);
        assertFalse(((CheckBox) activity.findViewById(R.id.mark_checkbox)).isChecked());
        assertEquals(0, Host.prefs().getInt("ismarkcheckbox", 1));
        assertEquals(activity.getString(R.string.marknocheck), ShadowToast.getTextOfLatestToast());
        // a new launch shows what was saved
        activity = Host.launch().get();
        assertEquals(R.drawable.phone_right,
                shadowOf(((ImageView) activity.findViewById(R.id.phone_position_img)).getDrawable()).getCreatedFromResId());
        assertFalse(((CheckBox) activity.findViewById(R.id.mark_checkbox)).isChecked());
    }

    @Test
    public void saveBindsTheServiceWhenTheOverlayIsAllowed() {
        Host.prepare(true, true);
        FaceTrackerActivity activity = Host.launch().get();
        Host.saveMark(activity);
        // Saving removes only the position fragment; the privacy fragment shown on this first
        // launch stays.
        assertEquals(List.of(PrivacyFragment.class), Host.fragments(activity));
        // One bound connection and the running flag show that the service started, and no dialog
        // appeared because the overlay is allowed.
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
        assertTrue(MainService.isServiceRunning);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void saveWithoutOverlayAsksForItAndBindsOnceAllowed() {
        Host.prepare(true, false);
        FaceTrackerActivity activity = Host.launch().get();
        Host.saveMark(activity);
        // With the overlay denied, saving binds nothing and shows the permission_service dialog
        // instead.
        assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
        okOnDialog(activity.getString(R.string.permission_service));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // OK opens the overlay settings screen for this package, addressed with a package: URI,
        // and waits for a result.
        assertEquals("package:" + activity.getPackageName(), request.intent.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Delivers the settings result with result code 0 after the overlay has been allowed; the
        // activity then binds the service.
        shadowOf(activity).receiveResult(request.intent, 0, null);
        Host.idle();
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
    }

    /**
     * Fails unless the latest dialog is showing with exactly this message, then presses its
     * positive button and lets queued work run.
     */
    private static void okOnDialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void withoutTheServiceSettingsAndShareStillOpenAndExitFinishes() {
        Host.prepare(true, false);
        Host.prefs().edit().putInt("isfirstopen", 0).commit();
        FaceTrackerActivity activity = Host.launch().get();
        // A returning user without the overlay: saving binds nothing, yet the settings and share
        // screens still open and close.
        Host.saveMark(activity);
        Host.click(activity, R.id.setbtn);
        // Settings shows alone, since a returning user has no privacy fragment and saving removed
        // the position fragment.
        assertEquals(List.of(SettingFragment.class), Host.fragments(activity));
        Host.click(activity, R.id.cancle_set);
        assertTrue(Host.fragments(activity).isEmpty());
        Host.click(activity, R.id.closebtn);
        assertEquals(List.of(ShareFragment.class), Host.fragments(activity));
        // Exit finishes the activity even though no service was ever bound.
        Host.click(activity, R.id.share_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsShowADialogThatAsksAgain() {
        Host.prepare(false, true);
        FaceTrackerActivity activity = Host.launch().get();
        // Without granted permissions, the launch requests both of them, camera first, with
        // request code 273.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(273, first.requestCode);
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                List.of(first.requestedPermissions));

        activity.onRequestPermissionsResult(273, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Denying both shows the permission_message dialog; its OK issues a fresh request, and the
        // models stay uncopied until a grant arrives.
        okOnDialog(activity.getString(R.string.permission_message));
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(copiedModel().exists());

        // A granted result copies the models at once.
        activity.onRequestPermissionsResult(273, first.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(copiedModel().exists());
    }

    @Test
    public void chartTickAddsTheMinutesBlinksAndFollowsAfterSixPoints() {
        Host.prepare(true, true);
        FaceTrackerActivity activity = Host.started().get();
        activity.incrementBlinkCount();
        activity.incrementBlinkCount();
        // Two blinks should show as "2"; idling first lets any update queued on the main looper
        // reach the view.
        Host.idle();
        TextView counter = activity.findViewById(R.id.blinkcount_text);
        assertEquals("2", counter.getText().toString());
        LineChartView chart = activity.findViewById(R.id.lineChartView);
        // One timer run closes a minute: the counter resets to "0" and the chart gains a second
        // point, x 1 and y 2 for the two blinks, after the starting point at index 0.
        activity.timerTask.run();
        Host.idle();
        assertEquals("0", counter.getText().toString());
        List<PointValue> values = chart.getLineChartData().getLines().get(0).getValues();
        assertEquals(2, values.size());
        assertEquals(1f, values.get(1).getX(), 0f);
        assertEquals(2f, values.get(1).getY(), 0f);

        // Six more ticks add points for minutes 2 to 7, giving x values 0 to 7. The viewport then
        // spans 1 to 7, a six-minute window that has moved past minute 0.
        for (int minute = 2; minute <= 7; minute++) {
            activity.timerTask.run();
            Host.idle();
        }
        Viewport viewport = chart.getCurrentViewport();
        assertEquals(1f, viewport.left, 0f);
        assertEquals(7f, viewport.right, 0f);
    }

    @Test
    public void windowButtonAndKeysMoveTheTaskBack() {
        Host.prepare(true, true);
        FaceTrackerActivity activity = Host.launch().get();
        // The window button moves the task to the back; a fresh activity does the same when it
        // receives the HOME key.
        Host.click(activity, R.id.windowbtn);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        activity = Host.launch().get();
        activity.onKeyDown(KeyEvent.KEYCODE_HOME, null);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void shareSendsToTheChosenSceneAndExitEndsTheApp() throws Exception {
        Host.prepare(true, true);
        Host.prefs().edit().putInt("isfirstopen", 0).commit();
        // started also saves the position, so MainService is created and can be checked at exit.
        FaceTrackerActivity activity = Host.started().get();
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The proxy records every sendReq request and answers false to boolean calls and null to
        // all others.
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((SendMessageToWX.Req) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
        // WeChat itself is not installed here: a recording API takes the requests instead
        Field wxApi = FaceTrackerActivity.class.getDeclaredField("wxApi");
        wxApi.setAccessible(true);
        wxApi.set(activity, api);

        Host.click(activity, R.id.closebtn);
        assertEquals(List.of(ShareFragment.class), Host.fragments(activity));
        Host.click(activity, R.id.share_friends);
        Host.click(activity, R.id.share_moments);
        assertEquals(2, sent.size());
        // Friends maps to the session scene and moments to the timeline scene, in click order.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        assertTrue(sent.get(0).transaction.startsWith("img"));
        byte[] thumb = sent.get(0).message.thumbData;
        // Bytes 1 to 3 of a PNG signature spell PNG, so the thumbnail was sent PNG-encoded.
        assertEquals("PNG", new String(thumb, 1, 3));
        Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // The thumbnail decodes to 192 by 128; checking real pixel sizes relies on the native
        // graphics mode set on the class.
        assertEquals(192, decoded.getWidth());
        assertEquals(128, decoded.getHeight());

        Host.click(activity, R.id.share_cancel);
        // Cancel leaves no fragment shown.
        assertTrue(Host.fragments(activity).isEmpty());
        Host.click(activity, R.id.closebtn);
        Host.click(activity, R.id.share_exit);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Exit from the share screen finishes the activity, kills this process and has MainService
        // stop itself.
        assertTrue(shadowOf(Host.service).isStoppedBySelf());
    }
}
