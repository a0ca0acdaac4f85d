package com.talnovex.modelapp.utils.picture

import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

/**
 * 相册选图
 */
object PictureSelectUtils {

    /**
     * Up to max images from the gallery, each cropped; the result comes back with request code 1
     * and every LocalMedia carries its cutPath.
     */
    fun ChooseSystemPhoto(activity: Activity, max: Int) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .maxSelectNum(max)
            .isCamera(false)
            .enableCrop(true)
            .withAspectRatio(3, 4)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .compress(true)
            .compressQuality(100)
            .forResult(1)
    }

    /**
     * Up to max images without cropping; read back with Matisse.obtainPathResult.
     */
    fun SelectSystemPhoto(activity: Activity, requestCode: Int, max: Int) {
        Matisse.from(activity)
            .choose(MimeType.ofImage())
            .maxSelectable(max)
            .forResult(requestCode)
    }
}
