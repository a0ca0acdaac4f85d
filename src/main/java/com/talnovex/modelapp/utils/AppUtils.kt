package com.talnovex.modelapp.utils

import android.content.Context
import android.content.res.Resources
import android.location.Address
import android.location.Geocoder
import android.location.Location
import java.text.SimpleDateFormat
import java.util.*

object AppUtils {

    /**
     * Screen width in px; without a context the system metrics are used.
     */
    fun getScreenWidth(context: Context?): Int {
        val resources = context?.resources ?: Resources.getSystem()
        return resources.displayMetrics.widthPixels
    }

    /**
     * Age in whole years on today's date. A birth date after now gives -1.
     */
    fun getAge(context: Context, date: Date): Int {
        val now = Calendar.getInstance()
        if (date.after(now.time)) {
            return -1
        }
        val birth = Calendar.getInstance()
        birth.time = date
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        // One year less while this year's birthday has not come yet.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
            (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                    now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
        ) {
            age--
        }
        return age
    }

    /**
     * yyyy-MM-dd
     */
    fun getStringDate(date: Date): String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
    }

    /**
     * Addresses at the location through Geocoder; null when no geocoder answers.
     */
    fun getAddress(context: Context, location: Location): List<Address>? {
        return try {
            Geocoder(context, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
