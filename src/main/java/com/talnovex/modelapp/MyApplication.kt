/*
 * Runs once at app start: it keeps the application as a static context and installs the empty and
 * error pages on LoadSir's default instance.
 */
package com.talnovex.modelapp

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.kingja.loadsir.core.LoadSir
import com.talnovex.modelapp.net.loadCallBack.EmptyCallback
import com.talnovex.modelapp.net.loadCallBack.ErrorCallback

class MyApplication : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, because RetrofitManager and ExceptionHandle read this context.
        context = this
        Utils.init(this)
        LoadSir.beginBuilder()
            .addCallback(EmptyCallback())
            .addCallback(ErrorCallback())
            .commit()
    }
}
