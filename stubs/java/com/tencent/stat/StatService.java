/*
 * Stand-in for Tencent's statistics SDK (an analytics service that no registry serves): only the
 * member the app calls; it registers no callbacks and sends nothing.
 */
package com.tencent.stat;

import android.app.Application;

public class StatService {

    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
