/*
 * Stand-in for Tencent's statistics SDK (an analytics service that no registry serves): only the
 * member the app calls, and it records nothing.
 */
package com.tencent.stat;

public class StatConfig {

    private static boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }
}
