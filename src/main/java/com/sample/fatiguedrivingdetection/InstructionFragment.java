/*
 * Shows the usage instructions from fragment_instruction; its single back button asks the host
 * activity to hide it.
 */
package com.sample.fatiguedrivingdetection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * How to mount the phone and use the monitor; back hides it.
 */
public class InstructionFragment extends Fragment implements View.OnClickListener {

    private Button backButton;

    private FaceTrackerActivity faceActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_instruction, container, false);

        // The host must be FaceTrackerActivity, since the back handler calls
        // hideInstructionFragment on it; the cast throws otherwise.
        faceActivity = (FaceTrackerActivity) getActivity();

        backButton = (Button) view.findViewById(R.id.instruction_back);
        backButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.instruction_back: {

                // Only instruction_back is wired to this listener, so any other id falls through
                // to the empty default.
                faceActivity.hideInstructionFragment();
                break;
            }

            default:
                break;
        }
    }
}
