// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize): WeChat, the only platform here,
// answers through the app's WXEntryActivity, so no activity result is left for it to handle.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public final class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
