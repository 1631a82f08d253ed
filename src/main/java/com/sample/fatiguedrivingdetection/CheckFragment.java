/*
 * Edits which fatigue checks run and how long each must last. Four checkboxes mirror the
 * activity's eyeOpen, yawnOpen, headOpen and wanderOpen flags, and four text fields hold its eye,
 * yawn, head and wander time settings. Save turns the boxes back into 1 or 0, parses the fields
 * with readNumber, and hands all eight values to saveDetectionConfig before hiding the fragment.
 */
package com.sample.fatiguedrivingdetection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Detection settings: an on/off switch and a duration for eye, yawn, head and wander detection,
 * saved through the activity.
 */
public class CheckFragment extends Fragment implements View.OnClickListener {

    private CheckBox eyeCheckBox;
    private CheckBox yawnCheckBox;
    private CheckBox headCheckBox;
    private CheckBox wanderCheckBox;
    private EditText eyeTimeText;
    private EditText yawnTimeText;
    private EditText headTimeText;
    private EditText wanderTimeText;
    private Button saveButton;

    private FaceTrackerActivity faceActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_check, container, false);

        faceActivity = (FaceTrackerActivity) getActivity();

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {

        eyeCheckBox = (CheckBox) view.findViewById(R.id.check_eye);
        // The flags are ints where only 1 means on, so any other stored value shows as unchecked
        // and is saved back as 0.
        eyeCheckBox.setChecked(faceActivity.eyeOpen == 1);

        yawnCheckBox = (CheckBox) view.findViewById(R.id.check_yawn);
        yawnCheckBox.setChecked(faceActivity.yawnOpen == 1);

        headCheckBox = (CheckBox) view.findViewById(R.id.check_head);
        headCheckBox.setChecked(faceActivity.headOpen == 1);

        wanderCheckBox = (CheckBox) view.findViewById(R.id.check_wander);
        wanderCheckBox.setChecked(faceActivity.wanderOpen == 1);

        eyeTimeText = (EditText) view.findViewById(R.id.time_eye);
        // The fields start with the current durations, so saving untouched fields writes the same
        // numbers back.
        eyeTimeText.setText(faceActivity.eyeTimeSetting + "");

        yawnTimeText = (EditText) view.findViewById(R.id.time_yawn);
        yawnTimeText.setText(faceActivity.yawnTimeSetting + "");

        headTimeText = (EditText) view.findViewById(R.id.time_head);
        headTimeText.setText(faceActivity.headTimeSetting + "");

        wanderTimeText = (EditText) view.findViewById(R.id.time_wander);
        wanderTimeText.setText(faceActivity.wanderTimeSetting + "");

        saveButton = (Button) view.findViewById(R.id.check_save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.check_save: {

                // The arguments are the four flags, then the four durations, each group in eye,
                // yawn, head, wander order; swapping two would store one check's setting under
                // another.
                faceActivity.saveDetectionConfig(eyeCheckBox.isChecked() ? 1 : 0,
                        yawnCheckBox.isChecked() ? 1 : 0,
                        headCheckBox.isChecked() ? 1 : 0,
                        wanderCheckBox.isChecked() ? 1 : 0,
                        readNumber(eyeTimeText, faceActivity.eyeTimeSetting),
                        readNumber(yawnTimeText, faceActivity.yawnTimeSetting),
                        readNumber(headTimeText, faceActivity.headTimeSetting),
                        readNumber(wanderTimeText, faceActivity.wanderTimeSetting));
                faceActivity.hideCheckFragment();
                break;
            }

            default:
                break;
        }
    }

    /**
     * An empty field keeps the current value.
     */
    static int readNumber(EditText text, int current) {
        // Trimming makes a field of only spaces count as empty. For example, "  " keeps current, "
        // 12 " gives 12, and text such as "1.5" or "abc" makes Integer.parseInt throw
        // NumberFormatException.
        String value = text.getText().toString().trim();
        return value.isEmpty() ? current : Integer.parseInt(value);
    }
}
