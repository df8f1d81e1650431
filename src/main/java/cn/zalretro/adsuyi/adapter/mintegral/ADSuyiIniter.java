/*
 * Connects the Mintegral network to the ADSuyi adapter framework. Six ad-type strings map to fresh
 * loaders, and init runs SDK set-up on a new thread with MintegralInitTask. The class reports bid
 * type 2 through ADSuyiBidType. Start-up state lives in two static flags shared by all instances:
 * the private initialized flag, set when the thread starts, and the public mintegralInitFinished.
 */
package cn.zalretro.adsuyi.adapter.mintegral;

import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniter;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniterExtParams;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterSetting;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;
import cn.zalretro.adsuyi.adapter.mintegral.loader.BannerAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.FullScreenVodAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.InterstitialAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.NativeAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.RewardVodAdLoader;
import cn.zalretro.adsuyi.adapter.mintegral.loader.SplashAdLoader;
import cn.zalretro.adsuyi.bid.ADSuyiBidType;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.util.Arrays;
import java.util.List;

/**
 * 广告初始化
 */

public class ADSuyiIniter implements ADSuyiAdapterIniter, ADSuyiAdapterSetting, ADSuyiBidType {

    public static final String PLATFORM = "mintegral";

    /**
     * Once this is true, init does nothing, and being private, only this class can write it.
     */
    private static boolean initialized = false;

    private static final String[] SDK_VERSIONS = {"3.9.3.04071"};

    @Override
    public List<String> getSupportADSuyiSdkVersions() {
        return Arrays.asList(SDK_VERSIONS);
    }

    @Override
    public ADSuyiAdapterLoader getSuyiAdapterLoader(String adType) {
        // Matching is exact and case-sensitive, and unknown types or null yield null.
        if ("splashad".equals(adType)) {
            return new SplashAdLoader();
        } else if ("banner".equals(adType)) {
            return new BannerAdLoader();
        } else if ("flow".equals(adType)) {
            return new NativeAdLoader();
        } else if ("rewardvod".equals(adType)) {
            return new RewardVodAdLoader();
        } else if ("fullscreenvod".equals(adType)) {
            return new FullScreenVodAdLoader();
        } else if ("interstitial".equals(adType)) {
            return new InterstitialAdLoader();
        } else {
            return null;
        }
    }

    @Override
    public void init(ADSuyiPlatform platform, ADSuyiAdapterIniterExtParams adapterIniterExtParams) {
        // The flag is set right after start(), before the task has finished, so a repeat call is
        // skipped while set-up runs on the other thread. A null or failing platform leaves it
        // false.
        if (!initialized && null != platform && platform.check()) {
            Thread thread = new Thread(new MintegralInitTask(this,platform));
            thread.start();
            initialized = true;
        }
    }

    @Override
    public boolean inited() {
        return initialized;
    }

    @Override
    public void setPersonalizedAdEnabled(boolean isPersonalized) {
        // Turning personalization off turns do-not-track on, and if the factory returns null the
        // setting is dropped.
        MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
        if (null != sdk) {
            sdk.setDoNotTrackStatus(!isPersonalized);
        }
    }

    @Override
    public String getAdapterVersion() {
        return "16.5.41.11012";
    }

    /**
     * This class never assigns this flag, unlike initialized.
     */
    public static boolean mintegralInitFinished = false;

    @Override
    public int getBidType() {
        return 2;
    }
}
