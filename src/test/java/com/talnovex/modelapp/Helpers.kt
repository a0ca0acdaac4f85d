package com.talnovex.modelapp

import android.location.Address
import android.location.Geocoder
import android.view.View
import android.view.ViewGroup
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** Every view under this one, itself first. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: listOf())

/** The device's geocoder: every position is in [city], which the test sets. */
@Implements(Geocoder::class)
class CityGeocoder {
    companion object {
        var city = ""
        @JvmStatic @Implementation fun isPresent() = true
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, max: Int) = listOf(Address(Locale.CHINA).apply { locality = city })
}
