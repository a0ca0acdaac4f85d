/*
 * Hosts a bottom-tab screen: a radio group drives switchFragment, which hides every tab fragment
 * created so far and then shows or adds the chosen one in a single transaction. The message, order
 * and mine tabs, and the add button, need isLogin; without it a login hint dialog appears instead.
 * The add button loads user info and, for users whose isrealname is not 0, offers a camera capture
 * or a system photo pick; the result comes back through onActivityResult and opens
 * ReleaseActivity. Bus events switch tabs, store the first-open status, or load user info to fill
 * and open the slide menu drawer.
 */
package com.talnovex.modelapp.ui.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.hwangjr.rxbus.annotation.Subscribe
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.talnovex.modelapp.R
import com.talnovex.modelapp.base.BaseActivity
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.bean.UserInfoBean
import com.talnovex.modelapp.event.MainEvent
import com.talnovex.modelapp.event.MainFEvent
import com.talnovex.modelapp.event.SlideMenuEvent
import com.talnovex.modelapp.isLogin
import com.talnovex.modelapp.net.ApiServerResponse
import com.talnovex.modelapp.net.BaseResponse
import com.talnovex.modelapp.net.RetrofitObserver
import com.talnovex.modelapp.net.exception.ExceptionHandle
import com.talnovex.modelapp.showToast
import com.talnovex.modelapp.ui.activity.model.ReleaseActivity
import com.talnovex.modelapp.ui.dialog.HintDialog
import com.talnovex.modelapp.ui.dialog.HintLoginDialog
import com.talnovex.modelapp.ui.dialog.MainDialog
import com.talnovex.modelapp.ui.dialog.ReleaseDialog
import com.talnovex.modelapp.ui.fragment.home.HomeFragment
import com.talnovex.modelapp.ui.fragment.home.SlideMenuFragment
import com.talnovex.modelapp.ui.fragment.message.MessageFragment
import com.talnovex.modelapp.ui.fragment.mine.MineFragment
import com.talnovex.modelapp.ui.fragment.order.OrderFragment
import com.talnovex.modelapp.utils.picture.GlideEngine
import com.talnovex.modelapp.utils.picture.PictureSelectUtils
import com.talnovex.modelapp.widget.MerchantDrawerLayout
import com.talnovex.modelapp.windowSet
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.yalantis.ucrop.UCrop

class MainActivity : BaseActivity() {
    /**
     * Tab fragments are created on first use by switchFragment and kept in these fields, so later
     * switches show the same instance instead of adding a new one.
     */
    private var mHomeFragment: HomeFragment? = null
    private var mOrderFragment: OrderFragment? = null
    private var mMessageFragment: MessageFragment? = null
    private var mMineFragment: MineFragment? = null
    /**
     * Found through fManager in getData; initDrawer dereferences it with !!, so it must be set
     * before initDrawer runs.
     */
    private var menu: SlideMenuFragment? = null
    private var mUserInfoBean: UserInfoBean = UserInfoBean()
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private var mExitTime: Long = 0
    private var mIndex = 0//按钮切换碎片的index值

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun start() {
        initUM()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the base layout supplied by BaseActivity and turns off swipe-back for this screen.
        mBaseLayout.visibility = View.GONE
        setSwipeBackEnable(false)
    }

    override fun initData() {
        // The status read here is the one written by getMainEventResult, so a MainFEvent with
        // firstOpenApp true makes the dialog appear on the next initData.
        if (UserSession.getInstance().getAppStatus(this)) {
            val dialog = MainDialog(this)
            dialog.show()
            windowSet(this, dialog)
        }
    }

    override fun initView() {
        val rb_home = findViewById<RadioButton>(R.id.rb_home)
        rb_home.isChecked = true
        switchFragment(0)
        // fManager is lateinit and getData reads it, so a SlideMenuEvent must not reach getData
        // before this line has run.
        fManager = supportFragmentManager
        findViewById<ImageView>(R.id.rbAdd).setOnClickListener {
            if (isLogin(this)) {
                getUserInfo()
            } else {
                HintLoginDialog(this).show()
            }
        }
        // Tab ids map to positions as home 0, message 1, order 2 and mine 3; a guarded tab without
        // login shows the hint and calls setView so the home button is checked again.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rb_home -> switchFragment(0)
                R.id.rb_mine -> {
                    if (isLogin(this)) {
                        switchFragment(3)
                    } else {
                        HintLoginDialog(this).show()
                        setView()
                    }

                }
                R.id.rb_order -> {
                    if (isLogin(this)) {
                        switchFragment(2)
                    } else {
                        HintLoginDialog(this).show()
                        setView()
                    }
                }
                R.id.rb_message -> {
                    if (isLogin(this))switchFragment(1)
                    else {
                        HintLoginDialog(this).show()
                        setView()
                    }
                }
            }
        }
    }
    /**
     * Marks only the home button as checked; it is used after a blocked tab selection.
     */
    private fun setView() {
        val rb_home = findViewById<RadioButton>(R.id.rb_home)
        rb_home.isChecked = true
        val rb_message = findViewById<RadioButton>(R.id.rb_message)
        rb_message.isChecked = false
        val rb_order = findViewById<RadioButton>(R.id.rb_order)
        rb_order.isChecked = false
        val rb_mine = findViewById<RadioButton>(R.id.rb_mine)
        rb_mine.isChecked = false
    }
    /**
     * Marks only the mine button as checked, whatever tab index the caller switches to afterwards.
     */
    private fun setMineView() {
        val rb_home = findViewById<RadioButton>(R.id.rb_home)
        rb_home.isChecked = false
        val rb_message = findViewById<RadioButton>(R.id.rb_message)
        rb_message.isChecked = false
        val rb_order = findViewById<RadioButton>(R.id.rb_order)
        rb_order.isChecked = false
        val rb_mine = findViewById<RadioButton>(R.id.rb_mine)
        rb_mine.isChecked = true
    }

    private fun getUserInfo() {
        // The request sends an empty parameter map.
        val map: MutableMap<String, Any> = HashMap()
        ApiServerResponse.getInstence().getUserInfo(map, object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
            override fun onServiceError(response: BaseResponse<UserInfoBean>) {
                showToast(this@MainActivity,response.msg)
            }

            override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                // An isrealname value of 0 shows HintDialog of type 1 and stops there; any other
                // value goes on to the release dialog.
                if (response.data.userinfo.isrealname == 0){HintDialog(this@MainActivity,1).show()}else{
                    val dialog = ReleaseDialog(this@MainActivity)
                    // The dialog is shown when the permission request emits its result; the lambda
                    // ignores the granted flag.
                    addSubscribe(RxPermissions(this@MainActivity).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).subscribe {
                        dialog.show()
                    })
                    dialog.setPayTypeDialogClick(object : ReleaseDialog.PayTypeDialogClick {
                        override fun click(i: Int) {
                            // Choice 0 opens the camera with a 3:4 crop that can also be resized
                            // freely, compression at quality 100 and request code 909, which
                            // onActivityResult handles by passing the first item's cutPath as
                            // imgUrl.
                            if (i == 0) {
                                PictureSelector.create(this@MainActivity)
                                        .openCamera(PictureMimeType.ofImage())
                                        .loadImageEngine(GlideEngine.createGlideEngine())
                                        .enableCrop(true)
                                        .withAspectRatio(3, 4)
                                        .freeStyleCropEnabled(true)
                                        .circleDimmedLayer(false)
                                        //是否可压缩
                                        .compress(true)
                                        .showCropFrame(true)
                                        .compressQuality(100)
                                        .forResult(909)
                            } else {
                                PictureSelectUtils.ChooseSystemPhoto(this@MainActivity, 4)
                            }
                        }
                    })
                }
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }
    private lateinit var fManager: FragmentManager
    /**
     * Shows loading, fetches user info, and on success stores it, hands it to the
     * SlideMenuFragment in fg_right_menu, sets up the drawer and opens it from the left; each
     * outcome calls dismiss.
     */
    private fun getData() {
        showLoading()
        val map: MutableMap<String, Any> = HashMap()
        ApiServerResponse.getInstence().getUserInfo(map, object : RetrofitObserver<BaseResponse<UserInfoBean>>(this) {
            override fun onServiceError(response: BaseResponse<UserInfoBean>) {
                dismiss()
                showToast(this@MainActivity,response.msg)
            }

            override fun onSuccess(response: BaseResponse<UserInfoBean>) {
                dismiss()
                mUserInfoBean = response.data
                // The cast allows null, but the next line uses !!, so the layout must hold a
                // SlideMenuFragment under that id.
                menu = fManager.findFragmentById(R.id.fg_right_menu) as SlideMenuFragment?
                menu!!.setData(mUserInfoBean)
                initDrawer()
                findViewById<MerchantDrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
            }
            override fun onNetError(e: Throwable) {
                dismiss()
                ExceptionHandle.handleException(e)
            }
        }
        )
    }

    /**
     * Fragment切换
     */
    private fun switchFragment(position: Int) {
        // Example: the first switch from 0 to 3 hides the home fragment, finds mMineFragment null,
        // creates it and adds it with tag mine, then commits. A position outside 0..3 only hides
        // all fragments but still updates mIndex.
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        hideFragments(transaction)
        when (position) {
            0 ->
                if (mHomeFragment == null || transaction.show(mHomeFragment!!)==null) {
                    mHomeFragment = HomeFragment.getInstance()
                    transaction.add(R.id.fl_container, mHomeFragment!!, "home")
                }

            1 ->
                if (mMessageFragment == null || transaction.show(mMessageFragment!!)==null) {
                    mMessageFragment = MessageFragment.getInstance()
                    transaction.add(R.id.fl_container, mMessageFragment!!, "type")
                }
            2 ->
                if (mOrderFragment == null || transaction.show(mOrderFragment!!)==null) {
                    mOrderFragment = OrderFragment()
                    transaction.add(R.id.fl_container, mOrderFragment!!, "purchase")
                }
            3 ->
                if (mMineFragment == null || transaction.show(mMineFragment!!)==null) {
                    mMineFragment = MineFragment.getInstance()
                    transaction.add(R.id.fl_container, mMineFragment!!, "mine")
                }
        }
        mIndex = position
        setTab(position)
        // Committing with state loss allowed means a switch made after the state is saved, for
        // example from a bus event, does not throw.
        transaction.commitAllowingStateLoss()
    }

    /**
     * 隐藏所有Fragment
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        // Only fragments created so far are hidden; uncreated ones stay null and are skipped.
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment!!)
        }
        if (mMessageFragment != null) {
            transaction.hide(mMessageFragment!!)
        }
        if (mOrderFragment != null) {
            transaction.hide(mOrderFragment!!)
        }
        if (mMineFragment != null) {
            transaction.hide(mMineFragment!!)
        }
    }

    private fun setTab(position: Int) {
    }

    // 只保存当前tab下标，不调用父类保存Fragment状态
    override fun onSaveInstanceState(outState: Bundle) {
        // The key holds the last position passed to switchFragment.
        outState.putInt("currTabIndex", mIndex)
    }

    @Subscribe
    fun getMainEventResult(event: MainFEvent) {
        // A true firstOpenApp stores the status and closes the activity; any other value clears
        // it.
        if (event.firstOpenApp) {
            UserSession.getInstance().setAppStatus(this, true)
            finish()
        } else {
            UserSession.getInstance().setAppStatus(this, false)
        }
    }
    @Subscribe
    fun onMainEvent(event: MainEvent) {
        Log.d("onMainEvent", "onMainEvent" + event.index)
        // The event's index is used directly as a switchFragment position.
        setMineView()
        switchFragment(event.index)
    }

    @Subscribe
    fun getSlideMenuEventResult(event: SlideMenuEvent) {
        if (event.firstOpenApp) {
            getData()
        }
    }


    /**
     * Two back presses within 2000 ms exit. Example: a press at 10000 ms shows the toast and
     * stores 10000; a press at 11500 gives 1500, which is 2000 or less, so finish runs. Returning
     * true consumes every back press.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                showToast(this,"再按一次退出程序")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 侧滑菜单抽屉设置
     */
    private fun initDrawer() {
        // Locking the left drawer closed blocks opening it by swipe; getData still opens it in
        // code through openDrawer.
        findViewById<MerchantDrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT)
        menu!!.setDrawerLayout(findViewById<MerchantDrawerLayout>(R.id.drawer_layout), this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Request 1 collects the cutPath of every selected item into a list sent as
                // imgUrls; an empty or null selection starts nothing.
                1 -> if (data != null) {
                    try {
                        val localMedia = PictureSelector.obtainMultipleResult(data)
                        if (!localMedia.isNullOrEmpty()) {
                            val images = ArrayList<String>()
                            for (i in localMedia) {
                                images.add(i.cutPath)
                            }
                            startActivity(Intent(this@MainActivity, ReleaseActivity::class.java).putExtra("imgUrls",
                                    images))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                909 ->{
                    if (data != null) {
                        val list: List<LocalMedia> ? = PictureSelector.obtainMultipleResult(data)
                        if (!list.isNullOrEmpty()) {
                           startActivity(Intent(this@MainActivity, ReleaseActivity::class.java).putExtra("imgUrl",
                                    list[0].cutPath))
                        }
                    }
                }
                // The cropped output Uri's path is sent as imgUrl; a null output or path throws
                // inside the try and is only printed.
                UCrop.REQUEST_CROP -> if (data != null) {
                    try {
                        startActivity(Intent(this@MainActivity, ReleaseActivity::class.java).putExtra("imgUrl",
                                UCrop.getOutput(data)!!.path!!))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        }
    }

    private fun initUM() {
        // Initialises the UMConfigure SDK for a phone device with channel umeng and an empty push
        // secret, enables its debug log, and registers Weixin credentials through PlatformConfig.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY"
                , "umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
        //设置为true后，在控制台的日志输出中可以看到umeng相关debug信息。
        UMConfigure.setLogEnabled(true)
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
    }
}
