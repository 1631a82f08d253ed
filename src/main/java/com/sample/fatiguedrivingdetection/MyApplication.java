/*
 * Saves the application context in a static field at startup for getAppContext; it is null until
 * onCreate runs.
 */
package com.sample.fatiguedrivingdetection;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {

        super.onCreate();

        appContext = getApplicationContext();
    }

    public static Context getAppContext() {

        return appContext;
    }
}
