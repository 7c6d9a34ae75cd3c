package com.cylara.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * Sets up the activity's action bar once its toolbar is set: no title, and an up button on every
 * screen but the first of the task.
 */
class ActionBarHelper(private val activity: AppCompatActivity) {
    fun onCreate() {
        activity.supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(!activity.isTaskRoot)
        }
    }
}
