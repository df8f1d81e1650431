// Stand-in for the IM SDK's message element base.
package com.tencent.imsdk.v2;

public class V2TIMElem {
    public static final int V2TIM_ELEM_TYPE_CUSTOM = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
}
