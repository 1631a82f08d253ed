/*
 * Presents two choices: agreeing asks the hosting FaceTrackerActivity to hide this fragment, and
 * closing asks it to exit the app. Nothing is stored here, so any record of the choice is left to
 * the activity.
 */
package com.sample.fatiguedrivingdetection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class PrivacyFragment extends Fragment {

    private Button agreeButton;
    private Button closeButton;

    private FaceTrackerActivity faceActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_privacy, container, false);

        // Kept in a field so the click handlers, which run later, can reach the activity; the cast
        // assumes a FaceTrackerActivity host.
        faceActivity = (FaceTrackerActivity) getActivity();

        agreeButton = (Button) view.findViewById(R.id.privacy_agree);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                faceActivity.hidePrivacyFragment();
            }
        });

        closeButton = (Button) view.findViewById(R.id.privacy_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                faceActivity.exitApp();
            }
        });

        return view;
    }
}
