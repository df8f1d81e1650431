// Stand-in for the app-modified TUIKit utils: the game session key and reading a stream as text.
package com.tencent.qcloud.tim.uikit.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TUIKitUtils {
    public static String strTelnozoSessionKey = "";

    public static String readString(InputStream in) throws IOException {
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
