package com.talnovex.modelapp

object Constants {
    // Request and result code of the city and picture pickers; 1 stays with PictureSelector
    const val RESULT_CODE_1 = 100
}
