// Stand-in for the app-modified TUIKit helper: in-game chat state the game screens write.
package com.tencent.qcloud.tim.uikit;

public class TUIKitHelper {
    public static boolean chatingame;
    public static int curgamestarttime;
}
