/*
 * Starts an activity as the root of a fresh task, clearing the old back stack, and finishes the
 * caller when the context is an activity.
 */
package com.application.syntera.utils

import android.app.Activity
import android.content.Context
import android.content.Intent

class RouterUtil(private val context: Context) {

    fun openActivityAndClearAllPrevious(cls: Class<*>) {
        val intent = Intent(context, cls)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
        (context as? Activity)?.finish()
    }
}
