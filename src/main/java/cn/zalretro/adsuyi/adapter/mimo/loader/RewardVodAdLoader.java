/*
 * Loads Mimo rewarded video for an ADSuyi request. After the same released-ad and null-parameter
 * guards as the interstitial loader, loadAd wraps the caller's listener in
 * MimoRewardVodAdListener. It then links that listener to a new RewardVideoAd and starts the load
 * by platform position id.
 */
package cn.zalretro.adsuyi.adapter.mimo.loader;

import cn.zalretro.adsuyi.ad.ADSuyiRewardVodAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.listener.ADSuyiRewardVodAdListener;
import cn.zalretro.adsuyi.adapter.mimo.listener.MimoRewardVodAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.miui.zeus.mimo.sdk.RewardVideoAd;

public class RewardVodAdLoader implements ADSuyiAdapterLoader<ADSuyiRewardVodAd,
        ADSuyiRewardVodAdListener> {

    public RewardVideoAd rewardVideoAd;
    public MimoRewardVodAdListener mAdListener;

    @Override
    public void release() {
        // Unlike the interstitial loader, this releases the listener before recycling the ad, and
        // both fields are nulled so a repeat call does nothing.
        if(null != mAdListener){
            mAdListener.release();
            mAdListener = null;
        }
        if(null != rewardVideoAd){
            rewardVideoAd.recycle();
            rewardVideoAd = null;
        }
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void loadAd(ADSuyiRewardVodAd ad, ADSuyiAdapterParams params,
                       ADSuyiRewardVodAdListener adapterAdListener) {
        if (ADSuyiAdUtil.isReleased(ad)) {
            return;
        }

        // These returns send no callback to the caller's listener.
        if (null == params || null == params.getPlatform() || null == params.getPlatformPosId() || null == adapterAdListener) {
            return;
        }

        ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();

        // A second loadAd overwrites both fields without releasing the earlier pair, so release()
        // reaches only the latest one.
        mAdListener = new MimoRewardVodAdListener(platformPosId.getPlatformPosId(), adapterAdListener);
        rewardVideoAd = new RewardVideoAd();
        mAdListener.setRewardVideoAd(rewardVideoAd);
        rewardVideoAd.loadAd(platformPosId.getPlatformPosId(), mAdListener);
    }
}
