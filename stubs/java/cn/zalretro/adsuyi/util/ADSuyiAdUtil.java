// Stand-in for the ADSuyi ad SDK's helpers: with no ad network there is nothing to show.
package cn.zalretro.adsuyi.util;

import android.app.Activity;

import cn.zalretro.adsuyi.ad.data.ADSuyiInterstitialAdInfo;

public class ADSuyiAdUtil {
    public static void showInterstitialAdConvenient(Activity activity, ADSuyiInterstitialAdInfo info) {
    }
}
