/*
 * Shows the invitation code and QR image handed over in the launching intent, and lets the user
 * copy the code or share a web link to WeChat. initView reads the intent extras into the string
 * fields, then binds the code text and loads mQRCodeUrl into im_code. The share button asks for
 * storage permission before opening a WeChat share board, whose listener builds a UMWeb from
 * mShareUrl. onActivityResult hands results back to UMShareAPI so the share SDK can handle its
 * callbacks.
 */
package com.talnovex.modelapp.ui.activity.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.talnovex.modelapp.MyApplication
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.utils.glide.GlideUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_invitation_code.*

class InvitationCodeActivity : BaseActivity() {
    override fun start() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_invitation_code
    }

    override fun initView() {
        mTopBar.setTitle("邀请好友")
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        // If the intent has no extras the fields keep their initial empty strings; a missing key
        // also yields "" through the getString default.
        intent.extras?.let {
            mCode = it.getString("code", "")
            mQRUrl = it.getString("qrUrl", "")
            mQRCodeUrl = it.getString("qrCodeUrl", "")
            mShareUrl = it.getString("shareUrl", "")
        }
        btn1.setOnClickListener {
            //获取剪贴板管理器：
            val cm: ClipboardManager? = this@InvitationCodeActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("Label", mCode)
            // 将ClipData内容放到系统剪贴板里。
            cm!!.setPrimaryClip(mClipData);

            val tipDialog = QMUITipDialog.Builder(this@InvitationCodeActivity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord("邀请码已复制")
                .create()
            tipDialog.show()
            // Posting on btn1 dismisses the tip 1500 ms later on the main thread without another
            // timer.
            btn1.postDelayed({
                tipDialog.dismiss()
            }, 1500)
        }
        // Set after the extras are read, so the code shown is the one the intent supplied.
        invitation_code.text = mCode

        GlideUtils.showImageView(this, R.mipmap.ic_placeholder_1_1,mQRCodeUrl,im_code)
        btn.setOnClickListener {
            sendWX()
        }
    }

    // Property initializers run at construction, before initView, so they do not overwrite the
    // values read from the extras.
    private var mCode = ""
    private var mQRUrl = ""
    private var mQRCodeUrl = ""
    private var mShareUrl = ""

    override fun initData() {

    }
    @SuppressLint("CheckResult")
    private fun sendWX() {

        RxPermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Boolean>{
                override fun accept(isGranted: Boolean) {
                    // The share board opens only when the permission is granted; a refusal only
                    // shows a toast.
                    if (isGranted) {
                        ShareAction(this@InvitationCodeActivity)
                            .setDisplayList(
                                SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE
                            )
                            .setShareboardclickCallback(shareBoardlistener)
                            .open()
                    } else {
                        showToast(this@InvitationCodeActivity , "拒绝权限")
                    }

                }
            })
    }
    private val shareBoardlistener: ShareBoardlistener = object : ShareBoardlistener {
        override fun onclick(snsPlatform: SnsPlatform, share_media: SHARE_MEDIA?) {
            // A null share_media marks a custom board button, which is recognised by its keyword
            // rather than by a platform.
            if (share_media == null) {
                if (snsPlatform.mKeyword == "umeng_sharebutton_custom") {
                    showToast(this@InvitationCodeActivity, "add button success")
                }
            } else {

                val image = UMImage(MyApplication.context, R.mipmap.logo)
                val web = UMWeb(mShareUrl)
                web.setTitle("模特")//标题
                web.setThumb(image)
                web.setDescription(" ")
                // Shares a link card built from mShareUrl with the app logo as thumbnail to the
                // chosen platform.
                ShareAction(this@InvitationCodeActivity)
                    .setPlatform(share_media)
                    .withMedia(web)
                    .share()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the share SDK only when an Intent came back.
        if (data != null) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        }
    }
}
