/*
 * Drawer menu fragment. The host passes in the drawer and a context with setDrawerLayout, then
 * pushes user info with setData. A click on the invitation or setting entry opens that screen and
 * closes the drawer from the left. The stored user info supplies the invitation screen's extras.
 */
package com.talnovex.modelapp.ui.fragment.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.UserInfoBean
import com.talnovex.modelapp.ui.activity.mine.InvitationCodeActivity
import com.talnovex.modelapp.ui.activity.mine.SettingActivity
import com.talnovex.modelapp.utils.glide.GlideUtils
import kotlinx.android.synthetic.main.fragment_slide_menu.*

/**
 * 首页侧滑菜单
 */
class SlideMenuFragment : BaseFragment(), View.OnClickListener {

    // Starts as an empty entity, so a click before setData sends its default values.
    private var mUserInfo: UserInfoBean.Userinfo = UserInfoBean.Userinfo()
    private var mDrawerLayout: DrawerLayout? = null
    private var mContext: Context? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_slide_menu
    }

    override fun initView() {
        invitation_tv.setOnClickListener(this)
        setting_tv.setOnClickListener(this)
    }

    override fun lazyLoad() {
    }

    /**
     * Shows the user of the latest user-info answer; the entries read their values from it.
     */
    fun setData(userInfoBean: UserInfoBean) {
        mUserInfo = userInfoBean.userinfo
        // Views are touched only while they exist; otherwise the info is just kept for the click
        // handler.
        if (view != null) {
            name_tv.text = mUserInfo.nickname
            GlideUtils.showImageView(mContext ?: context, R.mipmap.ic_photo, mUserInfo.avatar, photo_img)
        }
    }

    fun setDrawerLayout(drawerLayout: DrawerLayout, context: Context) {
        mDrawerLayout = drawerLayout
        mContext = context
    }

    override fun onClick(v: View) {
        // The host's context is used first. Without setDrawerLayout the fragment's own context is
        // used, and requireContext throws if the fragment is detached.
        val context = mContext ?: requireContext()
        when (v.id) {
            R.id.invitation_tv -> {
                val bundle = Bundle()
                bundle.putString("code", mUserInfo.invitecode)
                bundle.putString("qrUrl", mUserInfo.share)
                bundle.putString("qrCodeUrl", mUserInfo.inviteqrcode)
                // qrUrl and shareUrl both take the share field.
                bundle.putString("shareUrl", mUserInfo.share)
                startActivity(Intent(context, InvitationCodeActivity::class.java).putExtras(bundle))
            }
            R.id.setting_tv -> startActivity(Intent(context, SettingActivity::class.java))
        }
        // Runs after either click; it does nothing until setDrawerLayout has been called.
        mDrawerLayout?.closeDrawer(Gravity.LEFT)
    }
}
