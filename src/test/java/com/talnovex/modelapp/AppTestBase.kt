package com.talnovex.modelapp

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.hwangjr.rxbus.RxBus
import com.talnovex.modelapp.base.UserSession
import com.talnovex.modelapp.net.RetrofitManager
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.BackendServer

/**
 * Each test gets a fresh stand-in backend on loopback; the app's base URL points at it and
 * WeChat's OAuth host is routed to it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class AppTestBase {
    lateinit var server: BackendServer

    companion object {
        private var appClient: OkHttpClient? = null
    }

    @Before
    fun startBackend() {
        server = BackendServer.start()
        val client = appClient ?: RetrofitManager.client.also { appClient = it }
        RetrofitManager.baseUrl = server.baseUrl()
        RetrofitManager.client = client.newBuilder().addInterceptor { chain ->
            val url = chain.request().url()
            val routed = if (url.host() == "api.weixin.qq.com")
                url.newBuilder().scheme("http").host(server.host()).port(server.port()).build() else url
            chain.proceed(chain.request().newBuilder().url(routed).build())
        }.build()
    }

    @After
    fun stopBackend() {
        // A popup left showing would be laid out again while the next test sets up its application
        shadowOf(context).latestPopupWindow?.dismiss()
        server.stop()
        // The bus outlives a test's activities: start the next test with a new one
        RxBus::class.java.getDeclaredField("sBus").apply { isAccessible = true }.set(null, null)
    }

    val context get() = RuntimeEnvironment.getApplication()

    /** Location is granted and the device knows a position, whose city is the geocoder's to name. */
    fun locate() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 30.25; longitude = 120.16; time = System.currentTimeMillis() })
    }

    /** Logs a user in as the app does (a new mobile signs up): the token goes to the session; returns the user's id. */
    fun loginAs(mobile: String): Int {
        post("sms/send", "mobile" to mobile, "event" to "mobilelogin")
        val answer = post("User/mobilelogin", "mobile" to mobile, "captcha" to server.smsCode(mobile, "mobilelogin"))
        val info = JsonParser().parse(answer).asJsonObject["data"].asJsonObject["userinfo"].asJsonObject
        UserSession.getInstance().setToken(context, info["token"].asString)
        return info["user_id"].asInt
    }

    /** New users whose contact costs nothing, so that any buyer's coins cover it; returns their ids. */
    fun freeModels(count: Int) = List(count) { loginAs("1390000%04d".format(it)).also { post("User/profile", "price" to 0) } }

    /** The logged-in user buys the model's contact with model coins and rates the order at once. */
    fun buyAndRate(model: Int) {
        post("Pay/preporder", "user_id" to model, "type" to 3)
        val orders = JsonParser().parse(post("Order/index", "type" to 2)).asJsonObject["data"].asJsonObject["data"].asJsonArray
        post("Order/evaluate", "order_id" to orders[0].asJsonObject["id"].asInt, "star" to 5, "label_ids" to 11, "content" to "很专业，合作愉快")
    }

    /** A form post straight to the backend, as another client would send it. */
    fun post(path: String, vararg fields: Pair<String, Any>): String {
        val form = FormBody.Builder()
        fields.forEach { form.add(it.first, it.second.toString()) }
        val request = Request.Builder().url(server.baseUrl() + path).post(form.build())
            .header("token", UserSession.getInstance().getToken(context)).build()
        return OkHttpClient().newCall(request).execute().body()!!.string()
    }

    /** Runs the main looper until the condition holds, up to 30 s (network answers arrive on other threads). */
    fun waitUntil(message: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for $message", condition())
    }

    /** Lets pending requests finish and their answers reach the screen. */
    fun settle(millis: Long = 400) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
