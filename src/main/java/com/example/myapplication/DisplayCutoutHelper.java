/*
 * Writes the given display cutout mode into a window's layout parameters.
 */
package com.example.myapplication;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
