// Stand-in for the IM SDK's conversation type (C2C = one-to-one, Group).
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C(1), Group(2);

    private final int value;

    TIMConversationType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
