/*
 * Helpers shared by the tests: the texts of every TextView under a view, Robolectric's latest
 * dialog, and a dialog's decor view.
 */
package com.talnovex.modelapp.daily

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.talnovex.modelapp.all
import org.robolectric.shadows.ShadowDialog

fun View.texts(): List<String> = all().filterIsInstance<TextView>().map { it.text.toString() }

val latestDialog: Dialog get() = ShadowDialog.getLatestDialog()

val Dialog.root: View get() = window!!.decorView
