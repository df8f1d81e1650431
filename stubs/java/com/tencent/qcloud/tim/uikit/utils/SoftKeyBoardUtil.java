// Stand-in for the app-modified TUIKit keyboard helper: tells when the soft keyboard opens or closes.
package com.tencent.qcloud.tim.uikit.utils;

import android.graphics.Rect;
import android.view.View;

public class SoftKeyBoardUtil {
    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    /** Watches root's visible height: a loss of more than a quarter of it is the keyboard. */
    public static void SoftKeyboardStateHelper(View root, SoftKeyboardStateListener listener) {
        boolean[] open = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int keyboard = root.getRootView().getHeight() - r.bottom;
            boolean nowOpen = keyboard > root.getRootView().getHeight() / 4;
            if (nowOpen == open[0]) return;
            open[0] = nowOpen;
            if (nowOpen) listener.onSoftKeyboardOpened(keyboard);
            else listener.onSoftKeyboardClosed();
        });
    }
}
