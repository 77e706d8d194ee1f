// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.manager;

import android.app.Activity;

import com.zhusx.core.ZsxApplicationManager;

import java.util.ArrayList;

/** Closes every open screen, and with killProcess also ends the process. */
public class SystemExitManager {
    public static void exitSystem(boolean killProcess) {
        for (Activity a : new ArrayList<>(ZsxApplicationManager.getActivities())) {
            a.finish();
        }
        if (killProcess) System.exit(0);
    }
}
