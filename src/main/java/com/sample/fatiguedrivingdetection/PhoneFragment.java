/*
 * Shows five rows, each opening the phone dialer with its number (122, 110, 119, 120 or 114)
 * already filled in, plus a back image that asks the hosting FaceTrackerActivity to hide this
 * fragment. ACTION_DIAL only prefills the dialer, so the user still has to place the call and no
 * call permission is needed.
 */
package com.sample.fatiguedrivingdetection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PhoneFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout layout122;
    private RelativeLayout layout110;
    private RelativeLayout layout119;
    private RelativeLayout layout120;
    private RelativeLayout layout114;
    private ImageView backImage;

    private FaceTrackerActivity faceActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_phone, container, false);

        // The cast assumes the host is FaceTrackerActivity; any other host throws
        // ClassCastException here.
        faceActivity = (FaceTrackerActivity) getActivity();

        layout122 = (RelativeLayout) view.findViewById(R.id.phone122);
        layout122.setOnClickListener(this);

        layout110 = (RelativeLayout) view.findViewById(R.id.phone110);
        layout110.setOnClickListener(this);

        layout119 = (RelativeLayout) view.findViewById(R.id.phone119);
        layout119.setOnClickListener(this);

        layout120 = (RelativeLayout) view.findViewById(R.id.phone120);
        layout120.setOnClickListener(this);

        layout114 = (RelativeLayout) view.findViewById(R.id.phone114);
        layout114.setOnClickListener(this);

        backImage = (ImageView) view.findViewById(R.id.phone_back);
        backImage.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        // One listener serves all six views and dispatches on view id; ids not listed are ignored.
        switch (view.getId()) {

            case R.id.phone110: {

                // Each dial case builds the same intent with a different tel: URI; startActivity
                // throws if no installed app handles ACTION_DIAL.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:110");
                dialIntent.setData(data);
                startActivity(dialIntent);

                break;
            }

            case R.id.phone119: {

                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:119");
                dialIntent.setData(data);
                startActivity(dialIntent);

                break;
            }

            case R.id.phone120: {

                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:120");
                dialIntent.setData(data);
                startActivity(dialIntent);

                break;
            }

            case R.id.phone122: {

                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:122");
                dialIntent.setData(data);
                startActivity(dialIntent);

                break;
            }

            case R.id.phone114: {

                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:114");
                dialIntent.setData(data);
                startActivity(dialIntent);

                break;
            }

            case R.id.phone_back: {

                // Back delegates to the activity, which decides how the fragment is hidden.
                faceActivity.hidePhoneFragment();
                break;
            }

            default:
                break;
        }
    }
}
