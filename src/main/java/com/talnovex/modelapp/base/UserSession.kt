/*
 * Stores per-user values through SharedPreferencesUtils: uid, token, app status, language, review
 * flag, user code, unread count and id card. They are reached via one shared instance. Each setter
 * writes its value under one fixed key, and the matching getter reads that key back with a default
 * and casts it to the declared type. A value read before any write comes back as that default: an
 * empty string, 0, or true for app status.
 */
package com.talnovex.modelapp.base

import android.content.Context

/**
 * Private so the companion's instance is the only one.
 */
class UserSession private constructor(){

    companion object {
        /**
         * Built on first access; Kotlin's lazy synchronizes that first build by default.
         */
        val instance : UserSession by lazy { UserSession() }

        /**
         * The instance property already yields a JVM getter named getInstance, so this method is
         * renamed to session() to avoid a signature clash.
         */
        @JvmName("session")
        fun getInstance(): UserSession = instance
    }

    //set 用户uid
    fun setUId(context: Context,u_id: String)  = SharedPreferencesUtils.put(context, "SP_KEY_ID", u_id)

    //get 用户uid
    fun getUId(context: Context): String = SharedPreferencesUtils.get(context, "SP_KEY_ID", "") as String

    //set 用户token
    fun setToken(context: Context,u_token: String) = SharedPreferencesUtils.put(context, "SP_KEY_TOKEN", u_token)

    //get 用户token
    fun getToken(context: Context): String = SharedPreferencesUtils.get(context, "SP_KEY_TOKEN", "") as String

    //set App状态
    fun setAppStatus(context: Context,type: Boolean) = SharedPreferencesUtils.put(context, "SP_KEY_STATUS", type)

    //get App状态
    fun getAppStatus(context: Context): Boolean = SharedPreferencesUtils.get(context, "SP_KEY_STATUS", true) as Boolean

    //set APP语言
    fun setLanguage(context: Context,u_language: Int) = SharedPreferencesUtils.put(context, "SP_KEY_LANGUAGE", u_language)

    //get APP语言
    fun getLanguage(context: Context): Int = SharedPreferencesUtils.get(context, "SP_KEY_LANGUAGE", 0) as Int

    //set 审核标识
    fun setReview(context: Context,u_review: Int) = SharedPreferencesUtils.put(context, "SP_KEY_REVIEW", u_review)

    //get 审核标识
    fun getReview(context: Context): Int = SharedPreferencesUtils.get(context, "SP_KEY_REVIEW", 0) as Int

    //set user Code
    fun setUserCode(context: Context, u_userCode: String) = SharedPreferencesUtils.put(context, "SP_KEY_USER_CODE", u_userCode)

    //get user Code
    fun getUserCode(context: Context): String = SharedPreferencesUtils.get(context, "SP_KEY_USER_CODE", "") as String

    //set un read num
    fun setUnReadNum(context: Context, un_read_num: Int) = SharedPreferencesUtils.put(context, "SP_KEY_UN_READ_NUM", un_read_num)

    //get un read num
    fun getUnReadNum(context: Context): Int = SharedPreferencesUtils.get(context, "SP_KEY_UN_READ_NUM", 0) as Int

    //set id card
    fun setIdCard(context: Context,id_card: Int) = SharedPreferencesUtils.put(context, "SP_KEY_ID_CARD", id_card)

    //get id card
    fun getIdCard(context: Context): Int = SharedPreferencesUtils.get(context, "SP_KEY_ID_CARD", 0) as Int
}
