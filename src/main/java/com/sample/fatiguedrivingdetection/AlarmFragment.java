/*
 * Edits three rest-alarm intervals: the fields start from the activity's alarmLimitPrimary,
 * alarmLimitSecondary and alarmLimitTertiary. On save, the parsed fields go to saveAlarmLimits and
 * then the fragment hides itself. Parsing reuses CheckFragment.readNumber, so its empty-field rule
 * holds here too.
 */
package com.sample.fatiguedrivingdetection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Rest alarm settings: minutes between alarms in the first hour, from one to three hours, and
 * after three hours, saved through the activity.
 */
public class AlarmFragment extends Fragment implements View.OnClickListener {

    private EditText primaryText;
    private EditText secondaryText;
    private EditText tertiaryText;
    private Button saveButton;

    private FaceTrackerActivity faceActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_alarm, container, false);

        // The host must be a FaceTrackerActivity, or this cast throws ClassCastException; every
        // field read and save call below goes through this reference.
        faceActivity = (FaceTrackerActivity) getActivity();

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {

        primaryText = (EditText) view.findViewById(R.id.alarm_level1);
        // Concatenating with an empty string turns the int into its decimal text, so 15 shows as
        // "15".
        primaryText.setText(faceActivity.alarmLimitPrimary + "");

        secondaryText = (EditText) view.findViewById(R.id.alarm_level2);
        secondaryText.setText(faceActivity.alarmLimitSecondary + "");

        tertiaryText = (EditText) view.findViewById(R.id.alarm_level3);
        tertiaryText.setText(faceActivity.alarmLimitTertiary + "");

        saveButton = (Button) view.findViewById(R.id.alarm_save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.alarm_save: {

                // A field left blank falls back to its current limit, so clearing one box keeps
                // that value while the others change. Text that is not an integer makes
                // Integer.parseInt throw before saveAlarmLimits is reached.
                faceActivity.saveAlarmLimits(CheckFragment.readNumber(primaryText, faceActivity.alarmLimitPrimary),
                        CheckFragment.readNumber(secondaryText, faceActivity.alarmLimitSecondary),
                        CheckFragment.readNumber(tertiaryText, faceActivity.alarmLimitTertiary));
                faceActivity.hideAlarmFragment();
                break;
            }

            default:
                break;
        }
    }
}
