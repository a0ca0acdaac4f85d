/*
 * Shared helpers for the UI tests. They find views by type or exact text, read the latest toast or
 * started activity, and drain the main looper. They also fetch a laid-out RecyclerView row, pick
 * the last request the backend server received for an API path, and build the intent that delivers
 * a WeChat response to an entry activity.
 */
package com.talnovex.modelapp.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.modelapp.all
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.tencent.mm.opensdk.modelbase.BaseResp
import standin.BackendServer
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

/**
 * Searches every view under this one through all() and throws NoSuchElementException when none has
 * type T.
 */
internal inline fun <reified T : View> View.first(): T = all().filterIsInstance<T>().first()

/**
 * The text must match exactly, so "删除" does not match a longer label that contains it; first
 * throws when no TextView matches.
 */
internal fun View.withText(text: String): View = all().first { it is TextView && it.text.toString() == text }

/** The latest toast's text, also of a toast showing its own view (utilcode's ToastUtils). */
internal fun latestToast(): String? = ShadowToast.getLatestToast()?.view?.all()?.filterIsInstance<TextView>()?.firstOrNull()?.text?.toString()
    ?: ShadowToast.getTextOfLatestToast()

internal fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

/**
 * Runs every task queued on the main looper, so posted callbacks such as adapter binds and
 * response handlers take effect before the next assertion.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Idles first so a pending layout binds the holder; a position that is not laid out has no holder
 * and fails on the !! with a NullPointerException.
 */
internal fun RecyclerView.row(position: Int): View {
    idle()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The last request to the path, e.g. "User/profile", or null. */
internal fun BackendServer.sent(path: String): String? = requests().lastOrNull { it.startsWith("POST /api/$path?") || it == "POST /api/$path" }

/** The intent WeChat sends back to the app's entry activity with its answer. */
internal fun weChatAnswer(context: Context, entry: Class<*>, resp: BaseResp): Intent {
    val content = "weixin://sendresp"
    val version = 0x27000D00
    // The checksum is computed from the same content, version and package that go into the extras,
    // so changing one of them without the others gives an intent whose checksum no longer matches.
    return Intent(context, entry).putExtras(Bundle().also { resp.toBundle(it) })
        .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        .putExtra("_mmessage_content", content)
        .putExtra("_mmessage_sdkVersion", version)
        .putExtra("_mmessage_appPackage", "com.tencent.mm")
        .putExtra("_mmessage_checksum", WxChecksum.a(content, version, "com.tencent.mm"))
        .putExtra("_wxapi_command_type", resp.type)
}
