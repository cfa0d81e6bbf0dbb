package com.zenbeza.pangu.utils

import android.app.Activity
import android.content.Context

/**
 * The open screens, in the order they were created; BaseActivity adds and removes them.
 */
class ActivityPageManager private constructor() {

    private val activities = ArrayList<Activity>()

    companion object {
        private val instance = ActivityPageManager()

        @JvmStatic
        fun get(): ActivityPageManager = instance
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every open screen but those of the given class. */
    fun finishOrtherActivity(cls: Class<*>) {
        activities.filter { it.javaClass != cls }.forEach { it.finish() }
    }

    /** Finishes every open screen of the given class. */
    fun finishActivity(cls: Class<*>) {
        activities.filter { it.javaClass == cls }.forEach { it.finish() }
    }

    /** Leaves the app: finishes every open screen and ends the process. */
    fun exit(context: Context) {
        ArrayList(activities).forEach { it.finish() }
        activities.clear()
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}
