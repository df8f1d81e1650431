// Stand-in for the ADSuyi ad SDK's loaded interstitial ad (never made: the stand-in has no ads).
package cn.zalretro.adsuyi.ad.data;

public class ADSuyiInterstitialAdInfo {
}
