/*
 * Connects the Mimo ad network to the ADSuyi adapter framework. init starts the Mimo SDK once,
 * using the app context and a callback bound to this initer. getSuyiAdapterLoader hands out a
 * fresh loader for each of the two supported ad types. The static initialized flag is shared by
 * every instance.
 */
package cn.zalretro.adsuyi.adapter.mimo;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniter;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterIniterExtParams;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterSetting;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatform;
import cn.zalretro.adsuyi.adapter.mimo.loader.InterstitialAdLoader;
import cn.zalretro.adsuyi.adapter.mimo.loader.NativeAdLoader;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;

import com.miui.zeus.mimo.sdk.MimoSdk;

import java.util.Arrays;
import java.util.List;

/**
 * 初始化
 */
public class ADSuyiIniter implements ADSuyiAdapterIniter, ADSuyiAdapterSetting {

    public static final String PLATFORM = "mimo";
    public static final String[] SDK_VERSIONS = {"3.6.8.10281"};
    public static boolean initialized = false;

    /**
     * Overwrites the shared flag and returns the value it was given, so a caller can set and test
     * it in one expression.
     */
    public static boolean setInitialized(boolean initialized) {
        ADSuyiIniter.initialized = initialized;
        return initialized;
    }

    @Override
    public List<String> getSupportADSuyiSdkVersions() {

        return Arrays.asList(SDK_VERSIONS);
    }

    @Override
    public ADSuyiAdapterLoader getSuyiAdapterLoader(String adType) {
        // Matching is exact and case-sensitive, so any other string, including null, yields null.
        if ("interstitial".equals(adType)) {
            return new InterstitialAdLoader();
        } else if ("flow".equals(adType)) {
            return new NativeAdLoader();
        } else {
            return null;
        }
    }

    @Override
    public void init(ADSuyiPlatform platform, ADSuyiAdapterIniterExtParams adapterIniterExtParams) {
        // A null platform, or one that fails check(), leaves the flag false, so a later call can
        // still try.
        if (!initialized && platform != null && platform.check()) {
            ADSuyiInitConfig config = ADSuyiSdk.getInstance().getConfig();

            MimoSdk.init(ADSuyiSdk.getInstance().getContext(),
                    new MimoSdkInitCallback(this));
            if (config != null) {
                MimoSdk.setDebugOn(config.isDebug());
            }
            // The flag turns true as soon as MimoSdk.init returns, before the callback reports, so
            // repeat calls are skipped while start-up is still in progress.
            initialized = true;
        }
    }

    @Override
    public boolean inited() {
        return initialized;
    }

    @Override
    public void setPersonalizedAdEnabled(boolean isPersonalized) {
        MimoSdk.setPersonalizedAdEnabled(isPersonalized);
    }

    @Override
    public String getAdapterVersion() {
        return "5.3.0.12291";
    }
}
