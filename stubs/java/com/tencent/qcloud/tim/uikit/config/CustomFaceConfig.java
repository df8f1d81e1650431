// Stand-in for TUIKit's custom emoji configuration (the stand-in has no emoji panel).
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
