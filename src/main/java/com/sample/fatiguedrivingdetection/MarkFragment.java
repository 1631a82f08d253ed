/*
 * Lets the user pick one of three phone positions (0, 1, 2), shown by an image and three
 * highlighted buttons, and toggle a check box. Each change is saved at once through the hosting
 * FaceTrackerActivity. On creation the fragment reads the saved phonePosition and markCheck from
 * the activity to set its initial state, and the save control only closes the fragment.
 */
package com.sample.fatiguedrivingdetection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MarkFragment extends Fragment implements View.OnClickListener {

    private ImageView phoneImage;
    private Button leftButton;
    private Button aheadButton;
    private Button rightButton;
    private RelativeLayout saveLayout;
    private CheckBox markCheckBox;

    private FaceTrackerActivity faceActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mark, container, false);

        // The cast assumes the host is FaceTrackerActivity; any other host throws
        // ClassCastException here.
        faceActivity = (FaceTrackerActivity) getActivity();

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {

        phoneImage = (ImageView) view.findViewById(R.id.phone_position_img);

        leftButton = (Button) view.findViewById(R.id.phone_left_btn);
        leftButton.setOnClickListener(this);

        aheadButton = (Button) view.findViewById(R.id.phone_ahead_btn);
        aheadButton.setOnClickListener(this);

        rightButton = (Button) view.findViewById(R.id.phone_right_btn);
        rightButton.setOnClickListener(this);

        saveLayout = (RelativeLayout) view.findViewById(R.id.mark_save);
        saveLayout.setOnClickListener(this);

        // Any stored value other than 0 or 1 falls back to position 2. Since selectPosition also
        // saves, opening the fragment writes the value back; e.g. a stored 5 is shown and saved as
        // 2.
        int position = faceActivity.phonePosition;
        if (position == 0) {

            selectPosition(0);

        } else if (position == 1) {

            selectPosition(1);

        } else {

            selectPosition(2);
        }

        // The check box state is restored before its listener is attached, so restoring does not
        // call saveMarkCheck.
        markCheckBox = (CheckBox) view.findViewById(R.id.mark_checkbox);
        if (faceActivity.markCheck == 1) {

            markCheckBox.setChecked(true);

        } else {

            markCheckBox.setChecked(false);
        }

        markCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {

                    faceActivity.saveMarkCheck(1);

                } else {

                    faceActivity.saveMarkCheck(0);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.phone_left_btn: {

                selectPosition(0);
                break;
            }

            case R.id.phone_ahead_btn: {

                selectPosition(1);
                break;
            }

            case R.id.phone_right_btn: {

                selectPosition(2);
                break;
            }

            // Save only closes the fragment, since positions and the check box were already saved
            // as they changed.
            case R.id.mark_save: {

                faceActivity.hideMarkFragment();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Highlights exactly one button, swaps the image and saves the index; any value other than 0
     * or 1 is treated as 2.
     */
    private void selectPosition(int position) {

        if (position == 0) {

            phoneImage.setImageResource(R.drawable.phone_left);

            leftButton.setBackgroundResource(R.drawable.button_selected);
            aheadButton.setBackgroundResource(R.drawable.button_noselect);
            rightButton.setBackgroundResource(R.drawable.button_noselect);

            faceActivity.savePhonePosition(0);

        } else if (position == 1) {

            phoneImage.setImageResource(R.drawable.phone_ahead);

            leftButton.setBackgroundResource(R.drawable.button_noselect);
            aheadButton.setBackgroundResource(R.drawable.button_selected);
            rightButton.setBackgroundResource(R.drawable.button_noselect);

            faceActivity.savePhonePosition(1);

        } else {

            phoneImage.setImageResource(R.drawable.phone_right);

            leftButton.setBackgroundResource(R.drawable.button_noselect);
            aheadButton.setBackgroundResource(R.drawable.button_noselect);
            rightButton.setBackgroundResource(R.drawable.button_selected);

            faceActivity.savePhonePosition(2);
        }
    }
}
