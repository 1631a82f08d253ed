/*
 * Stand-in for Tencent's statistics SDK (an analytics service that no registry serves): only the
 * member the app calls, and it records nothing.
 */
package com.tencent.stat;

public class StatConfig {

    public static void setDebugEnable(boolean enable) {
    }
}
