// Stand-in for the app-modified TUIKit screen helper: dp to px, and top bars padded below the status bar.
package com.tencent.qcloud.tim.uikit.utils;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

public class ScreenUtil {
    public static int getPxByDp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Keeps bar barHeight tall below the status bar, now and whenever the window insets change. */
    public static void applyTopBarStatusInset(View bar, int barHeight) {
        bar.setOnApplyWindowInsetsListener((v, insets) -> {
            setInset(v, barHeight, insets.getSystemWindowInsetTop());
            return insets;
        });
        refreshTopBarStatusInset(bar, barHeight);
    }

    public static void refreshTopBarStatusInset(View bar, int barHeight) {
        WindowInsets insets = bar.getRootWindowInsets();
        setInset(bar, barHeight, insets == null ? 0 : insets.getSystemWindowInsetTop());
        bar.requestApplyInsets();
    }

    private static void setInset(View bar, int barHeight, int top) {
        bar.setPadding(bar.getPaddingLeft(), top, bar.getPaddingRight(), bar.getPaddingBottom());
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        if (lp != null && lp.height != barHeight + top) {
            lp.height = barHeight + top;
            bar.setLayoutParams(lp);
        }
    }
}
