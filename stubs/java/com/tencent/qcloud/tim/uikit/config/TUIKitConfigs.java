// Stand-in for TUIKit's configuration holder.
package com.tencent.qcloud.tim.uikit.config;

import com.tencent.imsdk.v2.V2TIMSDKConfig;

/**
 * Unlike TUIKit, the SDK and emoji configs set here have no getters, so they can't be read back.
 */
public class TUIKitConfigs {
    private static TUIKitConfigs configs = new TUIKitConfigs();
    private GeneralConfig generalConfig = new GeneralConfig();
    private CustomFaceConfig customFaceConfig;
    private V2TIMSDKConfig sdkConfig;

    public static TUIKitConfigs getConfigs() {
        return configs;
    }

    public static void set(TUIKitConfigs newConfigs) {
        if (newConfigs != null) configs = newConfigs;
    }

    public GeneralConfig getGeneralConfig() { return generalConfig; }
    public void setGeneralConfig(GeneralConfig generalConfig) { this.generalConfig = generalConfig; }
    public void setCustomFaceConfig(CustomFaceConfig customFaceConfig) { this.customFaceConfig = customFaceConfig; }
    public void setSdkConfig(V2TIMSDKConfig sdkConfig) { this.sdkConfig = sdkConfig; }
}
