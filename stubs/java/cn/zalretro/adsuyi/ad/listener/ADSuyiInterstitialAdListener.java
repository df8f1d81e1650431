// Stand-in for the ADSuyi ad SDK's interstitial ad callbacks.
package cn.zalretro.adsuyi.ad.listener;

import cn.zalretro.adsuyi.ad.data.ADSuyiInterstitialAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;

public interface ADSuyiInterstitialAdListener {
    void onAdReady(ADSuyiInterstitialAdInfo info);

    void onAdReceive(ADSuyiInterstitialAdInfo info);

    void onAdExpose(ADSuyiInterstitialAdInfo info);

    void onAdClick(ADSuyiInterstitialAdInfo info);

    void onAdClose(ADSuyiInterstitialAdInfo info);

    void onAdFailed(ADSuyiError error);
}
