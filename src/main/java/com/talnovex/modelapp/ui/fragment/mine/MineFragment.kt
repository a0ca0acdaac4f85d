/*
 * Shows the signed-in user's profile header and a three-page pager of that user's daily posts,
 * follows and fans. getUserInfo fetches the profile, fills the header views and then rebuilds the
 * pager through initCategory. Loads are triggered by lazyLoad, by the fragment being shown again,
 * by a MinePageEvent, and by onStart when mIsResume is set. mIsResume is set by the profile clicks
 * and by every successful load, and onStart clears it after one refetch.
 */
package com.talnovex.modelapp.ui.fragment.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.StringUtils
import com.hwangjr.rxbus.annotation.Subscribe
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseFragment
import com.talnovex.modelapp.bean.UserInfoBean
import com.talnovex.modelapp.event.MinePageEvent
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.mine.ModelCoinActivity
import com.talnovex.modelapp.ui.activity.mine.UserInfoActivity
import com.talnovex.modelapp.ui.adapter.HomePageAdapter
import com.talnovex.modelapp.utils.glide.GlideUtils
import kotlinx.android.synthetic.main.fragment_mine.*

@Suppress("DEPRECATION")
class MineFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun getInstance(): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    // When true, the next onStart refetches the profile once and resets this to false.
    private var mIsResume: Boolean = false

    override fun initView() {
        setListener()
    }

    private fun setListener() {
        photo_img.setOnClickListener(this)
        name_tv.setOnClickListener(this)
        auth_state_tv.setOnClickListener(this)
        mobi_tv.setOnClickListener(this)
        edit_user_info_tv.setOnClickListener(this)

    }

    // The titles and the child fragments are parallel lists in the same order, and they are
    // cleared and refilled on every successful load.
    private val mTitle = ArrayList<String>()
    private val mFragment = ArrayList<Fragment>()

    // Rebuilds the pager from fresh data so that the follow and fan counts in the titles stay
    // current. For example, follow = 3 puts 3 in the second title.
    private fun initCategory(userinfo: UserInfoBean.Userinfo) {
        val fans = userinfo.fans
        val follow = userinfo.follow

        mTitle.clear()
        mFragment.clear()
        mTitle.add("我的日常")
        mTitle.add("我的关注($follow)")
        mTitle.add("我的粉丝($fans)")

        mFragment.add(MyDailyFragment.getInstance(userinfo.id))
        mFragment.add(MyFollowFragment.getInstance(userinfo.id, 0))
        mFragment.add(MyFansFragment.getInstance(userinfo.id))

        // A new adapter sends the pager to tab 0: the tab shown before the rebuild is kept.
        val currentTab = viewpager.currentItem
        HomePageAdapter(childFragmentManager).run {
            setData(mFragment, mTitle)
            viewpager.adapter = this
        }
        // A limit of 2 with three pages keeps all three child fragments retained while any one of
        // them is shown.
        viewpager.offscreenPageLimit = 2
        // The tab strip is bound after the new adapter is attached, and the saved tab is restored
        // only after that.
        sliding_tabs.setViewPager(viewpager)
        viewpager.currentItem = currentTab

    }


    override fun lazyLoad() {
        getUserInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    // A null view throws here. Every profile target and the edit button set mIsResume, so
    // returning from UserInfoActivity refetches the profile. The coin entry does not set it.
    override fun onClick(p0: View?) {
        when (p0!!.id) {
            R.id.mobi_tv -> {
                startActivity(Intent(context, ModelCoinActivity::class.java))
            }
            R.id.name_tv, R.id.auth_state_tv, R.id.photo_img -> {
                mIsResume = true
                startActivity(Intent(context, UserInfoActivity::class.java))
            }
            R.id.edit_user_info_tv -> {
                mIsResume = true
                startActivity(Intent(context, UserInfoActivity::class.java))
            }
        }
    }


    private fun getUserInfo() {
        showLoading()
        // The request is sent with no parameters.
        val map = HashMap<String, Any>()
        ApiServerResponse.getInstence().getUserInfo(map,
                object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
                    override fun onSuccess(response: BaseResponse<UserInfoBean>?) {
                        dismissLoading(null)
                        // A null response throws here rather than leaving the header blank.
                        val userinfo = response!!.data.userinfo
                        mIsResume = true
                        name_tv.text = userinfo.nickname
                        mobi_tv.text = "模币：" + userinfo.score
                        // An empty age leaves age_tv with whatever text it already had.
                        if (!StringUtils.isEmpty(userinfo.age)) {
                            age_tv.text = userinfo.age + "岁"
                        }

                        address_tv.text = userinfo.city_info.mergename
                        des_tv.text = userinfo.introduce
                        // Only 0 gives the first label, and any other value gives the second. The
                        // gender check below follows the same 0-versus-other rule.
                        if (userinfo.isrealname == 0) {
                            auth_state_tv.text = "未实名"
                        } else
                            auth_state_tv.text = "已实名"

                        if (userinfo.gender == 0) {
                            sex_img.setImageResource(R.mipmap.nv)
                        } else
                            sex_img.setImageResource(R.mipmap.nan)

                        // ic_photo is passed as the default image for when the avatar cannot be
                        // shown.
                        GlideUtils.showImageView(context, R.mipmap.ic_photo, userinfo.avatar, photo_img)

                        // The pager is rebuilt last, after the header views are filled.
                        initCategory(userinfo)
                    }

                    override fun onServiceError(response: BaseResponse<UserInfoBean>?) {
                        showToast(response!!.msg)
                        dismissLoading(null)
                    }

                    override fun onNetError(e: Throwable) {
                        dismissLoading(null)
                        ExceptionHandle.handleException(e)

                    }
                })
    }

    // The pager switches to index 1 before the reload, and initCategory keeps the current tab, so
    // index 1 survives the rebuild.
    @Subscribe
    fun getMainEventResult(event: MinePageEvent) {
        viewpager.currentItem = 1
        getUserInfo()
    }

    // The profile is refetched each time the fragment becomes visible again after being hidden.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getUserInfo()
        }
    }

    override fun onStart() {
        super.onStart()
        if (mIsResume) {
            getUserInfo()
            mIsResume = false
        }
    }
}
