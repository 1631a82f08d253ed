/*
 * Offers the four choices shown after the close button. The two share buttons call shareToWeChat
 * with a scene code, exit calls exitApp, and cancel calls hideShareFragment. Each choice goes
 * straight to the FaceTrackerActivity host.
 */
package com.sample.fatiguedrivingdetection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Shown by the close button: share the app to WeChat friends or moments, exit the app, or cancel.
 */
public class ShareFragment extends Fragment implements View.OnClickListener {

    private Button friendsButton;
    private Button momentsButton;
    private Button exitButton;
    private Button cancelButton;

    private FaceTrackerActivity faceActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_share, container, false);

        faceActivity = (FaceTrackerActivity) getActivity();

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {

        friendsButton = (Button) view.findViewById(R.id.share_friends);
        friendsButton.setOnClickListener(this);

        momentsButton = (Button) view.findViewById(R.id.share_moments);
        momentsButton.setOnClickListener(this);

        exitButton = (Button) view.findViewById(R.id.share_exit);
        exitButton.setOnClickListener(this);

        cancelButton = (Button) view.findViewById(R.id.share_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.share_friends: {

                // Code 1 is the friends share; the screen test sees it sent with the
                // WXSceneSession scene.
                faceActivity.shareToWeChat(1);
                break;
            }

            case R.id.share_moments: {

                // Code 2 is the moments share; the screen test sees it sent with the
                // WXSceneTimeline scene.
                faceActivity.shareToWeChat(2);
                break;
            }

            case R.id.share_exit: {

                // In the screen test this finishes the activity, kills the process and has
                // MainService stop itself.
                faceActivity.exitApp();
                break;
            }

            case R.id.share_cancel: {

                // Cancel makes no share or exit call, only hideShareFragment.
                faceActivity.hideShareFragment();
                break;
            }

            default:
                break;
        }
    }
}
