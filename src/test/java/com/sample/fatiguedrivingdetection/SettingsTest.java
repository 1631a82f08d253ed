/*
 * Opens the settings menu from the main screen, then drives each settings screen through its views
 * and checks where the values land: SharedPreferences, the service's tracker object and the
 * service's alarm fields, all read by reflection through Host. The fragment stack shows
 * navigation: the menu alone, or the menu with one screen above it. The alarm test also shifts the
 * service's startTime back so that a fresh save picks the interval for a longer monitoring time.
 */
package com.sample.fatiguedrivingdetection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings menu and its screens: detection, rest alarm, emergency numbers, instructions and
 * about.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private FaceTrackerActivity activity;

    @Before
    public void setUp() {
        Host.prepare(true, true);
        activity = Host.started().get();
        // Every test starts with the settings menu open as the only fragment.
        Host.click(activity, R.id.setbtn);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void eachEntryOpensItsScreenAndCancelClosesTheMenu() {
        assertEquals(List.of(SettingFragment.class), Host.fragments(activity));
        // Each pair is the entry that opens a screen and the button that closes it; on the
        // detection and alarm screens that button is save.
        int[][] entries = {
                {R.id.instruction_text, R.id.instruction_back},
                {R.id.author_text, R.id.author_back},
                {R.id.phone_text, R.id.phone_back},
                {R.id.check_text, R.id.check_save},
                {R.id.alarm_text, R.id.alarm_save}};
        Class<?>[] screens = {InstructionFragment.class, AuthorFragment.class, PhoneFragment.class,
                CheckFragment.class, AlarmFragment.class};
        // After each open the matching screen lies above the menu, and after each close the menu
        // is alone again.
        for (int i = 0; i < entries.length; i++) {
            Host.click(activity, entries[i][0]);
            assertEquals(List.of(SettingFragment.class, screens[i]), Host.fragments(activity));
            Host.click(activity, entries[i][1]);
            assertEquals(List.of(SettingFragment.class), Host.fragments(activity));
        }
        Host.click(activity, R.id.cancle_set);
        assertTrue(Host.fragments(activity).isEmpty());
    }

    @Test
    public void detectionSettingsReachPrefsAndTheTracker() throws Exception {
        Host.click(activity, R.id.check_text);
        ((CheckBox) activity.findViewById(R.id.check_yawn)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.check_wander)).setChecked(false);
        type(R.id.time_eye, "3");
        // an empty field keeps the current value
        type(R.id.time_yawn, "");
        type(R.id.time_head, "4");
        type(R.id.time_wander, "0");
        Host.click(activity, R.id.check_save);

        SharedPreferences prefs = Host.prefs();
        assertEquals(List.of(1, 0, 1, 0), List.of(prefs.getInt("iseyeopen", -1), prefs.getInt("isyawnopen", -1),
                prefs.getInt("isheadopen", -1), prefs.getInt("iswanderopen", -1)));
        // durations below one are stored as one
        assertEquals(List.of(3, 2, 4, 1), List.of(prefs.getInt("time_eye", -1), prefs.getInt("time_yawn", -1),
                prefs.getInt("time_head", -1), prefs.getInt("time_wander", -1)));
        Object tracker = Host.field(Host.service, "faceTracking");
        // The tracker gets the same clamped values, with the wander time landing in stillMinutes.
        assertEquals(List.of(3, 2, 4, 1), List.of(Host.field(tracker, "eyeClosedSeconds"), Host.field(tracker, "yawnSeconds"),
                Host.field(tracker, "headTurnSeconds"), Host.field(tracker, "stillMinutes")));

        // the screen opens again with what was saved
        Host.click(activity, R.id.check_text);
        assertEquals(false, ((CheckBox) activity.findViewById(R.id.check_yawn)).isChecked());
        assertEquals("3", ((EditText) activity.findViewById(R.id.time_eye)).getText().toString());
    }

    @Test
    public void alarmLevelsReachPrefsAndTheService() throws Exception {
        Host.click(activity, R.id.alarm_text);
        type(R.id.alarm_level1, "5");
        // The empty level-2 field keeps 30, so the saved triple is 5, 30, 20.
        type(R.id.alarm_level2, "");
        type(R.id.alarm_level3, "20");
        Host.click(activity, R.id.alarm_save);
        SharedPreferences prefs = Host.prefs();
        assertEquals(List.of(5, 30, 20), List.of(prefs.getInt("alarmtime", -1), prefs.getInt("alarmtime1", -1),
                prefs.getInt("alarmtime2", -1)));
        assertEquals(List.of(5, 30, 20), List.of(Host.field(Host.service, "level1Interval"),
                Host.field(Host.service, "level2Interval"), Host.field(Host.service, "level3Interval")));
        // Right after start the first level's interval applies.
        assertEquals(5, Host.field(Host.service, "currentInterval"));
        // the second level applies after one hour of monitoring, the third after three
        Field startTime = MainService.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        // Two hours falls between the one- and three-hour marks, so the save that follows selects
        // level 2's 30; four hours selects level 3's 20 even though 20 is smaller.
        startTime.set(Host.service, System.currentTimeMillis() - 2 * 3600 * 1000L);
        activity.saveAlarmLimits(5, 30, 20);
        assertEquals(30, Host.field(Host.service, "currentInterval"));
        startTime.set(Host.service, System.currentTimeMillis() - 4 * 3600 * 1000L);
        activity.saveAlarmLimits(5, 30, 20);
        assertEquals(20, Host.field(Host.service, "currentInterval"));
    }

    @Test
    public void emergencyEntriesOpenTheDialer() {
        Host.click(activity, R.id.phone_text);
        int[] entries = {R.id.phone110, R.id.phone119, R.id.phone120, R.id.phone122, R.id.phone114};
        String[] numbers = {"110", "119", "120", "122", "114"};
        for (int i = 0; i < entries.length; i++) {
            // Each click fires a dial intent, not a call, and getNextStartedActivity takes them in
            // order, one per entry.
            Host.click(activity, entries[i]);
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + numbers[i], dial.getDataString());
        }
    }
}
