/*
 * Returns a scale factor stepped by MainHelper.screenWidth: 4.1 up to 480, 3.2 from 481 to 1119,
 * and 2 from 1120 up; for example, 720 gives 3.2.
 */
package com.telnozo.util;

import com.telnozo.activity.MainHelper;

public class ZoomUtil {

    public static float calculateScaleFactor() {
        float factor;
        if (MainHelper.screenWidth <= 480) {
            factor = (float) 4.1;
        } else if (MainHelper.screenWidth < 1120 && MainHelper.screenWidth > 480) {
            factor = (float) 3.2;
        } else {
            factor = 2;
        }
        return factor;
    }
}
