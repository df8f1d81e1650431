// Stand-in for the IM SDK's read receipt (the stand-in sends none).
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
}
