package com.talnovex.modelapp.base

import android.app.Activity

/**
 * The activities alive now, in the order they were created.
 */
object AppManager {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    @JvmStatic
    fun finishAllActivity() {
        for (activity in ArrayList(activities)) activity.finish()
        activities.clear()
    }
}
