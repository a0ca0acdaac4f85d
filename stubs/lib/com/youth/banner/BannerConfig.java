// Stand-in for Banner 1.4's BannerConfig (com.youth.banner): indicator styles and places.
package com.youth.banner;

public final class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CENTER = 6;

    private BannerConfig() {
    }
}
