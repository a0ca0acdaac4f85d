// Stand-in for Umeng share's ShareAction (com.umeng.socialize): opens a share board (a dialog
// listing the platforms, reporting the tapped one) and shares a web link to WeChat through the
// WeChat SDK.
package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /** Shows the share board at the bottom of the screen. */
    public void open() {
        final Dialog board = new Dialog(activity);
        board.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout row = new LinearLayout(activity);
        row.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        // Each platform gets a text-only button, where Umeng's board also shows the platform's
        // icon.
        for (final SHARE_MEDIA media : displayList) {
            TextView button = new TextView(activity);
            button.setText(media.getShowWord());
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(v -> {
                board.dismiss();
                if (boardListener != null) boardListener.onclick(new SnsPlatform(media.name(), media.getShowWord()), media);
            });
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        board.setContentView(row);
        Window window = board.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        board.show();
    }

    /** Hands the web link to WeChat: a chat for WEIXIN, the moments for WEIXIN_CIRCLE. */
    public void share() {
        if (web == null || platform == null) return;
        // Only WeChat is ever reached; Umeng's share goes through the SDK of whichever platform is
        // set.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, PlatformConfig.weixinAppId, true);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(PlatformConfig.weixinAppId);
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(web.toUrl()));
        message.title = web.getTitle();
        message.description = web.getDescription();
        Bitmap thumb = web.getThumbImage() == null ? null : web.getThumbImage().toBitmap();
        if (thumb != null) message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Any platform other than WEIXIN_CIRCLE, not only WEIXIN, is sent to a WeChat chat.
        req.scene = platform == SHARE_MEDIA.WEIXIN_CIRCLE
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
