/*
 * Plays the warning raw sound once through AppUtils.playSound, which releases its player on
 * completion.
 */
package com.sample.fatiguedrivingdetection;

import android.content.Context;

/**
 * Sounds the fatigue warning.
 */
public class WarningAlert {

    public static void trigger(Context context) {
        AppUtils.playSound(context, R.raw.warning);
    }
}
