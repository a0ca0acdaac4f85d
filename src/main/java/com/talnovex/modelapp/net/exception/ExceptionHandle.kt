/*
 * Maps a failed request to a readable message by exception type. It shows the message as a toast
 * and also returns it to the caller.
 */
package com.talnovex.modelapp.net.exception

import com.google.gson.JsonParseException
import com.talnovex.modelapp.MyApplication
import com.talnovex.modelapp.showToast
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ExceptionHandle {
    companion object {
        /**
         * Shows the user a readable message for a failed request and returns it.
         */
        fun handleException(e: Throwable): String {
            // Cases are checked from top to bottom; any other type, including other IOExceptions,
            // gets the last message.
            val message = when (e) {
                is SocketTimeoutException -> "网络连接超时，请稍后重试"
                is ConnectException, is UnknownHostException -> "网络连接失败，请检查网络"
                is HttpException -> "服务器错误（${e.code()}）"
                is JsonParseException, is IllegalStateException -> "数据解析错误"
                else -> "未知错误"
            }
            showToast(MyApplication.context, message)
            return message
        }
    }
}
