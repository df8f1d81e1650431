// Stand-in for the IM SDK's per-user result of a friendship operation (code 0 = done).
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    private final String resultInfo;
    private final int resultCode;

    V2TIMFriendOperationResult(int resultCode, String resultInfo) {
        this.resultCode = resultCode;
        this.resultInfo = resultInfo;
    }

    public int getResultCode() { return resultCode; }
    public String getResultInfo() { return resultInfo; }
}
