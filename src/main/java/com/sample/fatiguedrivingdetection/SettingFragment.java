/*
 * Acts as a settings menu. Each row forwards its click to a FaceTrackerActivity method that shows
 * another screen, and the cancel image asks the activity to hide this menu. The fragment keeps no
 * state beyond its view references, so all navigation is decided by the activity.
 */
package com.sample.fatiguedrivingdetection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private ImageView cancelImage;
    private RelativeLayout instructionLayout;
    private RelativeLayout checkLayout;
    private RelativeLayout alarmLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout authorLayout;

    private FaceTrackerActivity faceActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // The cast assumes the host is FaceTrackerActivity; any other host throws
        // ClassCastException here.
        faceActivity = (FaceTrackerActivity) getActivity();

        bindViews(view);

        return view;
    }

    /**
     * Every clickable view registers this fragment as its listener, so onClick must have a case
     * for each id bound here.
     */
    private void bindViews(View view) {

        cancelImage = (ImageView) view.findViewById(R.id.cancle_set);
        cancelImage.setOnClickListener(this);

        instructionLayout = (RelativeLayout) view.findViewById(R.id.instruction_text);
        instructionLayout.setOnClickListener(this);

        checkLayout = (RelativeLayout) view.findViewById(R.id.check_text);
        checkLayout.setOnClickListener(this);

        alarmLayout = (RelativeLayout) view.findViewById(R.id.alarm_text);
        alarmLayout.setOnClickListener(this);

        phoneLayout = (RelativeLayout) view.findViewById(R.id.phone_text);
        phoneLayout.setOnClickListener(this);

        authorLayout = (RelativeLayout) view.findViewById(R.id.author_text);
        authorLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Dispatches on view id to the matching activity call; ids not listed fall through to
        // default and are ignored.
        switch (view.getId()) {

            case R.id.cancle_set: {

                faceActivity.hideSettingFragment();
                break;
            }

            case R.id.instruction_text: {

                faceActivity.showInstructionFragment();
                break;
            }

            case R.id.check_text: {

                faceActivity.showCheckFragment();
                break;
            }

            case R.id.alarm_text: {

                faceActivity.showAlarmFragment();
                break;
            }

            case R.id.phone_text: {

                faceActivity.showPhoneFragment();
                break;
            }

            case R.id.author_text: {

                faceActivity.showAuthorFragment();
                break;
            }

            default:
                break;
        }
    }
}
