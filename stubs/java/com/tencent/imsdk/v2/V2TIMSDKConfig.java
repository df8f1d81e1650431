// Stand-in for the IM SDK's configuration (nothing to configure in memory).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
