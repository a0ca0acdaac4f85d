package com.talnovex.modelapp.daily

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog

/** Every view under this one, itself first. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: listOf())

fun View.texts(): List<String> = all().filterIsInstance<TextView>().map { it.text.toString() }

fun View.clickText(text: String) = all().filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()

val latestDialog: Dialog get() = ShadowDialog.getLatestDialog()

val Dialog.root: View get() = window!!.decorView
