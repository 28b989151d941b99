/*
 * Shows the given text in a short toast.
 */
package com.application.syntera.utils

import android.content.Context
import android.widget.Toast

object ViewUtil {
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
