package com.talnovex.modelapp.utils.picture

import android.app.Activity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * 头像裁剪
 */
object PictureCropUtils {

    /**
     * One image from the gallery (or camera), cropped square under a circle mask; the result
     * comes back with request code 1 and the LocalMedia carries its cutPath.
     */
    fun cropCirclePicture(activity: Activity) {
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .enableCrop(true)
            .withAspectRatio(1, 1)
            .circleDimmedLayer(true)
            .showCropFrame(false)
            .showCropGrid(false)
            .compress(true)
            .forResult(1)
    }
}
