/*
 * Builds the one ApiService that requests go through, lazily on the first getService call. Setting
 * baseUrl or client drops the cached service, so the next getService call rebuilds it with the new
 * value. Services that callers already hold keep the old settings.
 */
package com.talnovex.modelapp.net

import com.talnovex.modelapp.MyApplication
import com.talnovex.modelapp.api.ApiService
import com.talnovex.modelapp.base.UserSession
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitManager {

    // The server's address is a setting: the system property modelapp.base_url
    var baseUrl: String = System.getProperty("modelapp.base_url", "http://localhost:8080/api/")
        set(value) { field = value; mService = null }

    // Every request carries the stored token of the user
    var client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val token = UserSession.getInstance().getToken(MyApplication.context)
            // The token is read again for every request, so a login or logout applies without
            // rebuilding the client.
            chain.proceed(chain.request().newBuilder().header("token", token).build())
        }
        .build()
        set(value) { field = value; mService = null }

    private var mService: ApiService? = null

    fun getService(): ApiService = mService ?: Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)
        .also { mService = it }
}
