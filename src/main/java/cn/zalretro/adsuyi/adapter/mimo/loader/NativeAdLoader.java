/*
 * Loads Mimo feed ads for an ADSuyi native request in one of two forms, chosen by the position's
 * render type. One path is native rendering through NativeAd with MimoNativeAdListener, and the
 * other is template rendering through TemplateAd with MimoTemplateAdListener. Each path stores
 * only its listener in a field and hands the Mimo ad object, held in a local, to that listener.
 * release() releases whichever listeners are set.
 */
package cn.zalretro.adsuyi.adapter.mimo.loader;

import cn.zalretro.adsuyi.ad.ADSuyiNativeAd;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterLoader;
import cn.zalretro.adsuyi.ad.adapter.ADSuyiAdapterParams;
import cn.zalretro.adsuyi.ad.data.ADSuyiPlatformPosId;
import cn.zalretro.adsuyi.ad.listener.ADSuyiNativeAdListener;
import cn.zalretro.adsuyi.adapter.mimo.listener.MimoNativeAdListener;
import cn.zalretro.adsuyi.adapter.mimo.listener.MimoTemplateAdListener;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;

import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.TemplateAd;

public class NativeAdLoader implements ADSuyiAdapterLoader<ADSuyiNativeAd ,ADSuyiNativeAdListener>{
    public MimoNativeAdListener nativeAdListener;
    public MimoTemplateAdListener templateAdListener;


    @Override
    public void release() {
        // Both listeners are checked because either render path may have run, and each released
        // one is nulled so a repeat call does nothing.
        if (null != nativeAdListener) {
            nativeAdListener.release();
            nativeAdListener = null;
        }
        if (null != templateAdListener) {
            templateAdListener.release();
            templateAdListener = null;
        }
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void loadAd(ADSuyiNativeAd ad, ADSuyiAdapterParams params, ADSuyiNativeAdListener adapterAdListener) {
        if (ADSuyiAdUtil.isReleased(ad)) {
            return;
        }

        if (null == params || null == params.getPlatform() || null == params.getPlatformPosId() || null == adapterAdListener) {
            return;
        }

        ADSuyiPlatformPosId platformPosId = params.getPlatformPosId();
        // Any render type other than 2 or 1 starts no load and sends no callback.
        if (2 == platformPosId.getRenderType()) {
            //原声呈现
            loadNativeAd(ad, platformPosId, params.getCount(), adapterAdListener);
        } else if (1 == platformPosId.getRenderType()) {
            //模板呈现
            loadTemplateAd(ad,params.getPosId(), platformPosId, params.getCount(), adapterAdListener);
        }

    }

    /**
     * Unlike the template path, this listener also receives the ADSuyi ad wrapper, and it is given
     * the NativeAd before load starts.
     */
    public final void loadNativeAd(ADSuyiNativeAd ad, ADSuyiPlatformPosId platformPosId, int count, ADSuyiNativeAdListener adapterAdListener) {
        nativeAdListener = new MimoNativeAdListener(ad, platformPosId.getPlatformPosId(), adapterAdListener);
        NativeAd nativeAd = new NativeAd();
        nativeAdListener.setNativeAd(nativeAd);
        nativeAd.load(platformPosId.getPlatformPosId(), nativeAdListener);
    }

    /**
     * The loader keeps no reference to the TemplateAd, since only the listener holds it, so
     * release() acts on it only through the listener.
     */
    public final void loadTemplateAd(ADSuyiNativeAd ad, String posId, ADSuyiPlatformPosId platformPosId, int count, ADSuyiNativeAdListener adapterAdListener) {
        templateAdListener = new MimoTemplateAdListener(platformPosId.getPlatformPosId(), adapterAdListener);
        TemplateAd templateAd = new TemplateAd();
        templateAdListener.setTemplateAd(templateAd);
        templateAd.load(platformPosId.getPlatformPosId(), templateAdListener);
    }
}
