/*
 * Loads a Mimo interstitial for one ADSuyi request. loadAd returns silently on a released ad or
 * missing parameters. Otherwise it builds a listener around the platform position id and the
 * caller's listener, links it to a new InterstitialAd and starts the load. release() destroys that
 * pair.
 */
package cn.zalretro.adsuyi.adapter.mimo.loader;

import cn.zalretro.adsuyi.ad.ADSuyiInterstitialAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.listener.ADSuyiInterstitialAdListener;
import cn.zalretro.adsuyi.adapter.mimo.listener.MimoInterstitialAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.miui.zeus.mimo.sdk.InterstitialAd;

public class InterstitialAdLoader implements ADSuyiAdapterLoader<ADSuyiInterstitialAd,
        ADSuyiInterstitialAdListener> {

    public MimoInterstitialAdListener mAdListener;
    public InterstitialAd mInterstitialAd;

    /**
     * Destroys the ad before releasing its listener and nulls both fields, so a second call does
     * nothing.
     */
    @Override
    public void release() {
        if(null != mInterstitialAd){
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }

        if(null != mAdListener){
            mAdListener.release();
            mAdListener = null;
        }
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void loadAd(ADSuyiInterstitialAd ad,
                       ADSuyiAdapterParams params, ADSuyiInterstitialAdListener adapterAdListener) {
        if (ADSuyiAdUtil.isReleased(ad)) {
            return;
        }

        // These early returns send no callback, so the caller's listener hears nothing about a
        // skipped load.
        if (null == params || null == params.getPlatform() || null == params.getPlatformPosId() || null == adapterAdListener) {
            return;
        }

        ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();

        // Each call replaces both fields without releasing the previous pair, so release() reaches
        // only the latest one.
        mAdListener = new MimoInterstitialAdListener(platformPosId.getPlatformPosId(), adapterAdListener);
        mInterstitialAd = new InterstitialAd();
        mAdListener.setInterstitialAd(mInterstitialAd);
        mInterstitialAd.loadAd(platformPosId.getPlatformPosId(), mAdListener);
    }
}
