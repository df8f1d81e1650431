// Stand-in for the ADSuyi ad SDK's extra load options (no ad is ever played, so none is kept).
package cn.zalretro.adsuyi.ad.entity;

public class ADSuyiExtraParams {
    public static class Builder {
        public Builder setVideoWithMute(boolean mute) {
            return this;
        }

        public ADSuyiExtraParams build() {
            return new ADSuyiExtraParams();
        }
    }
}
