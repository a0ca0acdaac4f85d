// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize): the app's keys on each platform.
package com.umeng.socialize;

public final class PlatformConfig {
    static String weixinAppId;

    private PlatformConfig() {
    }

    /** WeChat app id (shares go through it) and secret. */
    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }
}
