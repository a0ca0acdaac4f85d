/*
 * Checks the report screen for target 2 as user 3. A full report changes the reason, uploads six
 * picked images and sends reason, content and image paths. The refusals cover empty content,
 * denied permissions that keep the picker shut, and a reason list that never loaded.
 */
package com.talnovex.modelapp.report

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.talnovex.modelapp.AppTestBase
import com.talnovex.modelapp.R
import com.talnovex.modelapp.all
import com.talnovex.modelapp.daily.latestDialog
import com.talnovex.modelapp.daily.root
import com.talnovex.modelapp.net.RetrofitManager
import com.talnovex.modelapp.ui.activity.home.ReportActivity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ReportTest : AppTestBase() {
    private fun open(): ReportActivity {
        loginAs("13800000003")
        return Robolectric.buildActivity(ReportActivity::class.java,
            Intent(context, ReportActivity::class.java).putExtra("id", 2)).setup().get()
    }

    private fun send(a: ReportActivity, content: String) {
        a.findViewById<EditText>(R.id.content_et).setText(content)
        a.findViewById<View>(R.id.right_tv).performClick()
    }

    @Test
    fun reportsReasonContentAndSixUploadedImages() {
        // The permissions are granted up front, so tapping the add button opens the picker without
        // asking.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val a = open()
        val reason = a.findViewById<TextView>(R.id.reason_tv)
        // The first reason loaded, 色情低俗, is preselected.
        waitUntil("reasons") { reason.text.toString() == "色情低俗" }
        a.findViewById<View>(R.id.choose_report_reason).performClick()
        shadowOf(latestDialog.root.all().filterIsInstance<ListView>().first()).performItemClick(1)
        assertEquals("虚假信息", reason.text.toString())

        val images = a.findViewById<ViewGroup>(R.id.img_flexbox)
        val png = File.createTempFile("report", ".png").apply {
            ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this)
        }
        // Picks 4 then 3 images, 7 in all, but the box ends with 6 children and its choose_img
        // view is gone.
        for (count in listOf(4, 3)) {
            images.findViewById<View>(R.id.choose_img).performClick()
            val clip = ClipData.newRawUri("", Uri.fromFile(png))
            repeat(count - 1) { clip.addItem(ClipData.Item(Uri.fromFile(png))) }
            // Answers the picker intent the screen started with a ClipData of count URIs to the
            // same PNG.
            shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        }
        assertEquals(6, images.childCount)
        assertEquals(null, images.findViewById<View>(R.id.choose_img))

        send(a, "盗用他人照片")
        waitUntil("reported") { a.isFinishing }
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast())
        val upload = server.requests().first { it.contains("Common/uploadArr") }
        // Splitting on files[]= yields one more piece than there are files, so 7 pieces mean 6
        // uploads.
        assertEquals(6, upload.split("files[]=").size - 1)
        val report = server.requests().first { it.contains("Dynamic/report?") }
        assertTrue(report, report.contains("reason=虚假信息") && report.contains("content=盗用他人照片"))
        // Each of the six images in the report is a path the upload returned.
        assertEquals(6, report.substringAfter("images=").split(",").count { it.startsWith("/uploads/") })
    }

    @Test
    fun refusesMissingContentOrReason() {
        val a = open()
        waitUntil("reasons") { a.findViewById<TextView>(R.id.reason_tv).text.isNotEmpty() }
        // With the default reason present, empty content is refused first.
        send(a, "")
        assertEquals("举报内容不能为空", ShadowToast.getTextOfLatestToast())
        // without the rights the picker stays shut
        a.findViewById<View>(R.id.choose_img).performClick()
        val ask = shadowOf(a).lastRequestedPermission
        shadowOf(a).nextStartedActivity // the system's question
        // All three requested permissions are answered as denied, after which no picker activity
        // starts.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_DENIED })
        assertNull(shadowOf(a).nextStartedActivity)
        // Requests go to a missing path, so b never gets a reason and is refused with 原因不能为空, and
        // no upload happens.
        RetrofitManager.baseUrl = server.baseUrl() + "gone/"
        val b = open()
        settle()
        send(b, "内容")
        assertEquals("原因不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests().none { it.contains("uploadArr") })
    }
}
