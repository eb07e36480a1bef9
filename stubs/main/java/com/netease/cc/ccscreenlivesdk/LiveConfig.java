// Stand-in for the CC screen-live SDK's stream config: keeps what the Builder was given and works out the stream size.
package com.netease.cc.ccscreenlivesdk;

import android.media.projection.MediaProjection;

public class LiveConfig {
    // quality presets: {width, height, fps, vbr kbps}; out-of-range qualities take the nearest preset
    private static final int[][] PRESETS = {{640, 360, 20, 500}, {960, 540, 25, 1000}, {1280, 720, 30, 1500}};

    public MediaProjection mediaProjection;
    public boolean matchScreen;
    public int orientation; // 0 portrait, 1 landscape
    public String uid, urs, src, pushUrl;
    public int width, height, fps, vbr;

    public static class Builder {
        private final LiveConfig c = new LiveConfig();

        public Builder withMediaProjection(MediaProjection p) { c.mediaProjection = p; return this; }
        public Builder matchVideoRatioWithScreen(boolean m) { c.matchScreen = m; return this; }
        public Builder withOrientation(int o) { c.orientation = o; return this; }
        public Builder withUid(String s) { c.uid = s; return this; }
        public Builder withUrs(String s) { c.urs = s; return this; }
        public Builder withSrc(String s) { c.src = s; return this; }
        public Builder withPushUrl(String s) { c.pushUrl = s; return this; }
        public Builder withVideoWidth(int w) { c.width = w; return this; }
        public Builder withVideoHeight(int h) { c.height = h; return this; }
        public Builder withFps(int f) { c.fps = f; return this; }
        public Builder withVbr(int v) { c.vbr = v; return this; }

        public Builder withLiveQuality(int q) {
            int[] p = PRESETS[Math.max(0, Math.min(q, PRESETS.length - 1))];
            c.width = p[0];
            c.height = p[1];
            c.fps = p[2];
            c.vbr = p[3];
            return this;
        }

        public LiveConfig build() {
            // the long side follows the orientation: across in landscape, upright in portrait
            int lo = Math.min(c.width, c.height), hi = Math.max(c.width, c.height);
            c.width = c.orientation == 0 ? lo : hi;
            c.height = c.orientation == 0 ? hi : lo;
            return c;
        }
    }
}
